/*
 * Lists the recordings stored on a device's SD card and starts playing one of them. Queries go out
 * through P2PClient.getRecordFiles for the last day, the last three days, all time, or a range
 * picked on five date wheels. Answers come back as broadcasts to the receiver, which appends
 * unique names to the list shared with RecordAdapter and swaps the list's empty view to match the
 * state. A pending-query counter and four per-type waiting flags decide which answers are shown. A
 * row tap opens a loading dialog and stores the chosen index; the P2P_ACCEPT, P2P_READY and
 * P2P_REJECT broadcasts then start playback, open PlayBackActivity or close the dialog. setContact
 * must run before onCreateView, because the first query and the widget setup both read the
 * contact.
 */
package com.landalia.fragment.playback.local;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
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
import com.landalia.P2PConnect;
import com.landalia.PlayBackActivity;
import com.landalia.adapter.DateNumericAdapter;
import com.landalia.adapter.RecordAdapter;
import com.landalia.data.Contact;
import com.landalia.data.SharedPreferencesManager;
import com.landalia.entity.RecordFileName;
import com.landalia.fragment.BaseFragment;
import com.landalia.global.FList;
import com.landalia.syncdevice.NetDeviceOptioner;
import com.landalia.utils.T;
import com.landalia.utils.Utils;
import com.landalia.wheel.widget.OnWheelScrollListener;
import com.landalia.wheel.widget.WheelView;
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

/**
 * Acts as its own click, focus and list-scroll listener, so onClick and onFocusChange branch on
 * view ids, and the scroll callbacks read the list state.
 */
public class LocalPlayBackFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener, AbsListView.OnScrollListener {
    /**
     * Filled only by parsing the two text boxes for a range search; the quick searches build their
     * own local start and end dates.
     */
    Date start, end;// 开始时间 结束时间
    /**
     * Written by onFocusChange and read by updateSearchEdit, so the wheel value goes into
     * whichever box last reported focus.
     */
    int selected_Date;// 当前选择的时间 0 开始时间 1结束时间
    /**
     * Static and set in onCreateView to the hosting activity, so it holds the activity of the most
     * recently created instance; inflation, dialogs, toasts and the adapter all use it.
     */
    public static Context mContext;
    Button search_btn;
    Button date_cancel;
    LinearLayout date_pick;// 时间选择器布局
    EditText startTime; // 开始时间
    EditText endTime;   // 结束时间
    /**
     * Shared by all five wheels. At both the start and the end of a scroll it records the
     * scrolling flag, trims the day wheel to the chosen month, then writes the wheel date into the
     * focused box, so the box tracks the wheels with no confirm step.
     */
    OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {
            wheelScrolled = true;
            updateStatus();
            updateSearchEdit();
        }
        @Override
        public void onScrollingFinished(WheelView wheel) {
            wheelScrolled = false;
            updateStatus();
            updateSearchEdit();
        }
    };
    RecordAdapter adapter; // 录像查询列表适配器
    Contact contact; // 联系人类对象
    TextView contactName; // 联系人名字
    /**
     * Static index of the tapped row, set in the item click handler and passed to PlayBackActivity
     * when P2P_READY arrives.
     */
    public static int currentFile = 0; //要播放哪个录像文件
    /**
     * Sent to PlayBackActivity in the same intent as currentFile.
     */
    public String currentFileName; //初始化播放的录像文件
    HeaderView header_img;
    ListView list_record;
    /**
     * Created when a file-list acknowledgement reports a wrong password, and set back to null when
     * either of its buttons is handled, so the next report builds a fresh dialog.
     */
    InputPasswordDialog inputPwdDialog;
    PasswordErrorDialog passwordErrorDialog; // 密码错误的 dialog
    /**
     * Pairs registration with unregistration: onStart and onResume register only while it is
     * false, and onPause unregisters only while it is true.
     */
    boolean receiverIsReg;// 广播是否已经注册


    RelativeLayout layout_loading;
    /**
     * Loading dialog created on each row tap; closeDialog and the back key cancel it.
     */
    AlertDialog load_record ;
    View load_view;// 加载录像
    /**
     * The empty view now attached to the list's parent, kept so setListEmptyView can remove it
     * before adding the next one.
     */
    View ev;//空列表试图
    private View view;                 //这个类的私有view
    TextView search_all,search_one_day,search_three_day,search_detail;
    /**
     * Tab to highlight in updateCondition: 0 one day, 1 three days, 2 all, 3 time range.
     */
    private int selected_condition = 0;//当前选中的查询条件
    /**
     * Tab the cursor sits under now; updateCondition uses it as the start point of the slide and
     * then overwrites it.
     */
    private int currIndex = 0;//记录当前选中的查阅条件 type
    /**
     * Left inset that centres the cursor inside a quarter-width tab, computed in initWidth.
     */
    private int offset = 0;//动画图片偏移量
    /**
     * Per-type waiting flags, with indices as in currnetTime, set through setiswaite and consumed
     * by isRetutn to drop answers that belong to a query type other than the current one.
     */
    private boolean isWaite_0 = false;
    private boolean isWaite_1 = false;
    private boolean isWaite_2 = false;
    private boolean isWaite_3 = false;
    /**
     * Also the type re-run after a corrected password, and the type whose own flag isRetutn clears
     * when it accepts an answer.
     */
    private int currnetTime = 0;//0最近一天,1三天,2全部,3指定时间段
    ImageView cursor;

    /**
     * Shared with RecordAdapter, which renders it, and passed whole to PlayBackActivity; every
     * search clears it and each accepted result broadcast appends to it.
     */
    ArrayList<RecordFileName> list = new ArrayList<RecordFileName>(); //回放录像列表

    /**
     * 这个变量标志着 是否显示加载图标.比如： 点击搜索后 需要等待 true. 等待到数据后 变成false
     */
    boolean isLoadingChange = false;
    /**
     * Raised by each outgoing query and lowered by each accepted result; a 9998 file-list
     * acknowledgement resets it to zero. The result handler refreshes the adapter only while it is
     * above zero.
     */
    int waitload = 0; //等待返回的查询次数
    /**
     * Lets the back-key handler cancel and reject only once for each shown loading dialog.
     */
    boolean isDialogShowing = false;
    /**
     * One past the last visible row, updated in onScroll and compared with the adapter count when
     * scrolling stops.
     */
    private int visibleLastIndex = 0;   //最后的可视项索引  
    private int visibleItemCount;       // 当前窗口可见项总数
    boolean isFormatTF = false; //是否正在格式化SD卡
    //******************** 时间选择器变量 开始********************
    private int timeIsZeroCount; //时长为0的回放文件个数
    WheelView date_year; //年份选择
    WheelView date_month;//月份选择
    WheelView date_hour;//小时选择
    WheelView date_day;//day选择
    WheelView date_minute;//分钟选择

    /**
     * True while the date picker panel is shown; the detail tab opens the panel only while this is
     * false, so the slide-in animation does not replay.
     */
    boolean isDpShow = false;
    /**
     * Cursor geometry from initWidth: position_one is a quarter of the screen width, and
     * position_two and position_three are its multiples, the left edges of tabs two to four.
     */
    private int cursorWidth;
    private int position_one;// 显示的位置
    private int position_two;
    private int position_three;
    /**
     * Raw option byte from the last file-list result, -1 when the extra is absent; toShowTFFormat
     * tests its lowest bit.
     */
    private byte option0 ;
    //******************** 时间选择器变量 结束********************
    //******************** 加载布局 开始********************
    private final int LOAD_VIEW_LOADING = 0; //加载
    private final int LOAD_VIEW_FOULT = 1; //加载失败
    private final int LOAD_VIEW_NOSDCARD = 2; //没有SD卡
    private final int LOAD_VIEW_NOVIDEO = 3; //没有录像文件

    //******************** 加载布局 结束********************
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the view and at once sends a one-day query, so the contact must already be set;
        // the tab highlight and the loading empty view are set to match.
        view = inflater.inflate(R.layout.fragment_playback_local, container, false);
        mContext = getActivity();
        initComponent();//初始化组件
        initWidth();
        selected_condition = 0;
        isLoadingChange = true;
        // A one-day window, matching the selected_condition of 0 set just above; searchByTime also
        // raises waitload for the answer.
        searchByTime(1);
        updateCondition();
        // The loading layout becomes the list's empty view, so it shows only while the list has no
        // rows.
        setViewByReason(LOAD_VIEW_LOADING);
        return view;
    }

    /**
     * Must be called before the view is created, because initComponent and every query read fields
     * of the contact.
     */
    public void setContact(Contact contact){
        this.contact = contact;
    }

    /**
     * Looks up the widgets, registers this fragment as their listener, builds the wheels and binds
     * the shared list to a RecordAdapter. Row taps only open a loading dialog and record the
     * chosen file; playback itself is driven later by the P2P broadcasts.
     */
    public void initComponent() {
        search_btn = (Button) view.findViewById(R.id.search_btn);
        date_cancel = (Button) view.findViewById(R.id.date_cancel);
        date_pick = (LinearLayout) view.findViewById(R.id.date_pick);
        //*******************查询类型*****************
        search_detail = (TextView) view.findViewById(R.id.search_detail);
        search_one_day = (TextView) view.findViewById(R.id.search_one_day);
        search_three_day = (TextView) view.findViewById(R.id.search_three_day);
        search_all = (TextView) view.findViewById(R.id.search_all);
        cursor = (ImageView)view.findViewById(R.id.cursor);
        //更改透明度
        date_pick.getBackground().setAlpha(230);
        //*******************查询类型*****************
        startTime = (EditText) view.findViewById(R.id.start_time);
        endTime = (EditText) view.findViewById(R.id.end_time);
        contactName = (TextView) view.findViewById(R.id.contactName);
        header_img = (HeaderView) view.findViewById(R.id.header_img);
        // Reads the contact, so setContact must have run first.
        header_img.updateImage(contact.contactId,false);
        contactName.setText(contact.contactName);
        list_record = (ListView) view.findViewById(R.id.list_view);
        layout_loading = (RelativeLayout) view.findViewById(R.id.layout_loading);
        //******************** 事件注册 开始********************//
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


        //******************** 时间选择器事件注册********************//
        startTime.setInputType(InputType.TYPE_NULL);
        endTime.setInputType(InputType.TYPE_NULL);
        initWheel();

        //******************** 时间选择器事件注册 结束********************//
        adapter = new RecordAdapter(mContext, list);
        list_record.setAdapter(adapter);
        list_record.setOnScrollListener(this);
        list_record.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While an SD format is pending, taps on rows do nothing.
                if(!isFormatTF){
                    load_view = LayoutInflater.from(mContext).inflate(R.layout.dialog_load_record, null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    load_record = builder.create();
                    // The dialog is shown first and its content then replaced with the custom
                    // loading layout through setContentView.
                    load_record.show();
                    isDialogShowing = true;
                    load_record.setContentView(load_view);
                    load_record.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            // Back on key down cancels the dialog and rejects the pending P2P
                            // call; returning true consumes the key, so the dialog's default back
                            // handling does not run as well.
                            if(event.getAction() == KeyEvent.ACTION_DOWN){
                                if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) { //监听返回键调用的代码
                                    if(isDialogShowing){
                                        load_record.cancel();
                                        isDialogShowing = false;
                                        P2PClient.getInstance().reject();
                                    }
                                    return true;
                                }
                            }
                            return false;
                        }
                    });
                    // Fixes the dialog content at 222 by 130 dp, converted to pixels for the
                    // screen's density.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Utils.dip2px(mContext,222),Utils.dip2px(mContext,130));
                    load_view.setLayoutParams(params);
                    final ImageView load_record_img = (ImageView) load_view.findViewById(R.id.load_record_img);
                    final AnimationDrawable anim = (AnimationDrawable) load_record_img.getDrawable();
                    // The frame animation is started from a pre-draw callback, so it begins once
                    // the image is about to draw; returning true lets each draw go ahead.
                    ViewTreeObserver.OnPreDrawListener op = new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            anim.start();
                            return true;
                        }
                    };
                    load_record_img.getViewTreeObserver().addOnPreDrawListener(op);
                    // Remembered for the P2P_READY handler, which passes it to PlayBackActivity.
                    currentFile = position;
                    P2PConnect.setCurrent_state(1);//设置当前状态正在播放
                    P2PConnect.setCurrent_call_id(contact.contactId);//设置播放设备的ID
                }
            }
        });
    }
    /**
     * Splits the screen width into four equal tab slots. With a 1080 px screen and a 60 px cursor,
     * each slot is 270 px wide, offset is (270 - 60) / 2 = 105, and the positions are 270, 540 and
     * 810. The cursor's left margin is zeroed so that only the translate animations place it.
     */
    private void initWidth(){
        cursorWidth = cursor.getLayoutParams().width;
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidthPixels = dm.widthPixels;
        LinearLayout.LayoutParams para  =  (LinearLayout.LayoutParams) cursor.getLayoutParams();
        para.leftMargin = 0;
        cursor.setLayoutParams(para);
        offset =(int)((screenWidthPixels/ 4.0 - cursorWidth)/2);
        position_one =(int) (screenWidthPixels/ 4.0);
        position_two = position_one * 2;
        position_three = position_one * 3;
    }
    /**
     * 初始化时间选择器
     */
    public void initWheel(){
        // Each wheel starts at the current moment. The year wheel covers 2010 to 2036, so its item
        // index is year minus 2010 (2024 is item 14). Month and day items are their value minus
        // one, and hour and minute items equal their value. All wheels are cyclic and share
        // scrolledListener.
        Calendar calendar = Calendar.getInstance();
        //初始化年份
        int curYear = calendar.get(Calendar.YEAR);//获取当前年份
        date_year = (WheelView) view.findViewById(R.id.date_year);
        DateNumericAdapter yearAdapter = new DateNumericAdapter(this.mContext, 2010, 2036);
        date_year.setViewAdapter(yearAdapter);
        date_year.setCurrentItem(curYear - 2010);
        date_year.addScrollingListener(scrolledListener);
        date_year.setCyclic(true);
        //初始化月份
        int curMonth = calendar.get(Calendar.MONTH) + 1;//获取当前月份
        date_month = (WheelView) view.findViewById(R.id.date_month);
        DateNumericAdapter monthAdapter = new DateNumericAdapter(this.mContext, 1, 12);
        date_month.setViewAdapter(monthAdapter);
        date_month.setCurrentItem(curMonth - 1);
        date_month.addScrollingListener(scrolledListener);
        date_month.setCyclic(true);

        //初始化day
        int curDay = calendar.get(Calendar.DAY_OF_MONTH);
        date_day = (WheelView) view.findViewById(R.id.date_day);
        // Starts with 31 days whatever the month; updateStatus trims the range on the first
        // scroll.
        DateNumericAdapter dayAdapter = new DateNumericAdapter(this.mContext, 1, 31);
        date_day.setViewAdapter(dayAdapter);
        date_day.setCurrentItem(curDay - 1);
        date_day.addScrollingListener(scrolledListener);
        date_day.setCyclic(true);
        //初始化hour
        int curHour = calendar.get(Calendar.HOUR_OF_DAY);
        date_hour = (WheelView) view.findViewById(R.id.date_hour);
        DateNumericAdapter hourAdapter = new DateNumericAdapter(this.mContext, 0, 23);
        date_hour.setViewAdapter(hourAdapter);
        date_hour.setCurrentItem(curHour);
        date_hour.addScrollingListener(scrolledListener);
        date_hour.setCyclic(true);
        //初始化minute
        int curMinute = calendar.get(Calendar.MINUTE);
        date_minute = (WheelView) view.findViewById(R.id.date_minute);
        DateNumericAdapter minuteAdapter = new DateNumericAdapter(this.mContext, 0, 59);
        date_minute.setViewAdapter(minuteAdapter);
        date_minute.setCurrentItem(curMinute);
        date_minute.addScrollingListener(scrolledListener);
        date_minute.setCyclic(true);

    }

    //根据年份和月份更新日的范围
    public void updateStatus() {
        // Rebuilds the day wheel's range for the chosen month and year. Leap years follow the
        // Gregorian rule: 2024 (divisible by 4) and 2000 (divisible by 400) get a 29-day February,
        // while 1900 and 2100 (divisible by 100 but not 400) get 28.
        int year = date_year.getCurrentItem() + 2010;
        int month = date_month.getCurrentItem() + 1;
        if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10
                || month == 12) {
            date_day.setViewAdapter(new DateNumericAdapter(LocalPlayBackFragment.this.mContext, 1, 31));
        } else if (month == 2) {
            boolean isLeapyear = false;
            if (year % 100 == 0) {
                if (year % 400 == 0) {
                    isLeapyear = true;
                }
            } else {
                if (year % 4 == 0) {
                    isLeapyear = true;
                }
            }
            if (isLeapyear) {
                // Item index above 28 means day 30 or 31. When the selected day lies past the new
                // range, the wheel is first moved with scroll(30, 2000) and only then given the
                // narrower adapter.
                if (date_day.getCurrentItem() > 28) {
                    date_day.scroll(30, 2000);
                }
                date_day
                        .setViewAdapter(new DateNumericAdapter(LocalPlayBackFragment.this.mContext, 1, 29));
            } else {
                // In a common-year February the cut-off is item 27, meaning day 29 or later.
                if (date_day.getCurrentItem() > 27) {
                    date_day.scroll(30, 2000);
                }
                date_day
                        .setViewAdapter(new DateNumericAdapter(LocalPlayBackFragment.this.mContext, 1, 28));
            }

        } else {
            // In a 30-day month only item 30, day 31, is past the range.
            if (date_day.getCurrentItem() > 29) {
                date_day.scroll(30, 2000);
            }
            date_day.setViewAdapter(new DateNumericAdapter(LocalPlayBackFragment.this.mContext, 1, 30));
        }
    }

    //修改查询的时间
    public void updateSearchEdit() {
        new Timestamp(System.currentTimeMillis());

        // Formats the wheels as yyyy-MM-dd HH:mm, the pattern the range search parses later. For
        // example, items 14, 2, 4, 9 and 7 give 2024-03-05 09:07. Each part below 10 gets a
        // leading zero, so the text always has the same width.
        int year = date_year.getCurrentItem() + 2010;
        int month = date_month.getCurrentItem() + 1;
        int day = date_day.getCurrentItem() + 1;
        int hour = date_hour.getCurrentItem();
        int minute = date_minute.getCurrentItem();
        StringBuilder value = new StringBuilder();
        value.append(year + "-");
        if (month < 10) {
            value.append("0" + month + "-");
        } else {
            value.append(month + "-");
        }
        if (day < 10) {
            value.append("0" + day + " ");
        } else {
            value.append(day + " ");
        }
        if (hour < 10) {
            value.append("0" + hour + ":");
        } else {
            value.append(hour + ":");
        }
        if (minute < 10) {
            value.append("0" + minute);
        } else {
            value.append(minute + "");
        }
        // The target box follows onFocusChange: 0 writes the start box, and any other value writes
        // the end box.
        if (selected_Date == 0) {
            startTime.setText(value.toString());
        } else {
            endTime.setText(value.toString());
        }
    }

    /**
     * Listens for file-list results and errors, P2P call state changes, screen-off and SD format
     * results. From API 33 the receiver is registered as not exported, so other apps cannot
     * deliver these actions to it.
     */
    public void regFilter(){
        IntentFilter intent = new IntentFilter();
        intent.addAction("com.valtatro.ACK_RET_GET_PLAYBACK_FILES"); //同步回放失败
        intent.addAction("com.valtatro.RET_GET_PLAYBACK_FILES");//同步回放返回
        intent.addAction("com.valtatro.P2P_ACCEPT"); //callReady 收到的p2p通知
        intent.addAction("com.valtatro.P2P_READY");
        intent.addAction("com.valtatro.P2P_REJECT");
        intent.addAction(Intent.ACTION_SCREEN_OFF);
        intent.addAction("com.valtatro.RET_GET_SD_CARD_FORMAT");
        intent.addAction("com.valtatro.ACK_GET_SD_CARD_FORMAT");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, intent, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, intent);
        }
        // Set last, so onPause knows there is a registration to undo.
        receiverIsReg = true;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // hasFocus is not read; each box's callback marks that box as selected, in blue, and the
        // other box black.
        switch (v.getId()) {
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

            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Broadcasts that arrive while the fragment is paused are not handled here; onResume
        // registers the receiver again.
        if (receiverIsReg) {
            receiverIsReg = false;
            getActivity().unregisterReceiver(receiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!receiverIsReg) {
            regFilter();
        }
    }

    @Override
    public void onClick(View v) {
        // The three quick tabs re-enable list touches, in case the picker had blocked them, and
        // then run a fresh query. The detail tab only switches the highlight and shows the picker;
        // its query waits for the search button.
        switch (v.getId()) {
            case R.id.back_btn:
                getActivity().finish();
                break;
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
                // Focusing the start box makes the first wheel changes go into it.
                startTime.requestFocus();
                Log.e("dxsTest","isDpShow:"+isDpShow);
                if (!isDpShow) {
                    showDatePick();
                }
                break;
            case R.id.date_cancel:
                hideDatePick();
                break;
            case R.id.search_btn:
                // The list is cleared before the fields are checked, so a
                // rejected search still leaves the list empty.
                currnetTime = 3;
                isLoadingChange = true;
                list.clear();
                adapter.notifyDataSetChanged();
                if (startTime.getText().toString().equals("")) {
                    T.showShort(mContext, R.string.search_error1);
                    return;
                }

                if (endTime.getText().toString().equals("")) {
                    T.showShort(mContext, R.string.search_error2);
                    return;
                }
                // This is the same pattern updateSearchEdit writes, so text produced by the wheels
                // parses. A ParseException is only logged, and the picker still closes.
                SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                try {
                    start = sdr.parse(startTime.getText().toString());
                    end = sdr.parse(endTime.getText().toString());
                    // Equal times pass this check; only a start later than the end is refused, and
                    // the return leaves the picker open.
                    if (start.after(end)) {
                        T.showShort(mContext, R.string.search_error3);
                        return;
                    }
                    setViewByReason(LOAD_VIEW_LOADING);
                    // Counted only after all checks pass, so rejected input adds no pending
                    // answer.
                    waitload++;
                    //把开始时间通知适配器
                    RecordAdapter.setStartTime(start);
                    P2PClient.getInstance().getRecordFiles(contact.getRealContactID(), contact.contactPassword, start, end, contact.getDeviceIp());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                hideDatePick();
                break;
            default:
                break;
        }
    }
    /**
     * Makes the picker visible with a slide-in and blocks list touches, so rows under the panel
     * cannot be tapped or scrolled.
     */
    public void showDatePick(){
        isDpShow = true;
        date_pick.setVisibility(View.VISIBLE);
        Animation open_push = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_bottom);
        date_pick.startAnimation(open_push);
        scrollOff();
    }
    /**
     * Starts the slide-out and hides the panel in the same step, then restores list touches.
     */
    public void hideDatePick(){
        isDpShow = false;
        Animation close_push = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_top);
        date_pick.startAnimation(close_push);
        date_pick.setVisibility(View.GONE);
        scrollOn();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Closes any password error dialog still showing when the fragment stops.
        if(passwordErrorDialog != null && passwordErrorDialog.isShowing()){
            passwordErrorDialog.dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Marks playback browsing as active in P2PConnect; onDestroy clears the mark. The receiver
        // is registered here too, so it is in place from the first start and onResume then finds
        // it already registered.
        P2PConnect.setPlayBack(true);
        if(!receiverIsReg){
            regFilter();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        P2PConnect.setPlayBack(false);
    }
    //开启list的Touch
    public void scrollOn() {
        // A listener that returns false leaves touch handling to the list itself.
        list_record.setOnTouchListener(new ListView.OnTouchListener(){

            @Override
            public boolean onTouch(View touchedView, MotionEvent event) {
                    return false;
            }
        });
    }
    //关闭list的Touch
    public void scrollOff() {
        // Returning true consumes every touch, so the list neither scrolls nor reports item
        // clicks.
        list_record.setOnTouchListener(new ListView.OnTouchListener(){

            @Override
            public boolean onTouch(View touchedView, MotionEvent event) {
                    return true;
            }
        });
    }


    /**
     * Queries the window that ends now and starts daynum days earlier; for daynum 3 the start is 3
     * × 86,400,000 = 259,200,000 ms before now. waitload rises before the password check, even
     * when no query is sent. With no stored password, the activity is finished and a password
     * error dialog is shown instead.
     */
    public void searchByTime(int daynum) {
        waitload++;

        if (contact.contactPassword != null && !contact.contactPassword.equals("")) {
            new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date end = new Date(System.currentTimeMillis());
            // The long literal keeps the product in long arithmetic; in int, 30 days
            // (2,592,000,000 ms) would overflow.
            Date start = new Date(System.currentTimeMillis() - (1000L * 60 * 60 * 24 * daynum));
            //把开始时间通知适配器
            RecordAdapter.setStartTime(start);
            P2PClient.getInstance().getRecordFiles(contact.getRealContactID(), contact.contactPassword, start, end, contact.getDeviceIp());
        } else {
            getActivity().finish();

            if (passwordErrorDialog == null) {
                passwordErrorDialog = new PasswordErrorDialog(mContext);
            }
            if (!passwordErrorDialog.isShowing()) {
                passwordErrorDialog.show();
            }
        }
    }

    /**
     * 查询所有时间的录像（截止到 2035-12-30 23:59）
     */
    public void searchAllRecord() {
        // Asks for every file from the epoch, Date(0), up to the fixed end date, parsed in the
        // default time zone. A ParseException is only logged and no query is sent. As in
        // searchByTime, an empty password finishes the activity and shows the error dialog.
        waitload++;
        if (contact.contactPassword != null && !contact.contactPassword.equals("")) {
            SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date start = new Date(0);
            Date end;
            try {
                end = sdr.parse("2035-12-30 23:59");
                //把开始时间通知适配器
                RecordAdapter.setStartTime(start);
                P2PClient.getInstance().getRecordFiles(contact.getRealContactID(), contact.contactPassword, start, end, contact.getDeviceIp());
            } catch (ParseException e) {
                e.printStackTrace();
            }

        } else {
            //密码为空则提示用户
            getActivity().finish();
            if (passwordErrorDialog == null) {
                passwordErrorDialog = new PasswordErrorDialog(mContext);
            }
            if (!passwordErrorDialog.isShowing()) {
                passwordErrorDialog.show();
            }

        }
    }
    /**
     * 时间选择器是否正在滚动
     */
    private boolean wheelScrolled = false;
    /**
     * Main dispatch point for device answers. A receiver registered without a handler runs on the
     * main thread, so it updates the list, the adapter and the dialogs directly.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.valtatro.RET_GET_PLAYBACK_FILES")) {

                // recordList carries one name per file; option0 and option1 default to -1 when
                // absent.
                String[] s = (String[]) intent.getCharSequenceArrayExtra("recordList");
                option0 = intent.getByteExtra("option0",(byte)(-1));
                byte option1 = intent.getByteExtra("option1",(byte)(-1));
                // The no-SD-card answer is handled before the stale-answer check, so it shows even
                // for an outdated query.
                if(option1!=(-1)&&option1==(byte)82){//说明没SD卡
                    setViewByReason(LOAD_VIEW_NOSDCARD);
                    return;
                }
                // Answers that isRetutn attributes to another query type are dropped here without
                // changing waitload.
                if (isRetutn())
                    return;
                for (String value : s) {
                    // Deduplication uses RecordFileName equality, so a name that arrives twice is
                    // listed once.
                    if (!list.contains(new RecordFileName(value))) {
                        //录像文件长度为零，有可能是坏卡
                        if(timeIsZeroCount<2){
                            if(timeIsZero(value)){
                                timeIsZeroCount++;
                            }
                        }
                        list.add(new RecordFileName(value));
                    }
                }

                toShowTFFormat();
                // Sets the no-video empty view, which appears only if the list is still empty
                // after this batch.
                setViewByReason(LOAD_VIEW_NOVIDEO);
                // Each accepted answer settles one pending query. When none is pending, the
                // adapter is not notified and only the loading layout is hidden.
                if (waitload > 0) {
                    isLoadingChange = false;
                    waitload--;
                    adapter.notifyDataSetChanged();
                } else {
                    layout_loading.setVisibility(View.GONE);
                }
            } else if (intent.getAction().equals("com.valtatro.ACK_RET_GET_PLAYBACK_FILES")) {
                int err_code = intent.getIntExtra("result", -1);
                // For 9999 a password dialog opens unless one is already showing; its OK handler
                // re-runs the current query.
                if (err_code == 9999) {
                    // 密码错误 显示 弹出框
                    if (inputPwdDialog == null || !inputPwdDialog.isShowing()) {
                        inputPwdDialog = new InputPasswordDialog(mContext);
                        inputPwdDialog .setInputPasswordClickListener(inputPwdClickListener);
                        inputPwdDialog.setContactId(contact.contactId);
                        inputPwdDialog.show();
                    }
                } else if (err_code == 9998) {
                    Log.e("my", "net error resend:set npc time");
                    // With the count at zero, results that still arrive hide the loading layout
                    // without refreshing the adapter, until a new query raises it again.
                    waitload = 0;
                    setViewByReason(LOAD_VIEW_FOULT);
                } else if (err_code == 9996) { //权限不足
                    getActivity().finish();
                    T.showShort(mContext, R.string.insufficient_permissions);
                }
            } else if (intent.getAction().equals("com.valtatro.P2P_ACCEPT")) {//on the phone  Accept

                int[] type = intent.getIntArrayExtra("type");
                // The two ints in the type extra set P2PView's static call type and mode before
                // playback starts with arguments 2 and 0.
                P2PView.callType = type[0];
                P2PView.callMode = type[1];
                P2PClient.getInstance();
                P2PClient.startPlaying(2, 0);
            } else if (intent.getAction().equals("com.valtatro.P2P_READY") ) {
                // Opens the player with the full list, the tapped index and the contact, with
                // FLAG_ACTIVITY_NEW_TASK on the intent; the loading dialog closes right after.
                Intent p2p_accept_intent = new Intent();
                p2p_accept_intent.setClass(getActivity(), PlayBackActivity.class);
                p2p_accept_intent.putExtra("type", 2);
                // The ArrayList goes through the Serializable overload of putExtra, so its
                // elements are serialized with it.
                p2p_accept_intent.putExtra("playbacklist", list);
                p2p_accept_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                p2p_accept_intent.putExtra("currentFile", currentFile);
                p2p_accept_intent.putExtra("currentFileName", currentFileName);
                p2p_accept_intent.putExtra("contact",contact);
                startActivity(p2p_accept_intent);
                closeDialog();

            } else if (intent.getAction().equals("com.valtatro.P2P_REJECT")) {//on the phone  Reject

                // Closes the loading dialog and rejects the call on the client side as well.
                closeDialog();
                P2PClient.getInstance().reject();

            } else if (intent.getAction().equals("com.valtatro.RET_GET_SD_CARD_FORMAT")) {
                // Any format result ends the format wait: the loading dialog is dismissed and row
                // taps work again, whatever the code.
                int err_code = intent.getIntExtra("result", -1);
                if(LocalPlayBackFragment.this.dialog!=null&&LocalPlayBackFragment.this.dialog.isShowing()){
                    LocalPlayBackFragment.this.dialog.dismiss();
                }
                isFormatTF = false;
                if (err_code == 80) { //格式化成功
                    // After a successful format the activity closes, so the list is not refreshed
                    // here.
                    getActivity().finish();
                    T.showShort(mContext,R.string.sd_format_success);
                } else if (err_code == 81) { //格式化失败
                    T.showShort(mContext,R.string.sd_format_fail);
                } else if (err_code == 82) {//不存在sd
                    setViewByReason(LOAD_VIEW_NOSDCARD);
                    T.showShort(mContext,R.string.sd_no_exist);
                }else if (err_code == 103) {//设备正在录像
                    T.showShort(mContext,R.string.being_video);
                }
            } else if (intent.getAction().equals("com.valtatro.ACK_GET_SD_CARD_FORMAT")) {
                int err_code = intent.getIntExtra("result", -1);
                // A wrong-password answer reuses the single password error dialog instead of
                // creating another.
                if (err_code == 9999) {//密码错误
                    if (passwordErrorDialog == null) {
                        passwordErrorDialog = new PasswordErrorDialog(mContext);
                    }
                    if (!passwordErrorDialog.isShowing()) {
                        passwordErrorDialog.show();
                    }
                } else if (err_code == 9998) {
                    P2PClient.getInstance();
                    // Resends the same format command that the prompt's Yes button sends.
                    P2PClient.formatSdCard(contact.getRealContactID(), contact.getPassword(), 16, contact.getDeviceIp());
                } else if (err_code == 9996) { //权限不足
                    T.showShort(mContext, R.string.insufficient_permissions);
                }
            }
        }

    };
    /** 密码对话框 */
    InputPasswordDialog.InputPasswordClickListener inputPwdClickListener = new InputPasswordDialog.InputPasswordClickListener() {

        @Override
        public void onOkClick(String contactId, String password) {
            // Accepts 1 to 30 characters; anything else shows a toast and leaves the dialog open.
            if (password == null || password.equals("")) {
                T.showShort(mContext, R.string.not_empty);
                return;
            }else if(password.length()>30){
                T.showShort(mContext, R.string.device_password_invalid);
                return;
            }

            if(inputPwdDialog!=null){
                inputPwdDialog.dismiss();
                inputPwdDialog = null;
            }

            // 设备端 密码以加密方式保存
            P2PClient.getInstance();
            // The encrypted form goes to contactPassword, which every query sends; the plain text
            // is kept in userPassword.
            String pass = P2PClient.encryptPassword(password);
            //用 contactId 找到中心存储库的 contact
            Contact savedContact = FList.getInstance().isContact(contactId);
            // Only a contact found in FList is updated and queried again; for an unknown id the
            // dialog simply closes.
            if (savedContact != null) {
                //更新到 联系人列表里
                savedContact.userPassword = password;
                savedContact.contactPassword = pass;
                savedContact.defenceState = 2;
                FList.getInstance().update(savedContact);
                //更新到 数据库 和 设备上
                NetDeviceOptioner.getInstance().modifyDevice(savedContact);
                // Replacing the field makes the later queries from this fragment use the new
                // password.
                contact = savedContact;
                T.showShort(mContext, R.string.set_wifi_success);
                // A currnetTime of 2 falls into the default branch, which searches all records.
                searchPlaybackFile(currnetTime); //重新查询
            }

        }

        @Override
        public void onCancelClick() {
            // Dropping the reference lets the next wrong-password answer build a new dialog.
            if(inputPwdDialog!=null){
                inputPwdDialog.dismiss();
                inputPwdDialog = null;
            }
        }

    };

    //0最近一天,1三天,2全部,3指定时间段
    public void searchPlaybackFile(int type) {
        // Every branch clears the list and marks loading before querying. Types 0 and 1 differ
        // only in window length, 1 or 3 days, and any value other than 0, 1 or 3 is treated as all
        // time and stored as 2.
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
            case 3:
                currnetTime = 3;
                isLoadingChange = true;
                list.clear();
                adapter.notifyDataSetChanged();
                // Here waitload rises before validation. Empty fields return before the loading
                // view is set, a reversed range returns after it, and neither shows a toast. The
                // tab highlight is not updated in this branch.
                waitload++;

                if (startTime.getText().toString().equals("")) {
                    return;
                }

                if (endTime.getText().toString().equals("")) {
                    return;
                }
                setViewByReason(LOAD_VIEW_LOADING);
                SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                try {
                    start = sdr.parse(startTime.getText().toString());
                    end = sdr.parse(endTime.getText().toString());
                    if (start.after(end)) {
                        return;
                    }
                    //把开始时间通知适配器
                    RecordAdapter.setStartTime(start);
                    P2PClient.getInstance().getRecordFiles(contact.getRealContactID(), contact.contactPassword, start, end, contact.getDeviceIp());
                } catch (ParseException e) {
                    e.printStackTrace();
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
     * 设置某类查询是否处于等待状态
     * 参数type说明类型
     * 0最近一天，1三天，2全部，3指定时间段
     */
    public void setiswaite(int type, boolean isWaite) {
        // Type indices match currnetTime; other values change nothing.
        switch (type) {
            case 0:
                isWaite_0 = isWaite;
                break;
            case 1:
                isWaite_1 = isWaite;
                break;
            case 2:
                isWaite_2 = isWaite;
                break;
            case 3:
                isWaite_3 = isWaite;
                break;
            default:
                break;
        }
    }
    public void updateCondition() {
        // Colours the selected tab blue and the rest gray, shows the picker only for tab 3, and
        // slides the cursor from the previous tab's x to the new one over 300 ms. Moves that start
        // from tab 0 begin at offset, and moves to tab 0 end at x 0. Choosing the tab that is
        // already current leaves animation null, so the cursor does not move.
        Animation animation = null;
        Log.e("e",currIndex+":index");
        switch (selected_condition) {
            case 0:
                search_one_day.setTextColor(getResources().getColor(R.color.selector_blue_text_button));
                search_three_day.setTextColor(getResources().getColor(R.color.selector_gray_text_button));
                search_all.setTextColor(getResources().getColor(R.color.selector_gray_text_button));
                search_detail.setTextColor(getResources().getColor(R.color.selector_gray_text_button));
                date_pick.setVisibility(View.GONE);
                if (currIndex == 1) {
                    animation = new TranslateAnimation(position_one,0, 0, 0);
                }else if(currIndex == 2){
                    animation = new TranslateAnimation(position_two,0, 0, 0);
                }else if(currIndex == 3){
                    animation = new TranslateAnimation(position_three,0, 0, 0);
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
                }else if(currIndex == 2){
                    animation = new TranslateAnimation(position_two,position_one, 0, 0);
                }else if(currIndex == 3){
                    animation = new TranslateAnimation(position_three,position_one, 0, 0);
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
                }else if(currIndex == 1){
                    animation = new TranslateAnimation(position_one,position_two, 0, 0);
                }else if(currIndex == 3){
                    animation = new TranslateAnimation(position_three,position_two, 0, 0);
                }
                currIndex = 2;
                break;
            case 3:
                search_detail.setTextColor(getResources().getColor(R.color.selector_blue_text_button));
                search_three_day.setTextColor(getResources().getColor(R.color.selector_gray_text_button));
                search_all.setTextColor(getResources().getColor(R.color.selector_gray_text_button));
                search_one_day.setTextColor(getResources().getColor(R.color.selector_gray_text_button));
                date_pick.setVisibility(View.VISIBLE);
                if (currIndex == 0) {
                    animation = new TranslateAnimation(offset, position_three, 0, 0);
                }else if(currIndex == 1){
                    animation = new TranslateAnimation(position_one, position_three, 0, 0);
                }else if(currIndex == 2){
                    animation = new TranslateAnimation(position_two, position_three, 0, 0);
                }
                currIndex = 3;
                break;
        }
        if(animation != null){
            // setFillAfter keeps the cursor drawn at the end position, because a translate
            // animation does not move the view's layout.
            animation.setFillAfter(true);
            animation.setDuration(300);
            cursor.startAnimation(animation);
        }
    }


    /**
     * Sets the waiting flag for whichever query type is current.
     */
    public void setIsWaiteList(boolean b) {
        setiswaite(currnetTime, b);
    }

    /**
     * 判断返回的数据是否属于其它类型的查询，是则忽略
     * 0最近一天，1三天，2全部，3指定时间段
     */

    private boolean isRetutn() {
        // Checks the flags of the other three types in a fixed order; the first one found set is
        // cleared and the answer counts as stale. If none is set, the current type's own flag is
        // cleared and the answer is kept. For example, with type 0 current and isWaite_2 and
        // isWaite_3 set, two answers are dropped in turn, clearing isWaite_2 and then isWaite_3,
        // and the third is accepted.
        if (currnetTime == 0) {//当前最近一天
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
     * 判断是否应该弹提示框
     */
    public void toShowTFFormat(){

         // All three conditions must hold: Utils.comparedDateIsMore returns true for this device's
         // stored last-cancel time with argument 1, at least two zero-length files have been
         // counted, and the lowest bit of option0 is set. Resetting the counter means a further
         // prompt needs two new zero-length files.
         if(Utils.comparedDateIsMore(SharedPreferencesManager.getInstance().getCancleFormatTFTime(mContext,contact.getRealContactID()),1)
               && timeIsZeroCount > 1 && (option0 & 1) ==1){
             showTFFormat();
             timeIsZeroCount = 0;
         }
    }

    /**
     * 录像文件时长为0（或无法解析）时返回true
     * @param value
     * @return
     */
    private boolean timeIsZero(String value){
        // Reads the integer between the first '(' and the first ')', leaving out the character
        // just before ')'. For 'a(120s)' the substring is '120', so the file is not empty. Null,
        // empty text, text without both brackets and text that does not parse all count as zero
        // length; for 'a(5)' the substring is empty and parsing fails.
        boolean result = false;
        if(value!=null&& !value.equals("")){
            int start = value.indexOf("(");
            int end = value.indexOf(")");
            if(start!=-1&&end!=-1){
                int time = 0;
                int tempStart = start+1;
                int tempEnd = end-1;
                try {
                    time = Integer.parseInt(value.substring(tempStart,tempEnd));
                }catch (NumberFormatException e){

                }
                if(time == 0){
                    result = true;
                }
            }else {
                result = true;
            }
        }else {
            result = true;
        }
        return result;
    }
    /**
     * 弹出坏卡提示框
     */
    private void showTFFormat(){
        // Yes sends the format command, shows a loading dialog with a 15-second timeout and blocks
        // row taps. No, or cancelling the prompt, stores the current time as this device's
        // last-cancel time, which toShowTFFormat reads back.
        final ConfirmOrCancelDialog tfFormatDialog = new ConfirmOrCancelDialog(mContext,R.color.selector_gray_text_button,R.color.selector_blue_text_button);
        tfFormatDialog.setTitle(R.string.tf_damage_to_format);
        tfFormatDialog.setTextNo(mContext.getResources().getString(R.string.cancel));
        tfFormatDialog.setTextYes(mContext.getResources().getString(R.string.format));
        tfFormatDialog.setOnYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tfFormatDialog.dismiss();
                P2PClient.getInstance();
                P2PClient.formatSdCard(contact.getRealContactID(), contact.getPassword(), 16, contact.getDeviceIp());
                // The dialog field used on the next lines is the one the format-result handler
                // dismisses.
                showLoadingDialog(null,0);
                dialog.setTimeOut(15000L);
                dialog.setOnNormalDialogTimeOutListner(new NormalDialog.OnNormalDialogTimeOutListner() {
                    @Override
                    public void onTimeOut() {
                        isFormatTF = false;
                        T.showShort(mContext,R.string.net_error);
                    }
                });
                // While true, taps on recordings are ignored. It is cleared by any
                // RET_GET_SD_CARD_FORMAT result or when the wait for it times out.
                isFormatTF = true;
            }
        });
        tfFormatDialog.setOnNoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tfFormatDialog.dismiss();
                SharedPreferencesManager.getInstance().putCancleFormatTFTime(mContext,contact.getRealContactID(),System.currentTimeMillis());
            }
        });
        tfFormatDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                SharedPreferencesManager.getInstance().putCancleFormatTFTime(mContext,contact.getRealContactID(),System.currentTimeMillis());
            }
        });
        tfFormatDialog.show();
    }

    /**
     * Inflates a fresh layout on each call and makes it the list's empty view. The no-video case
     * reuses the fault layout with its default_text replaced, and an unknown reason keeps the
     * current empty view.
     */
    private void setViewByReason(int reason) {
        switch (reason) {
            case LOAD_VIEW_LOADING:
                View loading = LayoutInflater.from(mContext).inflate(R.layout.fragment_loading, null);
                setListEmptyView(loading);
                break;
            case LOAD_VIEW_FOULT:
                View fault = LayoutInflater.from(mContext).inflate(R.layout.fragment_fault, null);
                setListEmptyView(fault);
                break;
            case LOAD_VIEW_NOSDCARD:
                View no_sdcard = LayoutInflater.from(mContext).inflate(R.layout.fragment_nosdcard, null);
                setListEmptyView(no_sdcard);
                break;
            case LOAD_VIEW_NOVIDEO:
                View nofile = LayoutInflater.from(mContext).inflate(R.layout.fragment_fault, null);
                TextView i_know = (TextView)nofile.findViewById(R.id.default_text);
                i_know.setText(getResources().getString(R.string.no_video_file));
                setListEmptyView(nofile);
                break;
            default:
                break;
        }
    }


    private void setListEmptyView(View view) {
        // Starts as GONE because ListView sets the empty view's visibility itself, showing it only
        // while the adapter is empty. The previous empty view is removed from the list's parent
        // first, so only one is attached at a time.
        view.setVisibility(View.GONE);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (ev != null)
        {
            ((ViewGroup) list_record.getParent()).removeView(ev);
        }
        ((ViewGroup) list_record.getParent()).addView(view);
        ev = view;
        list_record.setEmptyView(view);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Checks whether the list has come to rest with its last row visible, using the
        // visibleLastIndex cached by onScroll.
        int count = adapter.getCount();
        if(scrollState == SCROLL_STATE_IDLE && count == visibleLastIndex){
            new SimpleDateFormat("yyyy-MM-dd HH:mm");
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Caches the visible range for onScrollStateChanged; with first row 10 and 8 visible rows,
        // visibleLastIndex becomes 18.
        this.visibleItemCount = visibleItemCount;
        visibleLastIndex = firstVisibleItem + visibleItemCount;
    }
    public void closeDialog(){
        // Does nothing until a row has been tapped, because load_record is created there; clearing
        // isDialogShowing stops the back key from rejecting again.
        if(load_record!=null){
            load_record.cancel();
            isDialogShowing = false;
        }
    }
}
