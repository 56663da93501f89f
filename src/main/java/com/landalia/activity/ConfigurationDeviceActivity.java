/*
 * Sets up a newly connected device: it sends generated device and visitor passwords to it, binds
 * it to the signed-in account on the server, saves it as a contact and opens the success page.
 * differentAddWay picks the first step from the intent extras. Device replies arrive as broadcasts
 * in br, which starts the next step, and server replies come through SubscriberListener callbacks.
 * Each device step posts a 40 s timeout whose first firing offers a retry and whose next firing
 * ends the screen. Send threads loop on boolean fields that the receiver, the timeouts and
 * onDestroy clear.
 */
package com.landalia.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.data.Contact;
import com.landalia.entity.ApDeviceNetwork;
import com.landalia.global.FList;
import com.landalia.global.MyApp;
import com.landalia.global.NpcCommon;
import com.landalia.utils.DeviceSyncSPUtils;
import com.landalia.utils.DevicesOptionUtils;
import com.landalia.utils.T;
import com.landalia.utils.UDPClient;
import com.landalia.utils.Utils;
import com.landalia.widget.ConfirmDialog;
import com.landalia.widget.ConfirmOrCancelDialog;
import com.landalia.widget.PromptDialog2;
import com.cydara.entity.DeviceBindMasterResult;
import com.cydara.entity.DeviceSync;
import com.cydara.entity.LockDeviceBindMasterResult;
import com.cydara.http.HttpMethods;
import com.cydara.request.MasterDeviceSync;
import com.cydara.subscribers.SubscriberListener;
import com.p2p.core.P2PClient;
import com.p2p.core.config.AccountApi;
import com.p2p.core.utils.ByteUtils;
import com.p2p.shake.ShakeManager;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Only the title-bar back button is routed through onClick; the hardware back key reaches the same
 * confirmation through onKeyDown.
 */
public class ConfigurationDeviceActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Holds this activity and is assigned in onCreate. The dialogs are built with it, and it is
     * cast back to Activity to check isFinishing before a dialog is shown.
     */
    private Context context;
    /**
     * Comes from the isCreatePassword extra. When true, the device password is set for the first
     * time with setInitPassword; otherwise an existing one is changed through modifyPwd. Both
     * differentAddWay and the lock success branch make this choice.
     */
    private boolean isCreatePassword;
    /**
     * Read from the extra named wirdAdd. It is consulted only after a successful lock when
     * isCreatePassword is false, and there it hands the flow over to SetDevicePwdActivity.
     */
    private boolean isWireAdd;
    /**
     * Deserialized from the intent and then changed in place: new passwords, permission, active
     * user, name, modify time and online state are written into it before it is saved and passed
     * to the next screen.
     */
    private Contact contact;
    ImageView back_btn;
    TextView tx_title;
    boolean isRegFilter = false; // 认证是否注册广播
    /**
     * Step indicator images that setUIStep swaps between their grey and lit versions.
     */
    private ImageView iv_two, iv_third, iv_arrow2;
    private GifImageView gif_config_device;
    boolean isApAdd = false;    // 是否是AP模式
    /**
     * visitorPwd is the value sent to the device, and it is sent only when numeric. visitorUserPwd
     * feeds createBindPassword for the server bind. Where this class derives both, visitorPwd
     * comes from encryptPassword applied to visitorUserPwd.
     */
    String visitorPwd, visitorUserPwd;
    boolean isSetPwd = false;  // 是否是已配网状态进入
    /**
     * These handlers are created on the main thread with the activity, so the timeout runnables
     * run on the UI thread.
     */
    Handler initPwdHandler = new Handler();
    Handler visitorPwdHandler = new Handler();
    Handler modifyPwdHandler = new Handler();
    ApDeviceNetwork apDeviceNetwork;
    int connectType;
    /**
     * The flow itself does not use this flag; it is only forwarded to the success page.
     */
    boolean isManualNetwork = false;
    /**
     * bindMaster acts on a server reply only while this is false.
     */
    boolean isExit = false;
    /**
     * An empty value or "0" means the old password is unknown, and the candidates in
     * commonInitPwds are tried in its place.
     */
    private String initPwd;//初始密码
    /**
     * Device address used as the UDP target; when it is empty the UDP sends are skipped. It is
     * also forwarded to SetDevicePwdActivity.
     */
    private String ipAddress;
    String ipFrag;
    /**
     * 已被其他用户绑定
     */
    PromptDialog2 bindFailByOthersDialog;
    /**
     * Each of the three step timeouts is 40,000 ms, counted from when the step posts its runnable.
     * A retry through tryAgain posts a fresh one.
     */
    private static final long SET_INITPWD_TIME_OUT = 40 * 1000;
    private static final long MODIFY_PWD_TIME_OUT = 40 * 1000;
    private static final long SET_VISITORPWD_TIME_OUT = 40 * 1000;
    /**
     * 超时重试弹窗
     */
    ConfirmDialog tryAgainDialog;
    /**
     * 绑定设备时绑定失败弹窗
     */
    private ConfirmDialog bindFailDialog;
    /**
     * Failure dialog shared by every step, and its button finishes the activity. The first timeout
     * of a step uses tryAgainDialog instead.
     */
    ConfirmDialog failDailog;
    /**
     * 设备已被锁定弹窗
     */
    private ConfirmDialog failDialog;
    /**
     * Shown when the server bind returns 10905014 or 10905015, and its button finishes the
     * activity.
     */
    private ConfirmDialog addMoreDeviceDialog;
    ConfirmDialog bounddialog;
    /**
     * Recreated on each showBackDialog call. The isShowing checks in onClick and onKeyDown keep a
     * second copy from opening while one is visible.
     */
    ConfirmOrCancelDialog backDialg;
    /**
     * Registered in onCreate and unregistered in onDestroy. Because registerReceiver gets no
     * handler, delivery happens on the main thread, so these branches run on the same thread as
     * the timeout runnables and never overlap with them.
     */
    BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    "com.valtatro.ACK_RET_SET_INIT_PASSWORD")) {
                intent.getIntExtra("result", -1);
            } else if (intent.getAction().equals(
                    "com.valtatro.RET_SET_INIT_PASSWORD")) {
                int result = intent.getIntExtra("result", -1);
                // Both 0 and 43 count as success here. Clearing the two flags ends the UDP loop
                // and the repeatInitPwd loop within one 2 s sleep.
                if ((result == 0
                        || result == 43) && !isInitPwdSuccess) {
                    // Set before anything else, so later copies of the success reply caused by the
                    // repeated sends skip this branch.
                    isInitPwdSuccess = true;
                    isSendUdp = false;
                    isInitPassword = false;
                    initPwdHandler.removeCallbacks(initPwdRunnable);
                    // Marks the local device flag as 1 for this contactId before the visitor
                    // password is sent.
                    FList.getInstance().updateLocalDeviceFlag(contact.contactId, 1);
                    // The visitor password goes out only when it is numeric. Otherwise the flow
                    // stops here, and the init timeout has already been cancelled.
                    if (!TextUtils.isEmpty(visitorPwd) && Utils.isNumeric(visitorPwd)) {
                        setVisitorPwd();
                    }
                }
            } else if (intent.getAction().equals(
                    "com.valtatro.RET_SET_VISITOR_DEVICE_PASSWORD")) {
                int result = intent.getIntExtra("result", -1);
                // Because setVisitorPwd sends the request several times, more than one success
                // reply can arrive. Setting the flag first makes the bind step run only once.
                if (result == 0 && !isStopSetVisitorPwd) {
                    isStopSetVisitorPwd = true;
                    visitorPwdHandler.removeCallbacks(visitorPwdRunnable);
                    // Step 2 lights the arrow while the server bind is in progress.
                    setUIStep(2);
                    deviceBindMaster();
                }
            } else if (intent.getAction().equals(
                    "com.valtatro.ACK_RET_SET_VISITOR_DEVICE_PASSWORD")) {
                // In this branch the code comes from the state extra, while the other branches
                // read result.
                int result = intent.getIntExtra("state", -1);
                intent.getIntExtra("msgId", 0);
                // These state codes mean the visitor-password request should be sent again. The
                // resend stops once a success reply or the timeout has set isStopSetVisitorPwd.
                if ((result == 9998
                        || result == 9995)
                        || result == 9999) {
                    if (!isStopSetVisitorPwd && !TextUtils.isEmpty(visitorPwd) && Utils.isNumeric(visitorPwd)) { //防止空指针
                        // Each qualifying acknowledgement triggers exactly one more send, aimed at
                        // the device IP.
                        P2PClient.getInstance().setVisitorPassword(contact.getRealContactID(),
                                contact.contactPassword, visitorPwd, contact.getDeviceIp());
                    }
                }
            } else if (intent.getAction().equals(
                    "com.valtatro.ACK_RET_SET_DEVICE_PASSWORD")) {
                // result carries the device's answer to the old password sent by modifyPwd or
                // tryNextPwd.
                int result = intent.getIntExtra("result", -1);
                int msgId = intent.getIntExtra("msgId", 0);
                // isStopModifyPwd is set after 9997 or after the timeout, and later
                // acknowledgements for this step are then ignored. modifyPwd clears it again on
                // retry.
                if (!isStopModifyPwd) {
                    // These codes reject the candidate old password. tryNextPwd moves on to the
                    // next candidate or hands over to SetDevicePwdActivity.
                    if (result == 9999
                            || result == 9996) {
                        tryNextPwd();

                    } else if ((result == 9998) ||
                            (result == 9995)) {
                        // A known initPwd is always resent as the old password. Without one, the
                        // candidate at countModifyPwd is resent.
                        if (!TextUtils.isEmpty(initPwd) && !"0".equals(initPwd)) {
                            // Both branches send the same request to the device IP. The msgId
                            // parity does not change what is sent.
                            if (msgId % 2 == 0) {
                                P2PClient.getInstance().setDevicePassword(contact.getRealContactID(),
                                        initPwd, contact.contactPassword, contact.userPassword,
                                        contact.userPassword, contact.getDeviceIp());
                            } else {
                                P2PClient.getInstance().setDevicePassword(contact.getRealContactID(),
                                        initPwd, contact.contactPassword, contact.userPassword,
                                        contact.userPassword, contact.getDeviceIp());
                            }
                        } else {
                            // This bound keeps the array index valid once tryNextPwd has pushed
                            // countModifyPwd up to the array length.
                            if (countModifyPwd < commonInitPwds.length) {
                                if (msgId % 2 == 0) {
                                    P2PClient.getInstance().setDevicePassword(contact.getRealContactID(),
                                            commonInitPwds[countModifyPwd],
                                            contact.contactPassword, contact.userPassword,
                                            contact.userPassword, contact.getDeviceIp());
                                } else {
                                    P2PClient.getInstance().setDevicePassword(contact.getRealContactID(),
                                            commonInitPwds[countModifyPwd],
                                            contact.contactPassword, contact.userPassword,
                                            contact.userPassword, contact.getDeviceIp());
                                }
                            }
                        }
                    } else if (result == 9997) {
                        isStopModifyPwd = true;
                        // Only a numeric visitor password cancels the modify timeout and moves on.
                        // Otherwise modifyPwdRunnable stays posted and fires after 40 s.
                        if (!TextUtils.isEmpty(visitorPwd) && Utils.isNumeric(visitorPwd)) {  //防止空指针
                            modifyPwdHandler.removeCallbacks(modifyPwdRunnable);
                            setVisitorPwd();
                        }
                    }
                }
            } else if (intent.getAction().equals(
                    "com.valtatro.RET_SET_DEVICE_PASSWORD")) {
                intent.getIntExtra("result", -1);
            }
        }
    };

    /**
     * All extras are read before regFilter and differentAddWay, because the first request already
     * needs contact, the passwords and ipAddress.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuration_device);
        context = this;
        // Later code dereferences contact without null checks, so the caller must always supply
        // it.
        contact = (Contact) getIntent().getSerializableExtra("contact");
        isCreatePassword = getIntent().getBooleanExtra("isCreatePassword",
                false);
        ipAddress = (String) getIntent().getStringExtra("ipAddress");
        isApAdd = getIntent().getBooleanExtra("isAp", false);
        visitorPwd = getIntent().getStringExtra("visitorPwd");
        visitorUserPwd = getIntent().getStringExtra("visitorUserPwd");
        apDeviceNetwork = (ApDeviceNetwork) getIntent().getSerializableExtra("apDeviceNetwork");
        connectType = getIntent().getIntExtra("connectType", 0);
        isManualNetwork = getIntent().getBooleanExtra("isManualNetwork", false);
        initPwd = getIntent().getStringExtra("initPwd");
        isWireAdd = getIntent().getBooleanExtra("wirdAdd", false);
        if (!TextUtils.isEmpty(ipAddress)) {
            ipFrag = ipAddress.substring(ipAddress.lastIndexOf(".") + 1, ipAddress.length());
        }
        // This flag is checked after isApAdd, so the AP path wins when both extras are true.
        isSetPwd = getIntent().getBooleanExtra("isSetPwd", false);
        initUI();
        // The receiver is registered before differentAddWay sends the first request, so early
        // replies are not missed.
        regFilter();
        differentAddWay();
    }

    /**
     * Finds the views and rewinds the setup animation to its first frame. The cast only works if
     * the layout gives gif_config_device a GifDrawable source.
     */
    private void initUI() {
        back_btn = (ImageView) findViewById(R.id.back_btn);
        tx_title = (TextView) findViewById(R.id.tx_title);
        iv_two = (ImageView) findViewById(R.id.iv_two);
        iv_third = (ImageView) findViewById(R.id.iv_third);
        iv_arrow2 = (ImageView) findViewById(R.id.icon_arrow2);
        gif_config_device = (GifImageView) findViewById(R.id.gif_config_device);

        back_btn.setOnClickListener(this);
        GifDrawable drawable = (GifDrawable) gif_config_device.getDrawable();
        drawable.seekTo(0);
    }

    /**
     * 按不同的添加方式进入：AP模式进入，已配网状态进入，其他方式进入
     */
    private void differentAddWay() {
        // The AP path sends only the visitor password and then waits for its reply to start the
        // bind. It relies on visitorPwd from the intent and does not touch the device password.
        if (isApAdd) {
            /**
             * AP模式进入 绑定APP账号和设置设备访客密码成功后切换到绑定成功页面
             */
            setVisitorPwd();
            setUIStep(1);
        } else if (isSetPwd) {

            /**
             * 已配网状态进入
             */
            deviceBindMaster();
            // Used when the device is already configured: it binds at once, so the bind password
            // is built from the visitorUserPwd extra as passed in.
            setUIStep(2);
        } else {
            setUIStep(1);
            // 随机创建设备用户密码
            randomCreatePwd();
            /**
             * 判断是否需要锁定设备
             */
            if (TextUtils.isEmpty(visitorUserPwd)) {
                // No visitor key was supplied, so the server lock runs first. Its guest key
                // produces the visitor pair, and only then is the device password set.
                lockDeviceBindMaster();
            } else {
                /** P2P 加密字符串获取访客密码 */
                visitorPwd = P2PClient.getInstance()
                        .encryptPassword(visitorUserPwd);
                /**
                 * 创建设备流程 setInitPassword
                 */
                if (isCreatePassword) {
                    setInitPassword();
                } else {
                    modifyPwd();
                }
            }
        }
    }

    /**
     * Registers the actions that br compares against. isRegFilter records the registration so that
     * onDestroy unregisters only once.
     */
    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valtatro.ACK_RET_SET_INIT_PASSWORD");
        filter.addAction("com.valtatro.RET_SET_INIT_PASSWORD");
        filter.addAction("com.valtatro.ACK_RET_CHECK_PASSWORD");
        filter.addAction("com.valtatro.RET_SET_VISITOR_DEVICE_PASSWORD");
        filter.addAction("com.valtatro.ACK_RET_SET_VISITOR_DEVICE_PASSWORD");
        filter.addAction("com.valtatro.ACK_RET_SET_DEVICE_PASSWORD");
        filter.addAction("com.valtatro.RET_SET_DEVICE_PASSWORD");
        this.registerReceiver(br, filter);
        isRegFilter = true;
    }

    /**
     * 本地随机创建设备用户密码
     */
    private void randomCreatePwd() {
        // Index 0 becomes the user password and index 1 the device password. setInitPassword later
        // needs the device password to be numeric.
        String[] pwds = ByteUtils.createRandomPasswords(0);
        contact.userPassword = pwds[0];
        contact.contactPassword = pwds[1];
    }

    /**
     * 本地随机创建访客密码
     */
    private void randomCreateVisitorPwd(String guestKey) {
        if (TextUtils.isEmpty(guestKey)) {
            String[] pwds = ByteUtils.createRandomPasswords(1);
            // With no guest key, a random visitor pair is generated. Index 0 fills visitorUserPwd
            // and index 1 fills visitorPwd, the same roles the decrypt branch gives them.
            visitorUserPwd = pwds[0];
            visitorPwd = pwds[1];
        } else {
            // The server's guest key is decrypted with the account's mThreeNum to recover the
            // plain visitor password. That value is then encrypted again to get the value sent to
            // the device.
            String userPwd = P2PClient.getInstance()
                    .decryptGuestKey(NpcCommon.mThreeNum, guestKey);
            if (!TextUtils.isEmpty(userPwd) && !userPwd.equals("0")) {
                visitorUserPwd = userPwd;
                visitorPwd = P2PClient.getInstance()
                        .encryptPassword(visitorUserPwd);
            } else {
                String[] pwds = ByteUtils.createRandomPasswords(1);
                visitorUserPwd = pwds[0];
                visitorPwd = pwds[1];
            }
        }
    }

    /**
     * 设置设备密码
     */
    private void setInitPassword() {
        // A non-numeric or empty device password skips the whole step: nothing is sent and no
        // timeout is posted, so the screen waits without feedback.
        if (!TextUtils.isEmpty(contact.contactPassword) && Utils.isNumeric(contact.contactPassword)) {
            // The flag is raised before repeatInitPwd starts its thread so that the loop runs.
            isInitPassword = true;
            // Two channels carry the same request at once: repeatInitPwd sends over P2P and
            // UdpSetInitPwd sends raw UDP. Both stop when a success reply or the timeout clears
            // their flags.
            repeatInitPwd();
            UdpSetInitPwd();
            // The timeout is posted only after both senders have started, and a success reply in
            // br removes it.
            initPwdHandler.postDelayed(initPwdRunnable,
                    SET_INITPWD_TIME_OUT);
        }
    }

    /**
     * 已经设置过设备密码的修改设备用户密码
     */
    private void modifyPwd() {
        isStopModifyPwd = false;
        // countModifyPwd is not reset here, so a retry resumes from the candidate reached before.
        // On the first run it is 0, so commonInitPwds[0] goes first.
        if (!TextUtils.isEmpty(initPwd) && !"0".equals(initPwd)) {
            P2PClient.getInstance().setDevicePassword(contact.contactId, initPwd,
                    contact.contactPassword, contact.userPassword,
                    contact.userPassword, contact.getDeviceIp());
            // In mode 1 a second copy is sent with address 0 in addition to the device IP.
            if (1 == contact.mode) {
                P2PClient.getInstance().setDevicePassword(contact.contactId, initPwd,
                        contact.contactPassword, contact.userPassword,
                        contact.userPassword, 0);
            }
        } else {
            P2PClient.getInstance().setDevicePassword(contact.contactId,
                    commonInitPwds[countModifyPwd], contact.contactPassword,
                    contact.userPassword, contact.userPassword, contact.getDeviceIp());
            if (1 == contact.mode) {
                P2PClient.getInstance().setDevicePassword(contact.contactId,
                        commonInitPwds[countModifyPwd],
                        contact.contactPassword, contact.userPassword,
                        contact.userPassword, 0);
            }
        }
        // After 40 s without 9997, modifyPwdRunnable stops this step and shows the retry or
        // failure dialog.
        modifyPwdHandler.postDelayed(modifyPwdRunnable, MODIFY_PWD_TIME_OUT);
    }

    /**
     * With no usable initPwd, the candidates in commonInitPwds are tried in order. With three
     * entries, the third rejection raises countModifyPwd to 3, which equals the length, so the
     * user is sent to SetDevicePwdActivity. When initPwd is known, a single rejection goes there
     * directly.
     */
    private void tryNextPwd() {
        if (TextUtils.isEmpty(initPwd) || "0".equals(initPwd)) {
            countModifyPwd++;
            if (countModifyPwd < commonInitPwds.length) {
                P2PClient.getInstance().setDevicePassword(contact.getRealContactID(),
                        commonInitPwds[countModifyPwd],
                        contact.contactPassword, contact.userPassword,
                        contact.userPassword, contact.getDeviceIp());
            } else {
                goToSetPwdActivity();
            }
        } else {
            goToSetPwdActivity();
        }
    }

    /**
     * 设置设备访客密码
     */
    private void setVisitorPwd() {
        // Cleared so that a success reply is accepted again when tryAgain restarts this step.
        isStopSetVisitorPwd = false;
        // This first send goes to contact.getDeviceIp, and the thread below adds four more.
        P2PClient.getInstance().setVisitorPassword(contact.getRealContactID(),
                contact.getPassword(), visitorPwd, contact.getDeviceIp());
        // The 40 s timeout covers all five sends. A success reply removes it, and the reply
        // handler then starts the bind.
        visitorPwdHandler.postDelayed(visitorPwdRunnable,
                SET_VISITORPWD_TIME_OUT);
        // The counter is reset before the thread starts; the thread reads and increments this same
        // field.
        sendVisitorTimes = 0;
        // The thread alternates targets: sends 0 and 2 go to address 0, and sends 1 and 3 go to
        // contact.ipadressAddress. With a 2 s sleep after each, the extra sends span about 8 s.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop does not check isStopSetVisitorPwd, so all four sends go out even after
                // a success reply.
                while (sendVisitorTimes < 4) {
                    if (sendVisitorTimes % 2 == 0) {
                        P2PClient.getInstance().setVisitorPassword(contact.getRealContactID(),
                                contact.getPassword(), visitorPwd, 0);
                    } else {
                        P2PClient.getInstance().setVisitorPassword(contact.getRealContactID(),
                                contact.getPassword(), visitorPwd,
                                Utils.ipToIntValue(contact.ipadressAddress));
                    }
                    try {
                        // An interrupt during the sleep is swallowed and the counter still
                        // advances, so the loop always ends after four sends.
                        Thread.sleep(2000);
                    } catch (Exception e) {
                    }
                    sendVisitorTimes++;
                }
            }
        }).start();
    }

    /**
     * Shared with the thread started by setVisitorPwd; the loop ends when it reaches 4.
     */
    private int sendVisitorTimes = 0;

    /**
     * The first timeout shows the retry dialog and every later timeout shows the failure dialog;
     * the flag is never set back to true. Clearing both flags stops the two send loops.
     */
    boolean isFirstSetInitPwd = true;
    /**
     * Posted by setInitPassword and removed by a success reply or onDestroy, so it runs only if
     * neither came first.
     */
    Runnable initPwdRunnable = new Runnable() {

        @Override
        public void run() {
            isSendUdp = false;
            isInitPassword = false;
            if (isFirstSetInitPwd) {
                isFirstSetInitPwd = false;
                showTryAgain(2);
            } else {
                showFailedDialog(2);
            }
        }
    };
    /**
     * The modify step uses the same first-retry-then-fail pattern, reported with code 3.
     */
    boolean isFirstModifyPwd = true;
    boolean isStopModifyPwd = false;
    /**
     * Candidate old passwords, tried from index 0 when initPwd is unknown.
     */
    String[] commonInitPwds = new String[]{"123", "66666666", "123456"};
    /**
     * Index into commonInitPwds. Only tryNextPwd raises it, and nothing resets it.
     */
    int countModifyPwd = 0;
    Runnable modifyPwdRunnable = new Runnable() {

        @Override
        public void run() {
            isStopModifyPwd = true;
            if (isFirstModifyPwd) {
                isFirstModifyPwd = false;
                showTryAgain(3);
            } else {
                showFailedDialog(3);
            }
        }
    };
    /**
     * The visitor step uses the same first-retry-then-fail pattern, with code 4.
     * isStopSetVisitorPwd below is set by either a success reply or this timeout.
     */
    boolean isFirstSetVisitorPwd = true;
    boolean isStopSetVisitorPwd = false;
    Runnable visitorPwdRunnable = new Runnable() {

        @Override
        public void run() {
            isStopSetVisitorPwd = true;
            if (isFirstSetVisitorPwd) {
                isFirstSetVisitorPwd = false;
                showTryAgain(4);
            } else {
                showFailedDialog(4);
            }
        }
    };

    /**
     * Loop flag for the UDP thread. It is shared with the success branch in br, with
     * initPwdRunnable and with onDestroy, and any of them can clear it.
     */
    boolean isSendUdp = true;

    /**
     * 设置设备初始密码的UDP连接
     */
    public void UdpSetInitPwd() {
        ShakeManager.getInstance().stopWorker();
        // Without an address, only the P2P repeats run and isSendUdp keeps whatever value it had.
        if(!TextUtils.isEmpty(ipAddress)) {
            // The payload is built once from the account's mThreeNum and the device password, then
            // resent unchanged on every loop.
            final byte[] messageudp = Utils.getUDPSetInitPwdData(NpcCommon.mThreeNum, contact.contactPassword);
            // Set true before the thread starts, so a flag left false by an earlier timeout does
            // not end the new loop at once on retry.
            isSendUdp = true;
            new Thread() {
                @Override
                public void run() {
                    try {
                        // Repeats every 2 s to port 8899 until isSendUdp is cleared by a success
                        // reply, the timeout, onDestroy or a send exception.
                        while (isSendUdp) {
                            UDPClient.send(messageudp, 8899, ipAddress);
                            Thread.sleep(2000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A send failure ends the UDP loop for this attempt only. The P2P repeats
                        // carry on.
                        isSendUdp = false;
                    }
                }

            }.start();
        }
    }

    /**
     * isInitPassword drives the repeatInitPwd loop. isInitPwdSuccess is set on the first success
     * reply and is never cleared.
     */
    boolean isInitPassword = false;
    boolean isInitPwdSuccess = false;

    /**
     * Resends the init password every 2 s while isInitPassword is true. The caller must set the
     * flag before starting this thread, or the loop exits at once.
     */
    public void repeatInitPwd() {
        new Thread() {
            @Override
            public void run() {
                try {
                    while (isInitPassword) {
                        // Each send targets the integer form of contact.ipadressAddress produced
                        // by Utils.ipToIntValue.
                        P2PClient.getInstance().setDeviceInitPassword((contact.getRealContactID()),
                                contact.contactPassword, contact.userPassword,
                                contact.userPassword, Utils.ipToIntValue(contact.ipadressAddress));
                        Thread.sleep(2000);
                    }
                } catch (InterruptedException e) {
                    // Only an interrupt ends the loop early, and the flag is cleared so it matches
                    // the stopped thread.
                    e.printStackTrace();
                    isInitPassword = false;
                }
            }
        }.start();
    }

    /**
     * Offers one retry for a step. The error code is shown in the title through getErrorWithCode
     * and is passed back to tryAgain. While the dialog is visible, further calls are dropped.
     */
    private void showTryAgain(final int error) {
        if (tryAgainDialog == null || !tryAgainDialog.isShowing()) {
            tryAgainDialog = new ConfirmDialog(context);
            tryAgainDialog.setTitle(Utils.getErrorWithCode(R.string.time_out_check_network, error) + "\n\n" + getString(R.string.advice_restart_router));
            tryAgainDialog.setGravity(Gravity.TOP);
            tryAgainDialog.setTxButton(getResources().getString(
                    R.string.try_again));

            tryAgainDialog
                    .setOnComfirmClickListener(new android.view.View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // The captured error code decides which step tryAgain runs again.
                            tryAgain(error);
                        }
                    });
            new StringBuilder("configuration failure at first (reason:").append(error).append(")");
            // Showing a dialog on a finishing activity is skipped, since a late timeout or network
            // reply can arrive while the activity is closing.
            if (!((Activity) context).isFinishing()) {
                tryAgainDialog.show();
            }
        }
    }

    /**
     * Maps a step code back to the step that failed: 1 lock, 2 initial password, 3 modify, 4
     * visitor password, 5 server bind. Any other code does nothing.
     */
    private void tryAgain(int error) {
        switch (error) {
            case 1:
                lockDeviceBindMaster();
                break;
            case 2:
                setInitPassword();
                break;
            case 4:
                setVisitorPwd();
                break;
            case 3:
                modifyPwd();
                break;
            case 5:
                deviceBindMaster();
                break;

            default:
                break;
        }
    }

    /**
     * 刷新步骤提示
     */
    private void setUIStep(int step) {
        // Step 1 lights only the second icon, step 2 adds the connected arrow, and step 3 also
        // lights the third icon. Other values leave the images unchanged.
        switch (step) {
            case 1:
                iv_two.setImageResource(R.drawable.icon_connect_two);
                iv_arrow2.setImageResource(R.drawable.icon_arrow_unconnect);
                iv_third.setImageResource(R.drawable.icon_connect_third_gray);
                break;
            case 2:
                iv_two.setImageResource(R.drawable.icon_connect_two);
                iv_arrow2.setImageResource(R.drawable.icon_arrow_connect);
                iv_third.setImageResource(R.drawable.icon_connect_third_gray);
                break;
            case 3:
                iv_two.setImageResource(R.drawable.icon_connect_two);
                iv_arrow2.setImageResource(R.drawable.icon_arrow_connect);
                iv_third.setImageResource(R.drawable.icon_connect_third);
                break;

            default:
                break;
        }
    }

    /**
     * Final failure dialog for a step. Its button finishes the activity, and it is skipped when
     * the activity is already finishing.
     */
    private void showFailedDialog(int error) {
        if (failDailog == null || !failDailog.isShowing()) {
            failDailog = new ConfirmDialog(context);
            failDailog.setTitle(Utils.getErrorWithCode(R.string.network_error_reset_device, error) + "\n\n" + getString(R.string.advice_restart_router));
            // Centred, while the retry dialog is top-aligned.
            failDailog.setGravity(Gravity.CENTER);
            failDailog.setTxButton(getResources().getString(
                    R.string.i_get_it));

            failDailog
                    .setOnComfirmClickListener(new android.view.View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            finish();
                        }
                    });
            if (!((Activity) context).isFinishing()) {
                failDailog.show();
            }
            new StringBuilder("configuration failure at second (reason:").append(error).append(")");
        }
    }

    /**
     * Built fresh on every call. Exit finishes the activity; continue only dismisses the dialog,
     * so running sends and timeouts carry on.
     */
    private void showBackDialog() {
        backDialg = new ConfirmOrCancelDialog(context,
                R.color.selector_blue_text_button,
                R.color.selector_gray_text_button);
        backDialg.setTitle(getResources()
                .getString(R.string.give_up_add_device));
        backDialg.setTextYes(getResources().getString(R.string.exit));
        backDialg.setTextNo(getResources().getString(
                R.string.continue_to_wait));

        backDialg.setOnYesClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        backDialg.setOnNoClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                backDialg.dismiss();

            }
        });
        backDialg.show();
    }

    private void showAlreadyBoudDialog() {
        if (bounddialog == null || !bounddialog.isShowing()) {
            bounddialog = new ConfirmDialog(context);
            bounddialog.setTitle(getResources().getString(
                    R.string.has_bound));
            bounddialog.setGravity(Gravity.TOP);
            bounddialog.setTxButton(getResources().getString(
                    R.string.i_get_it));

            bounddialog
                    .setOnComfirmClickListener(new android.view.View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            finish();
                        }
                    });
            bounddialog.show();
        }
    }

    int lockDeviceCount = 0;
    boolean isFirstLockDevice = true;

    /**
     * 锁定设备并发送设备ID，返回设备访客密钥
     */

    private void lockDeviceBindMaster() {
        // Counts attempts across automatic and dialog retries. The first error retries at once and
        // the second shows the retry dialog. That dialog's tryAgain(1) makes the third attempt,
        // whose error retries once more, and the fourth error shows the failure dialog.
        lockDeviceCount++;
        // A successful lock returns the guest key from which the visitor pair is derived.
        AccountApi.AccountApiHolder.getInstance().lockDeviceBindMaster2(contact.contactId,
                new SubscriberListener<LockDeviceBindMasterResult>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onNext(LockDeviceBindMasterResult lockDeviceBindMasterResult) {
                        if(context == null){
                            return;
                        }
                        // A toast command from the server takes priority over the error code and
                        // ends the activity.
                        if (Utils.isTostCmd(lockDeviceBindMasterResult)) {
                            T.showLong(context, Utils.GetToastCMDString(lockDeviceBindMasterResult));
                            finish();
                            return;
                        }
                        switch (lockDeviceBindMasterResult.getError_code()) {
                            case "0":
                                String guestKey = lockDeviceBindMasterResult
                                        .getGuestKey();
                                // An empty guest key, or one that decrypts to empty or "0", makes
                                // randomCreateVisitorPwd generate a random visitor pair instead.
                                randomCreateVisitorPwd(guestKey);
                                if (isCreatePassword) { // 若为创建设备流程
                                    setInitPassword();
                                } else if (isWireAdd) { // 有线添加
                                    // A wired add hands over with the newly generated visitor pair
                                    // and ipAddress, and the device password is then set on the
                                    // next screen.
                                    Intent intent = new Intent(context,
                                            SetDevicePwdActivity.class);
                                    intent.putExtra("contact", contact);
                                    intent.putExtra("visitorPwd", visitorPwd);
                                    intent.putExtra("visitorUserPwd",
                                            visitorUserPwd);
                                    intent.putExtra("ipAddress", ipAddress);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    modifyPwd();
                                }
                                break;
                            case "10905001": //设备已绑定
                                // The account in the reply is shown to the user as the current
                                // holder of the binding.
                                showBindFailByOthersDialog(lockDeviceBindMasterResult.getAccount());
                                break;
                            case "10905004": //设备已锁定
                                showLockFailByOthersDialog();
                                break;
                            // This code only broadcasts a session error; the activity stays open
                            // with no dialog.
                            case "10902012":
                                Intent intent10902012 = new Intent();
                                intent10902012.setAction("com.valtatro.SESSION_ID_ERROR");
                                MyApp.app.sendBroadcast(intent10902012);
                                break;
                            default:
                                // Any other code appears in a short toast and ends the activity.
                                T.showShort(context, Utils.getErrorWithCode(R.string.operator_error, lockDeviceBindMasterResult.getError_code()));
                                finish();
                                break;
                        }
                    }

                    @Override
                    public void onError(String msg, Throwable throwable) {
                        if (context != null) {
                            if (lockDeviceCount == 1) {
                                lockDeviceBindMaster();
                            } else if (lockDeviceCount == 2) {
                                showTryAgain(1);
                            } else if (lockDeviceCount == 3) {
                                lockDeviceBindMaster();
                            } else if (lockDeviceCount == 4) {
                                showFailedDialog(1);
                            }
                        }
                    }
                });
    }

    int bindCount = 0;
    boolean isFirstBind = true;

    /**
     * 与本地联系人匹配设备名称后，将设备绑定到当前账号
     */
    private void deviceBindMaster() {
        // The permission value and activeUser are written into contact before conversion, so the
        // sync record carries them.
        contact.setPermission(271);
        contact.activeUser = NpcCommon.mThreeNum;
        // A contact already saved locally keeps its existing name; otherwise the device ID is used
        // as the name.
        Contact contactc = FList.getInstance().isContact(contact.getRealContactID());
        if (contactc != null) {
            contact.contactName = contactc.contactName;
        } else {
            contact.contactName = contact.getRealContactID();
        }

        // The modify time is in whole seconds, for example 12345678 ms gives "12345".
        String eventTime = String.valueOf(System.currentTimeMillis() / 1000);
        contact.setModifyTime(eventTime);
        // castContact2Device turns the contact into the record sent to the server, and the null
        // check below decides whether the bind happens.
        DeviceSync contactSync = DevicesOptionUtils.castContact2Device(contact);

        // The bind password is made from the account's mThreeNum and the plain visitor password.
        String bindPwd = P2PClient.getInstance()
                .createBindPassword(NpcCommon.mThreeNum, visitorUserPwd);

        // The record is sent together with the bind password, custom ID and MAC.
        MasterDeviceSync masterDeviceSync = new MasterDeviceSync(
                bindPwd, contactSync, contact.getCustomId(), contact.getMac());

        // The request is made only when the contact could be converted. Otherwise nothing happens
        // and no timeout covers this step.
        if (masterDeviceSync.getDeviceSync() != null) {
            bindMaster(masterDeviceSync);
        }

    }

    /**
     * Same four-attempt pattern as lockDeviceBindMaster: silent retry, retry dialog, silent retry,
     * failure dialog, counted by bindCount.
     */
    private void bindMaster(final MasterDeviceSync masterDeviceSync) {
        // Counting is separate from lockDeviceCount. The dialog retry goes through
        // deviceBindMaster, which rebuilds the record with a fresh modify time, while the
        // automatic retries resend the same masterDeviceSync.
        bindCount++;
        AccountApi.AccountApiHolder.getInstance();
        // getDeviceID must be a decimal integer string, or parseInt throws before any request is
        // made.
        HttpMethods.getInstance().deviceBindMaster(masterDeviceSync,
                ByteUtils.deviceIdToLong(Integer.parseInt(masterDeviceSync.getDeviceSync().getDeviceID())), 1,
                new SubscriberListener<DeviceBindMasterResult>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onNext(DeviceBindMasterResult deviceBindMasterResult) {
                        if (!isExit) {
                            if(context == null){
                                return;
                            }
                            // As in the lock call, a toast command in the reply takes priority
                            // over the error code.
                            if (Utils.isTostCmd(deviceBindMasterResult)) {
                                T.showLong(context, Utils.GetToastCMDString(deviceBindMasterResult));
                                finish();
                                return;
                            }
                            switch (deviceBindMasterResult.getError_code()) {
                                // On success, step 3 is shown and addDevice saves the contact and
                                // opens the success page.
                                case "0":

                                    // The upgrade flag from the reply is stored before addDevice
                                    // saves the contact.
                                    DeviceSyncSPUtils.build().with(context).saveLastUpgradeFlag(deviceBindMasterResult.getLastUpgradeFlag());
                                    setUIStep(3);
                                    addDevice(deviceBindMasterResult.getIsPackage());
                                    finish();
                                    break;
                                // Both codes show the same add-more-device dialog.
                                case "10905014":
                                case "10905015":
                                    showReadyAddMoreDeviceDialog();
                                    break;
                                // The bind-fail dialog ends the activity whether it is confirmed
                                // or dismissed.
                                case "10905016":
                                    showBindFailDialog();
                                    break;
                                case "10905001": //设备已绑定
                                    showBindFailByOthersDialog(deviceBindMasterResult.getAccount());
                                    break;
                                case "10905004": //设备已锁定
                                    showLockFailByOthersDialog();
                                    break;
                                case "10902012":
                                    Intent intent10902012 = new Intent();
                                    intent10902012.setAction("com.valtatro.SESSION_ID_ERROR");
                                    MyApp.app.sendBroadcast(intent10902012);
                                    break;
                                default:
                                    // Other codes appear in a long toast and end the activity.
                                    T.showLong(context, Utils.getErrorWithCode(R.string.operator_error, deviceBindMasterResult.getError_code()));
                                    finish();
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onError(String msg, Throwable throwable) {
                        if (context != null) {
                            if (bindCount == 1) {
                                bindMaster(masterDeviceSync);
                            } else if (bindCount == 2) {
                                showTryAgain(5);
                            } else if (bindCount == 3) {
                                bindMaster(masterDeviceSync);
                            } else if (bindCount == 4) {
                                showFailedDialog(5);
                            }
                        }
                    }
                });
    }

    /**
     * 保存联系人，发送添加成功广播并进入绑定成功页面
     */
    private void addDevice(int isPackage) {
        // Looks the contact up by contactId to choose between update and insert, so a device
        // already in the list is updated rather than added twice.
        Contact tempContact = FList.getInstance().isContact(contact.contactId);
        // Marked online before saving, so both the stored entry and the broadcast contact show it
        // as online.
        contact.onLineState = 1;
        if (tempContact != null) {
            FList.getInstance().update(contact);
        } else {
            FList.getInstance().insert(contact);
        }

        String[] ids = {contact.contactId};
        // Requests status and device info right away so the list gets fresh data for the new
        // device.
        P2PClient.getInstance().getDevicesStatus(ids);
        P2PClient.getInstance()
                .getDeviceInfo((contact.getRealContactID())
                        , contact.getPassword(), contact.getDeviceIp());
        P2PClient.getInstance().getDeviceInfo(contact.getRealContactID(), contact.getPassword(),
                contact.getDeviceIp());
        // The broadcasts go out before the success page opens, so listeners refresh the list
        // first.
        sendSuccessBroadcast();

        Intent intent = new Intent(context,
                DeviceBindMasterAndAddVisitorActivity.class);
        intent.putExtra("contact", contact);
        intent.putExtra("visitorPwd", visitorPwd);
        intent.putExtra("visitorUserPwd", visitorUserPwd);
        intent.putExtra("isManualNetwork", isManualNetwork);
        // Activation is requested only when isPackage is exactly 1.
        intent.putExtra("isNeedActivation", isPackage == 1 ? true : false);
        startActivity(intent);
        finish();
    }

    /**
     * Three broadcasts are sent: add success with the contact, contact refresh with the contact,
     * and a status request with no extras.
     */
    public void sendSuccessBroadcast() {
        Intent mIntent = new Intent();
        mIntent.setAction("com.valtatro.ADD_CONTACT_SUCCESS");
        mIntent.putExtra("contact", contact);
        context.sendBroadcast(mIntent);

        Intent mIntent2 = new Intent();
        mIntent2.setAction("com.valtatro.refresh.contants");
        mIntent2.putExtra("contact", contact);
        context.sendBroadcast(mIntent2);

        Intent mIntent3 = new Intent();
        mIntent3.setAction("com.valtatro.GET_CONTACT_STATUS");
        context.sendBroadcast(mIntent3);
    }

    /**
     * The back button shares the same confirmation with the hardware back key, and opens it only
     * when it is not already showing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                if (backDialg == null || !backDialg.isShowing()) {
                    showBackDialog();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Clearing the loop flags lets the send threads end after their current sleep. The timeouts
     * are removed so no dialog fires after destroy, and the isRegFilter check ensures the receiver
     * is unregistered only once.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isSendUdp = false;
        isInitPassword = false;
        if (isRegFilter) {
            this.unregisterReceiver(br);
            isRegFilter = false;
        }
        initPwdHandler.removeCallbacks(initPwdRunnable);
        visitorPwdHandler.removeCallbacks(visitorPwdRunnable);
        modifyPwdHandler.removeCallbacks(modifyPwdRunnable);
    }

    @Override
    public int getActivityInfoId() {
        return 129;
    }

    /**
     * Back is consumed and asks for confirmation instead of leaving the screen. All other keys
     * keep the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (backDialg == null || !backDialg.isShowing()) {
                showBackDialog();
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * Hands over to SetDevicePwdActivity with the contact carrying the generated passwords, the
     * visitor pair and ipAddress. It then finishes, so back does not return here.
     */
    private void goToSetPwdActivity() {
        Intent intent = new Intent(context, SetDevicePwdActivity.class);
        intent.putExtra("contact", contact);
        intent.putExtra("visitorPwd", visitorPwd);
        intent.putExtra("visitorUserPwd", visitorUserPwd);
        intent.putExtra("ipAddress", ipAddress);
        startActivity(intent);
        finish();
    }

    /**
     * Shown when the bind returns 10905016. The title has two parts: the heading at text_size_15
     * and the explanation at text_size_13, both in black2.
     */
    public void showBindFailDialog() {

        if (bindFailDialog == null || !bindFailDialog.isShowing()) {
            SpannableStringBuilder ssb = Utils.getTwoColorSizeStyleString(
                    getResources().getString(R.string.not_bind_this_device) + "\n\n",
                    getResources().getString(R.string.this_device_frequently_bound),
                    getResources().getColor(R.color.black2),
                    getResources().getColor(R.color.black2),
                    (int) getResources().getDimension(R.dimen.text_size_15),
                    (int) getResources().getDimension(R.dimen.text_size_13)
            );
            bindFailDialog = new ConfirmDialog(context);
            bindFailDialog.setTitle(ssb);

            bindFailDialog
                    .setOnComfirmClickListener(new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            finish();
                        }
                    });
            // Any dismissal, not only the confirm button, ends the activity.
            bindFailDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            bindFailDialog.show();
        }
    }


    /**
     * Confirming or dismissing the dialog both end the activity. The dialog is built only once and
     * then shown again.
     */
    public void showLockFailByOthersDialog() {
        if (failDialog == null || !failDialog.isShowing()) {
            if (failDialog == null) {
                String commonContent = getResources().getString(
                        R.string.device_lock);
                failDialog = new ConfirmDialog(context);
                failDialog.setTitle(commonContent);

                failDialog
                        .setOnComfirmClickListener(new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                finish();
                            }
                        });
                failDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
            }
            failDialog.show();
        }
    }

    /**
     * Shown for 10905001 from either the lock or the bind. The body is the formatted account line
     * followed by three fixed strings, and the code then tries to style the bracketed account
     * part.
     */
    public void showBindFailByOthersDialog(String account) {
        // The dialog is built once and then reused, so a later call shows the first account's
        // text.
        if (bindFailByOthersDialog == null || !bindFailByOthersDialog.isShowing()) {
            if (bindFailByOthersDialog == null) {
                String title = getResources().getString(
                        R.string.already_bound_another_user2_dialog_title);

                // The account from the server reply fills the placeholder in the
                // already_bound_another_user_dialog string.
                String content = String.format(
                        getResources().getString(
                                R.string.already_bound_another_user_dialog),
                        account);
                // Blank lines separate the two messages, and the customer-service string follows
                // on its own line.
                String commonContent = "\n\n" +
                        getResources().getString(R.string.already_bound_another_user1)
                        + "\n\n" +
                        getResources().getString(R.string.already_bound_another_user2)
                        + "\n"
                        + getResources()
                        .getString(R.string.customer_service_email);
                // The dialog is created with plain text first, so it has content even if the
                // styling below throws.
                bindFailByOthersDialog = new PromptDialog2(this, title,
                        content + commonContent);
                try {
                    // normalColor goes on the text around the account, and ContentColor goes on
                    // the bracketed account itself.
                    int normalColor = Color.parseColor("#a9a9a9");
                    int ContentColor = Color.parseColor("#6E9FFF");
                    // The account is expected inside the first "(" and ")" of the formatted text,
                    // for example "Bound to (abc) now" splits into "Bound to ", "(abc)" and "
                    // now". If either bracket is missing, substring throws and the dialog keeps
                    // the plain text passed to its constructor.
                    String normalContent = content.substring(0,
                            content.indexOf("("));
                    String accountContent = content.substring(
                            content.indexOf("("), content.indexOf(")") + 1);

                    String desContent = content.substring(
                            content.indexOf(")") + 1, content.length())
                            + commonContent;
                    SpannableStringBuilder builder = new SpannableStringBuilder(
                            normalContent);
                    ForegroundColorSpan normalSpan = new ForegroundColorSpan(
                            normalColor);
                    builder.setSpan(normalSpan, 0, normalContent.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Every part also gets AbsoluteSizeSpan(15, true), which is a size of 15 in
                    // density-independent pixels.
                    builder.setSpan(new AbsoluteSizeSpan(
                                    15, true), 0, normalContent.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ForegroundColorSpan accountSpan = new ForegroundColorSpan(
                            ContentColor);
                    builder.append(accountContent);
                    builder.setSpan(
                            accountSpan,
                            normalContent.length(),
                            normalContent.length() + accountContent.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(
                            new AbsoluteSizeSpan(15, true),
                            normalContent.length(),
                            normalContent.length() + accountContent.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.append(desContent);
                    ForegroundColorSpan desSpan = new ForegroundColorSpan(
                            normalColor);
                    // Span offsets are cumulative. For example, parts of 9 and 5 characters make
                    // the tail start at 14 and run to 14 plus its own length.
                    builder.setSpan(desSpan, normalContent.length()
                                    + accountContent.length(),
                            normalContent.length() + accountContent.length()
                                    + desContent.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(new AbsoluteSizeSpan(15, true),
                            normalContent.length() + accountContent.length(),
                            normalContent.length() + accountContent.length()
                                    + desContent.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    bindFailByOthersDialog.setContentMsg(builder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bindFailByOthersDialog.show();
            }
            bindFailByOthersDialog.show();
        }
    }

    /**
     * Confirming finishes the activity, and a second call while the dialog is visible is ignored.
     */
    private void showReadyAddMoreDeviceDialog() {
        if (addMoreDeviceDialog == null || !addMoreDeviceDialog.isShowing()) {
            addMoreDeviceDialog = new ConfirmDialog(context);
            addMoreDeviceDialog.setTitle(getResources().getString(R.string.add_more_device));
            addMoreDeviceDialog.setGravity(Gravity.TOP);
            addMoreDeviceDialog.setTxButton(getResources().getString(
                    R.string.i_get_it));

            addMoreDeviceDialog
                    .setOnComfirmClickListener(new android.view.View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            finish();
                        }
                    });
            addMoreDeviceDialog.show();
        }
    }
}
