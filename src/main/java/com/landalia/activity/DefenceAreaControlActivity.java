/*
 * Shows whether each 433 MHz channel of a device has a sensor learnt into it, and lets the user
 * learn or clear one channel at a time over P2P. onCreate builds a grid of tappable channel cells,
 * registers the receiver, then asks for the current states. The grid stays hidden behind the
 * loading text until RET_GET_DEFENCE_AREA fills states. A confirmed tap records the group, channel
 * and operation in currentGroup, currentItem and currentType and sends setDefenceAreaState, and
 * the matching RET_SET_DEFENCE_AREA then updates states and the cell.
 */
package com.landalia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.data.Contact;
import com.landalia.utils.T;
import com.landalia.utils.Utils;
import com.landalia.widget.ConfirmOrCancelDialog;
import com.p2p.core.P2PClient;

import java.util.ArrayList;

/**
 * The 433 MHz sensors and remotes a (non smart-home) device has learnt, as defence areas: groups
 * (remotes, zones 1 to 7 and, when the device takes a 433 doorbell, doorbells) of 8 channels each.
 * Tapping an empty channel learns the sensor in reach into it, tapping a learnt one clears it.
 * Extras: "mContact", "isSupportDoorBell".
 */
public class DefenceAreaControlActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Channels per group; states, channelViews and every cell loop are sized by it.
     */
    private static final int CHANNELS = 8;
    /**
     * Index of the doorbell label, the last of the nine entries in GROUP_NAMES; buildGroups leaves
     * that group out unless the device takes a 433 doorbell.
     */
    private static final int GROUP_DOORBELL = 8;
    /**
     * Operation codes passed to setDefenceAreaState. currentType starts at 0, so it equals
     * TYPE_LEARN until the first tap.
     */
    private static final int TYPE_LEARN = 0;
    private static final int TYPE_CLEAR = 1;
    /**
     * Each label's index is the group number used in requests and in the answer's list, so
     * reordering the array would mislabel groups.
     */
    private static final int[] GROUP_NAMES = {R.string.remote_control, R.string.area_hall, R.string.area_window,
            R.string.area_balcony, R.string.area_bedroom, R.string.area_kitchen, R.string.area_courtyard,
            R.string.area_door_lock, R.string.area_doorbell};

    private Context mContext;
    private Contact contact;
    private boolean isSupportDoorBell;
    private ImageView back_btn;
    private LinearLayout ll_defence_area;
    private TextView tx_loading;
    /** per group, 1 = a sensor is learnt into the channel */
    private int[][] states = new int[GROUP_NAMES.length][CHANNELS];
    /**
     * Cell views by group and channel. The doorbell row stays null when that group is skipped,
     * which is why showChannel checks for null.
     */
    private TextView[][] channelViews = new TextView[GROUP_NAMES.length][CHANNELS];
    /**
     * The channel and operation of the latest confirmed tap. A set answer updates a cell only when
     * its group and item match these, and each new tap overwrites them.
     */
    private int currentGroup = -1, currentItem = -1, currentType;
    private boolean isRegFilter = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_defence_area_control);
        mContext = this;
        contact = (Contact) getIntent().getSerializableExtra("mContact");
        isSupportDoorBell = getIntent().getBooleanExtra("isSupportDoorBell", false);
        back_btn = (ImageView) findViewById(R.id.back_btn);
        ll_defence_area = (LinearLayout) findViewById(R.id.ll_defence_area);
        tx_loading = (TextView) findViewById(R.id.tx_loading);
        back_btn.setOnClickListener(this);
        buildGroups();
        regFilter();
        // Sent only after regFilter, so the answer finds the receiver already registered.
        P2PClient.getInstance().getDefenceArea(contact.getRealContactID(), contact.getPassword(), contact.getDeviceIp());
    }

    private void buildGroups() {
        // Cell size and spacing are converted from 36 and 4 dp, so cells keep the same physical
        // size on any screen density.
        int size = Utils.dip2px(mContext, 36);
        int margin = Utils.dip2px(mContext, 4);
        for (int group = 0; group < GROUP_NAMES.length; group++) {
            if (group == GROUP_DOORBELL && !isSupportDoorBell) {
                continue;
            }
            TextView name = new TextView(mContext);
            name.setText(GROUP_NAMES[group]);
            name.setPadding(margin, margin * 3, margin, margin);
            ll_defence_area.addView(name);
            LinearLayout row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.HORIZONTAL);
            for (int item = 0; item < CHANNELS; item++) {
                TextView channel = new TextView(mContext);
                channel.setText(String.valueOf(item + 1));
                channel.setGravity(Gravity.CENTER);
                // The tag carries the cell's group and channel for channelListener, so one
                // listener serves every cell.
                channel.setTag(new int[]{group, item});
                channel.setOnClickListener(channelListener);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                lp.setMargins(margin, margin, margin, margin);
                row.addView(channel, lp);
                channelViews[group][item] = channel;
                // Colours the new cell from states, which is all 0 at this point, so every cell
                // starts out as not learnt.
                showChannel(group, item);
            }
            ll_defence_area.addView(row);
        }
        // Stays hidden until the first RET_GET_DEFENCE_AREA answer sets the real states and swaps
        // the loading text for the grid.
        ll_defence_area.setVisibility(View.GONE);
    }

    private void showChannel(int group, int item) {
        TextView channel = channelViews[group][item];
        if (channel == null) {
            return;
        }
        // Only a state of 1 counts as learnt and is drawn blue with white text; any other value is
        // drawn light gray with black text.
        boolean learnt = states[group][item] == 1;
        channel.setBackgroundColor(getResources().getColor(learnt ? R.color.radar_blue : R.color.light_gray));
        channel.setTextColor(getResources().getColor(learnt ? R.color.white : R.color.text_color_black));
    }

    private View.OnClickListener channelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int[] at = (int[]) v.getTag();
            final int group = at[0], item = at[1];
            // The state at tap time picks both the prompt and the operation: a learnt channel
            // offers a clear, and any other channel offers a learn.
            final boolean learnt = states[group][item] == 1;
            final ConfirmOrCancelDialog confirm = new ConfirmOrCancelDialog(mContext);
            confirm.setTitle(getString(GROUP_NAMES[group]) + " " + (item + 1) + "\n"
                    + getString(learnt ? R.string.clear_code_prompt : R.string.learing_code_prompt));
            confirm.setTextYes(getString(R.string.confirm));
            confirm.setTextNo(getString(R.string.cancel));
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
                    // Saved before the request goes out, so the receiver can match the answer to
                    // this cell and knows which state to set.
                    currentGroup = group;
                    currentItem = item;
                    currentType = learnt ? TYPE_CLEAR : TYPE_LEARN;
                    showLoadingDialog();
                    P2PClient.getInstance().setDefenceAreaState(contact.getRealContactID(), contact.getPassword(),
                            group, item, currentType, contact.getDeviceIp());
                }
            });
            confirm.show();
        }
    };

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valtatro.ACK_RET_GET_DEFENCE_AREA");
        filter.addAction("com.valtatro.RET_GET_DEFENCE_AREA");
        filter.addAction("com.valtatro.ACK_RET_SET_DEFENCE_AREA");
        filter.addAction("com.valtatro.RET_SET_DEFENCE_AREA");
        registerOwnReceiver(mReceiver, filter);
        isRegFilter = true;
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int result = intent.getIntExtra("result", -1);
            if ("com.valtatro.ACK_RET_GET_DEFENCE_AREA".equals(action)
                    || "com.valtatro.ACK_RET_SET_DEFENCE_AREA".equals(action)) {
                // Result 9997 is ignored and leaves the loading dialog up. Any other ack result
                // hides the dialog and goes to showAckError, and 9999 also closes the screen.
                if (result == 9997) {
                    return;
                }
                hideLoadingDialog();
                showAckError(result);
                if (result == 9999) {
                    finish();
                }
            } else if ("com.valtatro.RET_GET_DEFENCE_AREA".equals(action)) {
                ArrayList<int[]> data = (ArrayList<int[]>) intent.getSerializableExtra("data");
                if (data == null) {
                    return;
                }
                // Copies only as far as both sizes allow. Extra groups or channels in the answer
                // are dropped, and missing ones keep their earlier values; an answer with 8 groups
                // leaves the doorbell row untouched.
                for (int group = 0; group < data.size() && group < states.length; group++) {
                    int[] channels = data.get(group);
                    for (int item = 0; item < channels.length && item < CHANNELS; item++) {
                        states[group][item] = channels[item];
                        showChannel(group, item);
                    }
                }
                tx_loading.setVisibility(View.GONE);
                ll_defence_area.setVisibility(View.VISIBLE);
            } else if ("com.valtatro.RET_SET_DEFENCE_AREA".equals(action)) {
                // The loading dialog is hidden for any set answer, even one about a different
                // channel.
                hideLoadingDialog();
                int group = intent.getIntExtra("group", -1);
                int item = intent.getIntExtra("item", -1);
                // Only a success for the pending cell changes states: a learn sets 1 and a clear
                // sets 0. A success for another cell changes nothing and shows no message, while
                // result 41 and any other failure are reported by toast.
                if (result == 0 && group == currentGroup && item == currentItem) {
                    states[group][item] = currentType == TYPE_LEARN ? 1 : 0;
                    showChannel(group, item);
                    T.showShort(mContext, currentType == TYPE_LEARN ? R.string.learning_success : R.string.clear_success);
                } else if (result == 41) {
                    T.showShort(mContext, R.string.device_not_support);
                } else if (result != 0) {
                    T.showShort(mContext, R.string.operator_error);
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_btn) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideLoadingDialog();
        // Unregisters only if regFilter ran, and clears the flag first so this happens at most
        // once.
        if (isRegFilter) {
            isRegFilter = false;
            unregisterReceiver(mReceiver);
        }
    }

    @Override
    public int getActivityInfoId() {
        return 172;
    }
}
