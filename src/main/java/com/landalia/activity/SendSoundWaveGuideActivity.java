/*
 * Runs the sound-wave Wi-Fi setup step of adding a device: a two-page guide is shown, and pressing
 * send starts several transmitters at once while a UDPHelper waits for the device to answer. The
 * transmitters are an EMTMF sound wave that is replayed each time it ends, a SimpleConfig session,
 * and, for connectType 3 or 0, an ElianNative smart connection driven by a timer. Success comes
 * either through the UDP callback or through the RET_CONFIG_NETWORK_SUCCESS broadcast; both paths
 * build a Contact, stop the senders, broadcast RADAR_SET_WIFI_SUCCESS and open
 * ConfigurationDeviceActivity. A 120-second countdown on the send button ends the attempt with a
 * failure broadcast. onCreate creates the UDP helper and registers the receiver before sendSound
 * can run, and onDestroy stops whatever the flags show is still running.
 */
package com.landalia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.adapter.SendSoundWaveFragmentPageAdapter;
import com.landalia.data.Contact;
import com.landalia.data.SharedPreferencesManager;
import com.landalia.entity.NetworkSuccessMsg;
import com.landalia.entity.WifiInformation;
import com.landalia.fragment.SendSoundWaveGuideFrag1;
import com.landalia.fragment.SendSoundWaveGuideFrag2;
import com.landalia.global.FList;
import com.landalia.global.MyApp;
import com.landalia.global.NpcCommon;
import com.landalia.utils.T;
import com.landalia.utils.UDPHelper;
import com.landalia.utils.Utils;
import com.landalia.widget.ConfirmOrCancelDialog;
import com.landalia.widget.NormalDialog;
import com.landalia.widget.PromptDialog2;
import com.lele.config.SimpleConfigHelper;
import com.cydara.entity.HttpResult;
import com.cydara.http.HttpMethods;
import com.cydara.subscribers.SubscriberListener;
import com.lsemtmf.genersdk.tools.emtmf.EMTMFSDK;
import com.lsemtmf.genersdk.tools.emtmf.EMTMFSDKListener;
import com.mediatek.elian.ElianNative;
import com.p2p.core.config.AccountApi;
import com.realtek.simpleconfiglib.SCLibrary;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SendSoundWaveGuideActivity extends BaseActivity implements View.OnClickListener {

    private Context mContext;
    /**
     * Set true by regFilter and cleared after unregistering in onDestroy, so the receiver is
     * unregistered at most once.
     */
    boolean isRegFilter = false;


    private SendSoundWaveFragmentPageAdapter adapter;
    private ViewPager vp_container;
    private ImageView iv_dot_one;
    private ImageView iv_dot_two;
    private Button bt_send;
    private TextView tv_listen_fail;
    private SendSoundWaveGuideFrag1 frag1;
    private SendSoundWaveGuideFrag2 frag2;
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private LinearLayout ll_dot;
    /**
     * Stays true until page 2 is reached, either by swiping or by the 5-second auto-advance. This
     * stops the delayed Runnable from moving the pager again once the user is already there.
     */
    boolean isFirst = true;
    /**
     * Main-thread handler for the one-second countdown; onDestroy removes the countdown from it.
     */
    private Handler handler = new Handler();

    private WifiInformation wifiInformation;
    /**
     * Optional target id. When it is non-empty, success messages about any other device are
     * ignored on both the broadcast path and the UDP path.
     */
    private String deviceId;
    ImageView back_btn;
    /**
     * Becomes true on destroy or on UDP success. While it is true, the EMTMF end-of-play handler
     * no longer replays the sound wave.
     */
    private boolean isExit = false;
    private String visitorUserPwd;
    /**
     * These two flags start true, so onDestroy skips stopping an Elian send or a timer that never
     * started. sendWifi and excuteTimer clear them.
     */
    private boolean isSendWifiStop = true;
    private boolean isTimerCancel = true;
    /**
     * Taken from the intent with a default of 3. Only 3 and 0 start the Elian timer and the
     * SimpleConfig session in sendSound.
     */
    private int connectType;
    private UDPHelper mHelper;

    /**
     * Both the failure action and the exit action just close the screen. This also happens when
     * this activity sends those actions itself, because it receives its own broadcasts.
     */
    BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.valtatro.RADAR_SET_WIFI_FAILED")) {
                finish();
            } else if (intent.getAction().equals("com.valtatro.EXIT_ADD_DEVICE")) {
                finish();
            } else if (intent.getAction().equals("com.valtatro.RET_CONFIG_NETWORK_SUCCESS")) {
                NetworkSuccessMsg message = (NetworkSuccessMsg) intent.getSerializableExtra("NetworkSuccessMsg");
                if (message == null || Utils.isEmpty(message.getDeviceId())) {
                    return;
                }
                // Accepts the message when no deviceId was given or when the ids match. For
                // example, deviceId "" accepts any id, while deviceId "A" ignores a message for
                // "B".
                if (TextUtils.isEmpty(deviceId) || (!TextUtils.isEmpty(deviceId) && deviceId.equals(message.getDeviceId()))) {
                    // For an already bound device, the screen closes with a toast only when a
                    // deviceId was given and it matches. With an empty deviceId the bound message
                    // is ignored and the screen keeps waiting.
                    if (message.isBind()) {
                        if (!TextUtils.isEmpty(deviceId) && deviceId.equals(message.getDeviceId())) {
                            T.showShort(mContext, R.string.has_bound);
                            finish();
                        }
                    } else {
                        Contact contact = new Contact();
                        contact.contactId = message.getDeviceId();
                        contact.contactName = message.getDeviceId();
                        contact.activeUser = NpcCommon.mThreeNum;
                        contact.contactType = message.getDeviceType();
                        contact.subType = message.getSubType();
                        // All senders and the UDP listener are stopped before handing over to the
                        // next screen, so nothing keeps transmitting after success.
                        EMTMFSDK.getInstance(mContext).stopSend();
                        SimpleConfigHelper.getInstance(MyApp.app).stop();
                        mHelper.StopListen();
                        EMTMFSDK.getInstance(mContext).exitEMTFSDK(mContext);
                        Intent successBrocast = new Intent();
                        successBrocast.setAction("com.valtatro.RADAR_SET_WIFI_SUCCESS");
                        sendBroadcast(successBrocast);

                        // The device is removed from FList's AP devices, and the current time is
                        // stored under the key "GW_AP_" plus the device id.
                        FList.getInstance().deleteApDevice(contact.contactId);
                        Long startTime = System.currentTimeMillis();
                        SharedPreferencesManager.getInstance().putApNameAndStartTime(mContext, "GW_AP_" + contact.contactId, startTime);
                        Intent intent1 = new Intent(mContext, ConfigurationDeviceActivity.class);
                        intent1.putExtra("contact", contact);
                        // The next screen gets isCreatePassword false only when initPwd is
                        // non-empty and not "0". For example, initPwd "0" or an empty string gives
                        // true.
                        if (!Utils.isEmpty(message.getInitPwd()) && !"0".equals(message.getInitPwd())) {
                            intent1.putExtra("isCreatePassword", false);
                        } else {
                            intent1.putExtra("isCreatePassword", true);
                        }
                        // The broadcast carries no address, so an empty ipAddress is passed,
                        // unlike the UDP path, which forwards the sender's IP.
                        intent1.putExtra("ipAddress", "");
                        intent1.putExtra("visitorUserPwd", visitorUserPwd);
                        intent1.putExtra("initPwd", message.getInitPwd());
                        startActivity(intent1);
                        finish();
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setKeepScreenOn(getWindow());
        setContentView(R.layout.activity_send_sound_wave_guide);
        mContext = this;
        Intent intent = getIntent();
        connectType = intent.getIntExtra("connectType", 3);
        visitorUserPwd = intent.getStringExtra("visitorUserPwd");
        wifiInformation = (WifiInformation) getIntent().getSerializableExtra("WifiInformation");
        deviceId = intent.getStringExtra("deviceId");
        initComponent();
        regFilter();

        // Only the helper and its callback are set up here. Listening itself starts in sendSound,
        // after listen() has installed the handler.
        mHelper = new UDPHelper(MyApp.app, 9988);
        listen();

        SimpleConfigHelper configHelper = SimpleConfigHelper.getInstance(MyApp.app);
        MsgHandler msgHandler = new MsgHandler();
        // SimpleConfig is set up only when its library object exists. MsgHandler is installed as
        // its message handler, and WifiInit receives the helper's own context.
        if (configHelper.scLibrary != null) {
            Log.e("leleTest", "SimpleConfig init");
            configHelper.scLibrary.rtk_sc_init();
            configHelper.scLibrary.TreadMsgHandler = msgHandler;
            configHelper.scLibrary.WifiInit(configHelper.context);
        }
    }

    public void initComponent() {
        back_btn = (ImageView) findViewById(R.id.back_btn);
        iv_dot_one = (ImageView) findViewById(R.id.iv_dot_one);
        iv_dot_two = (ImageView) findViewById(R.id.iv_dot_two);
        bt_send = (Button) findViewById(R.id.bt_send);
        tv_listen_fail = (TextView) findViewById(R.id.tv_listen_fail);
        ll_dot = (LinearLayout) findViewById(R.id.ll_dot);
        tv_listen_fail.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        back_btn.setOnClickListener(this);
        bt_send.setOnClickListener(this);
        tv_listen_fail.setOnClickListener(this);
        vp_container = (ViewPager) findViewById(R.id.vp_container);
        frag1 = new SendSoundWaveGuideFrag1();
        frag2 = new SendSoundWaveGuideFrag2();
        fragments.add(frag1);
        fragments.add(frag2);
        adapter = new SendSoundWaveFragmentPageAdapter(getSupportFragmentManager(), fragments);
        vp_container.setAdapter(adapter);
        // Page 0 hides the send button and restarts frag1's animation. Any other page shows the
        // button and clears isFirst.
        vp_container.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                if (arg0 == 0) {
                    iv_dot_one.setImageResource(R.drawable.bg_blue_dot);
                    iv_dot_two.setImageResource(R.drawable.bg_gray_dot);
                    bt_send.setVisibility(View.INVISIBLE);
                    if (frag1 != null) {
                        frag1.startAnimation();
                    }
                } else {
                    isFirst = false;
                    iv_dot_one.setImageResource(R.drawable.bg_gray_dot);
                    iv_dot_two.setImageResource(R.drawable.bg_blue_dot);
                    bt_send.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(final int arg0) {
            }
        });

        // Moves to page 2 after 5 seconds unless the user got there first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFirst) {
                    vp_container.setCurrentItem(1);
                    isFirst = false;
                }
            }
        }, 5000L);

    }

    /**
     * Registers the three actions handled by actionReceiver; onDestroy undoes this.
     */
    public void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valtatro.RADAR_SET_WIFI_FAILED");
        filter.addAction("com.valtatro.EXIT_ADD_DEVICE");
        filter.addAction("com.valtatro.RET_CONFIG_NETWORK_SUCCESS");
        registerReceiver(actionReceiver, filter);
        isRegFilter = true;
    }

    @Override
    public int getActivityInfoId() {
        return 122;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
            // Starts every transmitter and the countdown, then sends the network details to the
            // server.
            case R.id.bt_send:
                sendSound();
                cacheNetwork();
                break;
            case R.id.tv_listen_fail:
                String title = mContext.getResources().getString(R.string.listen_wifi_connect_fail);
                String content = mContext.getResources().getString(R.string.sound_wave_failure_reason1);
                String content1 = mContext.getResources().getString(R.string.sound_wave_failure_reason2);
                String content2 = mContext.getResources().getString(R.string.ap_wait_config_head_failure_dialog_reason2);
                // Joins the three failure reasons with blank lines between them, and prefixes only
                // the third with "3.".
                String alllery = content + "\n\n" + content1 + "\n\n" + "3." + content2;
                String warn = getResources().getString(R.string.try_again);
                String sure = getResources().getString(R.string.continue_to_wait);
                final PromptDialog2 dialog = new PromptDialog2(mContext, title, alllery, sure, warn);
                dialog.setOnClickListener(new PromptDialog2.onClickListener() {
                    @Override
                    public void onLeftButtonClick() {
                        // The left button only dismisses the dialog, so the current attempt keeps
                        // running.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onRightButtonClick() {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // Leaves the sound-wave path for SmartLinkConfigWifiActivity and passes
                        // the same connectType, visitorUserPwd and deviceId. The EXIT_ADD_DEVICE
                        // broadcast also reaches this activity's own receiver, which finishes it.
                        Intent broadcast = new Intent();
                        broadcast.setAction("com.valtatro.EXIT_ADD_DEVICE");
                        sendBroadcast(broadcast);
                        EMTMFSDK.getInstance(mContext).stopSend();
                        Intent intent = new Intent(mContext, SmartLinkConfigWifiActivity.class);
                        intent.putExtra("connectType", connectType);
                        intent.putExtra("visitorUserPwd", visitorUserPwd);
                        intent.putExtra("deviceId", deviceId);
                        startActivity(intent);
                        finish();
                    }
                });
                dialog.show();
                break;
            default:
                break;
        }
    }


    AudioManager mAudioManager;
    int mCurrentVolume;
    int mMaxVolume;

    /**
     * Reads the music stream volume as an absolute index and shows the tone_voice toast below 10.
     * For example, an index of 7 shows the toast, while 12 does not.
     */
    private void sendSound() {
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (mCurrentVolume < 10) {
            T.showShort(mContext, R.string.tone_voice);
        }
        if (frag2 != null) {
            frag2.startAnimation();
        }
        // Consuming every touch locks the pager on page 2 once sending has started.
        vp_container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Shows the starting count, "120s", and the runnable then counts down once per second.
        bt_send.setText(count + "s");
        ll_dot.setVisibility(View.INVISIBLE);
        tv_listen_fail.setVisibility(View.VISIBLE);
        // Disabling the button stops a second press from starting another countdown chain and
        // another set of senders.
        bt_send.setEnabled(false);
        if (frag2 != null) {
            frag2.setSendSoundWaveUI();
        }
        handler.postDelayed(runnable, 1000);

        // The UDP listener is started before any transmitter.
        mHelper.StartListen();

        startSendSoundWave();
        // Only connectType 3 or 0 adds the Elian timer and the SimpleConfig session; the EMTMF
        // sound wave runs for every type.
        if (connectType == 3 || connectType == 0) {
            excuteTimer();
            SimpleConfigHelper configHelper = SimpleConfigHelper.getInstance(MyApp.app);
            String wifiName = wifiInformation.getWifiName();
            String wifiPwd = wifiInformation.getWifiPwd();
            String mac = wifiInformation.getMac();
            if (configHelper.scLibrary != null) {
                // The packet interval is reset to 0 on each send, so the 10 ms value applies only
                // to the model checked below.
                SCLibrary.PacketSendTimeIntervalMs = 0;
                // this model needs a gap between packets
                if (Build.MANUFACTURER.equalsIgnoreCase("Samsung") && Build.MODEL.equalsIgnoreCase("G9008")) {
                    SCLibrary.PacketSendTimeIntervalMs = 10;
                }
                configHelper.scLibrary.rtk_sc_reset();
                configHelper.scLibrary.rtk_sc_start(wifiName, wifiPwd, "57289961", "", true, true, 120000, 0, (byte) 1, 1000,
                        SCLibrary.PacketSendTimeIntervalMs, (byte) 1, "", "", mac);
            }
        }
    }

    private Timer mTimer;
    private int time;

    /**
     * The first tick comes after 500 ms and later ticks every 30 s. The task runs on the Timer
     * thread and only posts messages, so the Elian calls run on the main thread. It sends message
     * 0 while time is at most 3, which gives four sends at about 0.5, 30.5, 60.5 and 90.5 s. The
     * fifth tick sees time equal to 4 and sends message 1, which cancels the timer.
     */
    private void excuteTimer() {
        mTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (time <= 3) {
                    sendWifiHandler.sendEmptyMessage(0);
                } else {
                    sendWifiHandler.sendEmptyMessage(1);
                }

            }
        };
        mTimer.schedule(task, 500, 30 * 1000);
        isTimerCancel = false;
    }

    /**
     * Built on the main thread, so the timer's messages and stopRunnable are handled there.
     * Message 0 starts a send, message 1 cancels the timer, and message 2 stops the send.
     */
    private Handler sendWifiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    time++;
                    sendWifi();
                    Log.i("dxsnewTimer", "第" + time + "次发包时间:" + getTime());
                    break;
                case 1:
                    cancleTimer();
                    Log.i("dxsnewTimer", "第" + time + "次停止计时器时间:" + getTime());
                    break;
                case 2:
                    stopSendWifi();
                    Log.i("dxsnewTimer", "第" + time + "次停止发包时间:" + getTime());
                    break;
            }
            return false;
        }
    });

    /**
     * Posted 20 s after each sendWifi, so each Elian burst lasts about 20 s out of every 30 s
     * tick.
     */
    public Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            sendWifiHandler.sendEmptyMessage(2);
        }
    };

    /**
     * isTimerCancel is updated only when a timer exists.
     */
    private void cancleTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            isTimerCancel = true;
        }
    }

    /**
     * Created on the first sendWifi and reused for every later burst.
     */
    ElianNative elain;

    static {
        // Loads the Elian JNI library once, when the class loads. An UnsatisfiedLinkError is
        // swallowed, so loading the class still succeeds.
        try {
            System.loadLibrary("elianjni");
        } catch (UnsatisfiedLinkError e) {
            // off the phone the ElianNative stand-in needs no native library
        }
    }

    /**
     * Starts a smart connection with the Wi-Fi name, password and encryption type cast to a byte,
     * and marks the send as running. The stop is scheduled even when wifiInformation is null.
     */
    private void sendWifi() {
        if (elain == null) {
            elain = new ElianNative();
            elain.InitSmartConnection(null, 1, 1);
        }
        if (elain != null && wifiInformation != null) {
            elain.StartSmartConnection(wifiInformation.getWifiName(), wifiInformation.getWifiPwd(), "", (byte) (wifiInformation.getEncryptType()));
            isSendWifiStop = false;
        }
        sendWifiHandler.postDelayed(stopRunnable, 20000L);
    }

    /**
     * Marks the send as stopped only when an Elian instance exists, which keeps onDestroy from
     * calling stop again.
     */
    private void stopSendWifi() {
        if (elain != null) {
            elain.StopSmartConnection();
            isSendWifiStop = true;
        }
    }


    /**
     * Formats the current time as HH-mm-ss, for example "14-05-09"; it is used only in the timer
     * log lines.
     */
    private String getTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("HH-mm-ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);
        return str;
    }

    /**
     * Seconds left in the attempt. It is shown on the send button and decremented by the runnable
     * below.
     */
    private int count = 120;
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Starting from 120, each run takes one second off. After 120 runs count reaches 0 and
            // the failure path runs. Its RADAR_SET_WIFI_FAILED broadcast also reaches this
            // activity's own receiver.
            count--;
            bt_send.setText(count + "s");
            if (count > 0) {
                handler.postDelayed(runnable, 1000);
            } else {
                T.showShort(mContext, R.string.set_wifi_failed);
                EMTMFSDK.getInstance(mContext).stopSend();
                EMTMFSDK.getInstance(mContext).exitEMTFSDK(mContext);
                Intent intent = new Intent();
                intent.setAction("com.valtatro.RADAR_SET_WIFI_FAILED");
                sendBroadcast(intent);
                finish();
            }
        }
    };

    /**
     * Stops only what the flags show is still active, exits SimpleConfig when its library exists,
     * and sets isExit so the sound wave is not replayed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isRegFilter) {
            unregisterReceiver(actionReceiver);
            isRegFilter = false;
        }
        if (!isSendWifiStop) {
            stopSendWifi();
        }
        if (!isTimerCancel) {
            cancleTimer();
        }

        SimpleConfigHelper configHelper = SimpleConfigHelper.getInstance(MyApp.app);
        if (configHelper.scLibrary != null) {
            Log.e("leleTest", "SimpleConfig exit");
            configHelper.scLibrary.rtk_sc_exit();
        }

        isExit = true;
        // Removing the countdown keeps it from firing after the activity is gone.
        handler.removeCallbacks(runnable);
        EMTMFSDK.getInstance(mContext).stopSend();
        mHelper.StopListen();
    }

    /**
     * Message codes for EMTMFSDKHandler, 0 and 1.
     */
    public final int EMTMFSDK_SET_SUCCESS = 0;
    public final int EMTMFSDK_END = EMTMFSDK_SET_SUCCESS + 1;

    /**
     * The listener is set before sendWifiSet, so the end-of-play callback that drives the replay
     * is received.
     */
    private void startSendSoundWave() {
        EMTMFSDK.getInstance(mContext).setListener(listener);
        EMTMFSDK.getInstance(mContext).sendWifiSet(mContext, wifiInformation.getWifiName(), wifiInformation.getWifiPwd());
    }

    EMTMFSDKListener listener = new EMTMFSDKListener() {

        @Override
        public void didSetWifiResult(int arg0, String arg1) {
            // Only a result code of 1 is forwarded, and the handler takes no action on it.
            if (arg0 == 1) {
                EMTMFSDKHandler.sendEmptyMessage(EMTMFSDK_SET_SUCCESS);
            }
        }

        public void didSDKErrcode() {

        }

        @Override
        public void didEndOfPlay() {
            EMTMFSDKHandler.sendEmptyMessage(EMTMFSDK_END);
        }

    };

    /**
     * Moves SDK callbacks onto the main thread. On end of play it sends the same network name and
     * password again until isExit becomes true.
     */
    Handler EMTMFSDKHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message arg0) {
            switch (arg0.what) {
                case EMTMFSDK_END:
                    // replay the sound wave until the activity exits
                    if (!isExit) {
                        EMTMFSDK.getInstance(mContext).sendWifiSet(mContext, wifiInformation.getWifiName(), wifiInformation.getWifiPwd());
                    }
                    break;
                case EMTMFSDK_SET_SUCCESS:
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Message 1 only logs a bind error. Message 2 carries the device's reply in its Bundle and
     * follows the same hand-off as the broadcast path, but also passes the IP, MAC and customId.
     */
    void listen() {
        mHelper.setCallBack(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        Log.e("my", "HANDLER_MESSAGE_BIND_ERROR");
                        break;
                    case 2:
                        Bundle bundle = msg.getData();
                        String contactId = bundle.getString("contactId");
                        // When a deviceId was given, a reply from any other device is dropped and
                        // listening continues.
                        if (!TextUtils.isEmpty(deviceId) && !deviceId.equals(contactId)) {
                            return;
                        }
                        String frag = bundle.getString("frag");
                        String ipFlag = bundle.getString("ipFlag");
                        String ip = bundle.getString("ip");
                        // A missing type becomes 0 and a missing subType becomes -1.
                        int type = bundle.getInt("type", 0);
                        int subType = bundle.getInt("subType", -1);
                        int customId = bundle.getInt("customId");
                        String initPwd = bundle.getString("initPwd");
                        String mac = bundle.getString("mac");

                        Contact contact = new Contact();
                        contact.contactId = contactId;
                        contact.contactName = contactId;
                        contact.activeUser = NpcCommon.mThreeNum;
                        contact.contactType = type;
                        contact.subType = subType;
                        contact.setCustomId(customId);
                        contact.setMac(mac);
                        // If the IP cannot be resolved, ipadressAddress stays unset, but the
                        // hand-off still goes ahead.
                        try {
                            contact.ipadressAddress = InetAddress.getByName(ip);
                        } catch (UnknownHostException e) {
                            e.printStackTrace();
                        }
                        // Setting isExit first means a pending end-of-play callback will not
                        // replay the sound wave.
                        isExit = true;
                        EMTMFSDK.getInstance(mContext).stopSend();
                        SimpleConfigHelper.getInstance(MyApp.app).stop();
                        mHelper.StopListen();
                        EMTMFSDK.getInstance(mContext).exitEMTFSDK(mContext);
                        Intent intent = new Intent();
                        intent.setAction("com.valtatro.RADAR_SET_WIFI_SUCCESS");
                        sendBroadcast(intent);

                        FList.getInstance().deleteApDevice(contact.contactId);
                        Long startTime = System.currentTimeMillis();
                        SharedPreferencesManager.getInstance().putApNameAndStartTime(mContext, "GW_AP_" + contactId, startTime);
                        Intent intent1 = new Intent(mContext, ConfigurationDeviceActivity.class);
                        intent1.putExtra("contact", contact);
                        // frag "0" means the device needs a password to be created. A null or
                        // non-numeric frag makes Integer.parseInt throw NumberFormatException.
                        if (Integer.parseInt(frag) == 0) {
                            intent1.putExtra("isCreatePassword", true);
                        } else {
                            intent1.putExtra("isCreatePassword", false);
                        }
                        intent1.putExtra("ipAddress", ip);
                        intent1.putExtra("visitorUserPwd", visitorUserPwd);
                        intent1.putExtra("initPwd", initPwd);
                        startActivity(intent1);
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });

    }

    /**
     * Sends the device id, which may be null when none was given, together with "name+password" to
     * the server. For example, "Home" and "abc" become "Home+abc". The subscriber ignores both the
     * result and any error.
     */
    private void cacheNetwork() {
        if (wifiInformation != null) {
            AccountApi.AccountApiHolder.getInstance();
            final String contactId = deviceId;
            String wifiInfo = wifiInformation.getWifiName() + "+" + wifiInformation.getWifiPwd();
            SubscriberListener<HttpResult> subscriber = new SubscriberListener<HttpResult>() {
                @Override
                public void onStart() {
                }

                @Override
                public void onNext(HttpResult httpResult) {
                }

                @Override
                public void onError(String resultCode, Throwable e) {
                }

            };
            HttpMethods.getInstance().cacheNetwork(contactId, wifiInfo, subscriber);
        }
    }

    NormalDialog loadingDialog;

    /**
     * Builds a new loading dialog only when none is showing. After 15 s it shows the
     * other_was_checking toast.
     */
    private void showLoadDialog() {
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = new NormalDialog(mContext);
            loadingDialog.showLoadingDialog();
            loadingDialog.setTimeOut(15 * 1000);
            loadingDialog.setOnNormalDialogTimeOutListner(new NormalDialog.OnNormalDialogTimeOutListner() {
                @Override
                public void onTimeOut() {
                    T.showShort(mContext, R.string.other_was_checking);
                }
            });
        }

    }

    /**
     * Consumes the back key on key-down, so hardware back does nothing. Leaving the screen goes
     * through back_btn, the failure dialog, success, or the countdown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    ConfirmOrCancelDialog backDialg;

    /**
     * Opens a confirmation dialog only if one is not already showing. Confirming broadcasts
     * EXIT_ADD_DEVICE and finishes; cancelling only dismisses the dialog.
     */
    private void back() {
        if (backDialg == null || !backDialg.isShowing()) {
            backDialg = new ConfirmOrCancelDialog(mContext,
                    R.color.selector_blue_text_button, R.color.selector_gray_text_button);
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
                public void onClick(View view) {
                    backDialg.dismiss();
                }
            });
            backDialg.show();
        }
    }

    /**
     * Installed as SimpleConfig's TreadMsgHandler in onCreate. It reads the message code but takes
     * no action on it.
     */
    private class MsgHandler extends Handler {
        byte ret;

        @Override
        public void handleMessage(Message message) {
            int what = message.what;
        }
    }

}
