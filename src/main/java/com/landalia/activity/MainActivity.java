/*
 * Hosts the home tabs and keeps the session running. onCreate either sends a logged-out user to
 * login and stops, or stores the account number in NpcCommon.mThreeNum and shows the device list.
 * It then sets up the message entry and bind prompt, registers two receivers and, outside AP mode,
 * connects to P2P and checks for an app update. Tabs are fragments swapped inside fl_main by
 * showFragment. The account receiver logs out, and the message receiver opens alarms and popups
 * and lights the system-message dot.
 */
package com.landalia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtatro.R;
import com.cydara.entity.AppUpdateResult;
import com.landalia.activity.vas.cloudservice.ValueAddedWebActivity;
import com.landalia.data.Contact;
import com.landalia.thread.UpdateCheckVersionThread;
import com.landalia.utils.AppUpdateUtil;
import com.landalia.utils.VasGetInfoUtils;
import com.landalia.global.AppConfig;
import com.p2p.core.update.UpdateChecker;
import com.landalia.entity.Account;
import com.landalia.P2PConnect;
import com.landalia.data.AlarmRecord;
import com.landalia.data.SharedPreferencesManager;
import com.landalia.fragment.ContactFrag;
import com.landalia.fragment.message.MessageFrag;
import com.landalia.widget.ConfirmOrCancelDialog;
import com.landalia.widget.PushMesgHelpDialog;
import com.message.MessageManager;
import com.message.SystemMessage;
import com.landalia.fragment.UtilsFrag;
import com.landalia.global.AccountPersist;
import com.landalia.global.GetDevicesStatusService;
import com.landalia.global.NpcCommon;
import com.landalia.listener.SyncDeviceListener;
import com.landalia.syncdevice.SyncDeviceTaskImpl;
import com.landalia.utils.Utils;
import com.p2p.core.P2PClient;

/**
 * Home screen. A logged-out user is sent to LoginActivity; a phone on a device's hotspot works
 * with the AP-direct account that LogoActivity set.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the launch intent. When true, the screen skips the login check, P2P login, sync,
     * update check and bind prompt.
     */
    private boolean isConnectApWifi;
    private FrameLayout fl_main;
    private ImageView iv_add;
    // 设备列表页；消息页、相册页用 showFragment 切换
    private ContactFrag contactFrag;
    // 消息页(报警记录/云消息)与系统消息入口
    private MessageFrag messageFrag;
    private ImageView iv_sys_msg, iv_sys_msg_point;
    private UtilsFrag utilsFrag;

    @Override
    public int getActivityInfoId() {
        return 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isConnectApWifi = getIntent().getBooleanExtra("isConnectApWifi", false);
        // Returns before setContentView and before either receiver is registered, so both flags
        // stay false and onDestroy has nothing to unregister.
        if (!isConnectApWifi && !Utils.verifyLogin()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        Account account = AccountPersist.getInstance().getActiveAccountInfo(this);
        // Stored before the tabs are built, so screens that read NpcCommon.mThreeNum, such as
        // feedback, see this account's number.
        NpcCommon.mThreeNum = account.three_number;
        setContentView(R.layout.activity_main);
        fl_main = (FrameLayout) findViewById(R.id.fl_main);
        iv_add = (ImageView) findViewById(R.id.iv_add);
        iv_add.setOnClickListener(this);
        ((TextView) findViewById(R.id.tab_contact)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tab_gallery)).setOnClickListener(this);
        findViewById(R.id.tv_help).setOnClickListener(this);
        contactFrag = new ContactFrag();
        showFragment(contactFrag);
        initMessageViews();
        initBindAccount(account);
        regAccountReceiver();
        startUp(account);
        checkAppUpdate();
    }

    /**
     * 启动时检查app新版本：服务器有比本app新的版本时弹出更新提示(版本号和更新说明)，"立即更新"下载安装包
     */
    private void checkAppUpdate() {
        if (!isConnectApWifi) {
            // The thread reports back through updateHandler, which runs on the main looper, so the
            // dialog is built on the UI thread.
            new UpdateCheckVersionThread(updateHandler).start();
        }
    }

    private final Handler updateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            AppUpdateResult offer = UpdateChecker.getInstance().getLastResult();
            // Only message 18 with a cached result from UpdateChecker opens the dialog, and never
            // once the screen is finishing, so no dialog is attached to a closing window.
            if (msg.what == 18 && offer != null && !isFinishing()) {
                AppUpdateUtil.getInstance().showUpdateDialog(MainActivity.this, offer);
            }
        }
    };

    /**
     * 登录P2P网络，开始定时获取设备在线状态；从启动页进入时(已保存的账号)同步设备，
     * 从登录页进入时登录页已开始同步
     */
    private void startUp(Account account) {
        if (isConnectApWifi) {
            return;
        }
        P2PClient.getInstance().p2pConnect(account.three_number, code(account.rCode1), code(account.rCode2));
        GetDevicesStatusService.startGetDevicesStatusService(this);
        // AP mode has already returned above, so the sync runs only when the extra is present and
        // false. Only onCompleted acts, sending the loadding.contants broadcast; start and error
        // do nothing.
        if (getIntent().hasExtra("isConnectApWifi")) {
            SyncDeviceTaskImpl.build().with(this).syncAllDevise(new SyncDeviceListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onError(String errorCode, Throwable e) {
                }

                @Override
                public void onCompleted() {
                    sendBroadcast(new Intent("com.valtatro.loadding.contants"));
                }
            });
        }
    }

    /**
     * Parses the code as a long and narrows it to int, keeping the low 32 bits, so "4294967297"
     * gives 1. A null, empty or non-numeric code throws inside and gives 0.
     */
    private static int code(String rCode) {
        try {
            return (int) Long.parseLong(rCode);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 显示一个页面，隐藏其它页面
     */
    public void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Every other added fragment is hidden, so only the chosen one stays visible in fl_main.
        for (Fragment added : getSupportFragmentManager().getFragments()) {
            if (added != fragment) {
                transaction.hide(added);
            }
        }
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.fl_main, fragment);
        }
        // commitNow applies the change before returning, so the next isAdded check already sees
        // this fragment and a quick second tap cannot add it twice.
        transaction.commitNow();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add:
                startActivity(new Intent(this, ChooseAddDeviceWayActivity.class));
                break;
            // The message tab is created on first use and then reused; opening it may also show
            // the push help dialog.
            case R.id.tab_message:
                if (messageFrag == null) {
                    messageFrag = new MessageFrag();
                }
                showFragment(messageFrag);
                showPushHelp();
                break;
            case R.id.iv_sys_msg:
                startActivity(new Intent(this, SysMsgActivity.class));
                break;
            case R.id.tab_contact:
                showFragment(contactFrag);
                break;
            case R.id.tab_gallery:
                // Created lazily like the message tab, while the device list is made in onCreate.
                if (utilsFrag == null) {
                    utilsFrag = new UtilsFrag();
                }
                showFragment(utilsFrag);
                break;
            case R.id.tv_help:
                // 帮助页，右上角的反馈按钮进入意见反馈
                Intent help = new Intent(this, PublicWebViewActivity.class);
                help.putExtra("url", "http://support.example/help/index.html");
                help.putExtra("webPageType", 1);
                help.putExtra("title", getString(R.string.label_help));
                startActivity(help);
                break;
            case R.id.tv_bind_account:
                // RegisterActivity in bind mode: phone first, its link switches to e-mail
                Intent bind = new Intent(this, RegisterActivity.class);
                bind.putExtra("type", 1);
                bind.putExtra("countryCode", Utils.getCurrentCountryCodeInfo());
                // The outcome arrives in onActivityResult under REQUEST_BIND_ACCOUNT.
                startActivityForResult(bind, REQUEST_BIND_ACCOUNT);
                break;
        }
    }

    /**
     * 第三方登录(微信/LINE)自动分配的账号没有手机和邮箱：提供绑定手机或邮箱(并设置密码)的入口
     */
    private static final int REQUEST_BIND_ACCOUNT = 5;
    private TextView tv_bind_account;

    private void initBindAccount(Account account) {
        tv_bind_account = (TextView) findViewById(R.id.tv_bind_account);
        tv_bind_account.setOnClickListener(this);
        tv_bind_account.setText(R.string.phone_bind_account);
        // A logintype of "1" or "3" counts as a third-party login. The link shows only for such an
        // account with neither a phone nor an e-mail, and never in AP mode.
        boolean thirdParty = "1".equals(account.logintype) || "3".equals(account.logintype);
        boolean unbound = android.text.TextUtils.isEmpty(account.phone) && android.text.TextUtils.isEmpty(account.email);
        tv_bind_account.setVisibility(thirdParty && unbound && !isConnectApWifi ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_BIND_ACCOUNT && resultCode == RegisterActivity.WECHAT_BIND_RESULT_CODE) {
            // Re-runs the check on the stored account, which hides the link once that account has
            // a phone or e-mail.
            initBindAccount(AccountPersist.getInstance().getActiveAccountInfo(this));
        }
        if (requestCode == AppUpdateUtil.REQUEST_INSTALL_PERMISION_ID) {
            // Any result for the install-permission request goes back to AppUpdateUtil, whatever
            // its result code.
            AppUpdateUtil.getInstance().onSettingPermissionResult(this);
        }
    }

    /**
     * 会话失效(SESSION_ID_ERROR)或账号在另一台手机登录(RET_LOGIN_ANOTHER)：退出登录，回到登录页
     */
    private boolean isRegAccountReceiver;
    private final BroadcastReceiver accountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only RET_LOGIN_ANOTHER passes true, so LoginActivity gets LoginAnother set only for
            // a login on another phone.
            logout("com.valtatro.RET_LOGIN_ANOTHER".equals(intent.getAction()));
        }
    };

    private void regAccountReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valtatro.SESSION_ID_ERROR");
        filter.addAction("com.valtatro.RET_LOGIN_ANOTHER");
        registerOwnReceiver(accountReceiver, filter);
        isRegAccountReceiver = true;
    }

    /**
     * 消息：载入本账号的系统/分享消息，未读时系统消息入口显示红点
     */
    private void initMessageViews() {
        ((TextView) findViewById(R.id.tab_message)).setOnClickListener(this);
        iv_sys_msg = (ImageView) findViewById(R.id.iv_sys_msg);
        iv_sys_msg_point = (ImageView) findViewById(R.id.iv_sys_msg_point);
        iv_sys_msg.setOnClickListener(this);
        // MessageManager is initialised before the message receiver is registered and before
        // onResume asks it isAllRead.
        MessageManager.init();
        regMessageReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-evaluated on every return to this screen, so messages read on another screen clear
        // the dot.
        if (iv_sys_msg_point != null) {
            iv_sys_msg_point.setVisibility(MessageManager.getInstance().isAllRead() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * 第一次打开消息页时提示如何允许通知和自启动；"稍后"两次或处理过后不再提示
     */
    private void showPushHelp() {
        // Shows the dialog while the stored count is below 2; the count itself is kept by
        // SharedPreferencesManager, not here.
        if (SharedPreferencesManager.getInstance().getPushHelpShowCount(this) < 2) {
            new PushMesgHelpDialog(this).show();
        }
    }

    private boolean isRegMessageReceiver;
    private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.valtatro.ALARM_MESSAGE".equals(action)) {
                // 点推送通知进入：按推送的报警打开报警页
                AlarmRecord record = (AlarmRecord) intent.getSerializableExtra("alarmRecord");
                // alarmTime is parsed as a long and divided by 1000 with truncation before the
                // cast to int, so "12345" gives 12.
                P2PConnect.vAllarmingWithPath(record.deviceId, (int) (Long.parseLong(record.alarmTime) / 1000),
                        record.alarmType, record.alarmPictruePath, record.getCount(), record.group, record.item);
            } else if ("com.valtatro.SHOW_SYSTEM_MESSAGE_POPUP".equals(action)) {
                showSystemMessage((SystemMessage) intent.getSerializableExtra("SystemMesgCenter"));
            } else if ("com.valtatro.SHOW_CLOUD_STORAGE_ACTIVATION_POPUP".equals(action)) {
                showCloudStorageActivation((Contact) intent.getSerializableExtra("contact"));
            } else {
                // RET_NEW_SYSTEM_MESSAGE / RET_REFRESH_SYSTEM_MESSAGE / SHARE_MESSAGE
                iv_sys_msg_point.setVisibility(View.VISIBLE);
            }
        }
    };

    private void regMessageReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valtatro.ALARM_MESSAGE");
        filter.addAction("com.valtatro.RET_NEW_SYSTEM_MESSAGE");
        filter.addAction("com.valtatro.RET_REFRESH_SYSTEM_MESSAGE");
        filter.addAction("com.valtatro.SHOW_SYSTEM_MESSAGE_POPUP");
        filter.addAction("com.valtatro.SHOW_CLOUD_STORAGE_ACTIVATION_POPUP");
        filter.addAction("SHARE_MESSAGE");
        registerOwnReceiver(messageReceiver, filter);
        isRegMessageReceiver = true;
    }

    /**
     * 前台收到要弹出的系统消息：查看时标为已读并打开详情
     */
    private void showSystemMessage(final SystemMessage message) {
        // The dot is lit before the popup is built, so it stays on if the user cancels.
        iv_sys_msg_point.setVisibility(View.VISIBLE);
        final ConfirmOrCancelDialog popup = new ConfirmOrCancelDialog(this);
        popup.setTitle(message.title);
        popup.setTextYes(getString(R.string.check));
        popup.setTextNo(getString(R.string.cancel));
        popup.setOnYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                // Marked read and stored through MessageManager before the detail screen opens.
                message.readState = 1;
                MessageManager.getInstance().updateReadState(message);
                startActivity(new Intent(MainActivity.this, NotificationCenterActivity.class)
                        .putExtra("systemMesgCenter", message));
            }
        });
        popup.setOnNoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        popup.show();
    }

    /**
     * 刚添加的设备带有待开通的云存储套餐：提示开通，确认打开该设备的云存储页(同设备列表的云服务按钮)
     */
    private void showCloudStorageActivation(final Contact contact) {
        final ConfirmOrCancelDialog popup = new ConfirmOrCancelDialog(this);
        popup.setTitle(contact.contactName + ": " + getString(R.string.vas_cloud_service));
        popup.setTextYes(getString(R.string.check));
        popup.setTextNo(getString(R.string.cancel));
        popup.setOnYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                // The url is the storage key from AppConfig; the device list, this device's info
                // and the user's phone number are each built by VasGetInfoUtils.
                startActivity(new Intent(MainActivity.this, ValueAddedWebActivity.class)
                        .putExtra("url", AppConfig.Relese.KEY_VALUEADDED_STORAGE)
                        .putExtra("deviceList", VasGetInfoUtils.getVasDeviceList(MainActivity.this))
                        .putExtra("currentDevice", VasGetInfoUtils.getCurDeviceInfo(contact))
                        .putExtra("currentTel", VasGetInfoUtils.getCurUserPhone(MainActivity.this)));
            }
        });
        popup.setOnNoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        popup.show();
    }

    private void logout(boolean loginAnother) {
        // Stops a second logout when both account broadcasts arrive, since the first call already
        // finishes the screen.
        if (isFinishing()) {
            return;
        }
        // 保留账号信息(登录页显示最近账号)，会话作废后 Utils.verifyLogin() 不再通过
        Account account = AccountPersist.getInstance().getActiveAccountInfo(this);
        if (account != null) {
            account.sessionId = "0";
            AccountPersist.getInstance().setActiveAccount(this, account);
        }
        // Clears the shared account number and drops the P2P link before the login screen opens.
        NpcCommon.mThreeNum = "";
        P2PClient.getInstance().p2pDisconnect();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("LoginAnother", loginAnother);
        // NEW_TASK with CLEAR_TASK removes every screen of the task, so back from login cannot
        // return to the logged-out home.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each receiver is unregistered only if its flag shows it was registered, since an early
        // return in onCreate registers neither.
        if (isRegAccountReceiver) {
            unregisterReceiver(accountReceiver);
            isRegAccountReceiver = false;
        }
        if (isRegMessageReceiver) {
            unregisterReceiver(messageReceiver);
            isRegMessageReceiver = false;
        }
    }
}
