/*
 * Shows and edits one device contact's alarm-push settings: the alarm interval, the buzzer
 * duration, the alarm email, the add-sensor entry and the list of account IDs bound to receive
 * alarms. initData sends get requests through P2PClient, and mReceiver, registered in onCreate,
 * applies each broadcast reply to the views. User taps in onClick open dialogs whose choices send
 * set requests, and their replies come back through the same receiver. For every ACK action the
 * receiver handles, 9999 broadcasts a password error and 9998 resends the request. The bound IDs
 * are shared between the receiver, the add, delete and switch handlers through list_bind_data and
 * new_data, while background threads animate the list height by posting messages to mHandler.
 */
package com.landalia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.data.Contact;
import com.landalia.data.DataManager;
import com.landalia.entity.AlarmEmailResult;
import com.landalia.global.FList;
import com.landalia.global.MyApp;
import com.landalia.global.NpcCommon;
import com.landalia.utils.T;
import com.landalia.utils.Utils;
import com.landalia.widget.ChoosePeriodDialog;
import com.landalia.widget.ChooseTypeDialog;
import com.landalia.widget.ConfirmOrCancelDialog;
import com.landalia.widget.NormalDialog;
import com.landalia.widget.ProgressSmallView;
import com.landalia.widget.ProgressTextView;
import com.landalia.widget.RadioDialog;
import com.landalia.widget.SwitchView;
import com.lib.addBar.AddBar;
import com.lib.addBar.OnFootClickListener;
import com.lib.addBar.OnLeftIconClickListener;
import com.cydara.entity.GetGuestListResult;
import com.cydara.entity.ModifyPermissionResult;
import com.cydara.subscribers.SubscriberListener;
import com.p2p.core.MediaPlayer;
import com.p2p.core.P2PClient;
import com.p2p.core.config.AccountApi;
import com.p2p.core.constants.Constants2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One onClick serves every row registered in initView and dispatches on the view id.
 */
public class PushSetActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 3 is the resultCode that onActivityResult accepts for request code 1.
     */
    public static final int BOUND_SUCCESS = 3;
    /**
     * Read from the "mContact" extra and assumed non-null. Every device request uses its real
     * contact ID, password and device IP.
     */
    private Contact contact;
    private Context context;
    /**
     * Passed on unchanged to SmartDefenceAreaControlActivity when the add-sensor row is tapped.
     */
    private int type;
    /**
     * 0 shows the email and switch rows. 1 also makes RET_GET_BIND_ALARM_ID replies return early,
     * so the bound list is never filled.
     */
    private int connectType;
    /**
     * Only ever switched on, either from the FList config or from the RET_443_DOORBELL_SUPPORT
     * reply. It is forwarded to DefenceAreaControlActivity.
     */
    private boolean isSupportDoorBell;
    private RelativeLayout rl_alarm_period, layout_alarm_switch, rl_add_sensor, change_buzzer, change_email, rl_notify_type, add_alarm_item;
    private TextView tx_alarm_period, tx_notify_type, tx_alarm_period_hint, email_text, tx_unbund, tx_alarm_num;
    private ImageView back_btn;
    SwitchView img_receive_alarm;
    private ProgressTextView buzzer_img;
    ProgressSmallView progress_email;
    LinearLayout ll_addbar;
    /**
     * periods and periodSeconds are parallel lists: the label at index i is the interval of
     * periodSeconds.get(i) seconds.
     */
    private List<String> periods = new ArrayList<String>();
    private List<Integer> periodSeconds = new ArrayList<Integer>();
    private RadioDialog radioDialog;
    RadioDialog addDialog;
    /**
     * Set by regFilter so that onDestroy unregisters mReceiver at most once.
     */
    private boolean isRegFilter = false;
    /**
     * Four labels: indexes 0 to 2 read "1", "2", "3" followed by the minute text, and index 3 is
     * the close label. Index i maps to buzzer state i+1, and the last index maps to state 0.
     */
    private String[] buzzerDurations = new String[4];
    AddBar addbar;
    /**
     * Stays null until the email reply or an activity result arrives. Until then, tapping the
     * email row does nothing.
     */
    AlarmEmailResult alarmEmailResult;
    ConfirmOrCancelDialog closeAlarmDialg;
    /**
     * Loading dialog shown while a delete of a bound ID is pending. It is dismissed and nulled on
     * RET_SET_BIND_ALARM_ID or on an ACK of 9999.
     */
    NormalDialog dialog_loading;
    /**
     * Taken from the "max_count" extra of the bound-ID reply. The foot item and the switch refuse
     * to add once list_bind_data reaches it.
     */
    int max_alarm_count;
    /**
     * The last array passed to setBindAlarmId, kept so that an ACK of 9998 can resend exactly the
     * same request.
     */
    String[] new_data;

    /**
     * The three message codes for mHandler. Only END_EXPAND and END_SHRINK re-enable the list row,
     * and only END_SHRINK hides the list.
     */
    private static final int EXPAND_OR_SHRINK = 0x11;
    private static final int END_EXPAND = 0x12;
    private static final int END_SHRINK = 0x13;

    /**
     * Flipped by expandItem and shrinkItem, and read by onClick to choose the next direction.
     */
    boolean isExpand = false;
    /**
     * Null until the first RET_GET_BIND_ALARM_ID reply. It is a HashSet, so duplicate IDs collapse
     * and arrays sent to the device follow the set's iteration order.
     */
    Set<String> list_bind_data;
    /**
     * Number of rows in addbar, counting the foot item when there is one. It sets the full height
     * used by the expand and shrink animations.
     */
    int count;

    /**
     * Last confirmed buzzer state from 0 to 3. It selects the preselected row of the buzzer dialog
     * through getSelectPositon.
     */
    private int buzzer_switch;
    /**
     * Buzzer state sent by the last set request. It is shown when the request succeeds and reused
     * when the request is resent.
     */
    private int cur_modify_buzzer_state;
    /**
     * True only between onResume and onPause. It decides whether a failed bound-ID set shows a
     * toast.
     */
    private boolean isRun=false;

    ImageView iv_down;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // In onCreate, context must be assigned before initData, because initData reads resources
        // through it and dereferences contact.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_set);
        contact = (Contact) getIntent().getSerializableExtra("mContact");
        type = getIntent().getIntExtra("type", 0);
        connectType=getIntent().getIntExtra("connectType",0);

        context = this;
        // initData sends the device requests; regFilter then registers the receiver that handles
        // their replies.
        initData();
        initView();
        regFilter();
    }

    /**
     * Created during construction on the main thread, so the animation threads' messages change
     * the layout on the UI thread. arg2 carries the target height in pixels.
     */
    public Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            int arg1 = message.arg1;
            int arg2 = message.arg2;
            // Applies the posted height directly to the list container.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_addbar.getLayoutParams();
            layoutParams.height = arg2;
            ll_addbar.setLayoutParams(layoutParams);

            // onClick disables the list row while an animation runs, so overlapping animations
            // cannot start. The row is enabled again only at an end message.
            if (message.what == END_EXPAND || message.what == END_SHRINK) {
                add_alarm_item.setClickable(true);
            }
            // After a shrink reaches 0 px, the container is also removed from the layout.
            if(message.what == END_SHRINK){
                ll_addbar.setVisibility(View.GONE);
            }
            // Returning false also lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    private void initData() {
        // Labels are added in the same order as the seconds below. For example, index 2 pairs "ten
        // seconds" with 10 and index 4 pairs five minutes with 300.
        periods.add(context.getResources().getString(R.string.ten_minutes));
        periods.add(context.getResources().getString(R.string.thirty_minutes));

        periods.add(context.getResources().getString(R.string.ten_seconds));
        periods.add(context.getResources().getString(R.string.one_minutes));
        periods.add(context.getResources().getString(R.string.five_minutes));

        periodSeconds.add(10 * 60);
        periodSeconds.add(30 * 60);

        periodSeconds.add(10);
        periodSeconds.add(1 * 60);
        periodSeconds.add(5 * 60);
        String mstrTime = getResources().getString(R.string.minute);
        // `i + 1 + mstrTime` adds the numbers before concatenating. So i=0 gives "1" followed by
        // the minute text, and the final slot gets the close label.
        for (int i = 0; i < buzzerDurations.length; i++) {
            if (i == buzzerDurations.length - 1) {
                buzzerDurations[i] = getResources().getString(R.string.close);
            } else {
                buzzerDurations[i] = i + 1 + (mstrTime);
            }
        }

        // A config entry whose 433 doorbell flag equals 1 enables the doorbell option. If there is
        // no config entry, the default false is kept.
        if (FList.getInstance().isContactWithConfig(contact.getRealContactID()) != null) {
            if (FList.getInstance().isContactWithConfig(contact.getRealContactID()).getSupport433Doorbell() == 1) {
                isSupportDoorBell = true;
            }
        }

        // Sends the three get requests. Their replies arrive later as broadcasts. Note that
        // getNpcSettings uses getContactId while the other two use getRealContactID.
        P2PClient.getInstance();
        P2PClient.getNpcSettings(contact.getContactId(), contact.getPassword(), contact.getDeviceIp());
        P2PClient.getInstance().getAlarmEmail(contact.getRealContactID(), contact.getPassword(), contact.getDeviceIp());
        P2PClient.getInstance().getBindAlarmId(contact.getRealContactID(), contact.getPassword(), contact.getDeviceIp());

    }

    private void initView() {
        rl_alarm_period = (RelativeLayout) findViewById(R.id.rl_alarm_period);
        rl_notify_type = (RelativeLayout) findViewById(R.id.rl_notify_type);
        rl_add_sensor = (RelativeLayout) findViewById(R.id.rl_add_sensor);
        change_buzzer = (RelativeLayout) findViewById(R.id.change_buzzer);
        change_email = (RelativeLayout) findViewById(R.id.change_email);
        layout_alarm_switch = (RelativeLayout) findViewById(R.id.layout_alarm_switch);
        add_alarm_item = (RelativeLayout) findViewById(R.id.add_alarm_item);
        back_btn = (ImageView) findViewById(R.id.back_btn);
        progress_email = (ProgressSmallView) findViewById(R.id.progress_email);
        tx_alarm_period = (TextView) findViewById(R.id.tx_alarm_period);
        tx_notify_type = (TextView) findViewById(R.id.tx_notify_type);
        tx_alarm_period_hint = (TextView) findViewById(R.id.tx_alarm_period_hint);
        buzzer_img = (ProgressTextView) findViewById(R.id.buzzer_img);
        email_text = (TextView) findViewById(R.id.email_text);
        tx_unbund = (TextView) findViewById(R.id.tx_unbund);
        tx_alarm_num=(TextView) findViewById(R.id.tx_alarm_num);
        addbar = (AddBar) findViewById(R.id.add_bar);
        ll_addbar = (LinearLayout) findViewById(R.id.ll_addbar);
        iv_down=(ImageView)findViewById(R.id.iv_down);
        img_receive_alarm = (SwitchView) findViewById(R.id.img_receive_alarm);

        // The email row starts in its loading state and disabled, until the email reply calls
        // showEmailText and showEmailState.
        showProgress_email();

        // Prefers the stored FList contact, because the notify-type dialog writes to that copy.
        // notifyType 0 means alarms are accepted, and any other value means they are not.
        Contact c = FList.getInstance().isContact(this.contact.contactId);
        if (c != null) {
            if (c.notifyType == 0) {
                tx_notify_type.setText(context.getResources().getString(R.string.accept_alarm));
            } else {
                tx_notify_type.setText(context.getResources().getString(R.string.no_accept_alarm));
            }
        } else {
            if (this.contact.notifyType == 0) {
                tx_notify_type.setText(context.getResources().getString(R.string.accept_alarm));
            } else {
                tx_notify_type.setText(context.getResources().getString(R.string.no_accept_alarm));
            }
        }
        buzzer_img.setProgressPosition(2);
        buzzer_img.setIsNeedClickable(false);

        // When NpcCommon.mThreeNum equals this fixed value, the receive-alarm switch row stays
        // hidden, even in the connectType 0 branch below.
        if (NpcCommon.mThreeNum.equals("0517401")) {
            layout_alarm_switch.setVisibility(View.GONE);
        }


        // connectType 0 shows the email row, and the switch row unless it was hidden above. Any other
        // value hides them along with the bind section.
        if (connectType == 0) {
            if (!NpcCommon.mThreeNum.equals("0517401")) {
                layout_alarm_switch.setVisibility(View.VISIBLE);
            }
            change_email.setVisibility(View.VISIBLE);
        } else {
            layout_alarm_switch.setVisibility(View.GONE);
            add_alarm_item.setVisibility(View.GONE);
            change_email.setVisibility(View.GONE);
        }

        // Tapping a row's left icon asks for confirmation and then deletes that user ID from the
        // bound list on the device.
        addbar.setOnLeftIconClickListener(new OnLeftIconClickListener() {
            @Override
            public void onClick(View v, int position, final String userId) {
                NormalDialog dialog = new NormalDialog(context, context.getResources().getString(R.string.delete_alarm_id), context.getResources().getString(R.string.delete) + userId + "?", context.getResources().getString(R.string.confirm), context.getResources().getString(R.string.cancel));
                dialog.setOnButtonOkListener(new NormalDialog.OnButtonOkListener() {
                    @Override
                    public void onClick() {
                        if (dialog_loading == null) {
                            dialog_loading = new NormalDialog(context, context.getResources().getString(R.string.loading), "", "", "");
                            dialog_loading.setStyle(2);
                        }
                        dialog_loading.showDialog();

                        // The ID is removed locally first. If the set becomes empty, a single "0"
                        // with count 1 is sent instead of an empty array. Otherwise the remaining
                        // IDs are sent, and the reply later rebuilds the list.
                        list_bind_data.remove(userId);
                        if (list_bind_data.size() == 0) {
                            new_data = new String[]{"0"};
                            P2PClient.getInstance().setBindAlarmId(contact.getRealContactID(), contact.getPassword(), 1, new_data, contact.getDeviceIp());
                        } else {
                            new_data = list_bind_data.toArray(new String[list_bind_data.size()]);
                            P2PClient.getInstance().setBindAlarmId(contact.getRealContactID(), contact.getPassword(), list_bind_data.size(), new_data, contact.getDeviceIp());
                        }
                    }
                });
                dialog.showDialog();

            }
        });
        // For permission-managed contacts the switch follows hasPermission(8) right away. Mode 1
        // means on and mode 2 means off; mode 0 is the pending state set by
        // showProgress_receive_alarm.
        if(contact.isStartPermissionManage()){
            if(contact.hasPermission(8)) {
                img_receive_alarm.setModeStatde(1);
            }else{
                img_receive_alarm.setModeStatde(2);
            }
        }

        rl_alarm_period.setOnClickListener(this);
        rl_notify_type.setOnClickListener(this);
        back_btn.setOnClickListener(this);
        rl_add_sensor.setOnClickListener(this);
        change_buzzer.setOnClickListener(this);
        change_email.setOnClickListener(this);
        layout_alarm_switch.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so the switch and list rows are disabled
        // after it. They stay disabled until the first bound-ID reply, which is when
        // list_bind_data exists.
        layout_alarm_switch.setClickable(false);
        add_alarm_item.setOnClickListener(this);
        add_alarm_item.setClickable(false);
        tx_unbund.setOnClickListener(this);
    }

    /**
     * Registers mReceiver for every reply action this screen handles. It is called once, from
     * onCreate.
     */
    public void regFilter() {
        IntentFilter it = new IntentFilter();
        it.addAction("com.valtatro.RET_GET_SUPPORT_ADDSENSOR");
        it.addAction("com.valtatro.RET_443_DOORBELL_SUPPORT");
        it.addAction("com.valtatro.RET_GET_ALARM_INTERVAL");
        it.addAction("com.valtatro.RET_SET_ALARM_INTERVAL");
        it.addAction("com.valtatro.RET_GET_BUZZER");
        it.addAction("com.valtatro.RET_SET_BUZZER");
        it.addAction("com.valtatro.ACK_RET_SET_BUZZER");
        it.addAction("com.valtatro.ACK_RET_GET_ALARM_EMAIL");
        it.addAction("com.valtatro.RET_SET_ALARM_EMAIL");
        it.addAction("com.valtatro.RET_GET_ALARM_EMAIL_WITHSMTP");
        it.addAction("com.valtatro.ACK_RET_SET_BIND_ALARM_ID");
        it.addAction("com.valtatro.ACK_RET_GET_BIND_ALARM_ID");
        it.addAction("com.valtatro.RET_SET_BIND_ALARM_ID");
        it.addAction("com.valtatro.RET_GET_BIND_ALARM_ID");
        it.addAction("com.valtatro.ACK_RET_GET_NPC_SETTINGS");
        // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts from
        // other apps do not reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(mReceiver, it, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(mReceiver, it);
        }
        isRegFilter = true;
    }


    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each branch matches one action string and reads that reply's extras.
            if (intent.getAction().equals("com.valtatro.RET_GET_SUPPORT_ADDSENSOR")) {
                // A missing result defaults to -1, which has every bit set, so showAddSensor shows
                // the row. For example, -1 & 1 == 1.
                int resullt = intent.getIntExtra("result", -1);
                showAddSensor(resullt);
            } else if (intent.getAction().equals("com.valtatro.RET_443_DOORBELL_SUPPORT")) {
                int resullt = intent.getIntExtra("result", 0);
                if (resullt == 1) {
                    isSupportDoorBell = true;
                }
            } else if (intent.getAction().equals("com.valtatro.RET_GET_ALARM_INTERVAL")) {
                // Interval in seconds. An unknown value or a missing one (-1) makes
                // showAlarmPeriod fall back to the ten-second label.
                int flag = intent.getIntExtra("result", -1);
                Log.e("pushset", "RET_GET_ALARM_INTERVAL: result:" + flag);
                showAlarmPeriod(flag);
            } else if (intent.getAction().equals("com.valtatro.RET_SET_ALARM_INTERVAL")) {
                int result = intent.getIntExtra("result", -1);
                if (result == 0) {
                    T.showShort(context, R.string.set_wifi_success);
                } else {
                    T.showShort(context, R.string.operator_error);
                }
            } else if (intent.getAction().equals("com.valtatro.RET_GET_BUZZER")) {
                // A missing state (-1) reaches the final else branch of updateBuzzer and shows the
                // close label.
                int buzzerState = intent.getIntExtra("buzzerState", -1);
                updateBuzzer(buzzerState);
            } else if (intent.getAction().equals("com.valtatro.RET_SET_BUZZER")) {
                // The reply carries only a result code, so on 0 the requested
                // cur_modify_buzzer_state is displayed as the new state.
                int buzzerState = intent.getIntExtra("result", -1);
                if (buzzerState == 0) {
                    updateBuzzer(cur_modify_buzzer_state);
                    showBuzzerTime();
                    T.showShort(context, R.string.set_wifi_success);
                } else {
                    showBuzzerTime();
                    T.showShort(context, R.string.operator_error);
                }
            } else if (intent.getAction().equals("com.valtatro.ACK_RET_SET_BUZZER")) {
                int result = intent.getIntExtra("result", -1);
                // 9999 broadcasts CONTROL_SETTING_PWD_ERROR. 9998 resends the same buzzer request
                // with the saved cur_modify_buzzer_state.
                if (result == 9999) {
                    Intent i = new Intent();
                    i.setAction("com.valtatro.CONTROL_SETTING_PWD_ERROR");
                    sendBroadcast(i);
                } else if (result == 9998) {//网络异常重发
                    Log.e("my", "net error resend:set npc settings buzzer");
                    P2PClient.getInstance().setBuzzer(contact.getRealContactID(), contact.getPassword(), cur_modify_buzzer_state, contact.getDeviceIp());
                }
            } else if (intent.getAction().equals("com.valtatro.RET_GET_ALARM_EMAIL_WITHSMTP")) {
                // Replies for any other contact ID, or with no ID at all, are ignored.
                String id = intent.getStringExtra("contactId");
                if (!TextUtils.isEmpty(id)) {
                    if (id.equals(contact.getContactId())) {
                        int result = intent.getIntExtra("result", 0);
                        String email = intent.getStringExtra("email");
                        int encrypt = intent.getIntExtra("encrypt", -1);
                        String[] smtpMessage = intent.getStringArrayExtra("SmptMessage");
                        int smtpport = intent.getIntExtra("smtpport", -1);
                        int isSupport = intent.getIntExtra("isSupport", -1);
                        // Kept so that tapping the email row can pass the bound or unbound state
                        // on to the next activity.
                        alarmEmailResult = new AlarmEmailResult(result, email, smtpMessage, smtpport, encrypt, isSupport);
                        if (alarmEmailResult.isBound()) {
                            email_text.setText(alarmEmailResult.getReceiveEmail());
                        } else {
                            email_text.setText(getResources().getString(R.string.unbound));
                        }
                        showEmailText();
                        showEmailState();
                    }
                }
            } else if (intent.getAction().equals("com.valtatro.ACK_RET_GET_ALARM_EMAIL")) {
                int result = intent.getIntExtra("result", -1);
                // Same ACK handling as for the buzzer: 9999 broadcasts the password error and 9998
                // repeats getAlarmEmail.
                if (result == 9999) {
                    Intent i = new Intent();
                    i.setAction("com.valtatro.CONTROL_SETTING_PWD_ERROR");
                    sendBroadcast(i);
                } else if (result == 9998) {//网络异常重发
                    Log.e("my", "net error resend:get alarm email");
                    P2PClient.getInstance().getAlarmEmail(contact.getRealContactID(), contact.getPassword(), contact.getDeviceIp());
                }
            } else if (intent.getAction().equals("com.valtatro.RET_SET_ALARM_EMAIL")) {
                // Closes the loading dialog opened by ClearEmail before the result is applied.
                int flag = intent.getIntExtra("result", -1);
                Log.i("pushsetemail", "result-->" + flag);
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                // The low bit decides: a flag of 0 or 2 shows unbound. -1 has its low bit set, so
                // it reaches the else branch and shows the error toast. A flag of 1 or 3 changes
                // nothing.
                if ((flag & 0x01) ==0) {
                     email_text.setText(getResources().getString(R.string.unbound));
                     showEmailText();
                } else if (flag == -1) {
                    T.showShort(context, R.string.operator_error);
                }
            } else if (intent.getAction().equals("com.valtatro.ACK_RET_GET_NPC_SETTINGS")) {
                int result = intent.getIntExtra("result", -1);
                // 9998 repeats getNpcSettings with the same getContactId form that initData used.
                if (result == 9999) {
                    Intent i = new Intent();
                    i.setAction("com.valtatro.CONTROL_SETTING_PWD_ERROR");
                    sendBroadcast(i);
                } else if (result == 9998) {//网络异常重发
                    Log.e("my", "net error resend:get npc settings");
                    P2PClient.getInstance().getNpcSettings(contact.getContactId(), contact.getPassword(), contact.getDeviceIp());
                }
            }else if (intent.getAction().equals("com.valtatro.RET_GET_BIND_ALARM_ID")) {
                // The bound IDs as sent by the device, and the limit on how many may be bound.
                String[] datass = intent.getStringArrayExtra("data");
                int maxCount_local = intent.getIntExtra("max_count", 0);
                // With connectType 1 the reply is ignored, so list_bind_data stays null.
                if(connectType==1){
                    return;
                }

                // The reply replaces any local edits, so the list always restarts from the
                // device's state.
                list_bind_data = new HashSet<String>(Arrays.asList(datass));
                if(!contact.isStartPermissionManage() || contact.getAddType()==0) {
                    if (list_bind_data.contains(NpcCommon.mThreeNum)) {
                        // Without permission management, or with add type 0, the switch reflects
                        // whether NpcCommon.mThreeNum is in the bound list: mode 1 if present, mode
                        // 2 if not. Other permission-managed contacts take their state from
                        // hasPermission(8) instead.
                        img_receive_alarm.setModeStatde(1);
                    } else {
                        img_receive_alarm.setModeStatde(2);
                    }
                }
                // A permission-managed contact with no bound IDs hides both the list row and the
                // list. Otherwise the row shows the raw array length as its count, taken before
                // duplicates collapse.
                if(contact.isStartPermissionManage() && datass.length==0){
                    add_alarm_item.setVisibility(View.GONE);
                    ll_addbar.setVisibility(View.GONE);
                }else{
                    add_alarm_item.setVisibility(View.VISIBLE);
                    int count=datass.length;
                    tx_alarm_num.setText(String.valueOf(count));
                }

                max_alarm_count = maxCount_local;

                // Rebuilds addbar from scratch. The switch and list row become clickable only
                // here, once list_bind_data is filled.
                addbar.removeAllItems();
                addbar.setMax_count(max_alarm_count);
                layout_alarm_switch.setClickable(true);
                add_alarm_item.setClickable(true);
                for (int j = 0; j < datass.length; j++) {
                    // Only the final entry gets true, and only when the contact is not an addType
                    // 1 contact without permission management. For example, IDs [a,b,c] with
                    // addType 0 give c true.
                    if (j == datass.length - 1 && (contact.getAddType()!=1 || contact.isStartPermissionManage())) {
                        addbar.addItem(datass[j], true);
                    } else {
                        addbar.addItem(datass[j], false);
                    }
                }
                // For example, 2 IDs plus the foot item on an addType 1 contact without permission
                // management gives count 3, so the full height is 3 × item_set_height.
                count=datass.length;
                if(contact.getAddType()==1 && !contact.isStartPermissionManage()) {
                    count++;
                    addbar.addFootItem(listener);
                }
                // The list auto-expands only when at least one ID is bound, even when a foot item
                // exists.
                if(list_bind_data.size()>0){
                    expandItem();
                    iv_down.setImageResource(R.drawable.icon_down);
                    iv_down.setVisibility(View.VISIBLE);
                }else{
                    iv_down.setVisibility(View.GONE);
                }

            } else if (intent.getAction().equals("com.valtatro.ACK_RET_SET_BIND_ALARM_ID")) {
                int result = intent.getIntExtra("result", -1);
                // On 9999 the delete's loading dialog is closed before the password error is
                // broadcast. On 9998 new_data is resent, provided a set request has been made.
                if (result == 9999) {
                    if (dialog_loading != null && dialog_loading.isShowing()) {
                        dialog_loading.dismiss();
                        dialog_loading = null;
                    }
                    Intent i = new Intent();
                    i.setAction("com.valtatro.CONTROL_SETTING_PWD_ERROR");
                    sendBroadcast(i);
                } else if (result == 9998) {//网络异常重发
                    Log.e("my", "net error resend:set alarm bind id");
                    if (contact != null && new_data != null)
                        P2PClient.getInstance().setBindAlarmId(contact.getRealContactID() , contact.getPassword(), new_data.length, new_data, contact.getDeviceIp());
                }
            } else if (intent.getAction().equals("com.valtatro.ACK_RET_GET_BIND_ALARM_ID")) {
                int result = intent.getIntExtra("result", -1);
                if (result == 9999) {
                    Intent i = new Intent();
                    i.setAction("com.valtatro.CONTROL_SETTING_PWD_ERROR");
                    sendBroadcast(i);
                } else if (result == 9998) {
                    Log.e("my", "net error resend:get alarm bind id");
                    P2PClient.getInstance().getBindAlarmId(contact.getRealContactID(), contact.getPassword(), contact.getDeviceIp());
                }

            } else if (intent.getAction().equals("com.valtatro.RET_SET_BIND_ALARM_ID")) {
                int result = intent.getIntExtra("result", -1);
                // Every final set reply ends the pending delete dialog, whatever the result.
                if (dialog_loading != null && dialog_loading.isShowing()) {
                    dialog_loading.dismiss();
                    dialog_loading = null;
                }
                // On success the list collapses to 0 height and the IDs are fetched again. On
                // failure they are also fetched again, so the device's list replaces the local
                // change made before sending.
                if (result == 0) {
                    addbar.removeAllItems();
                    setaddbarLParams(0);
                    P2PClient.getInstance().getBindAlarmId(contact.getRealContactID(), contact.getPassword(), contact.getDeviceIp());//重新获取刷新
                    T.showShort(context, R.string.set_wifi_success);
                } else {
                    P2PClient.getInstance().getBindAlarmId(contact.getRealContactID(), contact.getPassword(), contact.getDeviceIp());//重新获取刷新
                    // The error toast shows only while the activity is resumed.
                    if(isRun) {
                        T.showShort(context, R.string.operator_error);
                    }
                }

            }
        }
    };

    /**
     * The height is the truncated pixel height of item_set_height times count. For example, 48 px
     * × 3 gives 144. A height of 0 also hides the container.
     */
    public void  setaddbarLParams(int count){
        int height_tot=(int)getResources().getDimension(R.dimen.item_set_height)*count;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_addbar.getLayoutParams();
        layoutParams.height=height_tot;
        ll_addbar.setLayoutParams(layoutParams);
        if(height_tot==0){
            ll_addbar.setVisibility(View.GONE);
        }else{
            ll_addbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A worker thread lowers the height by 10 px every 20 ms. For example, from 144 it posts 134,
     * 124 … 4, then 0 (clamped), which is 15 steps, and finally END_SHRINK.
     */
    public void shrinkItem(){
        isExpand=false;
        new Thread(){
            public void run() {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_addbar.getLayoutParams();
                // Starts from the full height for the current count rather than the height
                // currently displayed.
                int height=(int)getResources().getDimension(R.dimen.item_set_height)*count;
                while(height>0){
                    height=height-10;
                    if(height<=0) {
                        height = 0;
                    }
                    Message message=new Message();
                    message.what=EXPAND_OR_SHRINK;
                    message.arg2=height;
                    mHandler.sendMessage(message);
                    Utils.sleepThread(20);
                }
                // The final message hides the container and enables the list row again.
                Message message=new Message();
                message.what=END_SHRINK;
                message.arg2=height;
                mHandler.sendMessage(message);

                Utils.sleepThread(20);
            };
        }.start();
    }


    /**
     * The container is made visible before the thread starts, so the growth from 0 can be seen.
     */
    public void expandItem(){
        isExpand=true;
        ll_addbar.setVisibility(View.VISIBLE);
        new Thread(){
            public void run() {
                // Steps up by 10 px and clamps to the full height. For example, 10, 20 … 140, 144
                // for a full height of 144. With a count of 0 the loop is skipped and only
                // END_EXPAND with 0 is posted.
                int height=0;
                int full_height=(int)getResources().getDimension(R.dimen.item_set_height)*count;
                while(height<full_height){
                    height=height+10;
                    if(height>full_height) {
                        height = full_height;
                    }
                    Message message=new Message();
                    message.what=EXPAND_OR_SHRINK;
                    message.arg2=height;
                    mHandler.sendMessage(message);
                    Utils.sleepThread(20);
                }

                Message message=new Message();
                message.what=END_EXPAND;
                message.arg2=height;
                mHandler.sendMessage(message);

            };
        }.start();

    }

    /**
     * Foot item handler. It is only added during the bound-ID reply, which also fills
     * list_bind_data, so the size check has a set to read.
     */
    private OnFootClickListener listener = new OnFootClickListener() {

        @Override
        public void onFootClick(View v) {
            // Once the limit is reached no guest list is fetched. For example, with 5 bound IDs
            // and max_alarm_count 5, the limit toast is shown.
            if (list_bind_data.size() >= max_alarm_count) {
                T.showShort(context, R.string.alarm_push_limit);
                return;
            }
            getVisitorsList();
        }
    };

    /**
     * Fetches this contact's guest accounts through the account API, then offers those not yet
     * bound for alarm push.
     */
    private void getVisitorsList() {
        AccountApi.AccountApiHolder.getInstance();
        AccountApi.getGuestList2(contact.contactId,new SubscriberListener<GetGuestListResult>() {
            @Override
            public void onStart() {
                // The loading dialog has a 30-second timeout that shows a toast. The cancel
                // callback does nothing.
                showLoadingDialog(0, new NormalDialog.OnNormalDialogTimeOutListner() {
                    @Override
                    public void onTimeOut() {
                        T.showShort(context, R.string.other_was_checking);
                    }
                }, new NormalDialog.OnCustomCancelListner() {
                    @Override
                    public void onCancle(int cmd) {

                    }
                }, 30 * 1000);

            }

            @Override
            public void onNext(GetGuestListResult result) {
                hindLoadingDialog();
                // Toast-command results are shown as they are. Otherwise "0" with guests opens the
                // chooser, "10902012" broadcasts SESSION_ID_ERROR app-wide, and any other code
                // shows an operator error with the code.
                if (Utils.isTostCmd(result)) {
                    T.showLong(context, Utils.GetToastCMDString(result));
                } else {
                    switch (result.getError_code()) {
                        case "0":
                            if (result.getGuestCount() <= 0) {
                                T.showShort(context, R.string.no_can_add_acount);

                            } else {
                                showSelectAlarmPushAccount(result);
                            }
                            break;
                        case "10902012":
                            Intent it = new Intent();
                            it.setAction("com.valtatro.SESSION_ID_ERROR");
                            MyApp.app.sendBroadcast(it);
                            break;
                        default:
                            String errStr = Utils.getErrorWithCode(R.string.operator_error, result.getError_code());
                            T.showLong(context, errStr);
                            break;
                    }
                }
            }

            @Override
            public void onError(String error, Throwable e) {
                // Network failures close the loading dialog and show the error string with the
                // operator-error text.
                e.printStackTrace();
                hindLoadingDialog();
                String errStr = Utils.getErrorWithCode(R.string.operator_error, error);
                T.showShort(context, errStr);
            }
        });
    }

    /**
     * 显示加载提示框
     *
     * @param onCustomCancelListner 取消监听
     * @param progressMarkLoadFrist
     */
    @Override
    public void showLoadingDialog(NormalDialog.OnCustomCancelListner onCustomCancelListner,
                                  int progressMarkLoadFrist) {
        // This overload always creates a new dialog, replacing any dialog already referenced.
        dialog = new NormalDialog(context);
        dialog.setOnCustomCancelListner(onCustomCancelListner);
        dialog.setLoadingMark(progressMarkLoadFrist);
        dialog.showLoadingDialog();
    }

    public void showLoadingDialog(int progressMarkLoadFrist,
                                  NormalDialog.OnNormalDialogTimeOutListner listener,
                                  NormalDialog.OnCustomCancelListner cancelListner, long timeout) {
        // A new dialog is created only when none is showing, so repeated requests do not stack
        // loading dialogs.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new NormalDialog(context);
            dialog.setOnNormalDialogTimeOutListner(listener);
            dialog.setTimeOut(timeout);
            dialog.setOnCustomCancelListner(cancelListner);
            dialog.setLoadingMark(progressMarkLoadFrist);
            dialog.showLoadingDialog();
        }
    }

    private void showSelectAlarmPushAccount(GetGuestListResult result) {
        // Collects every guest ID, then removes those already bound. For example, guests [a,b,c]
        // with bound {b} give diff [b] and items [a,c].
        List<String> items = new ArrayList<String>();
        for (int j = 0; j < result.getGuestList().size(); j++) {
            items.add(result.getGuestList().get(j).getGuestID());
        }
        if (list_bind_data != null && list_bind_data.size() > 0) {
            List<String> diff = new ArrayList<String>(items);
            diff.retainAll(list_bind_data);
            items.removeAll(diff);
        }

        // If every guest is already bound, a toast is shown instead of an empty chooser.
        if (items.size() <= 0) {
            T.showShort(context, R.string.no_can_add_acount);
        } else {
            addDialog = new RadioDialog(context, getResources().getString(R.string.add_alarm_push_account), items.toArray(new String[items.size()]), -1);
            addDialog.setOnItemClickListener(new RadioDialog.onItemClickListenr() {
                @Override
                public void onItemClick(int position, String value) {
                    if (addDialog != null) {
                        if (addDialog.isShowing()) {
                            addDialog.dismiss();
                            addDialog = null;
                        }
                    }
                    // The chosen ID is added to the set and the whole set is sent. An ID already
                    // present sends nothing.
                    if (list_bind_data != null) {
                        if (!list_bind_data.contains(value)) {
                            list_bind_data.add(value);
                            new_data = list_bind_data.toArray(new String[list_bind_data.size()]);
                            P2PClient.getInstance().setBindAlarmId(contact.getRealContactID() , contact.getPassword() , list_bind_data.size(), new_data, contact.getDeviceIp());
                        }
                    }
                }
            });
            addDialog.show();
        }
    }

    /**
     * Closes the shared loading dialog only if it is on screen. A null dialog is ignored.
     */
    public void hindLoadingDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    /**
     * Loading state for the email row: the text is hidden, the spinner is shown and the row is
     * disabled.
     */
    public void showProgress_email() {
        email_text.setVisibility(View.GONE);
        progress_email.setVisibility(View.VISIBLE);
        change_email.setEnabled(false);
    }

    /**
     * Shows the email text and hides the spinner. Re-enabling the row is a separate step done by
     * showEmailState.
     */
    public void showEmailText() {
        email_text.setVisibility(View.VISIBLE);
        progress_email.setVisibility(View.GONE);
    }

    public void showEmailState() {
        change_email.setEnabled(true);
    }

    /**
     * Mode 0 with empty text marks the buzzer as pending while a set request is out.
     */
    public void showProgress() {
        buzzer_img.setModeStatde(0, "");
    }

    public void showBuzzerTime() {
        buzzer_img.setVisibility(View.VISIBLE);
    }

    /**
     * States 1 to 3 show the number followed by the minute text; for example, 2 gives "2" and
     * minute. Any other value, such as 0 or -1, stores 0 and shows the close label.
     */
    public void updateBuzzer(int state) {
        if (state == 1) {
            buzzer_switch = 1;
            buzzer_img.setModeStatde(1, state + getResources().getString(R.string.minute));
        } else if (state == 2) {
            buzzer_switch = 2;
            buzzer_img.setModeStatde(1, state + getResources().getString(R.string.minute));
        } else if (state == 3) {
            buzzer_switch = 3;
            buzzer_img.setModeStatde(1, state + getResources().getString(R.string.minute));
        } else {
            buzzer_switch = 0;
            buzzer_img.setModeStatde(1, getResources().getString(R.string.close));
        }
    }

    /**
     * Looks up the seconds in periodSeconds. For example, 300 gives index 4, the five-minute
     * label. An unknown 45 gives -1 and falls back to index 2, the ten-second label.
     */
    private void showAlarmPeriod(Integer second) {
        int position = periodSeconds.indexOf(second);
        String showPeriod = null;
        if (position >= 0 && position < periodSeconds.size()) {
            showPeriod = periods.get(position);
        } else {
            showPeriod = periods.get(2);
        }
        tx_alarm_period.setText(showPeriod);
        // The hint text embeds the same label into the alarm_period_hint format string.
        tx_alarm_period_hint.setText(String.format(getString(R.string.alarm_period_hint), showPeriod));
    }

    /**
     * Smart-home contacts test bit 1 of the status and others test bit 0. For example, status 2
     * shows the row for a smart-home contact and hides it for any other.
     */
    private void showAddSensor(int supportStatus) {
        int position = 0;
        if (contact.isSmartHomeContatct()) {
            position = 1;
            if (((supportStatus >> position) & 1) == 1) {
                rl_add_sensor.setVisibility(View.VISIBLE);
            } else {
                rl_add_sensor.setVisibility(View.GONE);
            }
        } else {
            if ((supportStatus & 1) == 1) {
                rl_add_sensor.setVisibility(View.VISIBLE);
            } else {
                rl_add_sensor.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getActivityInfoId() {
        return 145;
    }

    @Override
    public void onClick(View v) {
        // change_email and add_alarm_item share a case and are told apart inside it by the view
        // id.
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.change_email:
            case R.id.add_alarm_item:
                if (v.getId() == R.id.change_email) {
                    // A bound email opens the modify screen with request 1, and an unbound one
                    // opens the type chooser with request 2. Both results come back through
                    // onActivityResult.
                    if (alarmEmailResult != null) {
                        if (alarmEmailResult.isBound()) {
                            Intent intent = new Intent(context, ModifyBoundEmailActivity.class);
                            intent.putExtra("contact", this.contact);
                            intent.putExtra("alarmEmailResult", alarmEmailResult);
                            intent.putExtra("email", email_text.getText().toString());
                            startActivityForResult(intent, 1);

                        } else {
                            Intent intent = new Intent(context, ChooseEmailTypeActivity.class);
                            intent.putExtra("contact", this.contact);
                            intent.putExtra("alarmEmailResult", alarmEmailResult);
                            startActivityForResult(intent, 2);

                        }
                    }
                } else {
                    // With no bound IDs and no foot item there is nothing to expand, so the tap is
                    // ignored.
                    if(list_bind_data.size()<=0 && contact.getAddType()!=1){
                        return;
                    }

                    // The row stays disabled until mHandler receives END_EXPAND or END_SHRINK.
                    add_alarm_item.setClickable(false);

                    if(isExpand){
                        shrinkItem();
                        iv_down.setImageResource(R.drawable.arrow_right);
                    }else {
                        expandItem();
                        iv_down.setImageResource(R.drawable.icon_down);
                    }
                }
                break;
            case R.id.layout_alarm_switch:
                if (img_receive_alarm != null) {
                    // Mode 0 means a request is pending, so taps are ignored until a reply sets
                    // the mode again.
                    if (img_receive_alarm.getModeStatde() == 0) {
                        return;
                    }
                    // Permission-managed contacts that are not addType 0 toggle permission bit 8
                    // through the account API. When the bit is on, closing needs confirmation;
                    // when it is off, the bit is set to 1 and sent at once.
                    if(contact.isStartPermissionManage() && contact.getAddType()!=0){
                        if(contact.hasPermission(8)){
                            showCloseAlarmConfirmDialog();
                        }else {
                            int changePermission=Utils.getPermissionByIndex(contact.getPermission(),8,1);
                            modifyPermission(String.valueOf(changePermission));
                            showProgress_receive_alarm();
                        }
                    }else {
                        // Otherwise mode 2 binds NpcCommon.mThreeNum if the limit allows, disables
                        // both rows and sends the set. The following bound-ID reply enables the
                        // rows again.
                        if (img_receive_alarm.getModeStatde() == 2) {
                            if (list_bind_data.size() >= max_alarm_count) {
                                T.showShort(context, R.string.alarm_push_limit);
                                return;
                            }
                            list_bind_data.add(NpcCommon.mThreeNum);
                            layout_alarm_switch.setClickable(false);
                            add_alarm_item.setClickable(false);
                            new_data = list_bind_data.toArray(new String[list_bind_data.size()]);
                            // This call uses contact.contactPassword directly, whereas the delete
                            // path uses getPassword().
                            P2PClient.getInstance().setBindAlarmId(contact.getRealContactID(), contact.contactPassword, list_bind_data.size(), new_data, contact.getDeviceIp());
                            showProgress_receive_alarm();
                        } else if (img_receive_alarm.getModeStatde() == 1) {
                            showCloseAlarmConfirmDialog();
                        }
                    }
                }
                break;
            case R.id.rl_notify_type:
                // The notify type is only saved locally, in the FList contact and through
                // DataManager. No device request is sent.
                ChooseTypeDialog chooseTypeDialog = new ChooseTypeDialog(context);
                chooseTypeDialog.setChooseTypeListener(new ChooseTypeDialog.ChooseTypeListener() {
                    @Override
                    public void onItemClick(int type) {
                        if (type == 0) {
                            tx_notify_type.setText(context.getResources().getString(R.string.accept_alarm));
                        } else {
                            tx_notify_type.setText(context.getResources().getString(R.string.no_accept_alarm));
                        }
                        // If the contact is not in FList, only the label changes and nothing is
                        // saved.
                        Contact c = FList.getInstance().isContact(contact.contactId);
                        if (c != null) {
                            c.notifyType = type;
                            DataManager.updateContact(context, c);
                        }
                    }
                });
                chooseTypeDialog.show();
                break;
            case R.id.rl_alarm_period:
                // The chosen label is mapped back to seconds through the parallel lists. An
                // unmatched label keeps the default of 10 seconds.
                ChoosePeriodDialog periodDialog = new ChoosePeriodDialog(context);
                periodDialog.setChoosePeriodListener(new ChoosePeriodDialog.ChoosePeriodListener() {
                    @Override
                    public void onItemClick(String period) {
                        tx_alarm_period.setText(period);
                        tx_alarm_period_hint.setText(String.format(getString(R.string.alarm_period_hint), period));
                        int second = 10;
                        int position = periods.indexOf(period);
                        if (position >= 0 && position < periods.size()) {
                            second = periodSeconds.get(position);
                        }
                        // The request is sent directly through MediaPlayer.iSetNPCSettings.
                        // Integer.parseInt requires the real contact ID and the password to be
                        // numeric strings, otherwise it throws NumberFormatException.
                        P2PClient p2pClient = P2PClient.getInstance();
                        String realContactID = contact.getRealContactID();
                        String password = contact.getPassword();
                        int deviceIp = contact.getDeviceIp();
                        Log.e(p2pClient.TAG, "P2PHANDLER:setAlarmInterval");
                        // keep the message sequence number below its upper bound
                        if (P2PClient.msgSeq >= Constants2.MsgSection.MSG_SEQ_MAX) {
                            P2PClient.msgSeq = Constants2.MsgSection.MSG_SEQ_MAX - 1000;
                        }
                        // setting 78: alarm interval in seconds
                        MediaPlayer.iSetNPCSettings(Integer.parseInt(realContactID), Integer.parseInt(password),
                                P2PClient.msgSeq, 78, second, deviceIp);
                        // Incremented after each send, so the next request carries a new sequence
                        // number.
                        P2PClient.msgSeq++;
                    }
                });
                periodDialog.show();
                break;
            case R.id.tx_unbund:
                showClearEmail();
                break;
            case R.id.change_buzzer:
                // The dialog opens on the current buzzer state mapped to its row by
                // getSelectPositon.
                radioDialog = new RadioDialog(context, getResources().getString(R.string.buzzer_duration), buzzerDurations, getSelectPositon(buzzer_switch));
                radioDialog.setOnItemClickListener(new RadioDialog.onItemClickListenr() {
                    @Override
                    public void onItemClick(int position, String value) {
                        if (radioDialog != null) {
                            if (radioDialog.isShowing()) {
                                radioDialog.dismiss();
                                radioDialog = null;
                            }
                        }

                        // The last row maps to state 0 and any other row to position+1. For
                        // example, position 1 sends state 2.
                        if (position == buzzerDurations.length - 1) {
                            cur_modify_buzzer_state = 0;
                        } else {
                            cur_modify_buzzer_state = position + 1;
                        }
                        P2PClient.getInstance().setBuzzer(contact.getRealContactID(), contact.getPassword(), cur_modify_buzzer_state, contact.getDeviceIp());
                        // The buzzer shows as pending until RET_SET_BUZZER arrives.
                        showProgress();
                    }
                });
                radioDialog.show();
                break;
            case R.id.rl_add_sensor:
                // Smart-home contacts open SmartDefenceAreaControlActivity with the type extra.
                // Others open DefenceAreaControlActivity with the doorbell flag.
                if (contact.isSmartHomeContatct()) {
                    Intent it = new Intent();
                    it.putExtra("mContact", contact);
                    it.putExtra("type", type);
                    it.setClass(context, SmartDefenceAreaControlActivity.class);
                    startActivity(it);
                } else {
                    Intent i = new Intent();
                    i.putExtra("mContact", contact);
                    i.putExtra("isSupportDoorBell", isSupportDoorBell);
                    i.setClass(context, DefenceAreaControlActivity.class);
                    startActivity(i);
                }
                break;
        }
    }

    /**
     * Asks for confirmation before alarm push is turned off, by either the permission route or the
     * bound-list route.
     */
    public void showCloseAlarmConfirmDialog() {
        closeAlarmDialg = new ConfirmOrCancelDialog(context, R.color.selector_gray_text_button, R.color.selector_blue_text_button);
        SpannableStringBuilder style = Utils.getTwoColorSizeStyleString(getResources().getString(R.string.close_alarm_push) + "\n\n",
                getResources().getString(R.string.close_alarm_push_attention), getResources().getColor(R.color.text_color_black), getResources().getColor(R.color.light_gray),
                (int) getResources().getDimension(R.dimen.text_size_15), (int) getResources().getDimension(R.dimen.text_size_14));
        closeAlarmDialg.setTitle(style);
        // The "yes" button is labelled cancel and only dismisses the dialog. The "no" button,
        // labelled confirm, performs the change.
        closeAlarmDialg.setTextYes(getResources().getString(R.string.cancel));
        closeAlarmDialg.setTextNo(getResources().getString(R.string.confirm));
        closeAlarmDialg.setOnYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAlarmDialg.dismiss();
            }
        });
        closeAlarmDialg.setOnNoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAlarmDialg.dismiss();
                // Permission-managed contacts that are not addType 0 get bit 8 cleared to 0
                // through the account API.
                if(contact.isStartPermissionManage() && contact.getAddType()!=0) {
                    int changePermission = Utils.getPermissionByIndex(contact.getPermission(), 8, 0);
                    modifyPermission(String.valueOf(changePermission));
                }else {
                    // Nothing is bound, so the dialog returns before showProgress_receive_alarm
                    // and the switch keeps its mode.
                    if (list_bind_data == null || list_bind_data.size() <= 0) {
                        return;
                    }
                    if (list_bind_data.contains(NpcCommon.mThreeNum)) {
                        list_bind_data.remove(NpcCommon.mThreeNum);
                    }
                    // As in the delete path, an emptied set is sent as the single placeholder "0".
                    if (list_bind_data.size() == 0) {
                        list_bind_data.add("0");
                    }
                    layout_alarm_switch.setClickable(false);
                    add_alarm_item.setClickable(false);
                    new_data = list_bind_data.toArray(new String[list_bind_data.size()]);
                    P2PClient.getInstance().setBindAlarmId(contact.getRealContactID(), contact.contactPassword, list_bind_data.size(), new_data, contact.getDeviceIp());
                }
                // Both routes leave the switch in pending mode 0, until the bound-ID reply or
                // showRecieveAlarmUI sets it again.
                showProgress_receive_alarm();
            }
        });
        closeAlarmDialg.show();
    }

    /**
     * Sends the new permission value for this contact and NpcCommon.mThreeNum. The switch is
     * redrawn from hasPermission(8) afterwards.
     */
    private void modifyPermission(final String newPermission) {
        AccountApi.AccountApiHolder.getInstance();
        AccountApi.modifyPermission2(contact.getRealContactID(), NpcCommon.mThreeNum, newPermission, new SubscriberListener<ModifyPermissionResult>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onNext(ModifyPermissionResult modifyPermissionResult) {
                if (Utils.isTostCmd(modifyPermissionResult)) {
                    showRecieveAlarmUI();
                    T.showLong(context, Utils.GetToastCMDString(modifyPermissionResult));
                } else {
                    switch (modifyPermissionResult.getError_code()) {
                        case "0":
                            // On "0" the new value is stored in contact and FList before
                            // redrawing, so the switch shows the new bit. A parse failure is
                            // caught and logged.
                            try {
                                if (contact != null) {
                                    contact.setPermission(Integer.parseInt(newPermission));
                                    FList.getInstance().update(contact);
                                    showRecieveAlarmUI();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            break;
                        case "10902012":
                            Intent it = new Intent();
                            it.setAction("com.valtatro.SESSION_ID_ERROR");
                            MyApp.app.sendBroadcast(it);
                            break;
                        default:
                            // On failure the permission is unchanged, so redrawing puts the switch
                            // back to its previous mode before the error toast.
                            showRecieveAlarmUI();
                            String errStr = Utils.getErrorWithCode(R.string.operator_error, modifyPermissionResult.getError_code());
                            T.showLong(context, errStr);
                            break;
                    }
                }
            }

            @Override
            public void onError(String error, Throwable e) {
                // Network errors also restore the switch from the unchanged permission and show
                // the error text.
                if (contact != null) {
                    showRecieveAlarmUI();
                    String errStr = Utils.getErrorWithCode(R.string.operator_error, error);
                    T.showLong(context, errStr);
                }
            }
        });
    }

    /**
     * Mode 0 is the pending state that onClick ignores.
     */
    public void showProgress_receive_alarm() {
        img_receive_alarm.setModeStatde(0);
    }

    /**
     * Mode 1 if permission bit 8 is set on contact, otherwise mode 2.
     */
    private void showRecieveAlarmUI() {
        if (contact.hasPermission(8)) {
            img_receive_alarm.setModeStatde(1);
        } else {
            img_receive_alarm.setModeStatde(2);
        }
    }

    void showClearEmail() {
        // The confirmation text includes the email currently shown. When unbound, that is the
        // unbound label.
        String oldEmail = email_text.getText().toString();
        NormalDialog dialog = new NormalDialog(context, context.getResources().getString(R.string.unbind), context.getResources().getString(R.string.unbind) + " " + oldEmail + "?" + "", context.getResources().getString(R.string.confirm), context.getResources().getString(R.string.cancel));
        dialog.setOnButtonOkListener(new NormalDialog.OnButtonOkListener() {
            @Override
            public void onClick() {
                ClearEmail(false);
            }
        });
        dialog.showDialog();
    }

    /**
     * Reuses the shared loading dialog and makes it stay open on outside touches.
     * RET_SET_ALARM_EMAIL dismisses it. showClearEmail passes false, so the second setAlarmEmail
     * call is the one sent from this screen.
     */
    void ClearEmail(boolean clearSMTP) {
        if (dialog == null) {
            dialog = new NormalDialog(context, context.getResources().getString(R.string.loading), "", "", "");
            dialog.setStyle(2);
        }
        dialog.showDialog();
        dialog.setCanceledOnTouchOutside(false);
        if (clearSMTP) {

            P2PClient.getInstance().setAlarmEmail(contact.getRealContactID(), contact.getPassword(), (byte) 3,
                    "0", 0, "", "0", "", "", "", (byte) 0, contact.getDeviceIp());
        } else {
            P2PClient.getInstance().setAlarmEmail(contact.getRealContactID(), contact.getPassword(), (byte) 3,
                    "0", 11, "11", "11", "11", "11", "11", (byte) 11, contact.getDeviceIp());
        }
    }

    /**
     * Inverse of the mapping in the buzzer dialog. For example, state 0 gives row 3 (close) and
     * state 2 gives row 1.
     */
    private int getSelectPositon(int buzzerSwitch) {
        if (buzzerSwitch == 0) {
            return buzzerDurations.length - 1;
        } else {
            return buzzerSwitch - 1;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 2 is accepted with any result code, and request 1 only with code 3. Missing data
        // or a missing extra leaves the current email state as it is.
        if (requestCode == 2 || (requestCode == 1 && resultCode == 3)) {
            if (data != null) {
                alarmEmailResult = (AlarmEmailResult) data.getSerializableExtra("alarmEmailResult");
                if (alarmEmailResult != null) {
                    if (alarmEmailResult.isBound()) {
                        email_text.setText(alarmEmailResult.getReceiveEmail());
                    } else {
                        email_text.setText(getResources().getString(R.string.unbound));
                    }
                    showEmailText();
                }
            }
        }
    }

    @Override
    public void onPause() {
        // Clearing isRun suppresses bound-ID error toasts while paused. The loading dialog is
        // closed when the screen leaves the foreground.
        super.onPause();
        isRun=false;
        hindLoadingDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        isRun=true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is cleared first, so the receiver is unregistered at most once.
        if (isRegFilter) {
            isRegFilter = false;
            unregisterReceiver(mReceiver);
        }
    }
}
