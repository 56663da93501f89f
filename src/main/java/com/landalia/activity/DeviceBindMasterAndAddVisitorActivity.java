/*
 * Finishes adding a device, either as its owner (isMaster, with a Contact passed in) or as a
 * visitor redeeming a share. In the visitor case, getSharedDevice asks the server for the device,
 * getSharedDeviceInfoSuccess builds and stores a Contact in FList, and then drives the progress
 * ring to success, which unlocks the name field and add button. bt_add writes the name through
 * modifyDevice. It then either broadcasts CHECK_MY_DEVICE and the optional activation popup, or,
 * when opened from the message centre, waits for the device's online state before opening the
 * monitor screen. Online state arrives through mReceiver, registered in onCreate and unregistered
 * in onStop, while isGetShareDevice and waitDialog are shared between the network callbacks and
 * the click handlers.
 */
package com.landalia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.message.MessageManager;
import com.message.ShareMessage;
import com.valtatro.R;
import com.example.libconfigprogress.ConfigProgressAdapter;
import com.example.libconfigprogress.ConfigProgressRing;
import com.landalia.data.Contact;
import com.landalia.entity.ShareUrlEntity;
import com.landalia.global.FList;
import com.landalia.global.MyApp;
import com.landalia.global.NpcCommon;
import com.landalia.syncdevice.NetDeviceOptioner;
import com.landalia.utils.IntentUtils;
import com.landalia.utils.T;
import com.landalia.utils.Utils;
import com.landalia.widget.ConfirmDialog;
import com.landalia.widget.DeviceName;
import com.landalia.widget.NormalDialog;
import com.cydara.entity.GetSharedDeviceInfoResult;
import com.cydara.http.HttpMethods;
import com.cydara.subscribers.SubscriberListener;
import com.p2p.core.P2PClient;
import com.p2p.core.config.AccountApi;

public class DeviceBindMasterAndAddVisitorActivity extends BaseActivity implements View.OnClickListener{

	private Context context;

    private Contact contact;

    private ImageView back_btn;

    private EditText et_name;

    private Button bt_add;

    private LinearLayout ll_visitor,ll_master;   

    private TextView tx_title,tx_device_id,tx_prompt;

    /**
     * Read from the "isMaster" extra with a default of true, so a caller that omits it gets the
     * owner layout and no share lookup.
     */
    boolean isMaster;

    /**
     * When true, a successful rename in modifyDevice also starts MainActivity and leaves the local
     * contact unreplaced.
     */
    private boolean isManualNetwork;

    ConfigProgressRing view_progress;
    ImageView iv_success;
    /**
     * Built lazily in handlerMsgCenterAdd; mReceiver only reacts while this dialog is showing.
     */
    NormalDialog waitDialog;
    DeviceName deviceName;

    private ConfirmDialog addMoreDeviceDialog;

    /**
     * Source of the invite code and device id when shareAddType is not 2; with shareAddType 2 the
     * share URL comes from shareMessage instead.
     */
    ShareUrlEntity shareEntity;
    int shareAddType;
    ShareMessage shareMessage;
    /**
     * Gates activation(); when false, no cloud storage popup broadcast is sent.
     */
    boolean isNeedActivation;

    /**
     * How long the message centre path waits for an online state before sending the user to
     * MainActivity.
     */
    private static final int WAIT_FRESH_DEVICE_TIME_OUT = 10 * 1000;

    /**
     * Becomes true only after the server answers a share lookup with error code "0". It lets back
     * navigation in visitor mode send the check and activation broadcasts.
     */
    boolean isGetShareDevice = false;

    boolean isMsgCenter = false;
    /**
     * Tracks whether mReceiver is registered, so that onStop unregisters it at most once.
     */
    boolean isRegister = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);		
        setContentView(R.layout.activity_device_bind_master);
        context = this;

        // In visitor mode this is replaced by the Contact built in getSharedDeviceInfoSuccess, so
        // later code uses the server-derived device.
        contact = (Contact) getIntent().getSerializableExtra("contact");
        isMaster = getIntent().getBooleanExtra("isMaster", true);
        shareEntity = (ShareUrlEntity) getIntent().getSerializableExtra("shareEntity");
        shareAddType = getIntent().getIntExtra("ShareAddType",0);
        shareMessage = (ShareMessage) getIntent().getSerializableExtra("shareMessage");
        isNeedActivation = getIntent().getBooleanExtra("isNeedActivation",false);
        isManualNetwork = getIntent().getBooleanExtra("isManualNetwork",false);
        isMsgCenter = getIntent().getBooleanExtra("isMsgCenter",false);

        initUI();

        // Visitor mode looks up the share by URL for message-sourced shares (type 2) or by invite
        // code otherwise. The add button stays disabled until the ring's onFinish reports status
        // 1.
        if(!isMaster) {
            if(shareAddType == 2) {
                getSharedDevice(shareMessage.shareUrl);
            } else {
                getSharedDevice(shareEntity.getInviteCode());
            }

            bt_add.setEnabled(false);
        } else {
            // The owner's device is treated as online (1), so handlerMsgCenterAdd opens the
            // monitor screen at once instead of waiting.
            contact.onLineState=1;
        }

        // Registered after the UI exists because the receiver reads waitDialog and contact.
        regFilter();
    }

    private void initUI() {

        back_btn = (ImageView) findViewById(R.id.back_btn);
        bt_add = (Button) findViewById(R.id.bt_add);
        et_name = (EditText) findViewById(R.id.et_name); 
        tx_device_id = (TextView) findViewById(R.id.tx_device_id);
        tx_title = (TextView) findViewById(R.id.tx_title);
        tx_prompt = (TextView) findViewById(R.id.tx_prompt);
        view_progress = (ConfigProgressRing) findViewById(R.id.view_progress);
        iv_success = (ImageView) findViewById(R.id.iv_success);
        deviceName = (DeviceName) findViewById(R.id.deviceName);
        ll_visitor=(LinearLayout) findViewById(R.id.ll_visitor);
        ll_master=(LinearLayout) findViewById(R.id.ll_master);

        deviceName.setItemOnclick(itemOnclick);
        back_btn.setOnClickListener(this);
        bt_add.setOnClickListener(this);       

        if(contact != null) {
            FList.getInstance().isContact(contact.contactId);

            tx_device_id.setText(getResources().getText(R.string.device_id) + ":" + contact.contactId);
        }

        if(isMaster) {
            tx_title.setText(getResources().getString(R.string.third_step_take_a_name));
            et_name.setHint(getResources().getString(R.string.please_input_device_name));
            ll_master.setVisibility(View.VISIBLE);
            ll_visitor.setVisibility(View.GONE);
        } else {
            // For message-sourced shares the device id is not known yet;
            // getSharedDeviceInfoSuccess fills it in and shows the label.
            if(shareAddType == 2) {
                tx_device_id.setVisibility(View.GONE);
            } else {
                tx_device_id.setVisibility(View.VISIBLE);
                tx_device_id.setText(getResources().getText(R.string.device_id) + ":" + shareEntity.getDeviceId());
            }

            tx_title.setText(getResources().getString(R.string.connect_share_devide));
            ll_master.setVisibility(View.GONE);
            ll_visitor.setVisibility(View.VISIBLE);
            view_progress.setVisibility(View.VISIBLE);
            iv_success.setVisibility(View.GONE);
            et_name.setEnabled(false);
            tx_prompt.setVisibility(View.GONE);
            et_name.setHint(getResources().getString(R.string.input_device_name));

            // The ring animates for 30 s. Status 1 comes only from setProgressAndStatus(100, 1) in
            // getSharedDeviceInfoSuccess, and any other status closes the screen, with an extra
            // toast when the ring had reached 100.
            view_progress.setProgressListner(new ConfigProgressAdapter<ConfigProgressRing>() {
                @Override
                public void onStart(ConfigProgressRing view) {
                    view.setDuratime(30 * 1000);
                    view.setTextType(1);
                    super.onStart(view);
                }

                @Override
                public void onFinish(ConfigProgressRing view, int status) {
                    view.clearAnimation();

                    if (status == 1) {
                        view.setVisibility(View.GONE);
                        iv_success.setVisibility(View.VISIBLE);
                        tx_prompt.setVisibility(View.VISIBLE);
                        // The contact here is the one just built from the server reply, named
                        // after the existing FList entry or the server's remark name.
                        et_name.setText(contact.contactName);
                        et_name.setSelection(contact.contactName.length());
                        bt_add.setEnabled(true);
                        et_name.setEnabled(true);
                        et_name.setEnabled(true);
                    } else {
                        if (view.getProgress() == 100) {
                            T.showShort(context, R.string.other_was_checking);
                        }
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Choosing a suggested name fills the field and puts the cursor at its end; the flag does not
     * change the outcome.
     */
    DeviceName.ItemOnclick itemOnclick = new DeviceName.ItemOnclick() {
        @Override
        public void onclick(String name, int flag) {
            et_name.setText(name);
            et_name.setSelection(name.length());
            switch (flag){
                case 0:
                    break;
                case 1:
                    break;
                case 2:
                    break;
                case 3:
                    break;
                case 4:
                    break;
                case 5:
                    break;
            }

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                // Only an owner, or a visitor whose share lookup succeeded, has a device to
                // report. Message centre entries skip both broadcasts.
                if(isMaster || isGetShareDevice) {
                    if (!isMsgCenter) {
                        checkDevice();
                        activation();
                    }
                }
                finish();
                break;
            case R.id.bt_add:
                // The name is trimmed, so input made only of spaces counts as empty and stops the
                // add.
                String name = et_name.getText().toString().trim();

                if(TextUtils.isEmpty(name)) {
                    T.showShort(context, R.string.input_contact_name);
                    return;
                }
                // The name is set on the local contact first, so modifyDevice and the later
                // broadcasts carry it.
                contact.contactName = name;
                modifyDevice(name);

                // The message centre path does not finish here; it either opens the monitor or
                // waits for an online state.
                if (isMsgCenter) {
                    handlerMsgCenterAdd();
                } else {
                    checkDevice();
                    activation();
                    finish();
                }
                break;
        }
    }

    /**
     * An online contact opens the monitor screen in a new task. Otherwise a loading dialog blocks
     * the screen until mReceiver reports the state or the 10 s timeout sends the user to
     * MainActivity.
     */
    private void handlerMsgCenterAdd() {
        if (1 == contact.onLineState) {
            Intent intent = new Intent();
            IntentUtils.getInstance().changeMoniterIntent(context,contact,intent);
            intent.putExtra("contact",contact);
            intent.putExtra("connectType",0);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            // The dialog and its listeners are created once and reused, so repeated taps only
            // reshow it.
            if (null == waitDialog) {
                waitDialog = new NormalDialog(this);
                waitDialog.setTimeOut(WAIT_FRESH_DEVICE_TIME_OUT);
                waitDialog.setOnNormalDialogTimeOutListner(new NormalDialog.OnNormalDialogTimeOutListner() {
                    @Override
                    public void onTimeOut() {
                        msgCenterDeviceOffline();
                    }
                });
                //监听返回键
                waitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Back is swallowed, so only the receiver or the timeout can end the wait.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
                waitDialog.setCanceledOnTouchOutside(false);
            }
            if (!waitDialog.isShowing()) {
                waitDialog.showLoadingDialog2();
            }
        }
    }

    /**
     * Online opens the monitor with the contact marked online. Offline falls back to MainActivity,
     * the same as a timeout.
     */
    private void onMsgCenterDeviceStateResult(boolean isOnLine) {
        if (isOnLine) {
            contact.onLineState = 1;
            Intent intent = new Intent();
            IntentUtils.getInstance().changeMoniterIntent(context,contact,intent);
            intent.putExtra("contact",contact);
            intent.putExtra("connectType",0);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            msgCenterDeviceOffline();
        }
    }

    private void msgCenterDeviceOffline() {
        startActivity(new Intent(this,MainActivity.class));
        finish();
    }

    /**
     * The state is re-read from FList rather than from the intent. If the contact is not in FList,
     * nothing happens and the wait runs on until the timeout.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("ContactFrag", "intent action = " + intent.getAction());
            if (intent.getAction().equals("com.valtatro.GET_FRIENDS_STATE")) {
                if (isMsgCenter && waitDialog != null && waitDialog.isShowing()) {
                    Contact currentContact = FList.getInstance().isContact(contact.contactId);
                    if (currentContact != null) {
                        onMsgCenterDeviceStateResult(1 == currentContact.onLineState);
                    }
                }
            }
        }

    };
    @Override
    public int getActivityInfoId() {
        return 130;
    }

    /**
     * The timestamp is Unix seconds, for example 1700000000123 ms becomes "1700000000". It is sent
     * with the request and later reused as the contact's modify time.
     */
    private void getSharedDevice(String shareurl){
        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);

        AccountApi.AccountApiHolder.getInstance();

        final String sharurltimetamp=timeStamp;
        SubscriberListener<GetSharedDeviceInfoResult> subscriberListener = new SubscriberListener<GetSharedDeviceInfoResult>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onNext(GetSharedDeviceInfoResult getSharedDeviceInfoResult) {
                // For message-sourced shares, the server's error code is stored in the cached
                // message's displayOption before any other handling, so failures are recorded too.
                if(shareAddType == 2){
                    ShareMessage shareMessageFromCache = MessageManager.getInstance().getShareMessageById(shareMessage.messageId);
                    if(null != shareMessageFromCache) {
                        shareMessageFromCache.displayOption = getSharedDeviceInfoResult.getError_code();
                        MessageManager.getInstance().updateReadState(shareMessageFromCache);
                    }
                }

                String errorCode = getSharedDeviceInfoResult.getError_code();

                // A toast command in the reply overrides the error code: its text is shown and the
                // screen closes.
                if (Utils.isTostCmd(getSharedDeviceInfoResult)) {
                    String toastMsg = Utils.GetToastCMDString(getSharedDeviceInfoResult);
                    T.showLong(context, toastMsg);
                    finish();
                    return;
                }

                // "0" builds the contact. "10902012" broadcasts a session error and keeps the
                // screen open. "10905008", "10905014" and "10905015" show a dialog whose button
                // closes the screen. "10905009" toasts already_master and closes. Any other code
                // toasts the code and closes.
                switch (errorCode) {
                    case "0":
                        getSharedDeviceInfoSuccess(getSharedDeviceInfoResult, sharurltimetamp);
                        isGetShareDevice = true;
                        break;
                    case "10902012":
                        Intent intent = new Intent();
                        intent.setAction("com.valtatro.SESSION_ID_ERROR");
                        MyApp.app.sendBroadcast(intent);
                        break;
                    case "10905008":
                        // Dialogs are not shown while the activity is finishing, since a dialog on
                        // a closing window cannot be displayed.
                        if (!isFinishing())
                            showInvalidDialog();
                        break;
                    case "10905014":
                    case "10905015":
                        if (!isFinishing())
                            showReadyAddMoreDeviceDialog();
                        break;
                    case "10905009":
                        T.showLong(context, R.string.already_master);
                        finish();
                        break;
                    default:
                        T.showLong(context, Utils.getErrorWithCode(R.string.wechat_share_fail, getSharedDeviceInfoResult.getError_code()));
                        finish();
                        break;
                }
            }

            @Override
            public void onError(String msg, Throwable e) {
                // One retry per activity instance, and none once the screen is closing:
                // isFirstAddShare is never set back to true. The retry sends a fresh timestamp.
                if(isFirstAddShare && !isFinishing()){
                    getSharedDevice(shareurl);
                    isFirstAddShare = false;
                } else {
                    T.showShort(context, Utils.getErrorWithCode(R.string.wechat_share_fail, msg));
                    finish();
                }
            }
        };

        HttpMethods.getInstance().getSharedDeviceInfo(shareurl,timeStamp,subscriberListener);
    }

    /**
     * A new dialog is built only when none is showing, so a repeated reply does not stack two of
     * them.
     */
    private void showReadyAddMoreDeviceDialog() {
        if(addMoreDeviceDialog == null || !addMoreDeviceDialog.isShowing() ) {
            addMoreDeviceDialog = new ConfirmDialog(context);
            addMoreDeviceDialog.setTitle(getResources().getString(R.string.add_more_device));
            addMoreDeviceDialog.setGravity(Gravity.TOP);
            addMoreDeviceDialog.setTxButton(getResources().getString(R.string.i_get_it));
            addMoreDeviceDialog.setOnComfirmClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            addMoreDeviceDialog.show();
        }
    }

    ConfirmDialog invalidDialg;

    /**
     * Read and cleared only in getSharedDevice's onError.
     */
    boolean isFirstAddShare = true;

    /**
     * Updates the stored FList entry rather than the local object, then syncs it through
     * NetDeviceOptioner. If the device is not in FList, nothing is saved and no broadcast is sent.
     */
    private void modifyDevice(String name) {
        Contact oldContact = FList.getInstance().isContact(contact.contactId);
        if(oldContact != null) {
            oldContact.setModifyTime(String.valueOf(System.currentTimeMillis() / 1000L));
            oldContact.contactName = name;
            // Copies the local online state, so the owner's forced value of 1 reaches the stored
            // entry.
            oldContact.onLineState = contact.onLineState;
            FList.getInstance().update(oldContact);
            NetDeviceOptioner.getInstance().modifyDevice(oldContact);

            sendSuccessBroadcast();
            if(isManualNetwork) {
                startActivity(new Intent(context,MainActivity.class));
            } else {
                // The local contact is swapped for the stored one, so the later checkDevice and
                // activation broadcasts carry the saved entry.
                contact = oldContact;
            }
        }

    }

    /**
     * Needs a non-null result, a guest key and the signed-in account id NpcCommon.mThreeNum. If
     * any is missing it only logs, so the ring never reaches success and the add button stays
     * disabled.
     */
    private void getSharedDeviceInfoSuccess(GetSharedDeviceInfoResult result,String timeStamp){
        if(result == null) {
            Log.e("leleTest","getSharedDeviceInfoSuccess GetSharedDeviceInfoResult is null");
            return;
        }
        if(TextUtils.isEmpty(result.getGuestKey())) {
            Log.e("leleTest","getSharedDeviceInfoSuccess GuestKey is null");
            return;
        }
        if(TextUtils.isEmpty(NpcCommon.mThreeNum)) {
            Log.e("leleTest","getSharedDeviceInfoSuccess NpcCommon.mThreeNum is null");
            return;
        }
        tx_device_id.setText(getResources().getText(R.string.device_id) + ":" + result.getDeviceID());
        tx_device_id.setVisibility(View.VISIBLE);
        // The device password is derived from the account id and the guest key; the contact keeps
        // both this value and its encrypted form.
        String userPwd = P2PClient.getInstance().generatePassword(NpcCommon.mThreeNum, result.getGuestKey());
        contact = new Contact();
        contact.contactId = result.getDeviceID();
        contact.userPassword = userPwd;
        contact.contactPassword = P2PClient.getInstance().encryptPassword(userPwd);
        // Permission arrives as a string; a non-numeric value makes Integer.parseInt throw
        // NumberFormatException.
        contact.setPermission(Integer.parseInt(result.getPermission()));
        contact.activeUser = NpcCommon.mThreeNum;
        // An empty timestamp falls back to the current Unix seconds.
        timeStamp = TextUtils.isEmpty(timeStamp)  ? String.valueOf(System.currentTimeMillis()/1000) : timeStamp;
        contact.setModifyTime(timeStamp);

        // An existing entry keeps the name the user already gave it and is updated; a new entry
        // takes the server's remark name and is inserted.
        Contact oldFriend = FList.getInstance().isContact(contact.contactId);
        if(oldFriend != null) {
            contact.contactName = oldFriend.contactName;
            FList.getInstance().update(contact);
        } else {
            contact.contactName = result.getDeviceRemarkName();
            FList.getInstance().insert(contact);
        }

        String[] devices = new String[]{contact.contactId};
        // The new device id is subscribed through P2PClient.
        P2PClient.getInstance().subscribeDevices(devices);

        // This is the only place that sets status 1, which unlocks naming in the ring's onFinish.
        view_progress.setProgressAndStatus(100, 1);
    }

    /**
     * Same build-once-while-showing rule as the add-more dialog; the title depends on whether the
     * share came from a message.
     */
    private void showInvalidDialog() {
        if( invalidDialg == null || !invalidDialg.isShowing()) {
            invalidDialg = new ConfirmDialog(context);
            if(shareAddType == 2){
                invalidDialg.setTitle(getResources().getString(R.string.share_again));
            } else {
                invalidDialg.setTitle(getResources().getString(R.string.share_link_invalid));
            }
            invalidDialg.setGravity(Gravity.TOP);
            invalidDialg.setTxButton(getResources().getString(R.string.i_get_it));
            invalidDialg.setOnComfirmClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            invalidDialg.show();
        }
    }

    /**
     * Sends two broadcasts, each limited to this app's package, both carrying the current contact.
     */
    public void sendSuccessBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.valtatro.ADD_CONTACT_SUCCESS");
        intent.setPackage(context.getPackageName());
        intent.putExtra("contact", contact);
        context.sendBroadcast(intent);

        Intent intent3 = new Intent();
        intent3.setAction("com.valtatro.refresh.contants");
        intent3.setPackage(context.getPackageName());
        intent3.putExtra("contact", contact);
        context.sendBroadcast(intent3);
    }

    /**
     * Unregisters in onStop rather than onDestroy, so state broadcasts stop as soon as the screen
     * is hidden.
     */
    @Override
    public void	onStop() {
        super.onStop();
        if (isRegister) {
            unregisterReceiver(mReceiver);
            isRegister = false;
        }
    }

    public void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valtatro.GET_FRIENDS_STATE");
        registerReceiver(mReceiver, filter);
        isRegister = true;
    }

    /**
     * Mirrors back_btn: it may send the check and activation broadcasts, then always finishes and
     * consumes the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if(isMaster || isGetShareDevice) {
                if (!isMsgCenter) {
                    checkDevice();
                    activation();
                }
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Carries the current contact, which in visitor mode is the server-derived one.
     */
    private void checkDevice(){
        Intent intent = new Intent();
        intent.setAction("com.valtatro.CHECK_MY_DEVICE");
        intent.setPackage(getPackageName());
        intent.putExtra("contact", contact);
        sendBroadcast(intent);
    }    
    /**
     * Sends the cloud storage activation popup request only when the caller asked for it through
     * isNeedActivation.
     */
    private void activation(){
        if(isNeedActivation){
            Intent intent = new Intent();
            intent.setAction("com.valtatro.SHOW_CLOUD_STORAGE_ACTIVATION_POPUP");
            intent.setPackage(context.getPackageName());
            intent.putExtra("contact", contact);
            context.sendBroadcast(intent);
        }
    }

}
