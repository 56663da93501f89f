/*
 * Asks the device for its settings on open and enables the image-reverse switch once
 * RET_GET_IMAGE_REVERSE reports the state. A tap sends the opposite value with setImageReverse and
 * keeps it in settingReverse. An ACK_VRET_SET_IMAGEREVERSE with 9997 commits that value to
 * imageReverse, while any other ACK result redraws the last known state and goes to showAckError.
 * The back button and the back key both leave through back().
 */
package com.landalia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valtatro.R;
import com.landalia.data.Contact;
import com.landalia.utils.T;
import com.landalia.widget.SwitchView;
import com.p2p.core.P2PClient;

/**
 * The device's picture settings, reached from the live view's gesture guide: turn the picture
 * upside down when the camera hangs from the ceiling. Extras "contact", "connectType", "isMonitor";
 * opened from a live view ("isMonitor"), leaving goes back to that device's live view.
 */
public class SettingSystemActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext;
    private Contact contact;
    private int connectType;
    private boolean isMonitor;
    private ImageView back_btn;
    private RelativeLayout rl_image_reverse;
    private SwitchView sv_image_reverse;
    /** as the device reports it: 1 upside down, 0 normal, -1 not known yet */
    private int imageReverse = -1;
    /**
     * The value sent by the last tap; it becomes imageReverse only when the set answer carries
     * 9997.
     */
    private int settingReverse;
    private boolean isRegFilter = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system);
        mContext = this;
        contact = (Contact) getIntent().getSerializableExtra("contact");
        connectType = getIntent().getIntExtra("connectType", 0);
        isMonitor = getIntent().getBooleanExtra("isMonitor", false);
        back_btn = (ImageView) findViewById(R.id.back_btn);
        rl_image_reverse = (RelativeLayout) findViewById(R.id.rl_image_reverse);
        sv_image_reverse = (SwitchView) findViewById(R.id.sv_image_reverse);
        back_btn.setOnClickListener(this);
        rl_image_reverse.setOnClickListener(this);
        sv_image_reverse.setOnClickListener(this);
        regFilter();
        // The state comes back as RET_GET_IMAGE_REVERSE, and the request's own answer as
        // ACK_RET_GET_NPC_SETTINGS.
        P2PClient.getNpcSettings(contact.getRealContactID(), contact.getPassword(), contact.getDeviceIp());
    }

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valtatro.ACK_RET_GET_NPC_SETTINGS");
        filter.addAction("com.valtatro.RET_GET_IMAGE_REVERSE");
        filter.addAction("com.valtatro.ACK_VRET_SET_IMAGEREVERSE");
        registerOwnReceiver(mReceiver, filter);
        isRegFilter = true;
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.valtatro.RET_GET_IMAGE_REVERSE".equals(action)) {
                // A missing "type" counts as 0, normal.
                imageReverse = intent.getIntExtra("type", 0);
                showReverse();
            } else if ("com.valtatro.ACK_RET_GET_NPC_SETTINGS".equals(action)
                    || "com.valtatro.ACK_VRET_SET_IMAGEREVERSE".equals(action)) {
                int result = intent.getIntExtra("result", -1);
                boolean set = "com.valtatro.ACK_VRET_SET_IMAGEREVERSE".equals(action);
                // 9997 on the get answer changes nothing, but on the set answer it commits: with
                // imageReverse 0, a tap sends 1, and 9997 turns the switch on.
                if (result == 9997) {
                    if (set) {
                        imageReverse = settingReverse;
                        showReverse();
                        T.showShort(mContext, R.string.set_wifi_success);
                    }
                    return;
                }
                // Replaces the progress state with the last known state, if there is one, before
                // showAckError handles the code.
                showReverse();
                showAckError(result);
            }
        }
    };

    private void showReverse() {
        // While the state is -1 the switch is left as drawn.
        if (imageReverse >= 0) {
            sv_image_reverse.setModeStatde(imageReverse == 1 ? SwitchView.State_on : SwitchView.State_off);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                back();
                break;
            case R.id.rl_image_reverse:
            case R.id.sv_image_reverse:
                // nothing to switch until the device told its state, nor while a change runs
                if (imageReverse < 0 || sv_image_reverse.getModeStatde() == SwitchView.State_progress) {
                    return;
                }
                // 1 becomes 0 and 0 becomes 1.
                settingReverse = imageReverse == 1 ? 0 : 1;
                // Progress both shows the wait and blocks taps until an ACK arrives.
                sv_image_reverse.setModeStatde(SwitchView.State_progress);
                P2PClient.getInstance().setImageReverse(contact.getRealContactID(), contact.getPassword(),
                        settingReverse, contact.getDeviceIp());
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 means a held key runs back() once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** the live view closed itself when it opened this screen, so it is opened again */
    private void back() {
        if (isMonitor) {
            // Uses the contact and connectType from the extras.
            MainControlActivity.reopenMonitor(mContext, contact, connectType);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards against unregistering twice.
        if (isRegFilter) {
            isRegFilter = false;
            unregisterReceiver(mReceiver);
        }
    }

    @Override
    public int getActivityInfoId() {
        return 175;
    }
}
