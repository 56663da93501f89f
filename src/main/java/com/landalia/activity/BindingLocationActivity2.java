/*
 * Lets the user bind one stored preset position, or none, to a sensor and sends that choice to the
 * device. onCreate reads the extras and makes sure the -1 "none" entry is in the list. It then
 * labels each entry from the device's Prepoint record and checks the sensor's current preset. Save
 * stores the picked value in chosen and sends it through FisheyeSetHandler. The receiver is
 * registered in onCreate and removed in onDestroy; it waits for the answer naming this sensor and
 * only then returns chosen to the caller.
 */
package com.landalia.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.valtatro.R;
import com.landalia.data.Contact;
import com.landalia.data.DataManager;
import com.landalia.data.Prepoint;
import com.landalia.entity.Sensor;
import com.landalia.fisheye.FisheyeSetHandler;
import com.landalia.utils.T;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Picks the preset position the camera turns to when a special alarm input fires. Extras
 * "mContact", "sensor", "allLocation" (the stored presets, -1 standing for "none") and "index" (the
 * sensor's row); once the device took it the caller gets RESULT_OK with "index" and
 * "SensorPrepoint".
 */
public class BindingLocationActivity2 extends BaseActivity implements View.OnClickListener {
    private Context mContext;
    private Contact contact;
    private Sensor sensor;
    private int index;
    private ArrayList<Integer> allLocation;
    private ImageView back_btn;
    private ListView list_location;
    private Button btn_save;
    /**
     * Preset value sent by the last save; the receiver returns it, so it has to be set before the
     * request goes out.
     */
    private int chosen;
    /**
     * Lets onDestroy unregister only a receiver that regFilter actually registered.
     */
    private boolean isRegFilter = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_location2);
        mContext = this;
        contact = (Contact) getIntent().getSerializableExtra("mContact");
        sensor = (Sensor) getIntent().getSerializableExtra("sensor");
        index = getIntent().getIntExtra("index", -1);
        allLocation = getIntent().getIntegerArrayListExtra("allLocation");
        if (allLocation == null) {
            allLocation = new ArrayList<>();
        }
        // Guarantees a "none" row, so the fallback in the initial check always finds an index; a
        // list given without -1 gets it appended at the end.
        if (!allLocation.contains(-1)) {
            allLocation.add(-1);
        }
        back_btn = (ImageView) findViewById(R.id.back_btn);
        list_location = (ListView) findViewById(R.id.list_location);
        btn_save = (Button) findViewById(R.id.btn_save);
        back_btn.setOnClickListener(this);
        btn_save.setOnClickListener(this);

        Prepoint prepoint = DataManager.findPrepointByDevice(mContext, contact.contactId);
        ArrayList<String> names = new ArrayList<>();
        for (int point : allLocation) {
            // Any negative value is labelled as not bound. Other values use the preset's stored
            // name or, when that is empty, the generic label plus the 1-based number, so preset 0
            // shows as the prepoint label followed by 1.
            if (point < 0) {
                names.add(getString(R.string.not_bound));
            } else {
                String name = prepoint.getName(point);
                names.add(name.length() > 0 ? name : getString(R.string.prepoint) + (point + 1));
            }
        }
        list_location.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list_location.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));
        // The cast makes the preset box as an Integer, so indexOf can match the Integer entries of
        // the list. A preset not in the list gives -1, and the "none" row is checked instead.
        int current = allLocation.indexOf((int) sensor.getPrepoint());
        list_location.setItemChecked(current >= 0 ? current : allLocation.indexOf(-1), true);
        regFilter();
    }

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valtatro.RET_SET_ONE_SPECIAL_ALARM");
        registerOwnReceiver(mReceiver, filter);
        isRegFilter = true;
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing result extra defaults to 0xff, which is not 0 and so counts as a failure
            // below.
            byte result = intent.getByteExtra("boption", (byte) 0xff);
            byte[] data = intent.getByteArrayExtra("data");
            // the answer names the sensor by its signature from byte 4
            if (data == null || data.length < 8
                    || !Arrays.equals(Arrays.copyOfRange(data, 4, 8), sensor.getSensorSignature())) {
                return;
            }
            // The loading dialog is hidden only for an answer about this sensor; answers for other
            // sensors are ignored and the dialog stays up.
            hideLoadingDialog();
            if (result == 0) {
                Intent back = new Intent();
                back.putExtra("index", index);
                // chosen was stored by the save click before the request. index goes back
                // unchanged so the caller knows which sensor row to update.
                back.putExtra("SensorPrepoint", chosen);
                BindingLocationActivity2.this.setResult(Activity.RESULT_OK, back);
                finish();
            } else {
                T.showShort(mContext, R.string.operator_error);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.btn_save:
                // Returns without sending anything when no row is checked.
                int checked = list_location.getCheckedItemPosition();
                if (checked < 0) {
                    return;
                }
                // Maps the checked row back to its preset value; with allLocation [0, 2, -1], row
                // 1 sends preset 2.
                chosen = allLocation.get(checked);
                showLoadingDialog();
                FisheyeSetHandler.getInstance().sSpecialAlarmData(contact.contactId, contact.contactPassword,
                        sensor.getSensorData(), chosen);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideLoadingDialog();
        if (isRegFilter) {
            isRegFilter = false;
            unregisterReceiver(mReceiver);
        }
    }

    @Override
    public int getActivityInfoId() {
        return 174;
    }
}
