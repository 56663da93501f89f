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
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.activity.whitelight.WhiteLightModeActivity;
import com.landalia.data.Contact;
import com.landalia.utils.IntentUtils;
import com.landalia.utils.T;

/**
 * Settings hub of one device ("contact", "type", "connectType", "isMonitor"). Each row opens one
 * settings screen. A password error reported by any of them closes the hub. Opened from a live
 * view ("isMonitor"), leaving the hub goes back to that device's live view.
 */
public class MainControlActivity extends BaseActivity implements View.OnClickListener {
    private static final int REQUEST_RTSP = 1;

    private Context context;
    private ImageView back_btn;
    private TextView tx_device_name;
    private RelativeLayout rl_alarm_set, rl_guard_set, rl_guard_plan, rl_white_light, rl_garage_light,
            rl_defence_area, rl_rtsp, rl_network, rl_share_visitor;
    private Contact contact;
    private int type;
    private int connectType;
    private boolean isMonitor;
    /** RTSP state last returned by ModifyRTSPPasswordActivity; -1 lets that screen ask the device. */
    private int rtspState = -1;
    private boolean isRegFilter = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_control);
        context = this;
        contact = (Contact) getIntent().getSerializableExtra("contact");
        type = getIntent().getIntExtra("type", contact.contactType);
        connectType = getIntent().getIntExtra("connectType", 0);
        isMonitor = getIntent().getBooleanExtra("isMonitor", false);
        initUI();
        regFilter();
    }

    private void initUI() {
        back_btn = (ImageView) findViewById(R.id.back_btn);
        tx_device_name = (TextView) findViewById(R.id.tx_device_name);
        rl_alarm_set = (RelativeLayout) findViewById(R.id.rl_alarm_set);
        rl_guard_set = (RelativeLayout) findViewById(R.id.rl_guard_set);
        rl_guard_plan = (RelativeLayout) findViewById(R.id.rl_guard_plan);
        rl_white_light = (RelativeLayout) findViewById(R.id.rl_white_light);
        rl_garage_light = (RelativeLayout) findViewById(R.id.rl_garage_light);
        rl_defence_area = (RelativeLayout) findViewById(R.id.rl_defence_area);
        rl_rtsp = (RelativeLayout) findViewById(R.id.rl_rtsp);
        rl_network = (RelativeLayout) findViewById(R.id.rl_network);
        rl_share_visitor = (RelativeLayout) findViewById(R.id.rl_share_visitor);
        back_btn.setOnClickListener(this);
        rl_alarm_set.setOnClickListener(this);
        rl_guard_set.setOnClickListener(this);
        rl_guard_plan.setOnClickListener(this);
        rl_white_light.setOnClickListener(this);
        rl_garage_light.setOnClickListener(this);
        rl_defence_area.setOnClickListener(this);
        rl_rtsp.setOnClickListener(this);
        rl_network.setOnClickListener(this);
        rl_share_visitor.setOnClickListener(this);
        tx_device_name.setText(contact.getContactName());
        // Only the owner shares the device and manages its visitors.
        if (contact.getAddType() == Contact.ADD_TYPE_VISITOR) {
            rl_share_visitor.setVisibility(View.GONE);
        }
    }

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valtatro.CONTROL_SETTING_PWD_ERROR");
        registerReceiver(receiver, filter);
        isRegFilter = true;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.valtatro.CONTROL_SETTING_PWD_ERROR".equals(intent.getAction())) {
                T.showShort(MainControlActivity.this, R.string.password_error);
                finish();
            }
        }
    };

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.back_btn:
                back();
                break;
            case R.id.rl_alarm_set:
                intent = new Intent(context, PushSetActivity.class);
                intent.putExtra("mContact", contact);
                intent.putExtra("type", type);
                intent.putExtra("connectType", connectType);
                startActivity(intent);
                break;
            case R.id.rl_guard_set:
                intent = new Intent(context, GuardSetActivity.class);
                intent.putExtra("mContact", contact);
                startActivity(intent);
                break;
            case R.id.rl_guard_plan:
                intent = new Intent(context, GuardPlanActivity.class);
                intent.putExtra("mContact", contact);
                startActivity(intent);
                break;
            case R.id.rl_white_light:
                intent = new Intent(context, WhiteLightModeActivity.class);
                intent.putExtra("mContact", contact);
                startActivity(intent);
                break;
            case R.id.rl_garage_light:
                intent = new Intent(context, GarageLightSetActivity.class);
                intent.putExtra("contact", contact);
                startActivity(intent);
                break;
            case R.id.rl_defence_area:
                intent = new Intent(context, SmartDefenceAreaControlActivity.class);
                intent.putExtra("mContact", contact);
                intent.putExtra("type", type);
                startActivity(intent);
                break;
            case R.id.rl_rtsp:
                intent = new Intent(context, ModifyRTSPPasswordActivity.class);
                intent.putExtra("contact", contact);
                intent.putExtra("rtspState", rtspState);
                startActivityForResult(intent, REQUEST_RTSP);
                break;
            case R.id.rl_network:
                intent = new Intent(context, ApToSettingWifiActivity.class);
                intent.putExtra("contact", contact);
                intent.putExtra("isSetting", 1);
                startActivity(intent);
                break;
            case R.id.rl_share_visitor:
                intent = new Intent(context, ShareAndVisitorListActivity.class);
                intent.putExtra("contact", contact);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ModifyRTSPPasswordActivity returns the device's RTSP state as its result code. State 0
        // cannot be told from a plain back press (RESULT_CANCELED), so then the screen asks the
        // device again next time.
        if (requestCode == REQUEST_RTSP) {
            rtspState = (resultCode == 1 || resultCode == 2) ? resultCode : -1;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** The live view closed itself when it opened the hub, so it is opened again. */
    private void back() {
        if (isMonitor) {
            Intent intent = new Intent();
            if (contact.mode == Contact.MODE_AP) {
                IntentUtils.getInstance().changeApModeMoniterIntent(context, contact, intent);
            } else {
                IntentUtils.getInstance().changeMoniterIntent(context, contact, intent);
            }
            intent.putExtra("contact", contact);
            intent.putExtra("connectType", connectType);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isRegFilter) {
            unregisterReceiver(receiver);
            isRegFilter = false;
        }
    }

    @Override
    public int getActivityInfo_2() {
        return 153;
    }
}
