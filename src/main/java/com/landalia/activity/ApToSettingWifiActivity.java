/*
 * Lets the user pick a Wi-Fi network from a scan list, enter its password and send both to the
 * device in the "contact" extra through P2PClient.setStaWifi, then waits for the device's answer
 * by broadcast. onCreate reads the extras, binds the views and registers resultReceiver, which
 * stays registered until onDestroy. Tapping the Wi-Fi row or field opens a shared
 * ChooseWifiDialog, and its listener fills in the SSID and records the encryption. The setting
 * button checks the input and shows the loading dialog before sending. The receiver then ends the
 * screen with RESULT_OK and a stored ApDevice, with RESULT_CANCELED, or by reconnecting, while
 * skip ends it with RESULT_FIRST_USER.
 */
package com.landalia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.adapter.ChooseWifiAdapter;
import com.landalia.data.ApDevice;
import com.landalia.data.Contact;
import com.landalia.data.DataManager;
import com.landalia.global.MyApp;
import com.landalia.global.NpcCommon;
import com.landalia.utils.T;
import com.landalia.utils.Utils;
import com.landalia.widget.ChooseWifiDialog;
import com.landalia.widget.ConfirmOrCancelDialog;
import com.landalia.widget.PwdTextView;
import com.p2p.core.P2PClient;

public class ApToSettingWifiActivity extends BaseActivity implements View.OnClickListener{
    private ImageView backBtn;
    private LinearLayout llWifi;
    private EditText edtWifi;
    private PwdTextView edtWifiPwd;
    private ImageView ivDown;
    private TextView txSkip;

    /**
     * Encryption value of the network last chosen in the dialog; it stays 0 until an entry is
     * picked, and 0 makes the setting button skip the 8-character password check.
     */
    private int wifiEncryption;
    private Button btSetting;
    private ChooseWifiDialog chooseWifiDialog;
    /**
     * Holds this activity itself, set in onCreate, so the receiver and the anonymous listeners can
     * reach it for toasts, resources and dialogs.
     */
    private Context context;
    private Contact contact;
    /**
     * Set by regFilter and cleared in onDestroy, so the receiver is unregistered at most once and
     * only after it was registered.
     */
    private boolean  isRegFilter;
    /**
     * When the extra is absent it defaults to -1, which counts as not from settings, so skip asks
     * for confirmation first.
     */
    private int isSetting;//是否是从添加设置进入的密码验证 >0  是

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Precondition: the "contact" extra must be set, because the receiver and the setting
        // button call its methods directly.
        contact = (Contact) getIntent().getSerializableExtra("contact");
        isSetting = getIntent().getIntExtra("isSetting",-1);
        setContentView(R.layout.activity_ap_to_setting_wifi);
        initComponent();
        regFilter();
    }
    /**
     * 初始化控件
     */
    private void initComponent()
    {
        backBtn = (ImageView)findViewById(R.id.back_btn);
        llWifi = (LinearLayout)findViewById(R.id.ll_wifi);
        edtWifi = (EditText)findViewById(R.id.edt_wifi);
        edtWifiPwd = (PwdTextView)findViewById(R.id.edt_wifi_pwd);
        ivDown = (ImageView)findViewById(R.id.iv_down);
        txSkip = (TextView)findViewById(R.id.tx_skip);
        txSkip.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        btSetting = (Button)findViewById(R.id.bt_setting);

        edtWifiPwd.setChangeAble(true);

        backBtn.setOnClickListener(this);
        txSkip.setOnClickListener(this);
        btSetting.setOnClickListener(this);
        llWifi.setOnClickListener(this);
        edtWifi.setOnClickListener(this);
    }
    public void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valtatro.RET_SET_AP_STA_WIFI_INFO");
        filter.addAction("com.valtatro.ACK_RET_SET_AP_STA_WIFI_INFO");
        // From Android 13 on, the receiver is registered as not exported, so only broadcasts sent
        // from within the app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(resultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(resultReceiver, filter);
        }
        isRegFilter = true;
    }
    BroadcastReceiver resultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Two actions arrive here: the final set result, which carries "option", and the
            // device's acknowledgement, which carries "result".
            if (intent.getAction().equals(
                    "com.valtatro.RET_SET_AP_STA_WIFI_INFO")) {
                String contactId = intent.getStringExtra("contactId");
                int option = intent.getIntExtra("option", -1);
                // Broadcasts about other devices are ignored; the match uses the real contact id,
                // not contact.contactId.
                if (contactId.equals(contact.getRealContactID())) {
                    // This is the loading dialog inherited from BaseActivity, shown by the setting
                    // button before sending.
                    if(dialog!=null)
                        dialog.dismiss();
                    // Option 0 is the success path: the ApDevice for the active user and contact
                    // name is created with mark 1, or its mark is updated to 1, before RESULT_OK
                    // closes the screen.
                    if (option == 0) {
                        ApDevice apDevice = DataManager.findApDeviceByActiveUserAndName(context, NpcCommon.mThreeNum, contact.contactName);
                        if(apDevice==null){
                            apDevice = new ApDevice(NpcCommon.mThreeNum,contact.contactId,contact.contactName,1);
                            DataManager.insertApDevice(context,apDevice);
                        }else{
                            apDevice.setApMark(1);
                            DataManager.updateApDevice(context,apDevice);
                        }
                        ApToSettingWifiActivity.this.setResult(RESULT_OK);
                        finish();
                    } else {
                        // Any other option, including -1 when the extra is missing, only shows the
                        // error and keeps the screen open for another try.
                        T.showShort(ApToSettingWifiActivity.this.context, ApToSettingWifiActivity.this.context.getResources().getString(R.string.operator_error));
                    }
                }
            }else if(intent.getAction().equals("com.valtatro.ACK_RET_SET_AP_STA_WIFI_INFO")){
                String contactId = intent.getStringExtra("contactId");
                int ret_ap_result = intent.getIntExtra("result", -1);
                // Here equals is called on the contact's id, so an ack without a contactId extra
                // simply does not match.
                if(contact.getRealContactID().equals(contactId)){

                    // Result 9998 re-initialises P2PClient and connects with contactPassword and
                    // the device IP, leaving the screen open; 9999 closes it with RESULT_CANCELED;
                    // any other value is ignored.
                    if(ret_ap_result==9998){
                        P2PClient.init();
                        P2PClient.connectDevice(contact.getRealContactID(), contact.contactPassword, contact.getDeviceIp());
                    }else if(ret_ap_result==9999){
                        ApToSettingWifiActivity.this.setResult(RESULT_CANCELED);
                        finish();
                    }
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isRegFilter) {
            isRegFilter = false;
            this.unregisterReceiver(resultReceiver);
        }
    }

    @Override
    public int getActivityInfoId() {
        // Id 99 matches none of BaseActivity's branches, so it gets the default white status bar
        // with dark icons on Android 6.0 and later.
        return 99;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_btn:
                // The password field may still hold focus, so the keyboard is closed before the
                // screen finishes.
                Utils.hindKeyBoard(edtWifiPwd);
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.ll_wifi:
                {
                // With Wi-Fi off there are no scan results to offer, so only a hint is shown.
                WifiManager wifiMgr = (WifiManager) MyApp.app
                        .getSystemService(Context.WIFI_SERVICE);
                if (!wifiMgr.isWifiEnabled()) {
                    T.showShort(
                            context,
                            context.getResources().getString(
                                    R.string.please_choose_wireless));
                } else {
                    // The dialog is built once and kept; later taps refresh its list with the
                    // current scan results instead of building a new one.
                    if (chooseWifiDialog == null) {
                        chooseWifiDialog = new ChooseWifiDialog(context, wifiMgr.getScanResults(), "", false, false, false,
                                wifiAdapterListener);
                    } else {
                        chooseWifiDialog.setNowWifis(wifiMgr.getScanResults(), "");
                    }
                    chooseWifiDialog.show();
                }
            }
                break;
            case R.id.edt_wifi:
            {
                // Same flow as the Wi-Fi row, but the keyboard the field would raise on tap is
                // hidden first.
                Utils.hindKeyBoard(edtWifi);
                WifiManager wifiMgr = (WifiManager) MyApp.app
                        .getSystemService(Context.WIFI_SERVICE);
                if (!wifiMgr.isWifiEnabled()) {
                    T.showShort(
                            context,
                            context.getResources().getString(
                                    R.string.please_choose_wireless));
                } else {
                    if (chooseWifiDialog == null) {
                        chooseWifiDialog = new ChooseWifiDialog(context, wifiMgr.getScanResults(), "", false, false, false,
                                wifiAdapterListener);
                    } else {
                        chooseWifiDialog.setNowWifis(wifiMgr.getScanResults(), "");
                    }
                    chooseWifiDialog.show();
                }
            }
            break;
            case R.id.tx_skip://跳过设置
            {
                //首次添加或添加是密码验证
                if(isSetting<=0){
                    final ConfirmOrCancelDialog skipDialog = new ConfirmOrCancelDialog(context, R.color.selector_gray_text_button,R.color.selector_blue_text_button);
                    skipDialog.setTitle(context.getResources().getString(R.string.text_error));
                    skipDialog.setTextNo(context.getResources().getString(R.string.cancel));
                    skipDialog.setTextYes(context.getResources().getString(R.string.confirm));
                    skipDialog.setOnNoClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            skipDialog.dismiss();
                        }
                    });
                    skipDialog.setOnYesClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            skipDialog.dismiss();
                            // RESULT_FIRST_USER lets the caller tell a skip apart from RESULT_OK
                            // and RESULT_CANCELED.
                            setResult(RESULT_FIRST_USER);
                            finish();
                        }
                    });
                    skipDialog.show();
                }else{
                    setResult(RESULT_FIRST_USER);
                    finish();
                }
            }
                break;
            case R.id.bt_setting:

                {
                    String wifi = edtWifi.getText().toString();
                    String wifiPwd = edtWifiPwd.getText().toString();
                    // An empty SSID stops here with a not_empty message and nothing is sent.
                    if(wifi==null||wifi.equals("")){
                        T.showShort(context,context.getResources().getString(R.string.not_empty));
                    }else{
                        // Only for an encrypted network: a 7-character password, for example,
                        // shows wifi_pwd_error and the break leaves the switch without sending.
                        if(wifiEncryption>0){
                            if(wifiPwd.length()<8){
                                T.showShort(context,context.getResources().getString(R.string.wifi_pwd_error));
                                break;
                            }
                        }
                        // An SSID or password longer than 128 bytes in the default charset is
                        // dropped with no message; for example, 43 characters that each take 3
                        // UTF-8 bytes make 129.
                        if(wifi.getBytes().length>128||wifiPwd.getBytes().length>128){
                            break;
                        }
                        // The loading dialog stays up until the receiver dismisses it when the
                        // option result arrives.
                        showLoadingDialog(null,0);
                        P2PClient.init();
                        // This call uses contact.getPassword(), whereas the reconnect after ack
                        // 9998 uses the contactPassword field.
                        P2PClient.setStaWifi(contact.getRealContactID(), contact.getPassword(),wifi,wifiPwd, contact.getDeviceIp());
                    }
                }
                break;
        }
    }
    private ChooseWifiAdapter.ChooseWifiAdapterListener wifiAdapterListener = new ChooseWifiAdapter.ChooseWifiAdapterListener() {
        @Override
        public void wifiItemClick(String scanWifiSSid, int encryption, boolean existSetWifi, boolean nowWifiIsSet) {
            // Only the SSID and encryption are kept; existSetWifi and nowWifiIsSet are not used on
            // this screen.
            chooseWifiDialog.dismiss();
            edtWifi.setText(scanWifiSSid);
            wifiEncryption = encryption;
        }
    };

}
