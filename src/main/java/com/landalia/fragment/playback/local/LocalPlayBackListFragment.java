/*
 * Lists the recorded video files stored on one device's memory card and starts playback of a
 * tapped file. onCreateView builds the views and asks for the last day's records, and the tabs,
 * the period dialog and the inline date picker send further queries through P2PClient. The
 * broadcast receiver, registered from onStart/onResume and removed in onPause, handles replies. It
 * merges returned names into list, the same list object RecordAdapter shows. It moves a tapped row
 * through the accept and ready broadcasts into PlayBackActivity, and it handles password,
 * card-format and device-version replies. waitload, currnetTime and the isWaite flags decide how
 * each file-list reply is applied, and setViewByReason swaps the list's empty view between
 * loading, fault, no-card and no-video states.
 */
package com.landalia.fragment.playback.local;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtatro.R;
import com.hdl.log.AppLogger;
import com.landalia.P2PConnect;
import com.landalia.PlayBackActivity;
import com.landalia.activity.vas.cloudservice.ValueAddedWebActivity;
import com.landalia.adapter.DateNumericAdapter;
import com.landalia.adapter.RecordAdapter;
import com.landalia.data.Contact;
import com.landalia.data.SharedPreferencesManager;
import com.landalia.entity.RecordFileName;
import com.landalia.fragment.BaseFragment;
import com.landalia.global.AppConfig;
import com.landalia.global.FList;
import com.landalia.syncdevice.NetDeviceOptioner;
import com.landalia.utils.T;
import com.landalia.utils.Utils;
import com.landalia.utils.VasGetInfoUtils;
import com.landalia.wheel.widget.OnWheelScrollListener;
import com.landalia.wheel.widget.WheelView;
import com.landalia.widget.ChooseTimePeriodDialog;
import com.landalia.widget.ConfirmDialog;
import com.landalia.widget.ConfirmOrCancelDialog;
import com.landalia.widget.HeaderView;
import com.landalia.widget.InputPasswordDialog;
import com.landalia.widget.NormalDialog;
import com.landalia.widget.PasswordErrorDialog;
import com.p2p.core.P2PView;
import com.p2p.core.P2PClient;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The fragment is its own click, focus and scroll listener, so every tab, button and time field is
 * routed through onClick and onFocusChange below. setContact must be called before the view is
 * created, because initComponent reads contact straight away.
 */
public class LocalPlayBackListFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener, AbsListView.OnScrollListener {
    private View view;
    /**
     * Static, and reassigned to the hosting activity in every onCreateView. The receiver, adapter,
     * dialogs and toasts all use it as their context.
     */
    public static Context mContext;
    RecordAdapter adapter;

    ImageView cursor;
    EditText startTime;
    EditText endTime;
    TextView search_detail, search_one_day, search_three_day, search_all;
    /**
     * Which time field the wheels write into. onFocusChange stores the literal 0 or 1, matching
     * START_TIME and END_TIME.
     */
    int selected_Date;
    public final static int START_TIME = 0, END_TIME = 1;
    Button date_cancel;
    LinearLayout date_pick;
    boolean isDpShow = false;
    boolean isSearchLayoutShow = false;
    /**
     * Guards registration of receiver. onStart and onResume both try to register, and onPause
     * unregisters, so the flag keeps the receiver from being registered twice or unregistered when
     * absent.
     */
    boolean receiverIsReg;
    WheelView date_year, date_month, date_day, date_hour, date_minute;
    ListView list_record;
    Date start, end;
    Button search_btn;
    Contact contact;
    private TextView contactName;
    HeaderView header_img;
    AlertDialog load_record;
    View load_view;
    private boolean mIsReadyCall = false;
    ChooseTimePeriodDialog timeDialog;
    private int selected_condition = 0;
    /**
     * Tab index (0–3) where the underline cursor currently sits; updateCondition animates from
     * this index to the new one.
     */
    private int currIndex = 0;// 当前页卡编号
    private int offset = 0;// 动画图片偏移量
    private int cursorWidth;//ciusor的宽度
    /**
     * Left edges of tabs 1–3 in pixels, filled by initWidth from a quarter of the screen width.
     */
    private int position_one, position_two, position_three;// 初始化位移量
    /**
     * One pending flag per query type (0 one day, 1 three days, 2 all, 3 custom). They are set
     * through setIsWaiteList/setiswaite and consumed by isRetutn to drop replies that belong to
     * another type.
     */
    private boolean isWaite_0 = false, isWaite_1 = false, isWaite_2 = false, isWaite_3 = false;
    /**
     * Set when the cloud-storage link is tapped. The device-info broadcast opens the purchase page
     * only while it is true, then clears it.
     */
    private boolean isClickToStartBtn = false;

    /**
     * 查询的时间类型：
     * 0:一天
     * 1:三天
     * 2:全部
     * 3:自定义时间段
     */
    private int currnetTime = 0;
    /**
     * Shared by reference with RecordAdapter and passed whole to PlayBackActivity, so clearing or
     * adding here changes what the list shows once the adapter is notified.
     */
    ArrayList<RecordFileName> list = new ArrayList<RecordFileName>();
    boolean isLoadingChange = false;
    /**
     * Counts file-list requests sent and not yet answered. Each search increments it, each
     * file-list reply decrements it while it is positive, and the network-error ack resets it to
     * 0.
     */
    int waitload = 0;
    boolean isDialogShowing = false;
    /**
     * Index just past the last visible row, kept by onScroll. With firstVisibleItem 10 and 6
     * visible rows it is 16.
     */
    private int visibleLastIndex = 0;
    private int visibleItemCount;        // 当前窗口可见项总数
    /**
     * option0 from the latest file-list reply. toShowTFFormat tests bit 0 of it.
     */
    private byte option0;
    /**
     * Number of returned records whose bracketed number reads as zero. It only grows while below
     * 2, so it stops at 2, and toShowTFFormat resets it after offering a format.
     */
    private int timeIsZeroCount;
    /**
     * True from the moment a format request is sent until its result or its 15 s timeout. While
     * true, list taps are ignored.
     */
    boolean isFormatTF = false;
    PasswordErrorDialog passwordErrorDialog;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The order matters. initComponent finds the cursor and list that initWidth and the
        // searches use, and searchByTime(1) increments waitload before any reply can arrive.
        // currnetTime and selected_condition are both 0 here, so the first reply matches the
        // one-day tab.
        view = inflater.inflate(R.layout.fragment_playback_local, container, false);
        mContext = getActivity();
        initComponent();
        initWidth();
        selected_condition = 0;
        isLoadingChange = true;
        searchByTime(1);
        updateCondition();
        setViewByReason(LOAD_VIEW_LOADING);
        return view;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public void initComponent() {
        search_btn = (Button) view.findViewById(R.id.search_btn);
        date_cancel = (Button) view.findViewById(R.id.date_cancel);
        date_pick = (LinearLayout) view.findViewById(R.id.date_pick);
        search_detail = (TextView) view.findViewById(R.id.search_detail);
        search_one_day = (TextView) view.findViewById(R.id.search_one_day);
        search_three_day = (TextView) view.findViewById(R.id.search_three_day);
        search_all = (TextView) view.findViewById(R.id.search_all);

        cursor = (ImageView) view.findViewById(R.id.cursor);

        // Drawable alpha runs from 0 to 255, so 230 leaves the picker background slightly
        // translucent.
        date_pick.getBackground().setAlpha(230);
        startTime = (EditText) view.findViewById(R.id.start_time);
        endTime = (EditText) view.findViewById(R.id.end_time);
        contactName = (TextView) view.findViewById(R.id.contactName);
        header_img = (HeaderView) view.findViewById(R.id.header_img);
        // Throws if setContact was not called first, since contact is dereferenced here.
        header_img.updateImage(contact.contactId, false);
        contactName.setText(contact.contactName);
        list_record = (ListView) view.findViewById(R.id.list_view);
        layout_loading = (RelativeLayout) view.findViewById(R.id.layout_loading);
        startTime.setOnFocusChangeListener(this);
        endTime.setOnFocusChangeListener(this);
        startTime.setOnClickListener(this);
        endTime.setOnClickListener(this);
        date_cancel.setOnClickListener(this);
        search_btn.setOnClickListener(this);
        search_detail.setOnClickListener(this);
        search_one_day.setOnClickListener(this);
        search_three_day.setOnClickListener(this);
        search_all.setOnClickListener(this);

        // TYPE_NULL keeps the soft keyboard from editing the fields. Their text comes only from
        // updateSearchEdit as the wheels move.
        startTime.setInputType(InputType.TYPE_NULL);
        endTime.setInputType(InputType.TYPE_NULL);
        initWheel();
        adapter = new RecordAdapter(mContext, list);
        list_record.setAdapter(adapter);
        list_record.setOnScrollListener(this);
        list_record.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                // Taps are ignored while a card format is pending. isFormatTF is cleared when the
                // format result broadcast arrives or the wait for it times out.
                if (!isFormatTF) {
                    // Builds a fresh, non-titled loading dialog for every tap. load_record always
                    // refers to the newest one, which is the one closeDialog cancels.
                    load_view = LayoutInflater.from(mContext).inflate(R.layout.dialog_load_record, null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.Translucent_NoTitle);
                    load_record = builder.create();
                    load_record.show();
                    isDialogShowing = true;

                    load_record.setContentView(load_view);
                    load_record.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            boolean flag = false;
                            // Only the back key's down event cancels the dialog and calls reject.
                            // isDialogShowing stops a second cancel if another key event arrives.
                            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                                if (isDialogShowing) {
                                    load_record.cancel();
                                    isDialogShowing = false;
                                    P2PClient.getInstance().reject();
                                }
                                flag = true;
                            }
                            return flag;
                        }
                    });
                    // 222 × 130 dp converted to pixels for the current screen density before being
                    // applied to the dialog content.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Utils.dip2px(mContext, 222), Utils.dip2px(mContext, 130));
                    load_view.setLayoutParams(params);
                    ImageView imgLoadRecord = (ImageView) load_view.findViewById(R.id.load_record_img);
                    // The layout's image drawable must be an AnimationDrawable or this cast
                    // throws. It is started from a pre-draw listener, which returns true so the
                    // draw itself goes ahead.
                    final AnimationDrawable anim = (AnimationDrawable) imgLoadRecord.getDrawable();
                    ViewTreeObserver vto2 = imgLoadRecord.getViewTreeObserver();
                    vto2.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            anim.start();
                            return true;
                        }
                    });

                    // Remembers the tapped row. The P2P_READY case sends this index to
                    // PlayBackActivity along with the whole list.
                    currentFile = position;
                    P2PConnect.setCurrent_state(1);
                    P2PConnect.setCurrent_call_id(contact.contactId);
                }
            }
        });
    }

    /**
     * Splits the screen width into four equal tab slots. With a 1080 px screen and a 100 px
     * cursor, offset is (270 − 100) / 2 = 85, and the tabs start at 270, 540 and 810. The left
     * margin is reset to 0 because the cursor is moved only by translate animations.
     */
    private void initWidth() {
        cursorWidth = cursor.getLayoutParams().width;
        // 获取分辨率宽度
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cursor.getLayoutParams();
        lp.leftMargin = 0;
        cursor.setLayoutParams(lp);
        offset = (int) ((screenW / 4.0 - cursorWidth) / 2);
        position_one = (int) (screenW / 4.0);
        position_two = position_one * 2;
        position_three = position_one * 3;
    }

    /**
     * Each wheel index maps to a value by a fixed offset: year = index + 2010 over 2010–2036, so
     * 2024 is index 14, month = index + 1, day = index + 1, and hour and minute are the index
     * itself. Every wheel is cyclic and shares scrolledListener, and days start at 1–31 until
     * updateStatus narrows them.
     */
    public void initWheel() {
        Calendar calendar = Calendar.getInstance();
        int curYear = calendar.get(Calendar.YEAR);
        date_year = (WheelView) view.findViewById(R.id.date_year);
        date_year.setViewAdapter(new DateNumericAdapter(mContext, 2010, 2036));
        date_year.setCurrentItem(curYear - 2010);
        date_year.addScrollingListener(scrolledListener);
        date_year.setCyclic(true);

        int curMonth = calendar.get(Calendar.MONTH) + 1;
        date_month = (WheelView) view.findViewById(R.id.date_month);
        date_month.setViewAdapter(new DateNumericAdapter(mContext, 1, 12));
        date_month.setCurrentItem(curMonth - 1);
        date_month.addScrollingListener(scrolledListener);
        date_month.setCyclic(true);

        int curDay = calendar.get(Calendar.DAY_OF_MONTH);
        date_day = (WheelView) view.findViewById(R.id.date_day);
        date_day.setViewAdapter(new DateNumericAdapter(mContext, 1, 31));
        date_day.setCurrentItem(curDay - 1);
        date_day.addScrollingListener(scrolledListener);
        date_day.setCyclic(true);

        int curHour = calendar.get(Calendar.HOUR_OF_DAY);
        date_hour = (WheelView) view.findViewById(R.id.date_hour);
        date_hour.setViewAdapter(new DateNumericAdapter(mContext, 0, 23));
        date_hour.setCurrentItem(curHour);
        date_hour.addScrollingListener(scrolledListener);
        date_hour.setCyclic(true);

        int curMinute = calendar.get(Calendar.MINUTE);
        date_minute = (WheelView) view.findViewById(R.id.date_minute);
        date_minute.setViewAdapter(new DateNumericAdapter(mContext, 0, 59));
        date_minute.setCurrentItem(curMinute);
        date_minute.addScrollingListener(scrolledListener);
        date_minute.setCyclic(true);

    }

    private boolean wheelScrolled = false;

    /**
     * Runs on both the start and the end of any wheel's scroll, so the day range is corrected and
     * the selected field is rewritten twice per gesture.
     */
    OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
        public void onScrollingStarted(WheelView wheel) {
            wheelScrolled = true;
            updateStatus();
            updateSearchEdit();
        }

        public void onScrollingFinished(WheelView wheel) {
            wheelScrolled = false;
            updateStatus();
            updateSearchEdit();
        }
    };

    /**
     * Sets the day wheel to the length of the chosen month. February gets 29 days in leap years,
     * which are years divisible by 400, or by 4 but not by 100: 2000 and 2024 are leap years, 2100
     * is not. The scroll call happens only when the selected index is past the new last day. For
     * example, index 28 means day 29, which is past the end of a 28-day February.
     */
    public void updateStatus() {
        int year = date_year.getCurrentItem() + 2010;
        int month = date_month.getCurrentItem() + 1;
        if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8
                || month == 10 || month == 12) {
            date_day.setViewAdapter(new DateNumericAdapter(mContext, 1, 31));
        } else if (month == 2) {
            boolean isLeapYear = false;
            if (year % 100 == 0) {
                if (year % 400 == 0) {
                    isLeapYear = true;
                }
            } else {
                if (year % 4 == 0) {
                    isLeapYear = true;
                }
            }
            if (isLeapYear) {
                if (date_day.getCurrentItem() > 28) {
                    date_day.scroll(30, 2000);
                }
                date_day.setViewAdapter(new DateNumericAdapter(mContext, 1, 29));
            } else {
                if (date_day.getCurrentItem() > 27) {
                    date_day.scroll(30, 2000);
                }
                date_day.setViewAdapter(new DateNumericAdapter(mContext, 1, 28));
            }
        } else {
            if (date_day.getCurrentItem() > 29) {
                date_day.scroll(30, 2000);
            }
            date_day.setViewAdapter(new DateNumericAdapter(mContext, 1, 30));
        }
    }

    /**
     * Formats the wheel values as zero-padded "yyyy-MM-dd HH:mm", the pattern the searches parse.
     * With year index 14, month index 2, day index 4, hour 9 and minute 5 the text is "2024-03-05
     * 09:05". The text goes to whichever field selected_Date names.
     */
    public void updateSearchEdit() {
        Timestamp now = new Timestamp(System.currentTimeMillis());
        int year = date_year.getCurrentItem() + 2010;
        int month = date_month.getCurrentItem() + 1;
        int day = date_day.getCurrentItem() + 1;
        int hour = date_hour.getCurrentItem();
        int minute = date_minute.getCurrentItem();
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append(year + "-");
        if (month < 10)
            sBuffer.append("0" + month + "-");
        else
            sBuffer.append(month + "-");
        if (day < 10)
            sBuffer.append("0" + day + " ");
        else
            sBuffer.append(day + " ");
        if (hour < 10)
            sBuffer.append("0" + hour + ":");
        else
            sBuffer.append(hour + ":");
        if (minute < 10)
            sBuffer.append("0" + minute);
        else
            sBuffer.append(minute + "");
        if (selected_Date == START_TIME)
            startTime.setText(sBuffer.toString());
        else
            endTime.setText(sBuffer.toString());
    }

    /**
     * Cancels only the row-tap loading dialog. It is a no-op before the first tap.
     */
    public void closeDialog() {
        if (load_record != null) {
            load_record.cancel();
            isDialogShowing = false;
        }
    }

    /**
     * The receiver listens for the playback-file reply and its ack, the accept, ready and reject
     * call events, screen-off, the card-format reply and its ack, and device info. From API 33 the
     * flagged overload is used, and RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this
     * app.
     */
    public void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valtatro.ACK_RET_GET_PLAYBACK_FILES");
        filter.addAction("com.valtatro.RET_GET_PLAYBACK_FILES");
        filter.addAction("com.valtatro.P2P_ACCEPT");
        filter.addAction("com.valtatro.P2P_READY");
        filter.addAction("com.valtatro.P2P_REJECT");
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction("com.valtatro.RET_GET_SD_CARD_FORMAT");
        filter.addAction("com.valtatro.ACK_GET_SD_CARD_FORMAT");
        filter.addAction("com.valtatro.RET_GET_DEVICE_INFO");
        if (Build.VERSION.SDK_INT >= 33) {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, filter);
        }
        receiverIsReg = true;

    }

    //接收P2P传回来的消息
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.valtatro.RET_GET_PLAYBACK_FILES":
                    final String[] record = (String[]) intent.getCharSequenceArrayExtra("recordList");
                    // option0 is kept in a field for toShowTFFormat. option1 is used only here,
                    // and -1 means the extra was absent.
                    option0 = intent.getByteExtra("option0", (byte) -1);
                    byte option1 = intent.getByteExtra("option1", (byte) -1);
                    if (option1 != -1) {
                        // This value switches the empty view to the no-card state and returns
                        // before isRetutn runs or the list changes.
                        if (option1 == 82) {
                            setViewByReason(LOAD_VIEW_NOSDCARD);
                            return;
                        }
                    }
                    // Drops a reply when a flag for another query type is pending. isRetutn clears
                    // that flag as it does so.
                    if (isRetutn())
                        return;
                    for (int i = 0; i < record.length; i++) {
                        // RecordFileName's equals decides what counts as a duplicate, so a name
                        // already in the list is neither added again nor counted as a zero record.
                        if (!list.contains(new RecordFileName(record[i]))) {
                            if (timeIsZeroCount < 2 && timeIsZero(record[i])) {
                                timeIsZeroCount++;
                            }
                            list.add(new RecordFileName(record[i]));
                        }
                    }
                    //判断是否需要显示格式化sd卡cio
                    toShowTFFormat();
                    // Sets the no-video empty view. The list shows it only while list is empty, so
                    // the view is harmless when files arrived.
                    setViewByReason(LOAD_VIEW_NOVIDEO);
                    // When a request is outstanding, the reply is applied and one is taken off the
                    // count. Otherwise only the loading layout is hidden.
                    if (waitload > 0) {
                        isLoadingChange = false;
                        waitload--;
                        adapter.notifyDataSetChanged();
                    } else {
                        layout_loading.setVisibility(View.GONE);
                    }
                    break;
                case "com.valtatro.ACK_RET_GET_PLAYBACK_FILES":
                    int ack = intent.getIntExtra("result", -1);
                    // With this value a password prompt opens, unless one is already showing. Its
                    // OK handler repeats the current query.
                    if (ack == 9999) {
                        if (inputPwdDialog == null || !inputPwdDialog.isShowing()) {
                            inputPwdDialog = new InputPasswordDialog(mContext);
                            inputPwdDialog.setInputPasswordClickListener(inputPwdClickListener);
                            inputPwdDialog.setContactId(contact.contactId);
                            inputPwdDialog.show();
                        }
                    } else if (ack == 9998) {
                        Log.e("my", "net error resend:set npc time");
                        waitload = 0;
                        setViewByReason(LOAD_VIEW_FOULT);
                    } else if (ack == 9996) {
                        getActivity().finish();
                        T.showShort(mContext, R.string.insufficient_permissions);
                    }
                    break;
                case "com.valtatro.P2P_ACCEPT":
                    // The "type" extra must hold at least two ints. They are copied into two
                    // static fields of P2PView, and then playback is started with arguments 2 and
                    // 0.
                    int[] type = intent.getIntArrayExtra("type");
                    P2PView.q = type[0];
                    P2PView.r = type[1];
                    P2PClient.getInstance();
                    P2PClient.startPlaying(2, 0);
                    break;
                case "com.valtatro.P2P_READY":
                    // Opens PlayBackActivity with the whole list, the tapped index from the item
                    // click, currentFileName and the contact, then cancels the row-tap loading
                    // dialog.
                    Intent it_readyPlay = new Intent();
                    it_readyPlay.setClass(getActivity(), PlayBackActivity.class);
                    it_readyPlay.putExtra("type", 2);
                    it_readyPlay.putExtra("playbacklist", list);
                    it_readyPlay.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    it_readyPlay.putExtra("currentFile", currentFile);
                    it_readyPlay.putExtra("currentFileName", currentFileName);
                    it_readyPlay.putExtra("contact", contact);
                    startActivity(it_readyPlay);
                    closeDialog();
                    break;
                case "com.valtatro.P2P_REJECT":
                    // Cancels the row-tap dialog and calls reject, the same call the back key
                    // makes in that dialog.
                    closeDialog();
                    P2PClient.getInstance().reject();
                    break;
                case Intent.ACTION_SCREEN_OFF:
                    break;
                case "com.valtatro.RET_GET_SD_CARD_FORMAT":
                    int result = intent.getIntExtra("result", -1);
                    // The reply ends the wait whatever its value: the loading dialog is dismissed
                    // and isFormatTF is cleared before the result is examined.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    isFormatTF = false;
                    // 80 finishes the host activity after a toast; 81 only shows a toast; 82
                    // switches to the no-card view with a toast; 103 only shows a toast. Any other
                    // value just ends the wait.
                    if (result == 80) {
                        getActivity().finish();
                        T.showShort(mContext, R.string.sd_format_success);
                    } else if (result == 81) {
                        T.showShort(mContext, R.string.sd_format_fail);
                    } else if (result == 82) {
                        setViewByReason(LOAD_VIEW_NOSDCARD);
                        T.showShort(mContext, R.string.sd_no_exist);
                    } else if (result == 103) {
                        T.showShort(mContext, R.string.being_video);
                    }
                    break;
                case "com.valtatro.ACK_GET_SD_CARD_FORMAT":
                    int ackSDCFormat = intent.getIntExtra("result", -1);
                    // 9999 shows the single shared password-error dialog. 9998 sends the same
                    // format request again with identical arguments, and 9996 shows a permissions
                    // toast.
                    if (ackSDCFormat == 9999) {
                        if (passwordErrorDialog == null) {
                            passwordErrorDialog = new PasswordErrorDialog(mContext);
                        }
                        if (!passwordErrorDialog.isShowing()) {
                            passwordErrorDialog.show();
                        }
                    } else if (ackSDCFormat == 9998) {
                        P2PClient.getInstance();
                        P2PClient.formatSdCard(contact.getRealContactID(), contact.getPassword(), 0x10, contact.getDeviceIp());
                    } else if (ackSDCFormat == 9996) {
                        T.showShort(mContext, R.string.insufficient_permissions);
                    }
                    break;
                case "com.valtatro.RET_GET_DEVICE_INFO":
                    // Ignores replies for any other device. The stored version is updated first,
                    // so a later tap on the cloud link reads contact.cur_version directly instead
                    // of asking again.
                    if (contact == null) {
                        return;
                    }
                    String cur_version = intent.getStringExtra("cur_version");
                    String contactId = intent.getStringExtra("contactId");
                    if (contact.contactId.equals(contactId)) {
                        AppLogger.log("成功获取到固件版本信息了：" + "contactid = " + contactId + "\tcur_version = " + cur_version);
                        // 在列表中更新
                        VasGetInfoUtils.updateDeviceVersion(contact, cur_version);
                        if (isClickToStartBtn) {
                            isClickToStartBtn = false;
                            toVasServiceBuyPage(AppConfig.Relese.KEY_VALUEADDED_STORAGE, cur_version);
                        }
                    }
                    break;
            }
        }
    };
    InputPasswordDialog inputPwdDialog;
    /**
     * Handles the password prompt. An empty password or one over 30 characters gives a toast and
     * keeps the dialog open. A valid one is encrypted and saved on the contact found in FList, and
     * that contact then replaces this fragment's contact. Then searchPlaybackFile(currnetTime)
     * reruns the query that was refused. The dialog is closed even if no matching contact is
     * found, and then no search is repeated.
     */
    InputPasswordDialog.InputPasswordClickListener inputPwdClickListener = new InputPasswordDialog.InputPasswordClickListener() {
        @Override
        public void onOkClick(String contactId, String userPassword) {
            if (userPassword == null || userPassword.equals("")) {
                T.showShort(mContext, R.string.not_empty);
            } else if (userPassword.length() > 30) {
                T.showShort(mContext, R.string.device_password_invalid);
            } else {
                P2PClient.getInstance();
                String contactPassword = P2PClient.encryptPassword(userPassword);
                Contact cont = FList.getInstance().isContact(contactId);
                if (cont != null) {
                    cont.userPassword = userPassword;
                    cont.contactPassword = contactPassword;
                    cont.defenceState = 2;
                    FList.getInstance().update(cont);
                    NetDeviceOptioner.getInstance().modifyDevice(cont);
                    contact = cont;
                    T.showShort(mContext, R.string.set_wifi_success);
                    searchPlaybackFile(currnetTime);
                }
                if (inputPwdDialog != null) {
                    inputPwdDialog.dismiss();
                    inputPwdDialog = null;
                }
            }
        }

        @Override
        public void onCancelClick() {
            if (inputPwdDialog != null) {
                inputPwdDialog.dismiss();
                inputPwdDialog = null;
            }
        }
    };


    /**
     * isFocus is not checked, so losing focus runs the same branch as gaining it. Whichever field
     * reports last decides selected_Date and which field is drawn in blue.
     */
    @Override
    public void onFocusChange(View view, boolean isFocus) {
        switch (view.getId()) {
            case R.id.start_time:
                selected_Date = 0;
                startTime.setTextColor(Color.BLUE);
                startTime.setHintTextColor(Color.BLUE);
                endTime.setTextColor(Color.BLACK);
                endTime.setHintTextColor(Color.BLACK);
                break;
            case R.id.end_time:
                selected_Date = 1;
                startTime.setTextColor(Color.BLACK);
                startTime.setHintTextColor(Color.BLACK);
                endTime.setTextColor(Color.BLUE);
                endTime.setHintTextColor(Color.BLUE);
                break;
        }
    }

    /**
     * Unregisters on pause so no reply reaches a hidden fragment. onResume registers again.
     */
    public void onPause() {
        super.onPause();
        if (receiverIsReg) {
            receiverIsReg = false;
            getActivity().unregisterReceiver(receiver);
        }
    }

    public void onResume() {
        super.onResume();
        if (!receiverIsReg) {
            regFilter();
        }
    }

    /**
     * Each tab enables list touches again and runs searchPlaybackFile with its query type.
     * search_detail only moves the cursor to tab 3 and opens the period dialog, and the query
     * waits for that dialog.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_one_day:
                scrollOn();
                searchPlaybackFile(0);
                break;
            case R.id.search_three_day:
                scrollOn();
                searchPlaybackFile(1);
                break;
            case R.id.search_all:
                scrollOn();
                searchPlaybackFile(2);
                break;
            case R.id.search_detail:
                selected_condition = 3;
                updateCondition();
                showChooseTimeDialog();
                break;
            case R.id.date_cancel:
                hideDatePick();
                break;
            // Clears the list before checking the fields, so an empty field or a reversed range
            // leaves the list empty. The break after search_error3 leaves the switch from inside
            // the try, so hideDatePick is skipped and the picker stays open for correction.
            case R.id.search_btn:
                currnetTime = 3;
                isLoadingChange = true;
                list.clear();
                adapter.notifyDataSetChanged();
                if (startTime.getText().toString().equals("")) {
                    T.showShort(mContext, R.string.search_error1);
                } else if (endTime.getText().toString().equals("")) {
                    T.showShort(mContext, R.string.search_error2);
                } else {
                    // The same pattern updateSearchEdit writes. A ParseException is only printed,
                    // and the picker is then still closed.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    try {
                        start = format.parse(startTime.getText().toString());
                        end = format.parse(endTime.getText().toString());
                        if (start.after(end)) {
                            T.showShort(mContext, R.string.search_error3);
                            break;
                        }
                        setViewByReason(LOAD_VIEW_LOADING);
                        waitload++;
                        RecordAdapter.setStartTime(start);
                        P2PClient.getInstance().getRecordFiles(contact.getRealContactID(), contact.contactPassword, start, end, contact.getDeviceIp());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    hideDatePick();
                }
                break;
        }
    }

    /**
     * Builds a fresh dialog unless one is already showing, so repeated taps cannot stack dialogs.
     */
    private void showChooseTimeDialog() {
        if (timeDialog == null || !timeDialog.isShowing()) {
            timeDialog = new ChooseTimePeriodDialog(mContext);
            timeDialog.setItemOnClickListener(new ChooseTimePeriodDialog.ItemOnClickListener() {
                @Override
                public void onSearchClick(String stime, String etime) {
                    search(stime, etime);
                }
            });
            timeDialog.showDialog();
        }
    }

    /**
     * The dialog's search path. Both strings must be non-empty and in "yyyy-MM-dd HH:mm" form. The
     * dialog is dismissed and the list cleared before the range is checked, so a start after the
     * end leaves an empty list with an error toast. waitload grows only when a request is actually
     * sent.
     */
    private void search(String stime, String etime) {
        if (TextUtils.isEmpty(stime)) {
            T.showShort(mContext, R.string.search_error1);
        } else if (TextUtils.isEmpty(etime)) {
            T.showShort(mContext, R.string.search_error2);
        } else {
            if (timeDialog != null && timeDialog.isShowing()) {
                timeDialog.dismiss();
            }
            currnetTime = 3;
            isLoadingChange = true;
            list.clear();
            adapter.notifyDataSetChanged();

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            try {
                start = format.parse(stime);
                end = format.parse(etime);
                if (start.after(end)) {
                    T.showShort(mContext, R.string.search_error3);
                } else {
                    setViewByReason(LOAD_VIEW_LOADING);
                    waitload++;
                    RecordAdapter.setStartTime(start);
                    P2PClient.getInstance().getRecordFiles(contact.getRealContactID(), contact.contactPassword, start, end, contact.getDeviceIp());
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Shows the picker and blocks list touches with scrollOff. hideDatePick undoes both.
     */
    public void showDatePick() {
        isDpShow = true;
        date_pick.setVisibility(View.VISIBLE);
        Animation in = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_bottom);
        date_pick.startAnimation(in);
        scrollOff();
    }

    public void hideDatePick() {
        isDpShow = false;
        Animation out = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_top);
        date_pick.startAnimation(out);
        date_pick.setVisibility(View.GONE);
        scrollOn();
    }


    @Override
    public void onStop() {
        super.onStop();
        if (passwordErrorDialog != null && passwordErrorDialog.isShowing()) {
            passwordErrorDialog.dismiss();
        }
    }

    /**
     * Marks playback mode on P2PConnect for as long as the fragment exists; onDestroy clears it.
     */
    @Override
    public void onStart() {
        super.onStart();
        P2PConnect.setPlayBack(true);
        if (!receiverIsReg) {
            regFilter();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        P2PConnect.setPlayBack(false);
    }

    /**
     * Queries from i days before now up to now. The long literals keep i × 86,400,000 ms in long
     * arithmetic: with int arithmetic anything over 24 days would pass 2,147,483,647. For i = 3,
     * start is now minus 259,200,000 ms. waitload is incremented even when an empty password
     * finishes the activity and shows the password-error dialog instead.
     */
    public void searchByTime(int i) {
        waitload++;
        if (contact.contactPassword == null || contact.contactPassword.equals("")) {
            getActivity().finish();
            if (passwordErrorDialog == null) {
                passwordErrorDialog = new PasswordErrorDialog(mContext);
            }
            if (!passwordErrorDialog.isShowing()) {
                passwordErrorDialog.show();
            }
        } else {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date end = new Date(System.currentTimeMillis());
            Date start = new Date(System.currentTimeMillis() - i * 24L * 60L * 60L * 1000L);
            RecordAdapter.setStartTime(start);
            P2PClient.getInstance().getRecordFiles(contact.getRealContactID(), contact.contactPassword, start, end, contact.getDeviceIp());
        }
    }

    /**
     * Queries everything from epoch 0 up to 2035-12-30 23:59 in the default time zone. The catch
     * exists only because parse declares a checked exception, and the constant always matches the
     * pattern.
     */
    public void searchAllRecord() {
        waitload++;
        if (contact.contactPassword == null || contact.contactPassword.equals("")) {
            getActivity().finish();
            if (passwordErrorDialog == null) {
                passwordErrorDialog = new PasswordErrorDialog(mContext);
            }
            if (!passwordErrorDialog.isShowing()) {
                passwordErrorDialog.show();
            }
        } else {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date start = new Date(0);
            Date end;
            try {
                end = format.parse("2035-12-30 23:59");
                RecordAdapter.setStartTime(start);
                P2PClient.getInstance().getRecordFiles(contact.getRealContactID(), contact.contactPassword, start, end, contact.getDeviceIp());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Colours the selected tab blue and the others gray, then slides the cursor from the previous
     * tab to the new one. Moving from tab 0 starts at offset rather than 0. With the widths above,
     * 0 → 2 animates from 85 to 540 px. When the index does not change, no animation is built and
     * the cursor stays put. setFillAfter keeps it at the end position once the 300 ms run ends.
     */
    public void updateCondition() {
        Animation animation = null;
        Log.e("e", currIndex + ":index");
        switch (selected_condition) {
            case 0:
                search_one_day.setTextColor(getResources().getColor(R.color.selector_blue_text_button));
                search_three_day.setTextColor(getResources().getColor(R.color.selector_gray_text_button));
                search_all.setTextColor(getResources().getColor(R.color.selector_gray_text_button));
                search_detail.setTextColor(getResources().getColor(R.color.selector_gray_text_button));
                date_pick.setVisibility(View.GONE);

                if (currIndex == 1) {
                    animation = new TranslateAnimation(position_one, 0, 0, 0);
                } else if (currIndex == 2) {
                    animation = new TranslateAnimation(position_two, 0, 0, 0);
                } else if (currIndex == 3) {
                    animation = new TranslateAnimation(position_three, 0, 0, 0);
                }
                currIndex = 0;
                break;
            case 1:
                search_three_day.setTextColor(getResources().getColor(R.color.selector_blue_text_button));
                search_one_day.setTextColor(getResources().getColor(R.color.selector_gray_text_button));
                search_all.setTextColor(getResources().getColor(R.color.selector_gray_text_button));
                search_detail.setTextColor(getResources().getColor(R.color.selector_gray_text_button));
                date_pick.setVisibility(View.GONE);
                if (currIndex == 0) {
                    animation = new TranslateAnimation(offset, position_one, 0, 0);
                } else if (currIndex == 2) {
                    animation = new TranslateAnimation(position_two, position_one, 0, 0);
                } else if (currIndex == 3) {
                    animation = new TranslateAnimation(position_three, position_one, 0, 0);
                }
                currIndex = 1;
                break;
            case 2:
                search_all.setTextColor(getResources().getColor(R.color.selector_blue_text_button));
                search_three_day.setTextColor(getResources().getColor(R.color.selector_gray_text_button));
                search_one_day.setTextColor(getResources().getColor(R.color.selector_gray_text_button));
                search_detail.setTextColor(getResources().getColor(R.color.selector_gray_text_button));
                date_pick.setVisibility(View.GONE);
                if (currIndex == 0) {
                    animation = new TranslateAnimation(offset, position_two, 0, 0);
                } else if (currIndex == 1) {
                    animation = new TranslateAnimation(position_one, position_two, 0, 0);
                } else if (currIndex == 3) {
                    animation = new TranslateAnimation(position_three, position_two, 0, 0);
                }
                currIndex = 2;
                break;
            case 3:
                search_detail.setTextColor(getResources().getColor(R.color.selector_blue_text_button));
                search_three_day.setTextColor(getResources().getColor(R.color.selector_gray_text_button));
                search_all.setTextColor(getResources().getColor(R.color.selector_gray_text_button));
                search_one_day.setTextColor(getResources().getColor(R.color.selector_gray_text_button));

                date_pick.setVisibility(View.GONE);
                if (currIndex == 0) {
                    animation = new TranslateAnimation(offset, position_three, 0, 0);
                } else if (currIndex == 1) {
                    animation = new TranslateAnimation(position_one, position_three, 0, 0);
                } else if (currIndex == 2) {
                    animation = new TranslateAnimation(position_two, position_three, 0, 0);
                }
                currIndex = 3;
                break;

        }
        if (null != animation) {
            animation.setFillAfter(true);
            animation.setDuration(300);
            cursor.startAnimation(animation);
        }
    }

    /**
     * Marks the current query type as waiting. isRetutn later uses that mark to drop replies.
     */
    public void setIsWaiteList(boolean isWaite) {
        setiswaite(currnetTime, isWaite);
    }

    /**
     * Decides whether a file-list reply should be dropped. For the current type it looks for any
     * other type's flag, clears the first one found and returns true. Otherwise it clears the
     * current type's own flag and returns false. For example, with currnetTime 1 and isWaite_0
     * set, one reply is dropped and isWaite_0 cleared, and the next reply is accepted. Type 3
     * checks 0, 2, 1 in that order, and other types check in ascending order.
     */
    private boolean isRetutn() {
        if (currnetTime == 0) {
            if (isWaite_1) {
                isWaite_1 = false;
                return true;
            }
            if (isWaite_2) {
                isWaite_2 = false;
                return true;
            }
            if (isWaite_3) {
                isWaite_3 = false;
                return true;
            }
            isWaite_0 = false;
        } else if (currnetTime == 1) {
            if (isWaite_0) {
                isWaite_0 = false;
                return true;
            }
            if (isWaite_2) {
                isWaite_2 = false;
                return true;
            }
            if (isWaite_3) {
                isWaite_3 = false;
                return true;
            }
            isWaite_1 = false;
        } else if (currnetTime == 2) {
            if (isWaite_0) {
                isWaite_0 = false;
                return true;
            }
            if (isWaite_1) {
                isWaite_1 = false;
                return true;
            }
            if (isWaite_3) {
                isWaite_3 = false;
                return true;
            }
            isWaite_2 = false;
        } else {
            if (isWaite_0) {
                isWaite_0 = false;
                return true;
            }
            if (isWaite_2) {
                isWaite_2 = false;
                return true;
            }
            if (isWaite_1) {
                isWaite_1 = false;
                return true;
            }
            isWaite_3 = false;
        }
        return false;
    }

    /**
     * Values outside 0–3 set nothing.
     */
    public void setiswaite(int typetime, boolean value) {
        switch (typetime) {
            case 0:
                isWaite_0 = value;
                break;
            case 1:
                isWaite_1 = value;
                break;
            case 2:
                isWaite_2 = value;
                break;
            case 3:
                isWaite_3 = value;
                break;
        }
    }

    /**
     * Resets the list and starts a new query: 0 asks for one day, 1 for three days, and 2 or any
     * other value for all records, each moving the tab cursor. Type 3 reuses the inline field
     * text. It sends a request only when both fields are filled and the start is not after the
     * end, and it leaves the tab selection unchanged. The empty view is set to loading before the
     * search, because searchByTime and searchAllRecord may finish the activity instead.
     */
    public void searchPlaybackFile(int type) {
        switch (type) {
            case 0:
                currnetTime = 0;
                isLoadingChange = true;
                list.clear();
                adapter.notifyDataSetChanged();
                setViewByReason(LOAD_VIEW_LOADING);
                selected_condition = 0;
                searchByTime(1);
                updateCondition();
                break;
            case 1:
                currnetTime = 1;
                isLoadingChange = true;
                list.clear();
                adapter.notifyDataSetChanged();
                setViewByReason(LOAD_VIEW_LOADING);
                selected_condition = 1;
                searchByTime(3);
                updateCondition();
                break;
            case 2:
                currnetTime = 2;
                isLoadingChange = true;
                list.clear();
                adapter.notifyDataSetChanged();
                setViewByReason(LOAD_VIEW_LOADING);
                selected_condition = 2;
                searchAllRecord();
                updateCondition();
                break;
            case 3:
                currnetTime = 3;
                isLoadingChange = true;
                list.clear();
                adapter.notifyDataSetChanged();
                waitload++;
                if (!startTime.getText().toString().equals("") && !endTime.getText().toString().equals("")) {
                    setViewByReason(LOAD_VIEW_LOADING);
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    try {
                        start = format.parse(startTime.getText().toString());
                        end = format.parse(endTime.getText().toString());
                        if (!start.after(end)) {
                            RecordAdapter.setStartTime(start);
                            P2PClient.getInstance().getRecordFiles(contact.getRealContactID(), contact.contactPassword, start, end, contact.getDeviceIp());
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                currnetTime = 2;
                isLoadingChange = true;
                list.clear();
                adapter.notifyDataSetChanged();
                setViewByReason(LOAD_VIEW_LOADING);
                selected_condition = 2;
                searchAllRecord();
                updateCondition();
                break;
        }
    }

    /**
     * A touch listener returning false lets the list handle touches normally, undoing scrollOff.
     */
    public void scrollOn() {
        list_record.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    /**
     * Returning true consumes every touch, so the list can neither scroll nor take taps while the
     * date picker covers it.
     */
    public void scrollOff() {
        list_record.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int itemsLastIndex = adapter.getCount();
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && itemsLastIndex == visibleLastIndex) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        }
    }

    /**
     * Keeps the visible-row count and the index just past the last visible row, for comparison
     * with the adapter count.
     */
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        this.visibleItemCount = visibleItemCount;
        visibleLastIndex = firstVisibleItem + visibleItemCount;
    }

    /**
     * Sent to PlayBackActivity as currentFileName; nothing in this class assigns it.
     */
    public String currentFileName;
    /**
     * Static, so it holds the last tapped index across instances.
     */
    public static int currentFile = 0;
    /**
     * Hidden when a file-list reply arrives with no request outstanding.
     */
    RelativeLayout layout_loading;
    /**
     * The empty view currently attached next to the list. setListEmptyView removes it before
     * adding its replacement.
     */
    View ev;

    /**
     * Codes accepted by setViewByReason; each selects a different empty-view layout.
     */
    private final int LOAD_VIEW_LOADING = 0;
    private final int LOAD_VIEW_FOULT = 1;
    private final int LOAD_VIEW_NOSDCARD = 2;
    private final int LOAD_VIEW_NOVIDEO = 3;

    /**
     * Offers a card format when three conditions hold: Utils.comparedDateIsMore accepts this
     * device's last decline time with argument 1, two zero records have been counted, and bit 0 of
     * option0 is set. option0 0x03 passes the bit test, 0x02 does not. The count is reset after
     * the dialog is shown, so two more zero records are needed before it appears again.
     */
    public void toShowTFFormat() {
        String timeStamp = SharedPreferencesManager.getInstance().getCancleFormatTFTime(mContext, contact.getRealContactID());
        if (Utils.comparedDateIsMore(timeStamp, 1)) {
            if (timeIsZeroCount > 1 && (option0 & 0x01) == 0x01) {
                showTFFormat();
                timeIsZeroCount = 0;
            }
        }
    }

    /**
     * Reads the digits between the first "(" and the first ")" of a record name. A null or empty
     * name, a missing bracket, a non-numeric value or 0 all count as zero. So "(0)" and "(abc)"
     * give true, and "(35)" gives false.
     */
    private boolean timeIsZero(String timeName) {
        if (timeName == null || timeName.equals("")) {
            return true;
        }
        int startIndex = timeName.indexOf("(");
        int endIndex = timeName.indexOf(")");
        if (startIndex == -1 || endIndex == -1) {
            return true;
        }
        String timeStr = timeName.substring(startIndex + 1, endIndex);
        int time = 0;
        try {
            time = Integer.parseInt(timeStr);
        } catch (NumberFormatException e) {
        }
        if (time == 0) {
            return true;
        }
        return false;
    }

    /**
     * Declining by the No button or by cancelling stores the current time per device.
     * toShowTFFormat then compares that stored time before offering the dialog again.
     */
    private void showTFFormat() {
        final ConfirmOrCancelDialog tfFormatDialog = new ConfirmOrCancelDialog(mContext,
                R.color.selector_gray_text_button, R.color.selector_blue_text_button);
        tfFormatDialog.setTitle(R.string.tf_damage_to_format);
        tfFormatDialog.setTextNo(mContext.getResources().getString(R.string.cancel));
        tfFormatDialog.setTextYes(mContext.getResources().getString(R.string.format));
        // Sends the format request and opens a loading dialog with a 15 s timeout. isFormatTF then
        // blocks item taps until the format result arrives or the wait times out.
        tfFormatDialog.setOnYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tfFormatDialog.dismiss();
                P2PClient.getInstance();
                // Relies on showLoadingDialog assigning the dialog field, because the timeout and
                // its listener are set on it right after the call.
                P2PClient.formatSdCard(contact.getRealContactID(), contact.getPassword(), 0x10, contact.getDeviceIp());
                showLoadingDialog(null, 0);
                dialog.setTimeOut(15 * 1000L);
                dialog.setOnNormalDialogTimeOutListner(new NormalDialog.OnNormalDialogTimeOutListner() {
                    @Override
                    public void onTimeOut() {
                        isFormatTF = false;
                        T.showShort(mContext, R.string.net_error);
                    }
                });
                isFormatTF = true;
            }
        });
        tfFormatDialog.setOnNoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tfFormatDialog.dismiss();
                SharedPreferencesManager.getInstance().putCancleFormatTFTime(mContext, contact.getRealContactID(), System.currentTimeMillis());
            }
        });
        tfFormatDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                SharedPreferencesManager.getInstance().putCancleFormatTFTime(mContext, contact.getRealContactID(), System.currentTimeMillis());
            }
        });
        tfFormatDialog.show();
    }

    /**
     * Each call inflates a fresh view and installs it as the list's empty view, replacing the
     * previous one. The no-video state reuses the fault layout with its text changed. The no-card
     * state shows an underlined cloud-storage link only when VasGetInfoUtils.isSupportVas() is
     * true.
     */
    private void setViewByReason(int reason) {
        switch (reason) {
            case LOAD_VIEW_LOADING:
                View emptyView1 = LayoutInflater.from(mContext).inflate(R.layout.fragment_loading, null);
                setListEmptyView(emptyView1);
                break;
            case LOAD_VIEW_FOULT:
                View emptyView2 = LayoutInflater.from(mContext).inflate(R.layout.fragment_fault, null);
                setListEmptyView(emptyView2);
                break;
            case LOAD_VIEW_NOSDCARD:
                View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_nosdcard, null);
                //判断是否有云存的服务，有则显示
                TextView tv = (TextView) view.findViewById(R.id.tv_start_cloud_storage);
                tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
                if(VasGetInfoUtils.isSupportVas()) {
                    tv.setVisibility(View.VISIBLE);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Marks the tap so the device-info reply, if one is needed, goes on to
                            // the purchase page.
                            isClickToStartBtn = true;
                            toCloudService(AppConfig.Relese.KEY_VALUEADDED_STORAGE);
                        }
                    });
                } else {
                    tv.setVisibility(View.GONE);
                }
                setListEmptyView(view);
                break;
            case LOAD_VIEW_NOVIDEO:
                View emptyView3 = LayoutInflater.from(mContext).inflate(R.layout.fragment_fault, null);
                TextView textView = (TextView) emptyView3.findViewById(R.id.default_text);
                textView.setText(getResources().getString(R.string.no_video_file));
                setListEmptyView(emptyView3);
                break;
        }
    }

    // 跳转到云存服务(单独购买服务)界面
    private void toCloudService(String key) {
        if (contact != null) {
            if (contact.getAddType() == 1) {
                String cur_version = contact.cur_version;
                if (TextUtils.isEmpty(cur_version) ||
                        "0".equals(cur_version) || "1".equals(cur_version)) {
                    dialog = new NormalDialog(mContext);
                    dialog.showLoadingDialog2();
                    dialog.setCanceledOnTouchOutside(false);
                    P2PClient.getInstance().getDeviceInfo(contact.contactId,
                            contact.contactPassword, contact.getDeviceIp());
                    // The TimerTask runs on a background thread, so it hops to the UI thread and
                    // checks getActivity() for a detached fragment. After 20 s it dismisses the
                    // loading dialog if it is still showing and shows the waiting message.
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                        if (mContext != null) {
                                            T.showShort(mContext, R.string.other_was_checking);
                                        }
                                    }
                                });
                            }
                        }
                    }, 20000);
                } else {
                    toVasServiceBuyPage(key, contact.cur_version);
                }
            } else {
                ConfirmDialog dialog = new ConfirmDialog(mContext);
                dialog.setTitle(mContext.getResources().getString(R.string.vas_no_master));
                dialog.setTxButton(mContext.getResources().getString(R.string.vas_show_resolvent));
                dialog.setOnComfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mContext.startActivity(new Intent(mContext, ValueAddedWebActivity.class).
                                putExtra("url", AppConfig.Relese.KEY_VALUEADDED_HELE_ADD));
                    }
                });
                dialog.show();
            }
        }
    }

    // 跳转到增值服务购买界面
    private void toVasServiceBuyPage(String key, String cur_version) {
        String currentDevice = VasGetInfoUtils.getCurDeviceInfo(contact);
        String deviceList = VasGetInfoUtils.getVasDeviceList(mContext);
        String currentTel = VasGetInfoUtils.getCurUserPhone(mContext);
        getActivity().startActivity(new Intent(getActivity(), ValueAddedWebActivity.class)
                .putExtra("url", key)
                .putExtra("deviceList", deviceList)
                .putExtra("currentDevice", currentDevice)
                .putExtra("currentTel", currentTel));

        getActivity().finish();
    }

    /**
     * The new view starts GONE, and ListView.setEmptyView shows it only while the adapter is
     * empty. Removing the previous ev first keeps a single empty view in the list's parent, which
     * must be a ViewGroup for these casts.
     */
    private void setListEmptyView(View view) {
        view.setVisibility(View.GONE);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (ev != null) {
            ((ViewGroup) list_record.getParent()).removeView(ev);
        }
        ((ViewGroup) list_record.getParent()).addView(view);
        ev = view;
        list_record.setEmptyView(ev);
    }
}
