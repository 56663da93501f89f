/*
 * Waits for a device that was just given home Wi-Fi details over its own access point to show up
 * online. It watches two sources: a UDP listener that reports the device on the local network, and
 * a broadcast carrying friend online states. Start-up registers the broadcast receiver, reads the
 * ApDeviceNetwork extra and routes ApWifiHelper messages to myhandler. Unless the phone is still
 * on the device's AP network, it then rejoins the home SSID and starts listening. The first
 * success goes through networkSuccess, which records the AP device, builds or updates a Contact
 * and hands off to ConfigurationDeviceActivity. A progress ticker gives up after 100 steps of 1.2
 * s, and onDestroy stops the listeners, helpers and ticker.
 */
package com.landalia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.data.ApDevice;
import com.landalia.data.Contact;
import com.landalia.data.DataManager;
import com.landalia.data.SharedPreferencesManager;
import com.landalia.entity.ApDeviceNetwork;
import com.landalia.fragment.ManualConnectWifiFrag;
import com.landalia.global.FList;
import com.landalia.global.NpcCommon;
import com.landalia.thread.GetDeviceStatusThread;
import com.landalia.utils.T;
import com.landalia.utils.UDPHelper;
import com.landalia.utils.Utils;
import com.landalia.utils.WifiUtils;
import com.landalia.widget.ConfirmDialog;
import com.landalia.widget.ConfirmOrCancelDialog;
import com.landalia.widget.PromptDialog2;
import com.p2p.core.P2PClient;
import com.p2p.core.utils.ApWifiHelper;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class WaitApConnectWifiActivity extends BaseActivity implements View.OnClickListener {

    ImageView back_btn;
    Button bt_listen;
    TextView tx_not_listen;
    private TextView tx_progress;
    private ImageView iv_wait;
    AnimationDrawable animationDrawable;
    /**
     * Guards startLister. It becomes true once listening starts and nothing here sets it back to
     * false, so later calls from networkSwitch or from result 100 return without reconnecting.
     */
    private boolean isListen = false;
    private ApDeviceNetwork apDeviceNetwork;
    UDPHelper mHelper;
    private static final int P2P_DEVICE_ONLINE = 1;
    private static final int UDP_DEVICE_ONLINE = 2;

    ConfirmOrCancelDialog backDialg;
    ConfirmDialog confirmDialog;

    /**
     * Records whether broadcastReceiver is registered, so onDestroy only unregisters a receiver
     * that was actually added.
     */
    boolean isRegFilter = false;

    private boolean isManualNetwork = false;

    /**
     * Main-thread handler that drives the progress ticker in runnable; onDestroy removes that
     * runnable from it.
     */
    private Handler handler = new Handler();

    private Context context;

    private Contact contact;

    /**
     * Read from the "connectType" extra with a default of 1; passed on to the next screen, and a
     * value of 2 sends a timed-out user to NetworkModeActivity.
     */
    int connectType;

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The phone switched networks: once it is on Wi-Fi, networkSwitch decides whether to
            // start listening for the device.
            if (intent.getAction().equals("com.valtatro.NET_WORK_TYPE_CHANGE")) {
                if (NpcCommon.mNetWorkType == NpcCommon.NETWORK_TYPE.NETWORK_WIFI) {
                    networkSwitch();
                }
            } else if (intent.getAction().equals("com.valtatro.GET_FRIENDS_STATE")) {

                String contactIDs = intent.getStringExtra("contactIDs");
                // The default of -1 means a broadcast without a "status" extra never counts as
                // online; only a status of 1 for this exact device id leads to success.
                int onLineState = intent.getIntExtra("status", -1);
                int contactType = intent.getIntExtra("type", 0);
                int subType = intent.getIntExtra("subtype", 0);
                int configFunction = intent.getIntExtra("configFunction", 0);

                if (!TextUtils.isEmpty(contactIDs) && contactIDs.equals(apDeviceNetwork.getDeviceId())) {
                    if (onLineState == 1) {
                        // Broadcast path: networkType 1 carries no LAN address, so the empty ip
                        // and mac and the customId of 0 are never used by networkSuccess.
                        networkSuccess(contactType, subType, "", 0, "",
                                1, configFunction);
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets a static flag on the fragment class before the UI is built.
        ManualConnectWifiFrag.isEnterWait = true;
        Utils.setKeepScreenOn(getWindow());
        setContentView(R.layout.activity_wait_ap_connect_wifi);
        context = this;
        // The receiver is registered before initData, so a network change seen from here on can
        // trigger networkSwitch; context must already be set because regFilter registers through
        // it.
        regFilter();
        initData();
        initUI();
        // Stores the AP name together with the current time; it does not remove anything.
        deleteApDevice();
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that initData reads the new extras instead of the ones
        // this activity was created with.
        setIntent(intent);
        initData();
    }

    void initData() {
        apDeviceNetwork = (ApDeviceNetwork) getIntent().getSerializableExtra("apDeviceNetwork");
        connectType = getIntent().getIntExtra("connectType", 1);
        isManualNetwork = getIntent().getBooleanExtra("isManualNetwork", false);

        // Points the shared ApWifiHelper at myhandler, so its reconnect requests and device check
        // results arrive in this activity.
        ApWifiHelper.getInstance(context).handler =  myhandler;
        networkSwitch();

    }

    /**
     * Order matters here: stop and reset the AP helper, rejoin the home network, install the UDP
     * callback, then start both the UDP listener and the status polling thread for this device id.
     */
    private void startLister() {
        if (!isListen) {
            ApWifiHelper.getInstance(context).stop();
            ApWifiHelper.getInstance(context).reset();

            try {
                // A failed connection attempt only prints a stack trace; listening still starts,
                // and the device can still be found through the status broadcast.
                WifiUtils.getInstance().connectWifi(apDeviceNetwork.getSsidName(), apDeviceNetwork.getSsidPwd(), apDeviceNetwork.getSsidType());// 连接上ssid
            } catch (Exception e) {
                e.printStackTrace();
            }

            mHelper = new UDPHelper(context, 9988);
            // The callback is set before StartListen, so a reply that arrives right away already
            // has a handler.
            listen();
            mHelper.StartListen();
            GetDeviceStatusThread.getInstance(context).setDeviceID(apDeviceNetwork.getDeviceId());
            GetDeviceStatusThread.getInstance(context).start();

            isListen = true;
        }
    }

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valtatro.NET_WORK_TYPE_CHANGE");
        filter.addAction("com.valtatro.GET_FRIENDS_STATE");
        context.registerReceiver(broadcastReceiver, filter);
        isRegFilter = true;
    }

    private void networkSwitch() {
        // Listening starts only when the phone is not on the device's AP Wi-Fi, because the device
        // can only be reached on the home network.
        if (!WifiUtils.getInstance().isConnectWifi(apDeviceNetwork.getApWifiName())) {
            startLister();
        }
    }

    private void deleteApDevice() {
        Long time = System.currentTimeMillis();
        SharedPreferencesManager.getInstance().putApNameAndStartTime(context, apDeviceNetwork.getApWifiName(), time);
    }

    public void initUI() {
        back_btn = (ImageView) findViewById(R.id.back_btn);
        bt_listen = (Button) findViewById(R.id.bt_listen);
        tx_not_listen = (TextView) findViewById(R.id.tx_not_listen);
        tx_progress = (TextView) findViewById(R.id.tx_progress);
        iv_wait = (ImageView) findViewById(R.id.iv_wait);
        back_btn.setOnClickListener(this);
        bt_listen.setOnClickListener(this);
        tx_not_listen.setOnClickListener(this);
        tx_not_listen.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Starts the ticker: one step every 1200 ms, so 100% appears at about 120 s and the
        // timeout fires on the next step, at about 121.2 s.
        handler.postDelayed(runnable, 1200);
        startAnimation();
    }

    @SuppressWarnings("deprecation")
    public void startAnimation() {
        if (animationDrawable == null) {
            // The background of iv_wait must be an AnimationDrawable, otherwise this cast throws;
            // the cached instance is reused on later calls.
            animationDrawable = (AnimationDrawable) iv_wait.getBackground();
        }
        animationDrawable.start();
    }

    @Override
    public int getActivityInfoId() {
        return 131;
    }

    void listen() {
        mHelper.setCallBack(new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // The UDP port could not be bound: the user is told the port is busy, a
                    // failure is broadcast and the wait ends.
                    case 1: {
                        Log.e("my", "HANDLER_MESSAGE_BIND_ERROR");
                        T.showShort(context, R.string.port_is_occupied);

                        Intent intent = new Intent();
                        intent.setAction("com.valtatro.RADAR_SET_WIFI_FAILED");
                        sendBroadcast(intent);

                        finish();
                    }
                    break;

                    case 2: {
                        Bundle bd = msg.getData();
                        String contactId = bd.getString("contactId");
                        // Replies from other devices on the network are ignored; only this
                        // device's id moves on to success.
                        if (apDeviceNetwork.getDeviceId().equals(contactId)) {

                            String ip = bd.getString("ip");
                            int type = bd.getInt("type", 0);
                            // When the reply omits subType the default is -1, unlike the broadcast
                            // path, which uses 0.
                            int subType = bd.getInt("subType", -1);
                            int customId = bd.getInt("customId");
                            String mac = bd.getString("mac");
                            // networkType 2 marks the LAN path, so networkSuccess also stores this
                            // ip, customId and mac on the contact.
                            networkSuccess(type, subType, ip,
                                    customId, mac, 2, 0);
                        }

                    }
                    break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * Both the UDP callback and the broadcast receiver can report the same device, so synchronized
     * and isGetNetworkSuccess together make sure only the first report leads to a handoff and a
     * single launch of the next screen.
     */
    private synchronized void networkSuccess(int contactType, int subType, String ip, int customId, String mac,
                                             int networkType, int configFunction) {
        if (!isGetNetworkSuccess) {
            isGetNetworkSuccess = true;

            if (mHelper != null)
                mHelper.StopListen();

            // Both discovery sources are stopped before any data is written, so no second report
            // can arrive during the handoff.
            GetDeviceStatusThread.getInstance(context).stop();
            Intent intent = new Intent();
            intent.setAction("com.valtatro.RADAR_SET_WIFI_SUCCESS");
            sendBroadcast(intent);

            // Looks up an AP entry by active user and AP Wi-Fi name: a new entry with mark 1 is
            // inserted, or an existing one has its mark set to 1.
            ApDevice apSameNameDevice = DataManager.findApDeviceByActiveUserAndName(context, NpcCommon.mThreeNum, apDeviceNetwork.getApWifiName());
            if (apSameNameDevice == null) {
                ApDevice apDevice = new ApDevice(NpcCommon.mThreeNum, apDeviceNetwork.getDeviceId(), apDeviceNetwork.getApWifiName(), 1);
                DataManager.insertApDevice(context, apDevice);
            } else {
                apSameNameDevice.setApMark(1);
                DataManager.updateApDevice(context, apSameNameDevice);
            }
            FList.getInstance().deleteApDevice(apDeviceNetwork.getDeviceId());

            // An existing contact keeps its type and subtype and only gets fresh passwords and
            // flags; a new contact also takes contactType and subType from the report.
            Contact dbContact = FList.getInstance().isContact(apDeviceNetwork.getDeviceId());
            if (dbContact != null) {
                dbContact.userPassword = apDeviceNetwork.getDeviceUserPwd();

                P2PClient.getInstance();
                // The stored plain user password and the encrypted contactPassword both come from
                // the same ApDeviceNetwork value.
                dbContact.contactPassword = P2PClient.encryptPassword(apDeviceNetwork.getDeviceUserPwd());
                dbContact.setDropFlag(1);
                dbContact.setPermission(15);

                if (networkType == 2) {//局域网
                    dbContact.setCustomId(customId);
                    dbContact.setMac(mac);
                    try {
                        // Only reached on the LAN path; if the address cannot be resolved,
                        // ipadressAddress keeps its earlier value and the handoff goes on.
                        dbContact.ipadressAddress = InetAddress.getByName(ip);
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // The device id is used as both contact id and display name.
                dbContact = new Contact();
                dbContact.contactId = apDeviceNetwork.getDeviceId();
                dbContact.contactName = apDeviceNetwork.getDeviceId();
                dbContact.activeUser = NpcCommon.mThreeNum;
                dbContact.contactType = contactType;
                dbContact.subType = subType;
                dbContact.userPassword = apDeviceNetwork.getDeviceUserPwd();
                P2PClient.getInstance();
                dbContact.contactPassword = P2PClient.encryptPassword(apDeviceNetwork.getDeviceUserPwd());
                dbContact.setPermission(15);
                dbContact.setDropFlag(1);

                if (networkType == 2) {//局域网
                    dbContact.setCustomId(customId);
                    dbContact.setMac(mac);
                    try {
                        dbContact.ipadressAddress = InetAddress.getByName(ip);
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Kept in the field so that the visitor password thread and the manual completion
            // button can use the contact that was built here.
            contact = dbContact;

            // The next screen receives the contact, the AP details, the visitor passwords and the
            // same connectType and isManualNetwork values this screen received.
            Intent intent2 = new Intent(context, ConfigurationDeviceActivity.class);
            intent2.putExtra("contact", contact);
            intent2.putExtra("isAp", true);
            intent2.putExtra("apDeviceNetwork", apDeviceNetwork);


            intent2.putExtra("visitorPwd", apDeviceNetwork.getVisitorPwd());
            intent2.putExtra("visitorUserPwd", apDeviceNetwork.getVisitorUserPwd());

            intent2.putExtra("connectType", connectType);
            intent2.putExtra("isManualNetwork", isManualNetwork);

            startActivity(intent2);

            finish();
        }
    }


    private void startSetVisitorPwd() {
        // Setting isSend keeps the loop running; a new thread starts only when none is alive, so
        // there is at most one sender at a time.
        isSend = true;
        if (sendThread == null || !sendThread.isAlive()) {
            sendThread = new setVisitorPwdThread();
            sendThread.start();
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing isSend ends the visitor password loop after its current two-second sleep.
        isSend = false;
        if (isRegFilter) {
            context.unregisterReceiver(broadcastReceiver);
            isRegFilter = false;
        }
        if (mHelper != null) {
            mHelper.StopListen();
        }
        ApWifiHelper.getInstance(context).stop();
        ApWifiHelper.getInstance(context).reset();
        GetDeviceStatusThread.getInstance(context).stop();
        // Without this, the ticker could still fire after the activity is gone and broadcast a
        // failure.
        handler.removeCallbacks(runnable);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_btn) {// 返回
            // A new dialog is built only when none is showing, so repeated taps do not stack
            // several dialogs.
            if (backDialg == null || !backDialg.isShowing()) {
                backDialg = new ConfirmOrCancelDialog(context, R.color.selector_blue_text_button, R.color.selector_gray_text_button);
                backDialg.setTitle(getResources().getString(R.string.give_up_add_device));
                backDialg.setTextYes(getResources().getString(R.string.exit));
                backDialg.setTextNo(getResources().getString(R.string.continue_to_wait));
                backDialg.setOnYesClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // Exiting broadcasts EXIT_ADD_DEVICE and then closes this screen.
                        intent.setAction("com.valtatro.EXIT_ADD_DEVICE");
                        sendBroadcast(intent);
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
        } else if (v.getId() == R.id.bt_listen) {//	监听完毕

            Intent intent = new Intent();
            intent.setAction("com.valtatro.RADAR_SET_WIFI_SUCCESS");
            sendBroadcast(intent);


            // If networkSuccess has not built a contact yet, one is made here without type,
            // subtype or LAN address, because no report has supplied them.
            if (contact == null) {
                Contact dbContact = FList.getInstance().isContact(apDeviceNetwork.getDeviceId());
                if (dbContact != null) {
                    dbContact.userPassword = apDeviceNetwork.getDeviceUserPwd();

                    P2PClient.getInstance();
                    dbContact.contactPassword = P2PClient.encryptPassword(apDeviceNetwork.getDeviceUserPwd());
                    dbContact.setDropFlag(1);
                    dbContact.setPermission(15);
                } else {

                    dbContact = new Contact();
                    dbContact.contactId = apDeviceNetwork.getDeviceId();
                    dbContact.contactName = apDeviceNetwork.getDeviceId();
                    dbContact.userPassword = apDeviceNetwork.getDeviceUserPwd();
                    P2PClient.getInstance();
                    dbContact.contactPassword = P2PClient.encryptPassword(apDeviceNetwork.getDeviceUserPwd());
                    dbContact.activeUser = NpcCommon.mThreeNum;
                    dbContact.setDropFlag(1);
                    dbContact.setPermission(15);

                }
                contact = dbContact;
            }


            ApDevice apSameNameDevice = DataManager.findApDeviceByActiveUserAndName(context, NpcCommon.mThreeNum, apDeviceNetwork.getApWifiName());
            if (apSameNameDevice == null) {
                ApDevice apDevice = new ApDevice(NpcCommon.mThreeNum, apDeviceNetwork.getDeviceId(), apDeviceNetwork.getApWifiName(), 1);
                DataManager.insertApDevice(context, apDevice);
            } else {
                apSameNameDevice.setApMark(1);
                DataManager.updateApDevice(context, apSameNameDevice);
            }
            FList.getInstance().deleteApDevice(apDeviceNetwork.getDeviceId());


            Intent intent2 = new Intent(context, ConfigurationDeviceActivity.class);
            intent2.putExtra("contact", contact);
            intent2.putExtra("isAp", true);
            intent2.putExtra("apDeviceNetwork", apDeviceNetwork);
            intent2.putExtra("visitorPwd", apDeviceNetwork.getVisitorPwd());
            intent2.putExtra("visitorUserPwd", apDeviceNetwork.getVisitorUserPwd());


            intent2.putExtra("connectType", connectType);
            intent2.putExtra("isManualNetwork", isManualNetwork);

            startActivity(intent2);

            finish();
        } else if (v.getId() == R.id.tx_not_listen) {
            showConnectWifiFailDialg();
        }
    }


    private void showConnectWifiFailDialg() {
        if (confirmDialog == null || !confirmDialog.isShowing()) {
            String title = getResources().getString(R.string.listen_wifi_connect_fail);
            String str1 = getResources().getString(R.string.ap_wait_config_head_failure_dialog_reason1);
            String str2 = getResources().getString(R.string.ap_wait_config_head_failure_dialog_reason2);
            // The two reasons are separated by a blank line, and the second one is numbered "2.".
            String msg = str1 + "\n\n2." + str2;
            PromptDialog2 advanceDialog = new PromptDialog2(context, title, msg);

            advanceDialog.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyevent) {
        // The back key asks for confirmation like the back button, using the dialog's default
        // colours, and returns true so the activity is not closed directly.
        if (keyCode == KeyEvent.KEYCODE_BACK && keyevent.getAction() == KeyEvent.ACTION_DOWN) {

            if (backDialg == null || !backDialg.isShowing()) {
                backDialg = new ConfirmOrCancelDialog(context);
                backDialg.setTitle(getResources().getString(R.string.give_up_add_device));
                backDialg.setTextYes(getResources().getString(R.string.exit));
                backDialg.setTextNo(getResources().getString(R.string.continue_to_wait));
                backDialg.setOnYesClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction("com.valtatro.EXIT_ADD_DEVICE");
                        sendBroadcast(intent);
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
        } else {
            // Other keys, and back key events other than key-down, go to the default handling.
            return super.onKeyDown(keyCode, keyevent);
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    /**
     * Every two seconds while isSend is true, sends this device's visitor password through
     * P2PClient; nothing is sent while contact is still null.
     */
    class setVisitorPwdThread extends Thread {
        public void run() {
            while (isSend) {

                if (contact != null) {
                    if (TextUtils.isEmpty(contact.getIpMark())) {
                        P2PClient.getInstance().setVisitorPassword(contact.getRealContactID(), contact.getPassword(),
                                apDeviceNetwork.getVisitorPwd(), contact.getDeviceIp());
                    } else {
                        P2PClient.getInstance().setVisitorPassword(contact.getRealContactID(), contact.getPassword(),
                                apDeviceNetwork.getVisitorPwd(), contact.getDeviceIp());
                    }
                }

                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    setVisitorPwdThread sendThread;
    int progress = 0;
    /**
     * Each run adds one to progress and shows it as a percent. For example, at progress 101 it
     * shows a toast, broadcasts a failure, opens NetworkModeActivity when connectType is 2, and
     * finishes.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            progress++;
            if (progress <= 100) {
                tx_progress.setText(progress + "%");
                handler.postDelayed(runnable, 1200);
            } else {
                T.showShort(context, R.string.other_was_checking);

                Intent intent = new Intent();
                intent.setAction("com.valtatro.RADAR_SET_WIFI_FAILED");
                sendBroadcast(intent);

                if (connectType == 2) {
                    Intent intent2 = new Intent(context, NetworkModeActivity.class);
                    intent2.putExtra("connectType", connectType);
                    startActivity(intent2);

                }
                finish();
            }
        }
    };

    /**
     * Set once by the first successful report; after that networkSuccess does nothing.
     */
    boolean isGetNetworkSuccess = false;
    boolean isSend = false;

    // Handles AP Wi-Fi reconnect requests and device check results
    public Handler myhandler = new Handler() {

        // What 10 is (a reconnect request) and the result codes 0, 255 and 100 come from
        // ApWifiHelper; any message other than 10 is read as a device check result.
        public void handleMessage(Message msg) {
            switch (msg.what) {


                case 10:
                    Log.d("get_ap_wifi_ip", "-----正在重启WiFi-----");
                    String name = WifiUtils.getInstance().getConnectWifiName();
                    // Disconnects whatever network is current, then joins the device's AP Wi-Fi by
                    // name with an empty password.
                    WifiUtils.getInstance().DisConnectWifi(name);
                    try {
                        WifiUtils.getInstance().connectWifi(apDeviceNetwork.getApWifiName(), "", 2);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("get_ap_wifi_ip", "Exception unableConnectApWifi");
                    }
                    break;


                default:
                    Bundle b = msg.getData();
                    int result = b.getInt("result");
                    String deviceID = b.getString("deviceId");
                    Log.d("get_ap_wifi_ip", "-----handler-----result:" + result + " ;deviceID:" + deviceID);
                    // deviceId must be present in the message data, and results for other devices
                    // are ignored.
                    if (deviceID.equals(apDeviceNetwork.getDeviceId())) {

                        if (result == 0) {//返回结果正确

                        } else if (result == 255) {//设备不支持
                            // The device is not supported: the phone goes back to the home SSID
                            // and this screen closes.
                            T.showShort(context, getResources().getString(R.string.device_not_support));

                            try {
                                WifiUtils.getInstance().connectWifi(apDeviceNetwork.getSsidName(), apDeviceNetwork.getSsidPwd(), apDeviceNetwork.getSsidType());// 连接上ssid
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            finish();
                        } else if (result == 100) {
                            // Asks for listening to start; because of the isListen guard this has
                            // an effect only if listening has not started yet.
                            startLister();
                        }
                    }
                    break;
            }
        }

    };


}
