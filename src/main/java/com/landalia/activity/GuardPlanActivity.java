/*
 * Shows and edits a device's guard-plan schedule list and keeps the device in sync with it.
 * onCreate registers a receiver for two broadcast actions, then sends a GET_GUARD_PLAN extended
 * command and shows a loading dialog; the RET_GUARD_PLAN broadcast carries the reply bytes, which
 * parseDate turns into GuardPlanScheduleInfo entries in arrays and showView renders. Edits (switch
 * toggles, long-press deletes, add or edit through AddWhiteLightScheduleActivity) are written back
 * by encoding a list into a 49-byte SET_GUARD_PLAN payload sent through P2PClient. The receiver is
 * registered before the request goes out, and onDestroy unregisters it.
 */
package com.landalia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valtatro.R;
import com.landalia.adapter.GuardPlanAdapter;
import com.landalia.data.Contact;
import com.landalia.entity.GuardPlanScheduleInfo;
import com.landalia.utils.T;
import com.landalia.widget.ConfirmOrCancelDialog;
import com.landalia.widget.SwitchView;
import com.p2p.core.MediaPlayer;
import com.p2p.core.P2PClient;
import com.p2p.core.constants.Constants2;

import java.util.ArrayList;
import java.util.Collections;

public class GuardPlanActivity extends BaseActivity implements View.OnClickListener {

    private ImageView back_btn, button_add;
    private RelativeLayout ll_guard_plan;
    private ImageView add_guard_plan;
    private LinearLayout ll_no_guard_plan;
    /**
     * Upper bound on entries, enforced when adding; it matches the 49-byte set payload, since 7
     * header bytes plus 6 records of 7 bytes is 49, and the last record's minute byte lands at 5 *
     * 7 + 13 = 48.
     */
    private static final int WHITELIGHTINFOMAXNUM = 6;
    private RecyclerView rl_guard_plan;
    private byte[] guardPlanData;
    private byte[] data;
    private GuardPlanScheduleInfo info;
    public static final int REQUESTCODE = 3;
    public static final int RESULTCODE = 4;
    private ArrayList<GuardPlanScheduleInfo> arrays = new ArrayList<>();
    public GuardPlanAdapter adapter;
    private int flag = 0;
    private boolean isRegFilter = false;
    private Context mContext;
    /**
     * Static, so it is shared by every instance of this activity; each onCreate overwrites it from
     * the launching intent.
     */
    private static Contact contact = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guard_plan);
        mContext = this;
        // The "mContact" extra is required: the request below and every later write dereference
        // contact.
        contact = (Contact) this.getIntent().getSerializableExtra("mContact");
        initView();

        regFilter();
        // Request the guard plan list from the device
        P2PClient p2pClient = P2PClient.getInstance();
        String realContactID = contact.getRealContactID();
        String password = contact.getPassword();
        int deviceIp = contact.getDeviceIp();
        Log.e(p2pClient.TAG, "P2PHANDLER:getGuardPlan");
        // Keeps the guard-plan message id below GUARD_PLAN by wrapping it back by 1000 once it
        // reaches that value; the id is incremented after each request.
        if (P2PClient.guardPlanMsgId >= Constants2.MsgSection.GUARD_PLAN) {
            P2PClient.guardPlanMsgId = Constants2.MsgSection.GUARD_PLAN - 1000;
        }
        // Only the first two bytes are set (main command and GET_GUARD_PLAN sub-command); the
        // remaining ten stay zero.
        byte[] request = new byte[12];
        request[0] = (byte) Constants2.CmdType.MAIN_CMD;
        request[1] = Constants2.SubCmd.GET_GUARD_PLAN;
        // Contact id and password are parsed as decimal ints, so a non-numeric value throws
        // NumberFormatException here.
        MediaPlayer.iExtendedCmd(Integer.parseInt(realContactID), Integer.parseInt(password), P2PClient.guardPlanMsgId, request, 12, deviceIp);
        P2PClient.guardPlanMsgId++;
        showLoadingDialog();
        // If no reply broadcast arrives, the loading dialog closes itself after 10 seconds.
        dialog.setTimeOut(10000L);
    }

    public void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valtatro.RET_GUARD_PLAN");
        filter.addAction("com.valtatro.ACK_RET_SET_GUARD_PLAN");
        mContext.registerReceiver(mReceiver, filter);
        isRegFilter = true;
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.valtatro.RET_GUARD_PLAN")) {
                guardPlanData = intent.getByteArrayExtra("data");
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Reply bytes are parsed after the loading dialog is dismissed, so the list
                // appears without the spinner on top.
                guardPlanData = intent.getByteArrayExtra("data");
                parseDate(guardPlanData);
            } else if ("com.valtatro.ACK_RET_SET_GUARD_PLAN".equals(intent.getAction())) {
                intent.getStringExtra("deviceId");
                // Defaults to -1 when the extra is missing; only 9998 and 9995 produce a toast,
                // and any other value just closes the dialog.
                int result = intent.getIntExtra("result", -1);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (result == 9998) {
                    T.showShort(mContext, R.string.other_was_checking);
                } else if (result == 9995) {
                    T.showShort(mContext, R.string.device_offline);
                }

            }
        }
    };


    /**
     * Byte 2 is a status: 0 replaces the list, 1 appends to it, (byte) 254 (that is -2) shows an
     * error toast, and other values are ignored. Records are 7 bytes starting at offset 7; one is
     * kept only if its first byte is nonzero and all 7 bytes are present. For a 49-byte reply, i
     * runs 7, 14, …, 42, and i = 42 passes because 49 > 48; with 48 bytes that last record is
     * skipped.
     */
    private void parseDate(byte[] guardPlanData) {
        if (guardPlanData != null && guardPlanData.length >= 5) {
            if (guardPlanData[2] == 0) {
                arrays.clear();
                for (int i = 7; i < guardPlanData.length; i = i + 7) {
                    if (guardPlanData[i] != 0 && guardPlanData.length > i + 6) {
                        // Constructor takes bytes i+5, i+6, i+4 and i, the same offsets
                        // notifyDeviceChange writes as hour, minute, enable flag and mode.
                        info = new GuardPlanScheduleInfo(guardPlanData[i + 5], guardPlanData[i + 6], guardPlanData[i + 4], guardPlanData[i]);
                        arrays.add(info);
                    }
                }
                showView();
            } else if (guardPlanData[2] == 1) {
                for (int i = 7; i < guardPlanData.length; i = i + 7) {
                    if (guardPlanData[i] != 0 && guardPlanData.length > i + 6) {
                        info = new GuardPlanScheduleInfo(guardPlanData[i + 5], guardPlanData[i + 6], guardPlanData[i + 4], guardPlanData[i]);
                        arrays.add(info);
                    }
                }
                showView();
            } else if (guardPlanData[2] == (byte) 254) {
                T.showShort(mContext, getResources().getString(R.string.operator_error));
            }
        }
    }

    private void initView() {

        back_btn = (ImageView) this.findViewById(R.id.back_btn);
        button_add = (ImageView) this.findViewById(R.id.button_add);
        add_guard_plan = (ImageView) this.findViewById(R.id.add_guard_plan);
        ll_guard_plan = (RelativeLayout) this.findViewById(R.id.ll_guard_plan);
        ll_no_guard_plan = (LinearLayout) this.findViewById(R.id.ll_no_guard_plan);
        rl_guard_plan = (RecyclerView) this.findViewById(R.id.rl_guard_plan);

        rl_guard_plan.setLayoutManager(new LinearLayoutManager(this));
        rl_guard_plan.setHasFixedSize(true);

        back_btn.setOnClickListener(this);
        button_add.setOnClickListener(this);
        add_guard_plan.setOnClickListener(this);
    }


    /**
     * Encodes the current arrays into the set payload: each entry i writes mode at 7i+7, enable
     * flag at 7i+11, hour at 7i+12 and minute at 7i+13, with all other bytes left zero. The list
     * must hold at most 6 entries; a seventh would index 55 and throw
     * ArrayIndexOutOfBoundsException.
     */
    private void notifyDeviceChange() {
        data = new byte[49];
        data[0] = (byte) Constants2.CmdType.MAIN_CMD;
        data[1] = Constants2.SubCmd.SET_GUARD_PLAN;
        for (int i = 0; i < arrays.size(); i++) {
            data[i * 7 + 7] = arrays.get(i).getGuardPlanMode();
            data[i * 7 + 11] = arrays.get(i).getScheduleEN();
            data[i * 7 + 12] = arrays.get(i).getHour();
            data[i * 7 + 13] = arrays.get(i).getMin();
        }
        P2PClient.getInstance().setGuardPlan(contact.getRealContactID(), contact.getPassword(), data, contact.getDeviceIp());
    }

    /**
     * Same encoding for an arbitrary list, used by delete so that arrays itself is left untouched;
     * the on-screen list changes only when a later RET_GUARD_PLAN reply is parsed.
     */
    private void notifyDeviceChange(ArrayList<GuardPlanScheduleInfo> arrayList) {
        data = new byte[49];
        data[0] = (byte) Constants2.CmdType.MAIN_CMD;
        data[1] = Constants2.SubCmd.SET_GUARD_PLAN;
        for (int i = 0; i < arrayList.size(); i++) {
            data[i * 7 + 7] = arrayList.get(i).getGuardPlanMode();
            data[i * 7 + 11] = arrayList.get(i).getScheduleEN();
            data[i * 7 + 12] = arrayList.get(i).getHour();
            data[i * 7 + 13] = arrayList.get(i).getMin();
        }
        P2PClient.getInstance().setGuardPlan(contact.getRealContactID(), contact.getPassword(), data, contact.getDeviceIp());
    }


    /**
     * Swaps between the list container and the empty placeholder; the adapter is built only when
     * there is at least one entry.
     */
    private void showView() {
        if (arrays.size() == 0) {
            ll_guard_plan.setVisibility(View.GONE);
            ll_no_guard_plan.setVisibility(View.VISIBLE);
        } else {
            ll_guard_plan.setVisibility(View.VISIBLE);
            ll_no_guard_plan.setVisibility(View.GONE);
            showGuardPlan();
        }
    }

    private void showGuardPlan() {
        // A new adapter is created on every call; all callbacks below index arrays by the position
        // they receive.
        adapter = new GuardPlanAdapter(mContext, arrays);
        adapter.setOnItemClickLinstener(new GuardPlanAdapter.OnItemClickListener() {
            @Override
            public void onClick(GuardPlanAdapter.ViewHolder holder, View v, int Pos) {
                // Flips the entry's enable flag from the switch's current state (1 becomes 0,
                // anything else becomes 1), redraws that row, and sends the whole list to the
                // device.
                if (((SwitchView) v).getModeStatde() == 1) {
                    arrays.get(Pos).setScheduleEN((byte) 0);
                } else {
                    arrays.get(Pos).setScheduleEN((byte) 1);
                }
                adapter.showView(holder, arrays.get(Pos));
                notifyDeviceChange();
            }

            @Override
            public void onLongClick(View v, final int position) {
                final ConfirmOrCancelDialog dialog = new ConfirmOrCancelDialog(mContext,
                        R.color.text_color_blue, R.color.radar_blue);
                dialog.setTextNo(getString(R.string.cancel));
                dialog.setTextYes(getString(R.string.confirm));
                dialog.setTitle(getString(R.string.is_del_whitelight_timesetting));
                dialog.setOnNoClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setOnYesClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The spinner stays up until an ACK_RET_SET_GUARD_PLAN or RET_GUARD_PLAN
                        // broadcast dismisses it.
                        showLoadingDialog();
                        ArrayList<GuardPlanScheduleInfo> array = new ArrayList<GuardPlanScheduleInfo>();
                        for (int i = 0; i < arrays.size(); i++) {
                            if (i != position) {
                                array.add(arrays.get(i));
                            }
                        }
                        notifyDeviceChange(array);
                        flag = 1;
                    }
                });
                dialog.show();
            }

            @Override
            public void onItemClick(int position) {

                updateGuardPlanInfo(position);
            }


        });
        // Sorts in place by GuardPlanScheduleInfo's natural ordering before attaching, so
        // positions passed to the callbacks refer to the sorted order.
        Collections.sort(arrays);
        rl_guard_plan.setAdapter(adapter);
    }


    private void updateGuardPlanInfo(int position) {
        Intent intent = new Intent(mContext, AddWhiteLightScheduleActivity.class);
        // Type 2 selects the guard-plan mode of the shared editor; the "flag" extra carries the
        // index of the entry being edited, which addNewGuardPlan leaves out.
        intent.putExtra("type", 2);
        intent.putExtra("flag", position);
        intent.putExtra("arrays", arrays);
        intent.putExtra("contact", contact);
        this.startActivityForResult(intent, REQUESTCODE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.button_add:
            case R.id.add_guard_plan:
                // Adding is refused once 6 entries exist, which keeps the encoded payload within
                // its 49 bytes.
                if (arrays == null || arrays.size() < WHITELIGHTINFOMAXNUM) {
                    addNewGuardPlan();
                } else {
                    T.showShort(mContext, getString(R.string.white_settings_capped));
                    return;
                }
                break;
            default:
                break;
        }
    }

    private void addNewGuardPlan() {
        Intent intent = new Intent(mContext, AddWhiteLightScheduleActivity.class);
        intent.putExtra("type", 2);
        intent.putExtra("arrays", arrays);
        intent.putExtra("contact", contact);
        this.startActivityForResult(intent, REQUESTCODE);
    }

    @Override
    public int getActivityInfoId() {
        return 143;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only editor results with request code 3 and result code 4 are handled; cancelled or
        // other results change nothing.
        if (requestCode == REQUESTCODE && resultCode == RESULTCODE) {
            // When the list was empty, the list container is shown and an adapter is created first
            // so the later notifyDataSetChanged has one to act on.
            if (arrays.size() == 0) {
                ll_guard_plan.setVisibility(View.VISIBLE);
                ll_no_guard_plan.setVisibility(View.GONE);
                showGuardPlan();
            }
            // A nonzero "flag" means the editor returned a full replacement list, which replaces
            // arrays, is re-rendered and is written to the device.
            if (intent.getIntExtra("flag", 0) != 0) {
                arrays = (ArrayList<GuardPlanScheduleInfo>) intent.getSerializableExtra("arrays");
                Log.e("GuardPlanActivity", "onActivityResult: " + arrays.toString());
                showGuardPlan();
                adapter.notifyDataSetChanged();
                notifyDeviceChange();
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag prevents a second unregister, since unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        if (isRegFilter) {
            isRegFilter = false;
            this.unregisterReceiver(mReceiver);
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
