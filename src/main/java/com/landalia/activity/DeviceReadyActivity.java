/*
 * Holds the user on a readiness check before the AP Wi-Fi setup. Next stays disabled until the
 * checkbox is ticked, then opens ApConfigWifiActivity with the connect type and, if one was given,
 * the device id. The receiver registered in onCreate closes this screen on either the
 * exit-add-device or the Wi-Fi-success broadcast, and onDestroy unregisters it.
 */
package com.landalia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.valtatro.R;

/**
 * First step of the AP add: the user resets the camera and confirms it is ready (indicator
 * flashing, voice prompt heard). Next opens ApConfigWifiActivity with the same "connectType"
 * (1 = the camera joins the home Wi-Fi through its hotspot).
 */
public class DeviceReadyActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back_btn;
    private CheckBox cb_device_ready;
    private Button bt_next;
    private int connectType;
    private String deviceId;
    private boolean isRegFilter = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_ready);
        // A caller that omits the extra gets type 1, and that value is what Next passes on.
        connectType = getIntent().getIntExtra("connectType", 1);
        deviceId = getIntent().getStringExtra("deviceId");
        back_btn = (ImageView) findViewById(R.id.back_btn);
        cb_device_ready = (CheckBox) findViewById(R.id.cb_device_ready);
        bt_next = (Button) findViewById(R.id.bt_next);
        back_btn.setOnClickListener(this);
        bt_next.setOnClickListener(this);
        // Next is usable only once the user confirms the camera is ready.
        bt_next.setEnabled(false);
        cb_device_ready.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unticking disables Next again, so the button always follows the checkbox.
                bt_next.setEnabled(isChecked);
            }
        });
        regFilter();
    }

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valtatro.EXIT_ADD_DEVICE");
        filter.addAction("com.valtatro.RADAR_SET_WIFI_SUCCESS");
        registerReceiver(receiver, filter);
        isRegFilter = true;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Either registered action closes this screen, so pressing back after the add ends or
            // is cancelled does not land on this step.
            finish();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.bt_next:
                Intent intent = new Intent(this, ApConfigWifiActivity.class);
                intent.putExtra("connectType", connectType);
                // The id is forwarded only when the caller gave one; otherwise the next screen
                // gets no deviceId extra.
                if (deviceId != null) {
                    intent.putExtra("deviceId", deviceId);
                }
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only when regFilter registered the receiver, then clears the flag.
        if (isRegFilter) {
            unregisterReceiver(receiver);
            isRegFilter = false;
        }
    }

    @Override
    public int getActivityInfoId() {
        return 120;
    }
}
