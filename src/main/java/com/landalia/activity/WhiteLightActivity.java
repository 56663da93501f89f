/*
 * Shows the white light's time plan from a raw device packet and keeps it in step with the device.
 * onCreate draws the packet passed in, then asks the device for its current plan. Every reply with
 * status 0 replaces planData, rebuilds arrays and the list, and refreshes the result handed back.
 * Adds, edits and deletes never change arrays directly: they build a complete new plan packet and
 * send it, so the list changes only once the device answers. A loading dialog with a ten-second
 * timeout covers each request until a reply for this device arrives.
 */
package com.landalia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valtatro.R;
import com.landalia.data.Contact;
import com.landalia.entity.WhiteLightScheduleInfo;
import com.landalia.utils.T;
import com.landalia.widget.ConfirmOrCancelDialog;
import com.p2p.core.P2PClient;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The white light's time plan: at each time the light goes on or off. Entries are added and edited
 * in AddWhiteLightScheduleActivity (type 1), deleted with a long press; every change sends the whole
 * plan to the device, whose answer (RET_WHITELIGHT_SCHEDULETIMESETTING) is what the list shows.
 * <p>
 * Extras: "mContact", "data" (the last plan packet, may be null). The caller always gets the latest
 * packet back as "updateData".
 */
public class WhiteLightActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for AddWhiteLightScheduleActivity; onActivityResult acts only on this code when
     * it comes paired with RESULT_WHITE_PLAN.
     */
    private static final int REQUEST_EDIT = 1;
    /** AddWhiteLightScheduleActivity hands back a white-light plan with this result code */
    private static final int RESULT_WHITE_PLAN = 2;
    /**
     * Adding is refused once arrays holds this many entries; tapping an existing entry to edit it
     * is not limited.
     */
    private static final int MAX_ENTRIES = 6;

    /** plan packets: {MAIN_CMD, sub, status, count, 0, 0, 0} then 5 bytes an entry {hour, min, on, enabled, 0} */
    private static final int MAIN_CMD = 250;
    private static final byte SUB_GET_WHITE_PLAN = 16;
    private static final byte SUB_SET_WHITE_PLAN = 17;
    /**
     * Entry i starts at HEAD_LENGTH + i * ENTRY_LENGTH, so a packet with 2 entries is 7 + 2 * 5 =
     * 17 bytes long.
     */
    private static final int HEAD_LENGTH = 7;
    private static final int ENTRY_LENGTH = 5;

    private Context mContext;
    private Contact mContact;
    /**
     * Last plan packet accepted from the device, or the one passed in; it is returned to the
     * caller as is and may stay null.
     */
    private byte[] planData;
    /**
     * Entries decoded from planData; the list rows are built from it, and only parseData replaces
     * its contents.
     */
    private ArrayList<WhiteLightScheduleInfo> arrays = new ArrayList<>();

    private ImageView back_btn, button_add;
    private ListView list_white_light;
    private LinearLayout ll_no_white_light;
    private ArrayAdapter<String> adapter;
    /**
     * Guards onDestroy so the receiver is unregistered only if it was registered, and only once.
     */
    private boolean isRegFilter = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_white_light);
        mContext = this;
        mContact = (Contact) getIntent().getSerializableExtra("mContact");
        planData = getIntent().getByteArrayExtra("data");
        initView();
        regFilter();
        // Sets the result before any reply comes, so leaving at once still hands back the packet
        // received in the extras.
        returnPlan();
        if (planData != null) {
            parseData(planData);
        }
        // A get request with no entries is just the 7-byte head with count 0; the answer arrives
        // through mReceiver.
        send(packet(SUB_GET_WHITE_PLAN, new ArrayList<WhiteLightScheduleInfo>()));
    }

    private void initView() {
        back_btn = (ImageView) findViewById(R.id.back_btn);
        button_add = (ImageView) findViewById(R.id.button_add);
        list_white_light = (ListView) findViewById(R.id.list_white_light);
        ll_no_white_light = (LinearLayout) findViewById(R.id.ll_no_white_light);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list_white_light.setAdapter(adapter);
        back_btn.setOnClickListener(this);
        button_add.setOnClickListener(this);
        ll_no_white_light.setOnClickListener(this);
        list_white_light.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                edit(position);
            }
        });
        list_white_light.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                confirmDelete(position);
                return true;
            }
        });
        showList();
    }

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valtatro.RET_WHITELIGHT_SCHEDULETIMESETTING");
        registerOwnReceiver(mReceiver, filter);
        isRegFilter = true;
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts for other devices are ignored, and the loading dialog stays open.
            if (!mContact.getRealContactID().equals(intent.getStringExtra("deviceId"))) {
                return;
            }
            // The dialog is closed for any reply from this device, even a short or failed one.
            hideLoadingDialog();
            byte[] data = intent.getByteArrayExtra("data");
            if (data == null || data.length < HEAD_LENGTH) {
                return;
            }
            // Byte 2 is the status, and 0 means accepted. Get and set replies both carry the full
            // plan, so either one refreshes the list.
            if (data[2] == 0) {
                planData = data;
                parseData(data);
                returnPlan();
                // Only a set reply shows the success toast; the get sent from onCreate refreshes
                // the list silently.
                if (data[1] == SUB_SET_WHITE_PLAN) {
                    T.showShort(mContext, R.string.gpio_success);
                }
            } else {
                T.showShort(mContext, R.string.operator_error);
            }
        }
    };

    private void parseData(byte[] data) {
        if (data.length < HEAD_LENGTH) {
            return;
        }
        arrays.clear();
        // Reads at most the count in byte 3 and stops early when the packet runs out: a count of 3
        // in a 17-byte packet yields 2 entries.
        for (int i = 0; i < data[3] && HEAD_LENGTH + (i + 1) * ENTRY_LENGTH <= data.length; i++) {
            int at = HEAD_LENGTH + i * ENTRY_LENGTH;
            arrays.add(new WhiteLightScheduleInfo(data[at], data[at + 1], data[at + 2], data[at + 3], data[at + 4]));
        }
        showList();
    }

    /**
     * Rebuilds every row from arrays, and swaps the list for the empty-state layout when there are
     * no entries.
     */
    private void showList() {
        adapter.clear();
        for (WhiteLightScheduleInfo info : arrays) {
            // Locale.US keeps the digits ASCII; hour 7 and minute 5 give "07:05  ", followed by
            // the open text when on is 1 and the close text otherwise.
            adapter.add(String.format(Locale.US, "%02d:%02d  ", info.getHour(), info.getMin())
                    + getString(info.getScheduleON() == 1 ? R.string.white_light_open : R.string.white_light_close));
        }
        adapter.notifyDataSetChanged();
        list_white_light.setVisibility(arrays.isEmpty() ? View.GONE : View.VISIBLE);
        ll_no_white_light.setVisibility(arrays.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds a complete plan packet: the status byte, bytes 4 to 6 and the fifth byte of each
     * entry stay 0.
     */
    private byte[] packet(byte sub, ArrayList<WhiteLightScheduleInfo> list) {
        byte[] data = new byte[HEAD_LENGTH + list.size() * ENTRY_LENGTH];
        // 250 does not fit a signed byte, so it is stored as -6, which has the same bit pattern
        // 0xFA.
        data[0] = (byte) MAIN_CMD;
        data[1] = sub;
        data[3] = (byte) list.size();
        for (int i = 0; i < list.size(); i++) {
            int at = HEAD_LENGTH + i * ENTRY_LENGTH;
            WhiteLightScheduleInfo info = list.get(i);
            data[at] = info.getHour();
            data[at + 1] = info.getMin();
            data[at + 2] = info.getScheduleON();
            data[at + 3] = info.getScheduleEN();
        }
        return data;
    }

    /**
     * Sends the packet over P2PClient to the contact's device with its password and IP, then shows
     * the loading dialog and gives it a 10000 ms timeout.
     */
    private void send(byte[] data) {
        P2PClient.getInstance().sendCommand(mContact.getRealContactID(), mContact.getPassword(), data,
                mContact.getDeviceIp());
        showLoadingDialog();
        dialog.setTimeOut(10000);
    }

    /** the caller keeps the latest plan packet, also when the user leaves with back */
    private void returnPlan() {
        Intent intent = new Intent();
        intent.putExtra("updateData", planData);
        setResult(RESULT_OK, intent);
    }

    private void edit(int position) {
        Intent intent = new Intent(mContext, AddWhiteLightScheduleActivity.class);
        intent.putExtra("type", AddWhiteLightScheduleActivity.TYPEWHITELIGHTPLAN);
        // Passes a fresh list built from arrays, so changes made on the edit screen do not alter
        // the shown plan; edits come back only through onActivityResult.
        intent.putExtra("arrays", new ArrayList<WhiteLightScheduleInfo>(arrays));
        // Position -1, used by the add button, sends no "flag" extra; a tapped row sends its
        // index.
        if (position >= 0) {
            intent.putExtra("flag", position);
        }
        startActivityForResult(intent, REQUEST_EDIT);
    }

    private void confirmDelete(final int position) {
        final ConfirmOrCancelDialog confirm = new ConfirmOrCancelDialog(mContext, R.color.text_color_blue, R.color.radar_blue);
        confirm.setTextNo(getString(R.string.cancel));
        confirm.setTextYes(getString(R.string.confirm));
        confirm.setTitle(getString(R.string.is_del_whitelight_timesetting));
        confirm.setOnNoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm.dismiss();
            }
        });
        confirm.setOnYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm.dismiss();
                // Deletes from a copy, so the shown list stays as it is until the device confirms
                // the shorter plan; position is the row index from when the dialog opened.
                ArrayList<WhiteLightScheduleInfo> rest = new ArrayList<>(arrays);
                rest.remove(position);
                send(packet(SUB_SET_WHITE_PLAN, rest));
            }
        });
        confirm.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.button_add:
            case R.id.ll_no_white_light:
                // The add button and the empty-state layout both start adding; at 6 entries a
                // toast shows instead.
                if (arrays.size() >= MAX_ENTRIES) {
                    T.showShort(mContext, getString(R.string.white_settings_capped));
                } else {
                    edit(-1);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned "arrays" is the whole new plan and is sent as is; any other result code,
        // such as a cancel, sends nothing.
        if (requestCode == REQUEST_EDIT && resultCode == RESULT_WHITE_PLAN && data != null) {
            ArrayList<WhiteLightScheduleInfo> list = (ArrayList<WhiteLightScheduleInfo>) data.getSerializableExtra("arrays");
            if (list != null) {
                send(packet(SUB_SET_WHITE_PLAN, list));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isRegFilter) {
            isRegFilter = false;
            unregisterReceiver(mReceiver);
        }
        hideLoadingDialog();
    }

    @Override
    public int getActivityInfoId() {
        return 171;
    }
}
