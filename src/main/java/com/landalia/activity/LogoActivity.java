/*
 * Startup screen that decides where the app goes after launch. In onCreate it relays any alarm
 * carried by the launch intent's extras or data link as a broadcast sent 3000 ms later. It also
 * checks whether the phone is on a device's AP Wi-Fi network and, if so, saves a local account and
 * sets the static isConnectApWifi flag. When the guide is due it opens the onboarding pages and
 * waits for the start_experience broadcast; otherwise onResume calls goToNext, which opens
 * MainActivity, or LoginActivity after one second. Both paths pass isConnectApWifi along, which is
 * set in onCreate before either can run.
 */
package com.landalia.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtatro.R;
import com.belnodex.libraries.onboarding.ui.activity.UserBenefitsActivity;
import com.hdl.log.AppLogger;
import com.landalia.data.DataManager;
import com.landalia.data.SharedPreferencesManager;
import com.landalia.entity.Account;
import com.landalia.global.AccountPersist;
import com.landalia.global.MyApp;
import com.landalia.global.NpcCommon;
import com.landalia.utils.ApUtils;
import com.landalia.utils.PermissionUtils;
import com.landalia.utils.Utils;
import com.landalia.utils.WifiUtils;
import com.cydara.entity.GetAdvertiseInfoResult;
import com.cydara.http.HttpMethods;
import com.cydara.subscribers.SubscriberListener;
import com.p2p.core.config.AccountApi;
import com.valtano.push.bind.AlarmSender;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 启动页
 */
public class LogoActivity extends BaseActivity{
    /**
     * True only after regFilter has run, which happens only when this activity is the task root;
     * onDestroy reads it so it never unregisters a receiver that was never registered.
     */
    private boolean isRegFilter = false;
    private Activity mActivity;
    private Context context;
    private String skiptxt;
    private TextView skipView;
    private ViewGroup container;
    private RelativeLayout bottomLayout;
    private int minSplashTimeWhenNoAD = 1000;

    public static final int MAX_DISPLAY_ADS_TIME = 6000;
    private long fetchSplashADTime = 0;
    private int lastAdsTime = 0;
    public static final String AD_IS_NEED_REQUEST_PERMISSION = "is_need_request_ad_permission";
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, one day, which still fits in an int.
     */
    public static final int FETCH_WEB_ADS_INTERFACE_INTERVAL = 1000 * 60 * 60 * 24; //接口一天调用一次
    private boolean isNeedRequestAdPermission = false;

    /**
     * Built on the main thread while the activity is constructed, so handleMessage runs there; it
     * ignores msg.what, so any message it gets opens LoginActivity and closes the splash.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Intent intent = new Intent(LogoActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    };

    @Override
    public int getActivityInfoId() {
        return 0;
    }

    @Override
    protected boolean isSetStatusColor() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Clears the window background before super.onCreate, so only the activity_logo layout
        // paints the screen.
        getWindow().setBackgroundDrawable(null);
        super.onCreate(savedInstanceState);
        context = this;
        this.mActivity = this;
        setContentView(R.layout.activity_logo);
        NpcCommon.isShowLocalDevice = true;
        container = (ViewGroup) this.findViewById(R.id.splash_container);
        skipView = (TextView) findViewById(R.id.skip_view);
        skiptxt = getResources().getString(R.string.click_skip_advertise);
        // Both checks run before the task-root test, so a second instance that finishes at once
        // still forwards its alarm and still updates the static AP flag and the saved account.
        getAlarmMesge();
        getIsConnectApWifi();
        // An instance that is not the root of its task finishes here, so it registers no receiver
        // and opens no guide; Android then destroys it without calling onResume, so goToNext does
        // not run for it.
        if (!isTaskRoot()) {
            finish();
        } else {
            regFilter();
            int apiVersion = Build.VERSION.SDK_INT;
            // The stored flag picks one of two exits: the guide path, which waits for
            // start_experience, or the onResume path through goToNext.
            isShowGuide = SharedPreferencesManager.getInstance().getIsShowGuide(context);
            if (isShowGuide) {
                showGuide();
            }
        }
    }

    private void goToNext() {
        String lastIndexUrl = SharedPreferencesManager.getInstance().getData(context, "gwell_debug", "lastIndexHost");
        String indexUrl = SharedPreferencesManager.getInstance().getData(context, "gwell_debug", "indexHost");
        // Login is chosen only when the debug prefs hold a non-empty indexHost that differs from
        // lastIndexHost. For example, lastIndexHost "a" and indexHost "b" lead to LoginActivity
        // after 1000 ms, while an empty indexHost, or "a" and "a", lead straight to MainActivity.
        if(!TextUtils.isEmpty(indexUrl) && !indexUrl.equals(lastIndexUrl)){
            AppLogger.log("---------");
            Message message = new Message();
            message.what = 17;
            // The what value 17 is never read, because the handler reacts the same way to every
            // message.
            handler.sendMessageDelayed(message, 1000);
        }else{
            AppLogger.log("*****************");
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("isConnectApWifi", isConnectApWifi);
            intent.putExtra(AD_IS_NEED_REQUEST_PERMISSION,isNeedRequestAdPermission);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 首先查询配置类是否开启了这个功能，再判断是否满足当前需求，如果都满足那么就返回true
     */
    private boolean isNeedLoadAds() {
        if(isAlarm) return false;
        /**
         * 2. 先判断当前是否登陆状态
         * 3. 判断当前区域是否是中国区
         */
        if(Utils.verifyLogin() && Utils.isZh_CN(this)) {
            boolean isNeedLoadAdsFlag = SharedPreferencesManager.getInstance().getIsNeedLoadAdsFlag(this);
            long lastFetchWebAdsInterfaceTime = SharedPreferencesManager.getInstance().getLastFetchWebAdsInterfaceTime(this);
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastFetchWebAdsInterfaceTime > FETCH_WEB_ADS_INTERFACE_INTERVAL) {
                getAdvertiseInfo();
            }
            /**
             * 权限齐全时，按开关决定是否加载。
             */
            if (!PermissionUtils.hasPermissions(this, "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.READ_PHONE_STATE",
                    "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_COARSE_LOCATION")) {
                isNeedRequestAdPermission = true;
            } else {
                return isNeedLoadAdsFlag;
            }
        }
        return false;
    }

    /**
     *  获取到了广告开关信息
     */
    private void getAdvertiseInfo() {
        AccountApi.AccountApiHolder.getInstance();
        SubscriberListener listener = new SubscriberListener<GetAdvertiseInfoResult>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onNext(GetAdvertiseInfoResult result) {
                if(!("0".equals(result.getError_code())) || TextUtils.isEmpty(result.getShow())) return;
                //存储一个服务器调用该接口的最后一次时间
                long currentTime = System.currentTimeMillis();
                SharedPreferencesManager.getInstance().putLastFetchWebAdsInterfaceTime(MyApp.app,currentTime);
                boolean isNeedLoad = "1".equals(result.getShow());    //show字段为0，说明广告开关为关；show字段为1，说明广告开关为开。
                //回填到本地
                SharedPreferencesManager.getInstance().putIsNeedLoadAdsFlag(MyApp.app,isNeedLoad);
            }

            @Override
            public void onError(String msg,Throwable throwable) {

            }
        };

        HttpMethods.getInstance().getAdvertiseInfo(listener);
    }

    /**
     * Static, so its value outlasts this instance and is shared with any other LogoActivity;
     * getIsConnectApWifi resets it on every call so an old true does not leak into a new launch.
     */
    private static boolean isConnectApWifi = false;
    public void getIsConnectApWifi() {
        isConnectApWifi = false;
        String strWifiName = WifiUtils.getInstance().getConnectWifiName();
        // With an empty Wi-Fi name the whole check is skipped, and the flag stays false from the
        // reset above.
        if (strWifiName.length() > 0) {
            // When the name starts with a quote, the first and last characters are removed, so
            // "MyNet" in quotes becomes MyNet; only the first character is checked before the last
            // one is cut.
            if (strWifiName.charAt(0) == '"') {
                strWifiName = strWifiName.substring(1, strWifiName.length() - 1);
            }
            // On an AP network the active account, or a new one when none is saved, gets fixed id
            // and code values and empty contact and name fields. It is then saved as the active
            // account.
            if (ApUtils.isApWifi(strWifiName)) {
                DataManager.findApDeviceByApName(context, strWifiName);
                ApUtils.wifiNameSubToContactID(strWifiName);
                Account account = AccountPersist.getInstance().getActiveAccountInfo(MyApp.app);
                if (account == null) {
                    account = new Account();
                }
                account.three_number = "0517401";
                account.rCode1 = "0";
                account.rCode2 = "0";
                account.sessionId = "0";
                account.email = "";
                account.phone = "";
                account.nickName = "";
                account.wxnickname = "";
                AccountPersist.getInstance().setActiveAccount(MyApp.app, account);
                // The number is read back from the persisted account rather than from the local
                // object, so NpcCommon.mThreeNum matches whatever setActiveAccount stored.
                NpcCommon.mThreeNum = AccountPersist.getInstance().getActiveAccountInfo(MyApp.app).three_number;
                isConnectApWifi = true;
            } else {
                isConnectApWifi = false;
            }
        }
    }

    private void regFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("start_experience");
        // Registered with the activity context, so it must be unregistered in onDestroy;
        // isRegFilter records that this step ran.
        registerReceiver(startExperienceReceiver, intentFilter);
        isRegFilter = true;
    }

    BroadcastReceiver startExperienceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Turns off the guide flag first, so later launches skip the onboarding and go through
            // goToNext. It then opens MainActivity with the AP flag, but without the ad-permission
            // extra that goToNext adds.
            if (intent.getAction().equals("start_experience")) {
                SharedPreferencesManager.getInstance().putIsShowGuide(MyApp.app, false);
                Intent intent1 = new Intent(LogoActivity.this, MainActivity.class);
                intent1.putExtra("isConnectApWifi", isConnectApWifi);
                startActivity(intent1);
                finish();
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first one. While the guide is shown this stays false,
        // so coming back from the guide does not route onward; only the start_experience broadcast
        // closes the splash in that case.
        if (!isShowGuide) {
            goToNext();
        }
    }

    private boolean isShowGuide = false;

    /** The onboarding pages of the first run; their last button sends start_experience. */
    private void showGuide() {
        // Each array holds three entries, matching fragmentSize 3. buttonbackgoundRes is 0 for the
        // first two pages, and only the third page gets the guide_start_bg drawable.
        Intent guide = new Intent(this, UserBenefitsActivity.class);
        guide.putExtra("fragmentSize", 3);
        guide.putExtra("titleText", new String[]{getString(R.string.guide_title_1), getString(R.string.guide_title_2), getString(R.string.guide_title_3)});
        guide.putExtra("subtitleText", new String[]{getString(R.string.guide_subtitle_1), getString(R.string.guide_subtitle_2), getString(R.string.guide_subtitle_3)});
        guide.putExtra("illustrationRes", new int[]{R.drawable.guide_page_1, R.drawable.guide_page_2, R.drawable.guide_page_3});
        guide.putExtra("backgroundResource", new int[]{R.color.white, R.color.white, R.color.white});
        guide.putExtra("buttonbackgoundRes", new int[]{0, 0, R.drawable.guide_start_bg});
        startActivity(guide);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this guard, unregistering when regFilter never ran, which happens for non-root
        // instances, would throw IllegalArgumentException.
        if (isRegFilter) {
            unregisterReceiver(startExperienceReceiver);
            isRegFilter = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true marks the key as consumed, so the default back handling never finishes
        // the splash before it routes onward.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    boolean isAlarm = false;

    /**
     * 获取报警信息
     */
    private void getAlarmMesge() {
        // An alarm from the extras counts only when gwId is present. The other nine fields are
        // read as they are and may be null.
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("gwId") != null) {
            Bundle bundle = getIntent().getExtras();
            final String gwItem = bundle.getString("gwItem");
            final String gwOpt = bundle.getString("gwOpt");
            final String gwType = bundle.getString("gwType");
            final String gwDevType = bundle.getString("gwDevType");
            final String gwId = bundle.getString("gwId");
            final String gwGroup = bundle.getString("gwGroup");
            final String gwAlarmTime = bundle.getString("gwAlarmTime");
            final String gwCapNum = bundle.getString("gwCapNum");
            final String gwCapDir = bundle.getString("gwCapDir");
            final String gwSensorName = bundle.getString("gwSensorName");
            // Both this block and the link block below set the flag. If an intent carries both,
            // two broadcasts are scheduled.
            isAlarm = true;
            Log.e("zxy", "gwItemS: " + gwItem + " gwOptS: " + gwOpt + " gwType:" + gwType + "deviceTypeS: " + gwDevType + " gwId: " + gwId +
                    " gwGroupS:" + gwGroup + "gwAlarmTime: " + gwAlarmTime + " gwCapNumS: " + gwCapNum + " gwCapDir:" + gwCapDir + "gwSensorName: " + gwSensorName);
            // The Timer runs its task on its own background thread after 3000 ms. Calling cancel
            // inside the task ends that thread once the single broadcast has been sent.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    AlarmSender.getInstance();
                    AlarmSender.sendAlarmBroadcast(gwId, gwType, gwOpt, gwGroup, gwItem, gwAlarmTime, gwCapNum, gwCapDir, gwSensorName, gwDevType);
                    timer.cancel();
                }
            }, 3000);
            for (String key : getIntent().getExtras().keySet()) {
                Log.e("zxy", "Key: " + key + " Value: " + getIntent().getExtras().get(key));
            }
        }
        // A second source of alarms: a data link whose query carries pushInfoType=12 and the same
        // gw* parameters.
        Uri uri = getIntent().getData();
        if (uri != null) {
            Log.e("zxy", "getAlarmMesge: " + uri);
            try {
                String uriStr = uri.toString();
                if(!TextUtils.isEmpty(uriStr)) {
                    UrlQuerySanitizer urlQuerySanitizer =new UrlQuerySanitizer();
                    // Query values are allowed to keep every character except NUL.
                    urlQuerySanitizer.setUnregisteredParameterValueSanitizer(UrlQuerySanitizer.getAllButNulLegal());
                    // Without this, parameters that were never registered by name would be dropped
                    // when the URL is parsed, and every getValue below would return null.
                    urlQuerySanitizer.setAllowUnregisteredParamaters(true);
                    urlQuerySanitizer.parseUrl(uriStr);
                    String type = urlQuerySanitizer.getValue("pushInfoType");
                    // getValue returns null when a parameter is absent. Comparing with "12".equals
                    // keeps a link without pushInfoType from throwing, and absent gw* fields
                    // simply reach the broadcast as null.
                    if("12".equals(type)){
                        final String gwItem = urlQuerySanitizer.getValue("gwItem");
                        final String gwOpt = urlQuerySanitizer.getValue("gwOpt");
                        final String gwType = urlQuerySanitizer.getValue("gwType");
                        final String gwDevType = urlQuerySanitizer.getValue("gwDevType");
                        final String gwId = urlQuerySanitizer.getValue("gwId");
                        final String gwGroup = urlQuerySanitizer.getValue("gwGroup");
                        final String gwAlarmTime = urlQuerySanitizer.getValue("gwAlarmTime");
                        final String gwCapNum = urlQuerySanitizer.getValue("gwCapNum");
                        final String gwCapDir = urlQuerySanitizer.getValue("gwCapDir");
                        final String gwSensorName = urlQuerySanitizer.getValue("gwSensorName");
                        isAlarm = true;
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                AlarmSender.getInstance();
                                AlarmSender.sendAlarmBroadcast(gwId, gwType, gwOpt, gwGroup, gwItem, gwAlarmTime, gwCapNum, gwCapDir, gwSensorName, gwDevType);
                                timer.cancel();
                            }
                        }, 3000);
                    }
                }
            } catch (Exception e) {
                // Any error while parsing the link is caught and logged, so a malformed link does
                // not stop startup, and goToNext still runs in onResume.
                e.printStackTrace();
            }
        } else {
            Log.e("zxy", "getAlarmMesge: null");
        }
    }
}
