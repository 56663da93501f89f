/*
 * Provides the screen where the user picks how a device joins the network: smart link, AP mode,
 * wired, or scanning a QR code. Each choice starts another activity, and connectType records which
 * wireless path is in use so that the failure dialog can list matching reasons and retry the same
 * way. A scanned QR code is routed by its content; a network-mode code first asks the server
 * through isBind whether the device may be bound, and only on success derives guest passwords and
 * opens the configuration screen. A broadcast receiver registered in onCreate and released in
 * onDestroy closes the screen or refreshes it when other steps of the add-device flow finish.
 * Location permission is requested at start, and camera permission before each scan.
 */
package com.landalia.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.entity.QRcodeAddDevice;
import com.landalia.entity.QRcodeScanNetworkMode;
import com.landalia.entity.ShareUrlEntity;
import com.landalia.global.FList;
import com.landalia.global.MyApp;
import com.landalia.global.NpcCommon;
import com.landalia.utils.PermissionUtils;
import com.landalia.utils.T;
import com.landalia.utils.Utils;
import com.landalia.widget.ConfirmDialog;
import com.landalia.widget.ConfirmOrCancelDialog;
import com.landalia.widget.InquireIsBindTimeOutDialog;
import com.landalia.widget.IsBindWaitDialog;
import com.landalia.widget.PromptDialog;
import com.landalia.widget.PromptDialog2;
import com.jwsd.libzxing.OnQRCodeListener;
import com.jwsd.libzxing.QRCodeManager;
import com.lib.ui.badge.view.BadgeView;
import com.cydara.entity.LockDeviceBindMasterResult;
import com.cydara.subscribers.SubscriberListener;
import com.p2p.core.P2PClient;
import com.p2p.core.config.AccountApi;
import com.p2p.core.utils.ByteUtils;

/**
 * wifi连接
 **/
public class NetworkModeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set to this activity in onCreate; dialogs and intents built in callbacks use it instead of
     * an inner-class this.
     */
    private Context context;
    IsBindWaitDialog isBindWaitDialog;    //等待绑定主人弹出框
    InquireIsBindTimeOutDialog timeOutDialog;    //绑定主人超时弹出框
    private PromptDialog promptDialog;
    /**
     * visitorPwd and visitorUserPwd are filled only by randomCreateGuestPwd; visitorUserPwd is
     * then passed as an extra to the smart-link screen.
     */
    String visitorPwd;
    String visitorUserPwd;
    /**
     * Values used by the code: 0 and 3 lead to smart link and 1 and 2 to AP mode, both for the
     * failure dialog text and its retry button; 2 on launch also opens that dialog at once.
     */
    int connectType;
    private RelativeLayout r_ap_wifi, r_wire;
    TextView tx_ap;//wifi连接文案
    private RelativeLayout r_intelligent_online;
    private ImageView iv_san_qr_code,iv_new_version;
    private TextView tx_fast_networkin;
    private ImageView back_btn;
    BadgeView qBadgeView;
    PromptDialog2 connectFailDialg;    //wifi连接失败弹出框
    /**
     * Holds the most recent scan that reached the network-mode check; it is read later by isBind,
     * goConfigNetwork, the bound-device screen and the failure dialog's retry.
     */
    private QRcodeScanNetworkMode qRcodeScanNetworkMode;    //网络模式实体

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_mode);
        context = this;
        // initData runs before initUI because initUI reads connectType to decide whether to show
        // the failure dialog at once.
        initData();
        initUI();
        regFilter();
        // Runs last, so the UI and receiver already exist if a refusal result finishes the
        // activity.
        requestLocationPermission();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes the following initData read connectType from the new
        // launch instead of the first one.
        setIntent(intent);
        initData();
    }
    void initData() {
        // Without the extra, 3 is used, which the failure dialog treats as the smart-link path.
        connectType = getIntent().getIntExtra("connectType", 3);
    }
    /**
     * 添加按钮响应事件
     *
     */
    public void initUI() {
        back_btn = (ImageView) findViewById(R.id.back_btn);
        r_intelligent_online = (RelativeLayout) findViewById(R.id.r_intelligent_online);
        r_ap_wifi = (RelativeLayout) findViewById(R.id.r_ap_wifi);
        r_wire = (RelativeLayout) findViewById(R.id.r_wire);
        tx_ap = (TextView) findViewById(R.id.tx_ap);
        iv_new_version = (ImageView) findViewById(R.id.iv_new_version);
        tx_fast_networkin = (TextView) findViewById(R.id.tx_fast_networkin);
        iv_san_qr_code = (ImageView) findViewById(R.id.iv_san_qr_code);
        r_intelligent_online.setOnClickListener(this);
        r_ap_wifi.setOnClickListener(this);
        r_wire.setOnClickListener(this);
        back_btn.setOnClickListener(this);
        iv_san_qr_code.setOnClickListener(this);
        // Sets the new-version badge from the current AP device list; the receiver repeats this
        // when an AP search ends.
        showHideAp();
        // A caller that launches with connectType 2 gets the AP failure dialog straight away, with
        // AP retry on its right button.
        if (connectType == 2) {
            showConnectFailDialog();
        }
    }

    /**
     * Reacts to broadcasts from other add-device screens: success, exit and "check my device"
     * close this screen, a failed wifi setup shows the failure dialog, and the end of an AP search
     * refreshes the badge.
     */
    BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.valtatro.ADD_CONTACT_SUCCESS")) {
                finish();
            } else if (intent.getAction().equals("com.valtatro.RADAR_SET_WIFI_SUCCESS")) {

            } else if (intent.getAction().equals("com.valtatro.RADAR_SET_WIFI_FAILED")) {
                showConnectFailDialog();
            } else if (intent.getAction().equals("com.valtatro.EXIT_ADD_DEVICE")) {
                finish();
            } else if (intent.getAction().equals("com.valtatro.AP_SEARCH_END")) {
                showHideAp();
            } else if ("com.valtatro.CHECK_MY_DEVICE".equals(intent.getAction())) {
                finish();
            }
        }
    };

    /**
     * Records that br is registered so onDestroy unregisters it exactly once; unregistering a
     * receiver that is not registered throws on Android.
     */
    boolean isRegFilter = false;

    public void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valtatro.ADD_CONTACT_SUCCESS");
        filter.addAction("com.valtatro.RADAR_SET_WIFI_SUCCESS");
        filter.addAction("com.valtatro.RADAR_SET_WIFI_FAILED");
        filter.addAction("com.valtatro.EXIT_ADD_DEVICE");
        filter.addAction("com.valtatro.AP_SEARCH_END");
        filter.addAction("com.valtatro.CHECK_MY_DEVICE");
        // Registered in onCreate and kept until onDestroy, so broadcasts also arrive while later
        // add-device screens are on top.
        registerReceiver(br, filter);
        isRegFilter = true;
    }

    /**
     * 配网失败弹出框
     */
    public void showConnectFailDialog() {
        // A new dialog is built only when none is on screen, so repeated failure broadcasts do not
        // stack copies.
        if (connectFailDialg == null || !connectFailDialg.isShowing()) {
            String title1 = getResources().getString(R.string.conn_fail);
            String reason = "";
            // AP types 1 and 2 use the AP-specific reason strings; any other type uses generic
            // ones, with the third and fifth items numbered here in code by prefixing "3." and
            // "5.".
            if (connectType == 2 || connectType == 1) {
                reason += getResources().getString(R.string.connect_wifi_fail1) + "\n\n";
                reason += getResources().getString(R.string.connect_wifi_fail2) + "\n\n";
                reason += getResources().getString(R.string.ap_connect_wifi_fail3) + "\n\n";
                reason += getResources().getString(R.string.connect_wifi_fail4) + "\n\n";
                reason += getResources().getString(R.string.ap_connect_wifi_fail5) + "\n\n";
                reason += getResources().getString(R.string.confirm_choosee);
            } else {
                reason += getResources().getString(R.string.connect_wifi_fail1) + "\n\n";
                reason += getResources().getString(R.string.connect_wifi_fail2) + "\n\n";
                reason += "3." + getResources().getString(R.string.wifi_fail_reason1) + "\n\n";
                reason += getResources().getString(R.string.sound_wave_time_out_reason4) + "\n\n";
                reason += "5." + getResources().getString(R.string.wifi_fail_reason4) + "\n\n";
                reason += getResources().getString(R.string.confirm_choosee);
            }
            String leftBtn = getResources().getString(R.string.user_wire_connect);
            String rightBtn = getResources().getString(R.string.try_again);

            // Left button switches to a wired setup; right button retries along the path given by
            // connectType at the moment it is pressed.
            connectFailDialg = new PromptDialog2(context, title1, reason, leftBtn, rightBtn);
            connectFailDialg.setOnClickListener(new PromptDialog2.onClickListener() {
                @Override
                public void onLeftButtonClick() {
                    goWire();
                }

                @Override
                public void onRightButtonClick() {
                    // Types 0 and 3 retry smart link and pass the guest password; types 1 and 2
                    // restart AP setup, and any other value does nothing.
                    if (connectType == 0 || connectType == 3) {
                        Intent activity = new Intent(context, SmartLinkConfigWifiActivity.class);
                        activity.putExtra("connectType", connectType);
                        activity.putExtra("visitorUserPwd", visitorUserPwd);
                        // A device id is added only once a scan has filled qRcodeScanNetworkMode;
                        // after a plain smart-link choice none is sent.
                        if (qRcodeScanNetworkMode !=null){
                            activity.putExtra("deviceId",qRcodeScanNetworkMode.getDeviceID());
                        }
                        activity.putExtra("connectType", connectType);
                        startActivity(activity);
                    } else if (connectType == 1 || connectType == 2) {
                        goAp();
                    }
                }
            });
            connectFailDialg.show();
        }
    }
    /**
     * 位置权限
     */
    private void requestLocationPermission() {
        // The request is made only if hasPermissions reports the location permissions missing;
        // once granted, nothing further happens here.
        if (!PermissionUtils.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            PermissionUtils.getPermissionCombined(this, new PermissionUtils.OnPermissionCombinedResult() {
                @Override
                public void onResult(int requestCode, PermissionUtils.PermissionResultType resultType) {
                    switch (resultType) {
                        //权限允许
                        case ACCEPT:
                            break;
                        case REFUSE_ONCE:
                            String hintStr1 = PermissionUtils.getHintStr(NetworkModeActivity.this, true, Manifest.permission.ACCESS_FINE_LOCATION);
                            if (!TextUtils.isEmpty(hintStr1)) {
                                T.show(NetworkModeActivity.this, hintStr1, 2000);
                            }
                            // A single refusal shows the hint for two seconds and closes the
                            // screen, since setup here is not continued without location access.
                            finish();
                            break;
                        case REFUSE_FOREVER:
                            String hintStr2 = PermissionUtils.getHintStr(NetworkModeActivity.this, false, Manifest.permission.ACCESS_FINE_LOCATION);
                            if (!TextUtils.isEmpty(hintStr2)) {
                                // After a permanent refusal the user sees a hint dialog;
                                // cancelling it closes the screen. If the hint string is empty, no
                                // dialog appears and the screen stays open.
                                PermissionUtils.showHintDialog(NetworkModeActivity.this, hintStr2, new PermissionUtils.HintDialogCallBack() {
                                    @Override
                                    public void onConfirm() {
                                    }

                                    @Override
                                    public void onCancel() {
                                        finish();
                                    }
                                });
                            }
                            break;
                    }
                }
            }, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    @Override
    public void onClick(View v) {
        // Each tappable view set in initUI maps to one action here; the scan icon goes through the
        // camera permission request rather than scanning directly.
        switch (v.getId()) {
            case R.id.r_ap_wifi:
                goAp();
                break;
            case R.id.r_intelligent_online://智能连接
                goSmartLink();
                break;
            case R.id.r_wire:
                goWire();
                break;
            case R.id.back_btn:
                finish();
                break;
            case R.id.iv_san_qr_code:
                requestCameraPermission();
                break;
        }
    }

    private void scanQRCode(){
        // Checked again because this method can be reached only from the ACCEPT branch, yet the
        // scanner needs the permission actually granted; if it is not, only a hint is shown.
        if (!PermissionUtils.hasCameraPermission()) {
            String hintStr = PermissionUtils.getHintStr(this, false, Manifest.permission.CAMERA);
            if (!TextUtils.isEmpty(hintStr)) {
                PermissionUtils.showHintDialog(this, hintStr);
            }
        } else {
            QRCodeManager.getInstance()
                    .with(this)
                    .setReqeustType(2)
                    .setSupportDecodeType(QRCodeManager.SupportDecodeType.SUPPORT_QRCODE)
                    .scanningQRCode(new OnQRCodeListener() {
                        @Override
                        public void onCompleted(String result) {
                            Log.e("scanTag", "result=" + result);
                            // Results are tried in a fixed order: share link first, then a device
                            // QR code, then a network-mode code, and anything else opens a screen
                            // showing the raw text.
                            ShareUrlEntity shareUrlEntity = new ShareUrlEntity(result);
                            if (shareUrlEntity.isShareUrl()){
                                Intent intent = new Intent(context, AddShareDeviceActivity.class);
                                intent.putExtra("result", result);
                                startActivity(intent);
                            }else {
                                // A device QR code is passed whole to AddContactActivity as an
                                // extra.
                                QRcodeAddDevice qRcodeAddDevice = new QRcodeAddDevice(result);
                                if (qRcodeAddDevice.isQRcodeAddDevice()) {//主机二维码
                                    Intent intent = new Intent(context, AddContactActivity.class);
                                    intent.putExtra("qRcodeAddDevice", qRcodeAddDevice);
                                    startActivity(intent);
                                } else {//网络信息
                                    // Overwritten on every scan that reaches this branch, even
                                    // when the code turns out not to be a network-mode code.
                                    qRcodeScanNetworkMode = new QRcodeScanNetworkMode(result);
                                    if (qRcodeScanNetworkMode.isNetworkModeQRcode()) {
                                        // Modes 0 to 3 start the binding check with a waiting
                                        // dialog; other mode values are shown as plain content,
                                        // like unrecognised codes.
                                        switch (qRcodeScanNetworkMode.getNetworkMode()) {
                                            case 0:
                                            case 1:
                                            case 2:
                                            case 3:
                                                showIsBindWaitDialog();
                                                isBind();
                                                break;
                                            default:
                                                Intent intent = new Intent(context, QRcodeContentActivity.class);
                                                intent.putExtra("result", result);
                                                startActivity(intent);
                                                break;
                                        }
                                    } else {
                                        Intent intent = new Intent(context, QRcodeContentActivity.class);
                                        intent.putExtra("result", result);
                                        startActivity(intent);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable errorMsg) {
                            // Scanner failures only show a short toast; the screen stays open for
                            // another attempt.
                            T.showShort(context, getResources().getString(R.string.qword_error));
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        }
    }

    /**
     * 智能连接
     */
    private void goSmartLink() {
        // Sets type 3 before starting, so a failure dialog shown on return offers smart link
        // again; no device id or password is sent on this path.
        connectType = 3;
        startActivity(new Intent(context, SmartLinkConfigWifiActivity.class));
    }

    /**
     * 网线连接
     */
    private void goWire() {
        Intent intent = new Intent(this, PrepareCameraActivity.class);
        startActivity(intent);
    }

    /**
     * AP配置
     */
    private void goAp() {
        // Sets type 1 both in the field and in the extra, so a later failure dialog lists AP
        // reasons and retries AP setup.
        connectType = 1;
        Intent intent = new Intent(this,DeviceReadyActivity.class);
        intent.putExtra("connectType", 1);
        startActivity(intent);
    }

    /**
     * 是否显示AP新版本标识
     */
    private void showHideAp() {
        // The badge is visible whenever the AP device list holds at least one entry and hidden
        // when it is empty.
        if (FList.getInstance().getAp868DeviceListSize() > 0) {
            iv_new_version.setVisibility(View.VISIBLE);
        } else {
            iv_new_version.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded by isRegFilter so the receiver is unregistered only when regFilter actually
        // registered it.
        if (isRegFilter) {
            unregisterReceiver(br);
            isRegFilter = false;
        }
    }

    @Override
    public int getActivityInfoId() {
        return 88;
    }
    ConfirmDialog dialog;

    private void showConnectWifiDialog() {
        // Like the other dialogs here, a new instance is created only if none is currently
        // showing, which prevents duplicates.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new ConfirmDialog(context);
            dialog.setTitle(getResources().getString(R.string.please_connect_wifi));
            dialog.setGravity(Gravity.TOP);
            dialog.setTxButton(getResources().getString(R.string.i_get_it));
            dialog.show();

        }
    }
    ConfirmOrCancelDialog manualDialog;
    private void showManualChooseeDialog() {
        if (manualDialog == null || !manualDialog.isShowing()) {
            // The title combines two strings in different colours and sizes, 15 for the first and
            // 14 for the second, separated by a blank line.
            SpannableStringBuilder head = Utils.getTwoColorSizeStyleString(getResources().getString(R.string.not_support_san_qrcode_network) + "\n\n"
                    ,getResources().getString(R.string.choose_network_mode), getResources().getColor(R.color.text_color_black)
                    ,getResources().getColor(R.color.light_gray)
                    , (int) getResources().getDimension(R.dimen.text_size_15)
                    , (int) getResources().getDimension(R.dimen.text_size_14));

            manualDialog = new ConfirmOrCancelDialog(context);
            manualDialog.setTitle(head);
            manualDialog.setTextYes(getResources().getString(R.string.i_get_it));
            // Only the confirm button remains, and it just closes the dialog.
            manualDialog.setLeftButtonInvisible();
            manualDialog.setOnYesClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    manualDialog.dismiss();
                }
            });
            manualDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 14 re-checks location access and closes the screen if hasPermissions still
        // reports it missing; every other result is passed to QRCodeManager so the scan started in
        // scanQRCode can report through its listener.
        if (14 == requestCode) {
            if (!PermissionUtils.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
                finish();
            }
        } else {
            //其余结果交给二维码扫描处理
            QRCodeManager.getInstance().with(this).onActivityResult(requestCode, resultCode, data);
        }
    }

    /***
     * 等待绑定主人弹出框
     */
    private void showIsBindWaitDialog() {
        // The timeout listener links this dialog to the timeout dialog, which offers a retry of
        // the same binding check.
        if (isBindWaitDialog == null || !isBindWaitDialog.isShowing()) {
            isBindWaitDialog = new IsBindWaitDialog(context);
            isBindWaitDialog.setTimeOutListener(new IsBindWaitDialog.timeOutListener() {
                @Override
                public void timeOut() {
                    // Called by the waiting dialog when its wait runs out, turning the wait into a
                    // choice between stopping and retrying.
                    showInquireIsBindTimeOutDialog();
                }
            });
            isBindWaitDialog.show();
        }
    }

    /**
     * 绑定主人超时弹出框
     */
    private void showInquireIsBindTimeOutDialog() {
        // Only one timeout dialog is built while one is showing, so repeated timeouts do not
        // stack.
        if (timeOutDialog == null || !timeOutDialog.isShowing()) {
            timeOutDialog = new InquireIsBindTimeOutDialog(context);
            timeOutDialog.setOnItemClick(new InquireIsBindTimeOutDialog.onItemClick() {
                @Override
                public void manualConnectClick() {
                    timeOutDialog.dismiss();
                }

                @Override
                public void retryClick() {
                    // Retry closes this dialog, shows the waiting dialog again and repeats isBind
                    // with the same stored scan result.
                    if (timeOutDialog != null) {
                        timeOutDialog.dismiss();
                    }
                    showIsBindWaitDialog();
                    isBind();
                }
            });
            timeOutDialog.show();
        }
    }

    /**
     * 检测绑定账号是否为主账号
     */
    private void isBind() {
        //对结果进行分类处理
        //没有绑定的,则走配网流程,绑定后主账号则不能进行配网操作
        if (qRcodeScanNetworkMode == null || TextUtils.isEmpty(qRcodeScanNetworkMode.getDeviceID())) {
            return;
        }
        // Without a scanned device id the method returns before any request is sent. Otherwise the
        // device id is sent to the server and the reply decides whether configuration may start.
        AccountApi.AccountApiHolder.getInstance();
        AccountApi.lockDeviceBindMaster2(qRcodeScanNetworkMode.getDeviceID(), new SubscriberListener<LockDeviceBindMasterResult>() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onNext(LockDeviceBindMasterResult lockDeviceBindMasterResult) {
                        // Replies that Utils treats as toast commands show their own message and
                        // skip the error-code switch.
                        if (Utils.isTostCmd(lockDeviceBindMasterResult)) {
                            // Every branch below acts only while the waiting dialog is still
                            // visible, so a reply arriving after it has closed is ignored, except
                            // the session case, which always broadcasts.
                            if (isBindWaitDialog != null && isBindWaitDialog.isShowing()) {
                                isBindWaitDialog.dismiss();
                                T.showLong(context, Utils.GetToastCMDString(lockDeviceBindMasterResult));
                            }
                        } else {
                            switch (lockDeviceBindMasterResult.getError_code()) {
                                case "0": //成功
                                    if (isBindWaitDialog != null && isBindWaitDialog.isShowing()) {
                                        isBindWaitDialog.dismiss();
                                        // The guest key from the reply is turned into passwords
                                        // before goConfigNetwork runs, because that method copies
                                        // visitorUserPwd into the intent; reversing the two calls
                                        // would send the previous value.
                                        String code = lockDeviceBindMasterResult.getGuestKey();       //获取访客key
                                        randomCreateGuestPwd(code);
                                        goConfigNetwork();

                                    }
                                    break;
                                case "10902012": //Session失效
                                    if (isBindWaitDialog != null && isBindWaitDialog.isShowing()) {
                                        isBindWaitDialog.dismiss();
                                    }

                                    // This code closes the waiting dialog if needed and broadcasts
                                    // a session error to the whole app instead of handling it
                                    // here.
                                    Intent it = new Intent();
                                    it.setAction("com.valtatro.SESSION_ID_ERROR");
                                    MyApp.app.sendBroadcast(it);
                                    break;
                                case "10905001": //该设备已被他人绑定
                                    if (isBindWaitDialog != null && isBindWaitDialog.isShowing()) {
                                        isBindWaitDialog.dismiss();
                                        // For this code the scan result is passed on so the
                                        // bound-device screen can show which device was refused.
                                        Intent intent1 = new Intent(context, DeviceAlreadyBoundActivity.class);
                                        intent1.putExtra("qRcodeScanNetworkMode", qRcodeScanNetworkMode);
                                        startActivity(intent1);
                                    }
                                    break;
                                case "10905004": //设备被锁定
                                    if (isBindWaitDialog != null && isBindWaitDialog.isShowing()) {
                                        isBindWaitDialog.dismiss();
                                        T.showShort(context, R.string.device_lock);
                                    }
                                    break;
                                default:
                                    if (isBindWaitDialog != null && isBindWaitDialog.isShowing()) {
                                        isBindWaitDialog.dismiss();
                                        // Any other code shows a generic operator error that
                                        // includes the raw code, for example "10905002" would
                                        // appear as part of the message.
                                        T.showShort(context, Utils.getErrorWithCode(R.string.operator_error, lockDeviceBindMasterResult.getError_code()));
                                    }
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onError(String code, Throwable throwable) {
                        // Network or request failures close the waiting dialog and show a
                        // configuration failure together with the returned code.
                        if (isBindWaitDialog != null && isBindWaitDialog.isShowing()) {
                            isBindWaitDialog.dismiss();
                            T.showLong(context, Utils.getErrorWithCode(R.string.configuration_fail, code));
                        }

                    }
                });
    }

    /**
     * 跳转网络配置界面
     */
    private void goConfigNetwork() {
        // Returns without action when there is no scanned device id, mirroring the check in
        // isBind.
        if (qRcodeScanNetworkMode == null || Utils.isEmpty(qRcodeScanNetworkMode.getDeviceID())) {
            return;
        }
        // Maps the scanned mode to a path: 0 and 1 use smart link with type 0, 2 uses AP mode, 3
        // uses smart link with type 3; any other mode starts nothing.
        switch (qRcodeScanNetworkMode.getNetworkMode()) {
            case 0:
            case 1:
                // connectType is stored here as well, so a failure dialog after returning uses the
                // type this mode mapped to.
                connectType = 0;
                Intent intent1 = new Intent(context, SmartLinkConfigWifiActivity.class);
                intent1.putExtra("connectType", connectType);
                intent1.putExtra("visitorUserPwd", visitorUserPwd);
                intent1.putExtra("deviceId",qRcodeScanNetworkMode.getDeviceID());
                intent1.putExtra("connectType", connectType);
                startActivity(intent1);
                break;
            case 2:
                // goAp sets type 1, so a later failure here shows AP reasons and the AP retry.
                goAp();
                break;
            case 3:
                connectType = 3;
                Intent intent2 = new Intent(context, SmartLinkConfigWifiActivity.class);
                intent2.putExtra("connectType", connectType);
                intent2.putExtra("visitorUserPwd", visitorUserPwd);
                intent2.putExtra("deviceId",qRcodeScanNetworkMode.getDeviceID());
                intent2.putExtra("connectType", connectType);
                startActivity(intent2);
                break;
        }
    }

    /**
     * 生成密码
     */
    private void randomCreateGuestPwd(String code) {
        // With no guest key, both passwords come from one random pair: index 0 becomes the guest
        // user password and index 1 the login password.
        if (Utils.isEmpty(code)) {
            String[] up_pwd = ByteUtils.createRandomPwd(1);
            visitorUserPwd = up_pwd[0];
            visitorPwd = up_pwd[1];
        } else {
            P2PClient.getInstance();
            // With a key, the guest user password is derived from NpcCommon.mThreeNum and that
            // key.
            String modePwd = P2PClient.createVisitorUserPwd(NpcCommon.mThreeNum, code);//访客设备通信密码
            // An empty result or the string "0" is treated as a failed derivation and falls back
            // to the random pair, so visitorUserPwd is always set on this path.
            if (TextUtils.isEmpty(modePwd) || modePwd.equals("0")) {
                String[] up_pwd = ByteUtils.createRandomPwd(1);
                visitorUserPwd = up_pwd[0];
                visitorPwd = up_pwd[1];
            } else {
                visitorUserPwd = modePwd;
                P2PClient.getInstance();
                // The login password is derived from the user password just chosen, so the two
                // always match each other.
                visitorPwd = P2PClient.createVisitorPwd(visitorUserPwd);//访客设备登录密码
            }
        }
    }

    private void requestCameraPermission() {
        // Permission is asked on every tap; only ACCEPT starts the scanner, and a single refusal
        // just shows a two-second hint while the screen stays open.
        PermissionUtils.getPermissionCombined(this, new PermissionUtils.OnPermissionCombinedResult() {
            @Override
            public void onResult(int requestCode, PermissionUtils.PermissionResultType resultType) {
                switch (resultType) {
                    case ACCEPT:
                        scanQRCode();
                        break;
                    case REFUSE_ONCE:
                        String hintStr1 = PermissionUtils.getHintStr(NetworkModeActivity.this, true, Manifest.permission.CAMERA);
                        if (!TextUtils.isEmpty(hintStr1)) {
                            T.show(NetworkModeActivity.this, hintStr1, 2000);
                        }
                        break;
                    case REFUSE_FOREVER:
                        String hintStr2 = PermissionUtils.getHintStr(NetworkModeActivity.this, false, Manifest.permission.CAMERA);
                        if (!TextUtils.isEmpty(hintStr2)) {
                            PermissionUtils.showHintDialog(NetworkModeActivity.this, hintStr2, new PermissionUtils.HintDialogCallBack() {
                                @Override
                                public void onConfirm() {
                                    // After a permanent refusal, confirming the hint opens the
                                    // app's system settings so the camera can be allowed there.
                                    PermissionUtils.goToAppSetting(NetworkModeActivity.this);
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                        }
                        break;
                }
            }
        }, Manifest.permission.CAMERA);
    }
}
