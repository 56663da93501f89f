/*
 * Shows the steps for getting a device onto Wi-Fi by hosting one of two cached fragments in
 * R.id.fragContainer: the manual-connection fragment (type 1), which is shown first, or the
 * step-list fragment (type 0). Intent extras read in onCreate are copied into each fragment's
 * arguments by initFrag. A receiver registered in onCreate swaps to the manual fragment on one
 * broadcast action and finishes the activity on four others. It is unregistered in onDestroy.
 */
package com.landalia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.entity.ApDeviceNetwork;
import com.landalia.fragment.ManualConnectWifiFrag;
import com.landalia.fragment.UnableConnectWifiFrag;

public class UnableConnectWifiActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back_btn;
    private TextView tv_title;
    private UnableConnectWifiFrag unableConnectWifiFrag;
    private ManualConnectWifiFrag manualConnectWifiFrag;
    /**
     * Which fragment is showing: 0 for the step list, 1 for manual Wi-Fi connection. initFrag
     * overwrites it on every switch.
     */
    int fragType = 0 ;
    private ApDeviceNetwork apDeviceNetwork;
    int connectType;
    boolean isSwitchSingle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unable_connect_wifi);
        // Defaults when the caller omits extras are connectType 1 and isSwitchSingle false, and
        // apDeviceNetwork is null. initFrag forwards all three unchanged into fragment arguments.
        connectType = getIntent().getIntExtra("connectType",1);
        isSwitchSingle = getIntent().getBooleanExtra("isSwitchSingle",false);
        apDeviceNetwork = (ApDeviceNetwork)getIntent().getSerializableExtra("apDeviceNetwork");
        initUI();
        // The screen opens on the manual-connection fragment (type 1), not on the step list.
        fragType = 1;
        initFrag(fragType);
        // Registering last means a broadcast can only arrive after tv_title and the first fragment
        // exist, so initFrag called from the receiver never meets a null title view.
        regFliter();
    }

    /**
     * Lets onDestroy call unregisterReceiver only after regFliter has run. Unregistering a
     * receiver that was never registered throws IllegalArgumentException.
     */
    boolean isRegFilter = false;

    /**
     * 初始化控件
     */
    public void initUI() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        back_btn = (ImageView) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(this);

    }


    /**
     * 注册广播接收器
     */
    public  void regFliter(){
        IntentFilter it= new IntentFilter();
        it.addAction("com.valtatro.REPLACE_MANUAL_CONNECT_WIFI");
        it.addAction("com.valtatro.ADD_CONTACT_SUCCESS");
        it.addAction("com.valtatro.RADAR_SET_WIFI_SUCCESS");
        it.addAction("com.valtatro.EXIT_ADD_DEVICE");
        it.addAction("com.valtatro.RADAR_SET_WIFI_FAILED");
        registerReceiver(actionReceiver, it);
        isRegFilter = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * @param type 0 操作步骤  1手动连接wifi
     */
    public void initFrag(int type){
        this.fragType = type;
        // A new bundle is built on every call, but each fragment takes it only when first created,
        // so a cached fragment keeps the arguments from its first creation.
        Bundle bundle = new Bundle();
        bundle.putSerializable("apDeviceNetwork",apDeviceNetwork);
        bundle.putInt("connectType",connectType);
        bundle.putBoolean("isSwitchSingle",isSwitchSingle);
        if(type == 0){
            replaceUnableConnectWifiFrag(bundle);
        }else{
            replaceManualConnectWifiFrag(bundle);
        }
    }

    /**
     * 替换成操作步骤
     */
    public void replaceUnableConnectWifiFrag(Bundle bundle){
        tv_title.setText(getResources().getString(R.string.connecting_to));
        // Each fragment is created once and reused. setArguments must run before the fragment is
        // attached, which is why it sits inside this null check.
        if(unableConnectWifiFrag == null){
            unableConnectWifiFrag = new UnableConnectWifiFrag();
            unableConnectWifiFrag.setArguments(bundle);
        }
        replaceFragment(R.id.fragContainer, unableConnectWifiFrag, "unableConnectWifiFrag");
    }

    /**
     * 替换成手动连接WiFi
     */
    public void replaceManualConnectWifiFrag(Bundle bundle){
        tv_title.setText(getResources().getString(R.string.second_step_connect_network));
        if(manualConnectWifiFrag == null){
            manualConnectWifiFrag = new ManualConnectWifiFrag();
            manualConnectWifiFrag.setArguments(bundle);
        }
        replaceFragment(R.id.fragContainer, manualConnectWifiFrag, "manualConnectWifiFrag");
    }

    public void replaceFragment(int id, Fragment fragment, String tag) {
        try {
            FragmentManager fragmentManager = this.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(id, fragment, tag);
            fragmentTransaction.commit();
            // Runs the committed transaction at once instead of on a later main-loop pass, so the
            // new fragment is attached when this method returns.
            fragmentManager.executePendingTransactions();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(isRegFilter){
            unregisterReceiver(actionReceiver);
            isRegFilter = false;
        }

    }

    /**广播接收器*/
    BroadcastReceiver actionReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context,Intent intent){
            // The first action swaps in the manual fragment and the other four close the screen.
            // No other action can arrive, since regFliter registered only these five.
            if(intent.getAction().equals("com.valtatro.REPLACE_MANUAL_CONNECT_WIFI")){
               initFrag(1);
            }else if(intent.getAction().equals("com.valtatro.ADD_CONTACT_SUCCESS")){
                finish();
            }else if(intent.getAction().equals("com.valtatro.RADAR_SET_WIFI_SUCCESS")){
                finish();
            }else if(intent.getAction().equals("com.valtatro.EXIT_ADD_DEVICE")){
                finish();
            }else if(intent.getAction().equals("com.valtatro.RADAR_SET_WIFI_FAILED")){
                finish();
            }
        }
    };

    @Override
    public int getActivityInfoId() {
        return 126;
    }
}
