package com.landalia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.entity.QRcodeScanNetworkMode;

/**
 * Shown when the server answers 10905001 to the bind request of a scanned device: another account
 * already owns it. Tells the user which device it is; the button leaves the add-device flow.
 */
public class DeviceAlreadyBoundActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back_btn;
    private TextView tx_device_id;
    private Button bt_confirm;
    private QRcodeScanNetworkMode qRcodeScanNetworkMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_already_bound);
        qRcodeScanNetworkMode = (QRcodeScanNetworkMode) getIntent().getSerializableExtra("qRcodeScanNetworkMode");
        back_btn = (ImageView) findViewById(R.id.back_btn);
        tx_device_id = (TextView) findViewById(R.id.tx_device_id);
        bt_confirm = (Button) findViewById(R.id.bt_confirm);
        back_btn.setOnClickListener(this);
        bt_confirm.setOnClickListener(this);
        if (qRcodeScanNetworkMode != null) {
            tx_device_id.setText(String.format(getResources().getString(R.string.device_bound_by_other),
                    qRcodeScanNetworkMode.getDeviceID()));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.bt_confirm:
                // Closes every screen of the add-device flow, as the other add-device screens do
                // on this broadcast.
                Intent exit = new Intent();
                exit.setAction("com.valtatro.EXIT_ADD_DEVICE");
                sendBroadcast(exit);
                finish();
                break;
        }
    }

    @Override
    public int getActivityInfoId() {
        return 123;
    }
}
