/*
 * Shows a full-width popup under an anchor that holds either a date calendar or a single-choice
 * list, picked by the datePopWin flag when it is built. Each constructor stores its arguments and
 * then calls initBasePopupWindow, which inflates the layout, shows one mode and installs the click
 * handlers. The calendar mode is driven by date strings that getDateValue turns into CalendarDay
 * values. The list mode is filled later through setDropDownData, which also sizes the list.
 * Showing the popup dims the host window, and dismissing it restores the dim, so both rely on the
 * context being an Activity.
 */
package com.landalia.widget;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.adapter.DropDownListAdapter;
import com.landalia.entity.DropDownItemBean;
import com.landalia.global.MyApp;
import com.landalia.utils.EventDecorator;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;


public class DropDownPopupWindow extends PopupWindow implements View.OnClickListener ,AdapterView.OnItemClickListener{

    /**
     * Row cap for the list; with more items setDropDownHeight sizes the list to this many rows and
     * the rest scroll.
     */
    public final static int MAX_DISPLAY_ITEM_COUNTS = 6;

    public final static int FILTER_TIME_NO_LIMIT = -1;

    /**
     * Sentinel meaning "no date". getDateValue returns null for it, and the calendar then falls
     * back to CalendarDay.today().
     */
    public final static String KEY_ISNULL = "-1";

    /**
     * Full-area view behind the content; a tap on it starts the dismiss animation.
     */
    private View backGroundView;

    /**
     * Anchor that overrides the one passed to showAsDropDown(View); when set before init, it also
     * fixes the popup height to the space below it.
     */
    private View parentView;

    private Context mContext;

    /**
     * 背景渐变透明度
     */
    private float mShowAlpha = 0.88f;

    /**
     * Background kept so it can be reapplied or removed whenever outside touch is switched.
     */
    private Drawable mBackgroundDrawable;

    private ListView dropDownList;

    private MaterialCalendarView calendarView;

    private TextView cancelDateFilter;

    private OnDateSelectedListener onDateChangeListener;

    private View.OnClickListener cancelDateListener;

    private DropDownListAdapter downListAdapter;

    private OnItemClickListener onItemClickListener;

    private OnDropDwonItemClickListener dropDwonItemClickListener;

    /**
     * Date string in yyyy-MM-dd form or KEY_ISNULL; it must be set before initBasePopupWindow to
     * preselect a calendar day.
     */
    private String selectedDate = KEY_ISNULL;

    public DropDownPopupWindow(Context context, int datePopWin) {
        super();
        this.mContext = context;
        // The Calendar made here is never read, so this branch has no effect.
        if(datePopWin == 0){
            Calendar calendar = Calendar.getInstance();
        }

        initBasePopupWindow(datePopWin,null,null);
    }

    public DropDownPopupWindow(Context context, int datePopWin, String selectedDate) {
        super();
        this.mContext = context;
        // Assigned before init, because initBasePopupWindow reads it to choose the initially
        // selected day.
        this.selectedDate = selectedDate;
        if(datePopWin == 0){
            Calendar calendar = Calendar.getInstance();
        }
        initBasePopupWindow(datePopWin,null,null);

    }


    public DropDownPopupWindow(Context context,String startDate,String todayDate) {
        super();
        this.mContext = context;
        // KEY_ISNULL or an unparseable string gives null, which leaves that bound of the calendar
        // open.
        CalendarDay minDate = getDateValue(startDate);
        CalendarDay maxDate = getDateValue(todayDate);
        initBasePopupWindow(0,minDate,maxDate);

    }


    public DropDownPopupWindow(Context context,View parentView,String startDate,String todayDate) {
        super();
        this.mContext = context;
        this.parentView = parentView;
        CalendarDay minDate = getDateValue(startDate);
        CalendarDay maxDate = getDateValue(todayDate);
        initBasePopupWindow(0,minDate,maxDate);

    }

    /**
     * Parses a yyyy-MM-dd string into a CalendarDay, returning null for KEY_ISNULL or when parsing
     * fails.
     */
    private CalendarDay getDateValue(String stringDate){
        CalendarDay date = null;
        if(!KEY_ISNULL.equals(stringDate)){
            SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd");
            Date date1 = null;
            try {
                date1 = formatter1.parse(stringDate);
            } catch (ParseException e) {
                e.printStackTrace();
                return date;
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date1);


            int year = calendar.get(Calendar.YEAR);

            // The +1 here and the -1 below cancel out, so CalendarDay.from receives Calendar's
            // zero-based month unchanged.
            int month = calendar.get(Calendar.MONTH) + 1;


            int day = calendar.get(Calendar.DAY_OF_MONTH);

            date = CalendarDay.from(year,month - 1,day);
        }

        return date;
    }

    public void setDropDownData(List<DropDownItemBean> dropDownData){

        // Does nothing unless initBasePopupWindow has already found the list view.
        if(dropDownList!=null){
            if(downListAdapter==null){
                downListAdapter = new DropDownListAdapter(mContext,dropDownData);
                dropDownList.setAdapter(downListAdapter);
            }else{
                // Reuses the existing adapter, so the list keeps its click listener and only its
                // content changes.
                downListAdapter.freshData(dropDownData);
            }
            // The height is recomputed after every data change, because the visible row count
            // depends on the item count.
            setDropDownHeight();
        }

    }

    @Override
    public void setOutsideTouchable(boolean touchable) {
        // Outside touch and background are kept in step: touchable installs the stored drawable,
        // or a transparent one, while non-touchable clears it.
        super.setOutsideTouchable(touchable);

        // 设置非PopupWindow区域可触摸
        if (touchable) {
            if (mBackgroundDrawable == null) {
                mBackgroundDrawable = new ColorDrawable(0x0000000);
            }
            super.setBackgroundDrawable(mBackgroundDrawable);
        }else{
            super.setBackgroundDrawable(null);
        }

    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        // Only stores the drawable and reapplies the outside-touch state, so a background takes
        // effect only while outside touch is on.
        this.mBackgroundDrawable = background;
        setOutsideTouchable(isOutsideTouchable());
    }

    /**
     * 创建 PopupWindow
     */
    private void initBasePopupWindow(int datePopWin,CalendarDay minDate,CalendarDay maxDate) {

        // Screen height minus the bottom edge of parentView, e.g. 1920 - (200 + 100) = 1620 px,
        // fills the screen below the anchor.
        int[] location = new int[2];
        if(parentView!=null){
            parentView.getLocationOnScreen(location);
            setHeight(MyApp.SCREENHIGHT - (location[1]+parentView.getHeight()));
        }else{
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        setWidth(MyApp.SCREENWIGHT);


        setOutsideTouchable(true);
        setFocusable(true);

        downListAdapter = new DropDownListAdapter(mContext, new ArrayList<DropDownItemBean>());

        View contentView = View.inflate(mContext, R.layout.pop_drop_down_layout, null);
        backGroundView = contentView.findViewById(R.id.background_view);
        backGroundView.setOnClickListener(this);
        dropDownList = (ListView) contentView.findViewById(R.id.list_drop_down);
        calendarView = (MaterialCalendarView) contentView.findViewById(R.id.calendar_view);
        cancelDateFilter = (TextView) contentView.findViewById(R.id.cancel_date_filter);
        // Mode 0 shows the calendar and the cancel-date button, mode 1 shows the list; any other
        // value keeps the layout's own visibility.
        if(datePopWin == 0){
            dropDownList.setVisibility(View.GONE);
            calendarView.setVisibility(View.VISIBLE);
            cancelDateFilter.setVisibility(View.VISIBLE);
            cancelDateFilter.setOnClickListener(this);
            if(KEY_ISNULL.equals(selectedDate)){
                calendarView.setSelectedDate(CalendarDay.today());
            }else{
                calendarView.setSelectedDate(getDateValue(selectedDate));
            }

            if(minDate!=null){
                // Minimum and maximum are committed separately, so either bound can be set on its
                // own.
                calendarView.state().edit().setMinimumDate(minDate).commit();
            }
            if(maxDate!=null){
                calendarView.state().edit().setMaximumDate(maxDate).commit();
            }

            calendarView.setTileHeightDp(40);

        }else if(1 == datePopWin){
            dropDownList.setVisibility(View.VISIBLE);
            calendarView.setVisibility(View.GONE);
            // Wires the adapter made above even though it is empty; setDropDownData fills it
            // later.
            dropDownList.setAdapter(downListAdapter);
            dropDownList.setOnItemClickListener(this);
            cancelDateFilter.setVisibility(View.GONE);
        }
        setContentView(contentView);

    }

    @Override
    public void setContentView(View contentView) {
        if (contentView != null) {
            // Measuring with unspecified bounds gives the content its natural size before it is
            // attached.
            contentView.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED);
            super.setContentView(contentView);
            // Makes the content focusable and maps the Back key to dismiss.
            addKeyListener(contentView);
        }
    }

    public Context getContext() {
        return mContext;
    }



    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Fades the host window alpha from 1.0 to mShowAlpha after the popup appears; the cast in
        // setWindowBackgroundAlpha requires an Activity context.
        showAnimator().start();

    }

    @Override
    public void showAsDropDown(View anchor) {

        if(parentView!=null){
            // A parentView set in the constructor always replaces the anchor passed in.
            anchor = parentView;
        }

        // On API level 24 only, the height is set explicitly to the space below the anchor's
        // visible bottom, e.g. 1920 - 300 = 1620 px.
        if (Build.VERSION.SDK_INT == 24){//ANDROID 7.0
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            setHeight(h);
        }

        super.showAsDropDown(anchor);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {

        super.showAsDropDown(anchor, xoff, yoff, gravity);

    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Restores full window alpha only when an Activity hosts the popup; other contexts are
        // never dimmed.
        if(mContext instanceof Activity){
            setWindowBackgroundAlpha(1.0f);
        }
    }

    private ValueAnimator showAnimator() {

        // Runs from opaque down to the dim level over 360 ms, updating the window alpha on each
        // frame.
        ValueAnimator animator = ValueAnimator.ofFloat(1.0f, mShowAlpha);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                setWindowBackgroundAlpha(alpha);
            }
        });
        animator.setDuration(360);

        return animator;
    }

    private ValueAnimator dismissAnimator() {

        // Animates back up to 1.0 over 10 ms, and only the final 1.0 frame acts on it.
        ValueAnimator animator = ValueAnimator.ofFloat(mShowAlpha, 1.0f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                if(1.0f == alpha){
                    // Dismisses, then restores the background color that onClick cleared before
                    // starting this animator, so the next show looks the same.
                    dismiss();
                    backGroundView.setBackgroundColor(mContext.getResources().getColor(R.color.bg_infrared));
                }

            }
        });
        animator.setDuration(10);

        return animator;
    }

    private void addKeyListener(View contentView){
        if(contentView!=null){
            contentView.setFocusable(true);
            contentView.setFocusableInTouchMode(true);
            contentView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

                    // Only Back is consumed; every other key returns false so normal handling
                    // continues.
                    switch(keyCode){
                        case KeyEvent.KEYCODE_BACK:
                            dismiss();
                            return true;
                        default:
                            return false;
                    }

                }
            });
        }

    }

    private void setWindowBackgroundAlpha(float alpha) {
        // Throws ClassCastException if the context is not an Activity.
        Activity activity = (Activity) getContext();
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = alpha;
        window.setAttributes(lp);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setDropDwonItemClickListener(OnDropDwonItemClickListener dropDwonItemClickListener) {
        this.dropDwonItemClickListener = dropDwonItemClickListener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            //清除日历选择
            case R.id.cancel_date_filter:
                // The popup is dismissed before the cancel listener runs, so that listener sees a
                // closed popup.
                dismiss();
                if(cancelDateListener!=null){
                    cancelDateListener.onClick(view);
                }
                break;
            case R.id.background_view:
                // Clears the background color first so the dismiss animation does not show it;
                // dismissAnimator puts it back.
                backGroundView.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                dismissAnimator().start();
                break;
            default:
                break;
        }
    }

    public interface OnItemClickListener {
        void click(View item, int position, int viewX, int viewY);
    }

    public interface OnDropDwonItemClickListener{

        void onItemClick(DropDownItemBean itemBean,int position);
    }

    /**
     * Passes the bean at the clicked position to dropDwonItemClickListener and then dismisses.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        if(downListAdapter!=null){

            List<DropDownItemBean> itemBeanList = downListAdapter.getContentData();
            // A position beyond the adapter's data skips the callback but still dismisses.
            if(itemBeanList.size()>i){
                DropDownItemBean itemBean = itemBeanList.get(i);
                if(itemBean == null){
                    // A null bean returns early, leaving the popup open and the listener not
                    // called.
                    return;
                }
                if(dropDwonItemClickListener!=null){
                    dropDwonItemClickListener.onItemClick(itemBean, i);
                }
            }
        }
        dismiss();
    }


    /**
     * Sets the list height to one measured row times the visible row count, plus 10 px: e.g. 48 px
     * rows and 10 items give 48 * 6 + 10 = 298, and 3 items give 154.
     */
    private void setDropDownHeight(){
        try {
            if(dropDownList!=null){
                if(dropDownList.getAdapter().getCount() > MAX_DISPLAY_ITEM_COUNTS){
                    View listItem = dropDownList.getAdapter().getView(0, null, dropDownList);
                    listItem.measure(0,0);
                    int toalHeight = (listItem.getMeasuredHeight()*MAX_DISPLAY_ITEM_COUNTS) + 10;
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,toalHeight);
                    dropDownList.setLayoutParams(params);
                }else{

                    int itemCount = dropDownList.getAdapter().getCount();
                    // An empty list keeps its current layout params.
                    if(itemCount>0){
                        View listItem = dropDownList.getAdapter().getView(0, null, dropDownList);
                        listItem.measure(0,0);
                        int toalHeight = (listItem.getMeasuredHeight()*itemCount) + 10;

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,toalHeight);
                        dropDownList.setLayoutParams(params);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while measuring is logged and the list keeps its previous height.
            e.printStackTrace();
        }
    }

    public void setOnDateChangeListener(OnDateSelectedListener onDateChangeListener) {
        this.onDateChangeListener = onDateChangeListener;
        if(calendarView!=null){
            // The listener is forwarded only when the calendar exists; the field keeps it either
            // way.
            calendarView.setOnDateChangedListener(onDateChangeListener);
        }
    }

    public void setCancelDateListener(View.OnClickListener cancelDateListener) {
        this.cancelDateListener = cancelDateListener;
    }

    /**
     * An unparseable string or KEY_ISNULL selects CalendarDay.today() instead.
     */
    public void setSelectedDate(String selectedDate){
        CalendarDay date = getDateValue(selectedDate);
        // The raw string is stored even when it does not parse.
        this.selectedDate = selectedDate;
        if(calendarView!=null){
            if(!KEY_ISNULL.equals(selectedDate)&& date!=null){
                calendarView.setSelectedDate(date);
            }else{
                calendarView.setSelectedDate(CalendarDay.today());
            }
        }

    }

    //标记有事件的日期
    public void markSpecialDate(List<String> dateList){

        List<CalendarDay> tempList = new ArrayList<>();

        if(calendarView!=null){
            // Entries that are KEY_ISNULL or do not parse are skipped.
            for (String date:dateList){
                CalendarDay calendarDay = getDateValue(date);
                if(calendarDay!=null){
                    tempList.add(calendarDay);
                }
            }
        }

        // Replaces every existing decorator, so each call shows only the dates passed in that
        // call.
        calendarView.removeDecorators();
        calendarView.addDecorator(new EventDecorator(Color.BLUE, tempList));
    }
    
}
