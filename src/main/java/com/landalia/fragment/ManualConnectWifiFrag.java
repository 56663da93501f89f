/*
 * checkApWifi runs on every resume and on each network-change broadcast. It acts only when the
 * set-up data is present and the phone is on that data's hotspot. Two flags keep each set-up to
 * one action: isApStartSent for the single-device path and the static isEnterWait for the cloud
 * path. The receiver lives from view creation to view destruction and also watches the AP start
 * answer, which closes the activity in single-device mode.
 */
package com.landalia.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.activity.WaitApConnectWifiActivity;
import com.landalia.entity.ApDeviceNetwork;
import com.landalia.utils.Utils;
import com.landalia.utils.WifiUtils;
import com.p2p.core.P2PClient;
import com.p2p.core.utils.ApDataSender;
import com.p2p.core.utils.ByteUtils;

/**
 * The user joins the device's hotspot in the system Wi-Fi settings. Once the phone is on it, the
 * AP + cloud set-up sends the home Wi-Fi to the device and goes on to WaitApConnectWifiActivity
 * (isManualNetwork); the single-device mode sends the AP start command, whose answer the
 * ApConfigWifiActivity behind this screen turns into the live view.
 */
public class ManualConnectWifiFrag extends BaseFragment {
    /** set when WaitApConnectWifiActivity opens, so the wait page is entered once */
    public static boolean isEnterWait = false;

    private TextView tv_ap_name;
    private Button bt_go_setting;
    private ApDeviceNetwork apDeviceNetwork;
    /**
     * Defaults to 1 when absent from the arguments and is passed unchanged to the wait page.
     */
    private int connectType;
    private boolean isSwitchSingle;
    /**
     * Keeps the AP start command to one send per fragment instance.
     */
    private boolean isApStartSent = false;
    private boolean isRegFilter = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            apDeviceNetwork = (ApDeviceNetwork) bundle.getSerializable("apDeviceNetwork");
            connectType = bundle.getInt("connectType", 1);
            isSwitchSingle = bundle.getBoolean("isSwitchSingle", false);
        }
        // Reset for each new fragment, so a flag left true by an earlier set-up cannot block this
        // one.
        isEnterWait = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manual_connect_wifi, container, false);
        tv_ap_name = (TextView) view.findViewById(R.id.tv_ap_name);
        bt_go_setting = (Button) view.findViewById(R.id.bt_go_setting);
        if (apDeviceNetwork != null) {
            tv_ap_name.setText(apDeviceNetwork.getApWifiName());
        }
        bt_go_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only opens the system Wi-Fi list; checkApWifi sees the joining later.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valtatro.NET_WORK_TYPE_CHANGE");
        filter.addAction("com.valtatro.RET_AP_START");
        // Registered here and removed in onDestroyView, where isRegFilter makes sure it is
        // unregistered only once.
        getActivity().registerReceiver(receiver, filter);
        isRegFilter = true;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // back from the system settings
        checkApWifi();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (isRegFilter) {
            getActivity().unregisterReceiver(receiver);
            isRegFilter = false;
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.valtatro.NET_WORK_TYPE_CHANGE".equals(intent.getAction())) {
                checkApWifi();
            } else if ("com.valtatro.RET_AP_START".equals(intent.getAction())) {
                // Closes the activity only in single-device mode, on result 0 and for this
                // set-up's device; other answers are ignored.
                if (isSwitchSingle && intent.getIntExtra("result", -1) == 0 && getActivity() != null
                        && apDeviceNetwork.getDeviceId().equals(intent.getStringExtra("contactId"))) {
                    getActivity().finish();
                }
            }
        }
    };

    private void checkApWifi() {
        // Without set-up data, after detaching, or while on any other network, nothing happens and
        // the next trigger tries again.
        if (apDeviceNetwork == null || getActivity() == null
                || !WifiUtils.getInstance().isConnectWifi(apDeviceNetwork.getApWifiName())) {
            return;
        }
        Context context = getActivity();
        if (isSwitchSingle) {
            if (!isApStartSent) {
                isApStartSent = true;
                // The single-device path ends here; the receiver's AP start answer takes it on.
                P2PClient.getInstance().sendApStart(apDeviceNetwork.getDeviceId(), "0",
                        Utils.ipToIntValue(Utils.getAPDeviceNetAddress(context)));
            }
            return;
        }
        if (isEnterWait) {
            return;
        }
        // Set before sending, so a further resume or network change during this step does not send
        // twice.
        isEnterWait = true;
        byte[] data = ByteUtils.packApWifiMsg(apDeviceNetwork.getDeviceId(), apDeviceNetwork.getSsidName(),
                apDeviceNetwork.getSsidPwd(), apDeviceNetwork.getSsidType(), apDeviceNetwork.getDeviceUserPwd());
        try {
            // prepare is called before each send.
            ApDataSender.getInstance(context).prepare();
            ApDataSender.getInstance(context).send(data, apDeviceNetwork.getDeviceId());
        } catch (Exception e) {
            e.printStackTrace();
            // A failed send clears the flag, so the next trigger retries the whole step.
            isEnterWait = false;
            return;
        }
        Intent intent = new Intent(context, WaitApConnectWifiActivity.class);
        intent.putExtra("apDeviceNetwork", apDeviceNetwork);
        intent.putExtra("connectType", connectType);
        intent.putExtra("isManualNetwork", true);
        startActivity(intent);
        // The wait page replaces this screen's activity.
        getActivity().finish();
    }
}
