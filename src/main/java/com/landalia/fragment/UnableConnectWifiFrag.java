/*
 * Shows the device hotspot's name from the "apDeviceNetwork" argument and turns a tap on the
 * button into a REPLACE_MANUAL_CONNECT_WIFI broadcast. The fragment never changes pages itself;
 * whatever receives that action does the switch.
 */
package com.landalia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.entity.ApDeviceNetwork;

/**
 * Why the phone could not join the device's hotspot and the steps to do it by hand; the button
 * switches the hosting UnableConnectWifiActivity to the manual connection page.
 */
public class UnableConnectWifiFrag extends BaseFragment {
    private TextView tv_ap_name;
    private Button bt_manual_connect;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_unable_connect_wifi, container, false);
        tv_ap_name = (TextView) view.findViewById(R.id.tv_ap_name);
        bt_manual_connect = (Button) view.findViewById(R.id.bt_manual_connect);
        // If there are no arguments, or nothing is stored under that key, the label keeps the text
        // from the layout.
        ApDeviceNetwork apDeviceNetwork = getArguments() == null ? null
                : (ApDeviceNetwork) getArguments().getSerializable("apDeviceNetwork");
        if (apDeviceNetwork != null) {
            tv_ap_name.setText(apDeviceNetwork.getApWifiName());
        }
        bt_manual_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The broadcast is sent through the attached activity, so the click works only
                // while the fragment is attached; getActivity() returns null otherwise.
                getActivity().sendBroadcast(new Intent("com.valtatro.REPLACE_MANUAL_CONNECT_WIFI"));
            }
        });
        return view;
    }
}
