/*
 * Lists access-point devices found by a shared search, and walks the user from picking one to
 * handing home Wi-Fi credentials to it. Searches start from a Timer every 10 s, from
 * pull-to-refresh or from the refresh icon. Results arrive through the AP_SEARCH_END broadcast and
 * re-render the list. Picking a device sets apDeviceId and apWifiName, then the steps run in this
 * order: a server lock/bind request, creation of visitor passwords, a switch to the device's AP
 * Wi-Fi, and a packed credential message. The activity then moves to WaitApConnectWifiActivity.
 * While those asynchronous steps run, the showing loading dialog acts as the "attempt in progress"
 * flag.
 */
package com.landalia.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.adapter.ApModeListAdapter;
import com.landalia.entity.ApDeviceNetwork;
import com.landalia.entity.WifiInformation;
import com.landalia.global.FList;
import com.landalia.global.MyApp;
import com.landalia.global.NpcCommon;
import com.landalia.utils.ApUtils;
import com.landalia.utils.PermissionUtils;
import com.landalia.utils.T;
import com.landalia.utils.Utils;
import com.landalia.utils.WifiUtils;
import com.landalia.widget.ConfirmDialog;
import com.landalia.widget.LocationPermissionSettingDialog;
import com.landalia.widget.NormalDialog;
import com.landalia.widget.PromptDialog2;
import com.cydara.entity.LockDeviceBindMasterResult;
import com.cydara.subscribers.SubscriberListener;
import com.p2p.core.P2PClient;
import com.p2p.core.config.AccountApi;
import com.p2p.core.utils.ApMessageSender;
import com.p2p.core.utils.ByteUtils;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ApModeListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set only by regfilter, so onDestroy unregisters the receiver exactly once and never
     * unregisters one that was not registered.
     */
    boolean isRegFilter=false;
    private WifiInformation wifiInformation;
    LocationPermissionSettingDialog settingDialog;
    private Context context;
    private ApModeListAdapter adapter;
    PtrFrameLayout mPtrFrame;
    private PtrClassicDefaultHeader mPtrClassicHeader;
    /**
     * Scheduled in onCreate and cancelled in onDestroy. Its task runs on the Timer's own
     * background thread, not the UI thread.
     */
    Timer timer=new Timer();
    private ImageView back_btn,iv_refresh;
    private RecyclerView list_ap;
    Animation animation;
    TextView tv_no_device;
    private LinearLayout ll_ap;
    /**
     * Written on each item click and read later by the lock callback, the broadcast receiver and
     * the dialog timeout, so all of them act on the same chosen device.
     */
    public String apDeviceId,apWifiName;
    String devicePwd;
    /**
     * Filled by randomCreatePwd once the lock succeeds. visitorUserPwd is then carried in every
     * ApDeviceNetwork built afterwards.
     */
    String visitorUserPwd,visitorPwd;
    PromptDialog2 promptDialog;
    /**
     * While this dialog is showing, a connect attempt counts as live. The lock success branch and
     * the NET_WORK_TYPE_CHANGE branch both check isShowing before they go on.
     */
    NormalDialog loadingdialog;
    ConfirmDialog bounddialog,connectDialog;

    @Override
    public int getActivityInfoId() {
        return 125;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ap_mode_list);
        context=this;
        devicePwd=getIntent().getStringExtra("devicePwd");
        // The send and hand-off paths dereference wifiInformation, so the launching intent must
        // supply it.
        wifiInformation=(WifiInformation)getIntent().getSerializableExtra("WifiInformation");
        initUI();
        // The receiver is registered before the timer starts, so the first scheduled search's
        // AP_SEARCH_END is not missed.
        regfilter();

        // The first search runs after 2000 ms, then one runs every 10000 ms until onDestroy
        // cancels the timer.
        timer.schedule(timerTask, 2000, 10000);

    }

    private void regfilter(){
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("com.valtatro.AP_SEARCH_END");
        localIntentFilter.addAction("com.valtatro.ADD_CONTACT_SUCCESS");
        localIntentFilter.addAction("com.valtatro.EXIT_ADD_DEVICE");
        localIntentFilter.addAction("com.valtatro.RADAR_SET_WIFI_FAILED");
        localIntentFilter.addAction("com.valtatro.NET_WORK_TYPE_CHANGE");
        localIntentFilter.addAction("com.valtatro.RADAR_SET_WIFI_SUCCESS");
        registerReceiver(actionReceiver, localIntentFilter);
        isRegFilter=true;
    }

    public void initUI(){
        back_btn=(ImageView)findViewById(R.id.back_btn);
        list_ap=(RecyclerView)findViewById(R.id.list_ap);
        iv_refresh=(ImageView) findViewById(R.id.iv_refresh);
        tv_no_device=(TextView) findViewById(R.id.tv_no_device);
        ll_ap=(LinearLayout)findViewById(R.id.ll_ap);
        // Underlined so the text reads as a tappable link that opens the "no device" explanation.
        tv_no_device.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
        back_btn.setOnClickListener(this);
        iv_refresh.setOnClickListener(this);
        tv_no_device.setOnClickListener(this);
        mPtrFrame = (PtrFrameLayout) findViewById(R.id.mPtrFrame);
        mPtrClassicHeader = new PtrClassicDefaultHeader(context);
        // Pull-to-refresh tuning. The header stays at least 1000 ms while refreshing, and a
        // refresh needs a pull of 1.2 header heights against 1.7 resistance. With
        // setPullToRefresh(false), the refresh fires on release, not while pulling.
        mPtrFrame.setLoadingMinTime(1000);
        mPtrFrame.setDurationToCloseHeader(1500);
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        mPtrFrame.setHeaderView(mPtrClassicHeader);
        mPtrFrame.addPtrUIHandler(mPtrClassicHeader);
        // This handler is only a starting value: showRefresh swaps it in or clears it to null
        // depending on whether any devices are listed.
        mPtrFrame.setPtrHandler(ptrHandler);
        adapter=new ApModeListAdapter(context);
        adapter.setOnItemClickListenr(listener);
        list_ap.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        list_ap.setAdapter(adapter);

        // The size of FList's cached device list decides the first layout. For example, 0 shows
        // only the big refresh icon.
        int size= FList.getInstance().getAp868DeviceListSize();
        showRefresh(size);

        // A search starts here only when nothing is cached. With devices already listed, the
        // timer's first tick 2 s later refreshes them.
        if(size<=0){
            if(!PermissionUtils.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
                showOpenLocationPermissionDialog();
            }else {
                startSearch();
                FList.getInstance().searchApDevice();
            }
        }
    }

    /**
     * Does one of two jobs. If location permissions are missing, it requests them. Otherwise, an
     * empty Wi-Fi scan result opens a dialog offering app settings or the GPS switch. It also runs
     * whenever the refresh animation ends.
     */
    public void showOpenLocationPermissionDialog() {
        if(!PermissionUtils.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            PermissionUtils.getPermissionCombined(this, new PermissionUtils.OnPermissionCombinedResult() {
                @Override
                public void onResult(int requestCode, PermissionUtils.PermissionResultType type) {
                    switch (type){
                        // A one-time refusal gets a 2000 ms toast hint. A permanent refusal gets a
                        // hint dialog instead. Every other result is ignored.
                        case REFUSE_ONCE:
                            String hintStr = PermissionUtils.getHintStr(ApModeListActivity.this, true, Manifest.permission.ACCESS_FINE_LOCATION);
                            if(!TextUtils.isEmpty(hintStr)){
                                T.show(ApModeListActivity.this, hintStr, 2000);
                            }
                            break;
                        case REFUSE_FOREVER:
                            hintStr = PermissionUtils.getHintStr(ApModeListActivity.this, false, Manifest.permission.ACCESS_FINE_LOCATION);
                            if(!TextUtils.isEmpty(hintStr)){
                                PermissionUtils.showHintDialog(ApModeListActivity.this, hintStr);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        }else {
            //检查是否打开GPS
            List<ScanResult> lists = WifiUtils.getInstance().getLists();
            // A null list and an empty list are treated the same way.
            if (lists == null || lists.size() <= 0) {
                // Built once and reused, so its click handlers are attached a single time. Each
                // button dismisses the dialog after its action.
                if(settingDialog==null) {
                    settingDialog = new LocationPermissionSettingDialog(this);
                    settingDialog.setOnSettingClickListener(new LocationPermissionSettingDialog.OnSettingClick() {
                        @Override
                        public void onGotoSettingClick(View v) {
                            PermissionUtils.goToAppSetting(ApModeListActivity.this);
                            settingDialog.dismiss();
                        }

                        @Override
                        public void onOpenGpsClick(View v) {
                            PermissionUtils.goToOpenGps(ApModeListActivity.this);
                            settingDialog.dismiss();
                        }

                        @Override
                        public void onConfirmClick(View View) {
                            settingDialog.dismiss();
                        }
                    });
                }

                if (!settingDialog.isShowing()) {
                    settingDialog.show();
                }
            }
        }
    }

    /**
     * Only starts a search. Its outcome comes back through the AP_SEARCH_END broadcast.
     */
    TimerTask timerTask=new TimerTask() {
        @Override
        public void run() {
            FList.getInstance().searchApDevice();
        }
    };

    /**
     * onRefreshBegin starts a search. The header stays open until the AP_SEARCH_END branch calls
     * refreshComplete.
     */
    PtrHandler ptrHandler = new PtrHandler() {
        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            FList.getInstance().searchApDevice();
        }

        public void onUIReresh(PtrFrameLayout frame) {
        }

        public void onRefreshComplete(PtrFrameLayout frame) {
        }

        // A pull refresh is allowed only while the list content is scrolled to its top.
        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
        }

    };

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.back_btn){
            finish();
        }else if(v.getId()==R.id.iv_refresh){
            // Starts a search and spins the icon. startSearch makes the icon unclickable until the
            // animation ends, which stops repeated taps.
            FList.getInstance().searchApDevice();
            startSearch();
        }else if(v.getId()==R.id.tv_no_device){
            showNoAddDeviceDialog();
        }
    }

    private void showNoAddDeviceDialog(){
        // A new prompt is built only when none is on screen, which prevents stacked copies.
        if(promptDialog == null || !promptDialog.isShowing()) {
            String title = getResources().getString(R.string.no_ap_device);
            String content = getResources().getString(R.string.no_ap_device_dialog_content_reason1)+"\n\n"+getResources()
                    .getString(R.string.no_ap_device_dialog_content_reason2);
            promptDialog = new PromptDialog2(context, title, content);
            promptDialog.show();
        }
    }

    private ApModeListAdapter.onApItemClickListener listener=new ApModeListAdapter.onApItemClickListener() {
        @Override
        public void onItemClick(String wifiName,String deviceId) {
            apWifiName=wifiName;
            apDeviceId=deviceId;
            // Reset for each new choice, so the loading-dialog timeout can tell a stalled lock
            // request from a failed Wi-Fi switch.
            isLockDeviceSuccess=false;

            String currName=WifiUtils.getInstance().getConnectWifiName();

            // Without a network, or while still joined to a device's AP, the user is only asked to
            // join an ordinary Wi-Fi. No lock request is sent, and they must tap the item again
            // afterwards.
            if(!WifiUtils.getInstance().isConnectNetwork()||ApUtils.isApWifi(currName)){
                showConnectWifiDialog();
            }else {
                lockDeviceBindMaster(deviceId);
                // Once this dialog exists, the success branch of the lock callback continues only
                // while it is showing.
                showApLoading();
            }

        }
    };

    boolean isLockDeviceSuccess=false;

    /**
     * The animation is 800 ms with repeat count 1, so it plays twice, about 1600 ms. The
     * AP_SEARCH_END branch cancels it early when devices were found. When it ends, the icon
     * becomes clickable again and the permission/GPS check runs.
     */
    public void startSearch(){
        animation= AnimationUtils.loadAnimation(context,R.anim.progress_refresh);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(800);
        animation.setRepeatCount(1);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                iv_refresh.setClickable(true);
                showOpenLocationPermissionDialog();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        iv_refresh.startAnimation(animation);
        iv_refresh.setClickable(false);
    }

    /**
     * If the phone is already on the device's AP, the message goes out and the flow continues at
     * once. Otherwise this only starts connecting with an empty password and type 2. The
     * NET_WORK_TYPE_CHANGE branch or the dialog timeout finishes the job, and an exception goes
     * straight to the unable-to-connect screen.
     */
    private void connectApWifiAndsend(){
        boolean isExit=WifiUtils.getInstance().isConnectWifi(apWifiName);
        if(isExit){
            sendApWifiMsg();
            enterWaitApConnectWifi();
        }else {
            try {
                WifiUtils.getInstance().connectWifi(apWifiName, "", 2);
            } catch (Exception e) {
                e.printStackTrace();
                unableConnectApWifi();
            }
        }
    }

    //进入等待设备连接wifi的界面
    private synchronized void enterWaitApConnectWifi(){
        // Dismissing the dialog and cancelling its timer stops a later timeout from running the
        // send/hand-off path a second time.
        if(loadingdialog!=null&&loadingdialog.isShowing()){
            loadingdialog.dismiss();
            loadingdialog.cancelTimer();
        }
        Intent intent=new Intent(context,WaitApConnectWifiActivity.class);
        // Bundles the device, its AP name, the home Wi-Fi settings, the device password and the
        // visitor password for the next screen.
        ApDeviceNetwork apDeviceNetwork=new ApDeviceNetwork(apDeviceId,apWifiName,wifiInformation.getWifiName(),wifiInformation.getWifiPwd(),
                wifiInformation.getEncryptType(),devicePwd,visitorUserPwd);
        intent.putExtra("apDeviceNetwork",apDeviceNetwork);
        intent.putExtra("connectType", 1);
        startActivity(intent);
        // Closes this list so the flow continues only on the waiting screen.
        finish();
    }

    /**
     * Packs the device id, home Wi-Fi name, password, encryption type and device password into
     * bytes, then sends them to apDeviceId. Exceptions are only printed, so callers move on to the
     * waiting screen even if the send failed.
     */
    public synchronized void sendApWifiMsg(){
        byte[] data= ByteUtils.packWifiInfo(apDeviceId,wifiInformation.getWifiName(),wifiInformation.getWifiPwd(),wifiInformation.getEncryptType(),devicePwd);
        try {
            ApMessageSender.getInstance(context).prepare();
            ApMessageSender.getInstance(context).send(data,apDeviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    BroadcastReceiver actionReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stops the spinner only when devices were found. With zero devices it runs to its
            // end, which then triggers the permission/GPS check. The adapter, layout and pull
            // header are updated either way.
            if(intent.getAction().equals("com.valtatro.AP_SEARCH_END")) {

                int deviceSize= FList.getInstance().getAp868DeviceListSize();
                if(deviceSize>0) {
                    if (animation != null) {
                        animation.cancel();
                        iv_refresh.clearAnimation();
                    }
                }

                adapter.notifyDataSetChanged();
                showRefresh(deviceSize);
                mPtrFrame.refreshComplete();

            }else if(intent.getAction().equals("com.valtatro.ADD_CONTACT_SUCCESS")) {
                finish();
            }else if(intent.getAction().equals("com.valtatro.EXIT_ADD_DEVICE")) {
                finish();
            }else if(intent.getAction().equals("com.valtatro.RADAR_SET_WIFI_FAILED")) {
                finish();
            }else if(intent.getAction().equals("com.valtatro.NET_WORK_TYPE_CHANGE")) {
                // This branch completes a connection that connectApWifiAndsend started. It acts
                // only on a Wi-Fi network change, while an attempt is live, and once the phone is
                // actually on the chosen AP.
                if(NpcCommon.mNetWorkType== NpcCommon.NETWORK_TYPE.NETWORK_WIFI){
                    if(loadingdialog!=null&&loadingdialog.isShowing()){
                        boolean isApName= WifiUtils.getInstance().isConnectWifi(apWifiName);
                        if(isApName){
                            sendApWifiMsg();
                            enterWaitApConnectWifi();
                        }
                    }
                }
            }else if(intent.getAction().equals("com.valtatro.RADAR_SET_WIFI_SUCCESS")) {
                finish();
            }
        }
    };

    /**
     * A size of zero or less hides the list and pull frame, shows the big refresh icon and removes
     * the pull handler, so pulling does nothing. Any positive size, for example 3, does the
     * reverse.
     */
    private void showRefresh(int size){
        if(size<=0){
            mPtrFrame.setVisibility(View.GONE);
            list_ap.setVisibility(View.GONE);
            iv_refresh.setVisibility(View.VISIBLE);
            mPtrFrame.setPtrHandler(null);
            ll_ap.setVisibility(View.GONE);
        }else {
            mPtrFrame.setVisibility(View.VISIBLE);
            list_ap.setVisibility(View.VISIBLE);
            iv_refresh.setVisibility(View.GONE);
            mPtrFrame.setPtrHandler(ptrHandler);
            ll_ap.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gives the whole lock-and-connect sequence 20000 ms. On timeout there are three outcomes. If
     * the phone reached the AP, the message is sent and the flow continues. If the lock never
     * succeeded, a toast is shown. If the lock succeeded but the Wi-Fi never switched, the
     * unable-to-connect screen opens.
     */
    public void showApLoading(){

        if(loadingdialog==null||!loadingdialog.isShowing()) {
            loadingdialog = new NormalDialog(context);
            loadingdialog.showLoadingDialog();
            loadingdialog.setTimeOut(20000);
            loadingdialog.setOnNormalDialogTimeOutListner(new NormalDialog.OnNormalDialogTimeOutListner() {
                @Override
                public void onTimeOut() {
                    boolean isApName= WifiUtils.getInstance().isConnectWifi(apWifiName);
                    if(isApName){
                        sendApWifiMsg();
                        enterWaitApConnectWifi();
                    }else {
                        if (!isLockDeviceSuccess) {
                            T.showShort(context, R.string.other_was_checking);
                        }else {
                            unableConnectApWifi();
                        }
                    }
                }
            });
        }

    }

    /**
     * Carries the same data as the waiting screen, but does not finish this activity, so pressing
     * back returns to the list.
     */
    private void unableConnectApWifi(){
        Intent intent=new Intent(context, UnableConnectWifiActivity.class);
        ApDeviceNetwork apDeviceNetwork=new ApDeviceNetwork(apDeviceId,apWifiName,wifiInformation.getWifiName(),wifiInformation.getWifiPwd(),
                wifiInformation.getEncryptType(),devicePwd,visitorUserPwd);
        intent.putExtra("apDeviceNetwork",apDeviceNetwork);
        intent.putExtra("connectType", 1);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(isRegFilter){
            unregisterReceiver(actionReceiver);
            isRegFilter=false;
        }
        // Cancelling both the timer and its task stops any further scheduled searches.
        if(timer!=null){
            timer.cancel();
        }

        if(timerTask!=null){
            timerTask.cancel();
        }

        // Stops the dialog's countdown so onTimeOut cannot run against a destroyed activity.
        if(loadingdialog!=null){
            loadingdialog.cancelTimer();
        }
    }


    /**
     * Asks the server to lock or bind the chosen device, then branches on the error_code string in
     * the result. Only "0" continues the connection. Every other code and onError end the attempt
     * with a toast or dialog, and dismiss the loading dialog on those paths.
     */
    private void lockDeviceBindMaster(String contactId){
        AccountApi.AccountApiHolder.getInstance();
        AccountApi.lockDeviceBindMaster2(contactId, new SubscriberListener<LockDeviceBindMasterResult>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onNext(LockDeviceBindMasterResult result) {
                // When Utils.isTostCmd matches, only its toast text is shown and the error code is
                // not examined.
                if(Utils.isTostCmd(result)){
                    T.showLong(context,Utils.GetToastCMDString(result));
                }else {
                    switch (result.getError_code()){
                        case "0":
                            // If the timeout already dismissed the dialog, the late success is
                            // ignored and no Wi-Fi switch starts.
                            if(loadingdialog==null||!loadingdialog.isShowing()){
                                return;
                            }
                            String code=result.getGuestKey();
                            randomCreatePwd(code);
                            connectApWifiAndsend();
                            // The flag is set after the connect call returns. Only the timeout
                            // reads it, to choose between its two failure outcomes.
                            isLockDeviceSuccess=true;
                            break;
                        case "10902012":
                            // The session problem is broadcast app-wide through MyApp, and
                            // whichever receiver listens for it handles it.
                            Intent intent=new Intent();
                            intent.setAction("com.valtatro.SESSION_ID_ERROR");
                            MyApp.app.sendBroadcast(intent);
                            break;
                        case "10905001":
                            if(loadingdialog!=null && loadingdialog.isShowing()){
                                loadingdialog.dismiss();
                            }
                            showAlreadyBoudDialog();
                            break;
                        case "10905004":
                            if(loadingdialog!=null && loadingdialog.isShowing()){
                                loadingdialog.dismiss();
                            }
                            T.showShort(context,R.string.device_lock);
                            break;
                        default:
                            if(loadingdialog!=null && loadingdialog.isShowing()){
                                loadingdialog.dismiss();
                            }
                            // Any code not listed is shown to the user appended to the generic
                            // operator error text.
                            T.showShort(context,Utils.getErrorWithCode(R.string.operator_error,result.getError_code()));
                            break;
                    }
                }
            }

            @Override
            public void onError(String error_code, Throwable e) {
                if(loadingdialog!=null && loadingdialog.isShowing()){
                    loadingdialog.dismiss();
                }
                // Transport or parsing failures report the given error_code against the
                // configuration-failure message.
                T.showLong(context,Utils.getErrorWithCode(R.string.configuration_fail,error_code));
            }
        });
    }

    /**
     * Three cases. An empty guest key gives random passwords. A key that decodes to empty or "0"
     * also gives random passwords. Otherwise the decoded text becomes visitorUserPwd and its
     * encrypted form becomes visitorPwd. In the random cases, index 0 of the returned array goes
     * to visitorUserPwd and index 1 to visitorPwd.
     */
    private void randomCreatePwd(String code){
        if( TextUtils.isEmpty(code) ){
            String []pwd=ByteUtils.createRandomPwd(1);
            visitorUserPwd=pwd[0];
            visitorPwd=pwd[1];
        }else {
            P2PClient.getInstance();
            // Decoding depends on NpcCommon.mThreeNum, which must already be set when a lock
            // succeeds.
            String deStr = P2PClient.decodeGuestKey(NpcCommon.mThreeNum, code);
            if (TextUtils.isEmpty(deStr) || deStr.equals("0")) {
                String []pwd=ByteUtils.createRandomPwd(1);
                visitorUserPwd=pwd[0];
                visitorPwd=pwd[1];
            } else {
                visitorUserPwd=deStr;
                P2PClient.getInstance();
                visitorPwd = P2PClient.encryptPassword(visitorUserPwd);
            }
        }
    }

    private void showAlreadyBoudDialog(){
        // Shown at most once at a time. The confirm handler adds no action of its own.
        if(bounddialog==null||!bounddialog.isShowing()) {
            bounddialog = new ConfirmDialog(context);
            bounddialog.setTitle(getResources().getString(R.string.has_bound));
            bounddialog.setGravity(Gravity.TOP);
            bounddialog.setTxButton(getResources().getString(R.string.i_get_it));
            bounddialog.setOnComfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            bounddialog.show();
        }
    }

    private void showConnectWifiDialog(){
        // Purely informational. The user changes Wi-Fi outside the app and then picks the device
        // again.
        if(connectDialog==null||!connectDialog.isShowing()) {
            connectDialog = new ConfirmDialog(context);
            connectDialog.setTitle(getResources().getString(R.string.please_connect_wifi));
            connectDialog.setGravity(Gravity.TOP);
            connectDialog.setTxButton(getResources().getString(R.string.i_get_it));
            connectDialog.show();
        }
    }

}
