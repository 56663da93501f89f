/*
 * Shows one sensor's name and arm switch and sends rename or arm/disarm commands through
 * FisheyeSetHandler; the answers come back as broadcasts handled by mReceiver. Category 0 sensors
 * use sTurnSensor, and the local switch flips only when a matching answer arrives. Other
 * categories flip the local switch first, send the sensor's whole data with sSpecialAlarmData and
 * flip back on failure. Each success calls changed(), so the caller can replace the item at
 * position. While a switch request runs, the switch shows its progress state and further taps are
 * ignored.
 */
package com.landalia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.data.Contact;
import com.landalia.entity.Sensor;
import com.landalia.fisheye.FisheyeSetHandler;
import com.landalia.utils.T;
import com.landalia.utils.Utils;
import com.landalia.widget.ImputDialog;
import com.landalia.widget.SwitchView;

import java.util.Arrays;

/**
 * One sensor of a smart-home device: rename it (learnt sensors) and arm or disarm it. Extras
 * "sensor", "position", "contact"; after a change the caller gets RESULT_OK with the changed
 * "sensor" and its "position".
 */
public class ModifySensorActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Counted in bytes of the platform default charset, not in characters: 16 ASCII letters pass,
     * 17 are refused, and multi-byte letters reach the limit sooner.
     */
    private static final int NAME_MAX_BYTES = 16;

    private Context mContext;
    private Contact contact;
    private Sensor sensor;
    private int position;
    private ImageView back_btn;
    private TextView tx_sensor_name;
    private RelativeLayout rl_sensor_name;
    private SwitchView sv_sensor_switch;
    private ImputDialog inputDialog;
    /**
     * Holds the name that was sent until RET_CHANGE_SENSOR_NAME reports success, when it is
     * applied to the sensor.
     */
    private String nameTemp;
    /**
     * Makes onDestroy unregister the receiver at most once.
     */
    private boolean isRegFilter = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_sensor);
        mContext = this;
        sensor = (Sensor) getIntent().getSerializableExtra("sensor");
        // -1 when absent; it is passed back unchanged in changed().
        position = getIntent().getIntExtra("position", -1);
        contact = (Contact) getIntent().getSerializableExtra("contact");
        back_btn = (ImageView) findViewById(R.id.back_btn);
        tx_sensor_name = (TextView) findViewById(R.id.tx_sensor_name);
        rl_sensor_name = (RelativeLayout) findViewById(R.id.rl_sensor_name);
        sv_sensor_switch = (SwitchView) findViewById(R.id.sv_sensor_switch);
        back_btn.setOnClickListener(this);
        sv_sensor_switch.setOnClickListener(this);
        // special alarm inputs have no name on the device
        if (sensor.getSensorCategory() == 0) {
            rl_sensor_name.setOnClickListener(this);
        }
        tx_sensor_name.setText(sensor.getName());
        sv_sensor_switch.setModeStatde(sensor.getSensorSwitch() ? SwitchView.State_on : SwitchView.State_off);
        regFilter();
    }

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valtatro.RET_CHANGE_SENSOR_NAME");
        filter.addAction("com.valtatro.RET_TURN_SENSOR");
        filter.addAction("com.valtatro.RET_SET_ONE_SPECIAL_ALARM");
        registerOwnReceiver(mReceiver, filter);
        isRegFilter = true;
    }

    /** the answer names the sensor by its signature from byte 4 */
    private boolean isThisSensor(byte[] data) {
        // The signature is the four bytes at offsets 4 to 7. Null data, or data shorter than 8
        // bytes, never matches.
        return data != null && data.length >= 8
                && Arrays.equals(Arrays.copyOfRange(data, 4, 8), sensor.getSensorSignature());
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "boption" gives 0xff, which is nonzero and so counts as failure.
            byte result = intent.getByteExtra("boption", (byte) 0xff);
            byte[] data = intent.getByteArrayExtra("data");
            String action = intent.getAction();
            if ("com.valtatro.RET_CHANGE_SENSOR_NAME".equals(action)) {
                hideLoadingDialog();
                // The rename answer is not matched by signature; any result 0 applies nameTemp.
                if (result == 0) {
                    sensor.ModifySensorName(nameTemp);
                    tx_sensor_name.setText(sensor.getName());
                    changed();
                } else {
                    T.showShort(mContext, R.string.operator_error);
                }
            } else if ("com.valtatro.RET_TURN_SENSOR".equals(action)) {
                // Success for another sensor changes nothing here, while a failure shows the error
                // whichever sensor it names.
                if (result == 0 && isThisSensor(data)) {
                    sensor.setSensorSwitch(!sensor.getSensorSwitch());
                    changed();
                } else if (result != 0) {
                    T.showShort(mContext, R.string.operator_error);
                }
                // Replaces the progress state set in turnSensor with on or off as the model now
                // holds it.
                showSwitch();
            } else if ("com.valtatro.RET_SET_ONE_SPECIAL_ALARM".equals(action)) {
                if (result == 0 && isThisSensor(data)) {
                    // The answer refreshes the sensor's data from offset 4, where isThisSensor
                    // found the signature.
                    sensor.upDataSensorData(data, 4);
                    changed();
                } else if (result != 0) {
                    // the switch was set ahead of the answer: undo it
                    sensor.setSensorSwitch(!sensor.getSensorSwitch());
                    T.showShort(mContext, R.string.operator_error);
                }
                showSwitch();
            }
        }
    };

    private void showSwitch() {
        sv_sensor_switch.setModeStatde(sensor.getSensorSwitch() ? SwitchView.State_on : SwitchView.State_off);
    }

    /** hands the changed sensor back to the list */
    private void changed() {
        // Set after each success, so the result the caller gets on finish carries the latest state
        // of the sensor.
        Intent data = new Intent();
        data.putExtra("sensor", sensor);
        data.putExtra("position", position);
        setResult(Activity.RESULT_OK, data);
    }

    private void turnSensor() {
        // The progress state also makes onClick ignore taps until an answer redraws the switch.
        sv_sensor_switch.setModeStatde(SwitchView.State_progress);
        // Category 0 sends the wanted state from the current one: a sensor whose switch is on
        // sends 1.
        if (sensor.getSensorCategory() == 0) {
            // 1 disarms, 2 arms
            FisheyeSetHandler.getInstance().sTurnSensor(contact.contactId, contact.contactPassword,
                    sensor.getSensorSignature(), (byte) (sensor.getSensorSwitch() ? 1 : 2));
        } else {
            // Flipped before sending because the data sent must already hold the new state;
            // mReceiver undoes it if the answer fails.
            sensor.setSensorSwitch(!sensor.getSensorSwitch());
            FisheyeSetHandler.getInstance().sSpecialAlarmData(contact.contactId, contact.contactPassword,
                    sensor.getSensorData(), sensor.getPrepoint());
        }
    }

    private void showRename() {
        inputDialog = new ImputDialog(mContext);
        inputDialog.setInputTitle(Utils.getStringForId(R.string.change_channel_name));
        inputDialog.setEditextHint(Utils.getStringForId(R.string.sensor_inputname_hint));
        inputDialog.setEdtextText(sensor.getName());
        inputDialog.setYes(Utils.getStringForId(R.string.yes));
        inputDialog.setNo(Utils.getStringForId(R.string.no));
        inputDialog.setOnMyinputClickListner(new ImputDialog.MyInputClickListner() {
            @Override
            public void onButton1Click(Dialog dialog, View v, String nameInput) {
                // Empty names and names over NAME_MAX_BYTES keep the dialog open with a toast;
                // only a valid name is sent.
                if (nameInput == null || nameInput.length() == 0) {
                    T.showShort(mContext, R.string.not_empty);
                } else if (nameInput.getBytes().length > NAME_MAX_BYTES) {
                    T.showShort(mContext, R.string.sensor_inputname_long);
                } else {
                    Utils.hindKeyBoard(v);
                    inputDialog.inputDialogDismiss();
                    // Stored before sending so mReceiver can apply it once the device agrees.
                    nameTemp = nameInput;
                    showLoadingDialog();
                    // The name bytes use the same default charset as the length check above.
                    FisheyeSetHandler.getInstance().sChangeSensorName(contact.contactId, contact.contactPassword,
                            sensor.getSensorSignature(), nameInput.getBytes());
                }
            }

            @Override
            public void onButton2Click(Dialog dialog, View v, String nameInput) {
                Utils.hindKeyBoard(v);
                inputDialog.inputDialogDismiss();
            }
        });
        inputDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.rl_sensor_name:
                showRename();
                break;
            case R.id.sv_sensor_switch:
                // Only one switch request runs at a time; taps during progress are dropped.
                if (sv_sensor_switch.getModeStatde() != SwitchView.State_progress) {
                    turnSensor();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides a loading dialog left from a rename whose answer never came.
        hideLoadingDialog();
        if (isRegFilter) {
            isRegFilter = false;
            unregisterReceiver(mReceiver);
        }
    }

    @Override
    public int getActivityInfoId() {
        return 173;
    }
}
