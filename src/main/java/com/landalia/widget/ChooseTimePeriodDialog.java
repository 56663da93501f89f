/*
 * Lets the user set a start and an end time with five cyclic wheels, keeping both as "yyyy-MM-dd
 * HH:mm" text in two TextViews, which are the only place the period is stored. The field
 * `selected` names which of the two texts the wheels edit. select loads that text into the wheels.
 * saveWheels writes the wheels back into it whenever a scroll stops, before switching to the other
 * time, and before Search. Search passes both texts to the listener without checking their order,
 * and Cancel only dismisses. The constructor fills in today from midnight to now, so the wheels
 * always start from a time that parses.
 */
package com.landalia.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.adapter.DateNumericAdapter;
import com.landalia.wheel.widget.OnWheelScrollListener;
import com.landalia.wheel.widget.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Picks a period for the record search: a start and an end time ("yyyy-MM-dd HH:mm"). Tapping a
 * time selects it; the wheels (year, month, day, hour, minute) set the selected one. Search hands
 * both to the listener, which checks them.
 */
public class ChooseTimePeriodDialog extends Dialog implements View.OnClickListener {
    /**
     * Offset of the year wheel: select subtracts it and saveWheels adds it back, so 2017 sits at
     * index 7.
     */
    private static final int FIRST_YEAR = 2010;
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    private TextView tvStart, tvEnd;
    private WheelView year, month, day, hour, minute;
    /** 0 the start time is being set, 1 the end time */
    private int selected = 0;
    private ItemOnClickListener itemOnClickListener;

    public interface ItemOnClickListener {
        void onSearchClick(String startTime, String endTime);
    }

    public ChooseTimePeriodDialog(Context context) {
        super(context, R.style.add_dialog);
        setContentView(R.layout.dialog_choose_time_period);
        tvStart = (TextView) findViewById(R.id.tv_period_start);
        tvEnd = (TextView) findViewById(R.id.tv_period_end);
        year = (WheelView) findViewById(R.id.date_year);
        month = (WheelView) findViewById(R.id.date_month);
        day = (WheelView) findViewById(R.id.date_day);
        hour = (WheelView) findViewById(R.id.date_hour);
        minute = (WheelView) findViewById(R.id.date_minute);
        Button search = (Button) findViewById(R.id.btn_search);
        Button cancel = (Button) findViewById(R.id.btn_cancel);
        tvStart.setOnClickListener(this);
        tvEnd.setOnClickListener(this);
        search.setOnClickListener(this);
        cancel.setOnClickListener(this);
        // These bounds must agree with the offsets used in select and saveWheels: year index is
        // year minus FIRST_YEAR, month index is Calendar.MONTH (0 to 11), day index is day minus
        // 1, and hour and minute use the index as the value.
        year.setViewAdapter(new DateNumericAdapter(context, FIRST_YEAR, 2036));
        month.setViewAdapter(new DateNumericAdapter(context, 1, 12));
        day.setViewAdapter(new DateNumericAdapter(context, 1, 31));
        hour.setViewAdapter(new DateNumericAdapter(context, 0, 23));
        minute.setViewAdapter(new DateNumericAdapter(context, 0, 59));
        OnWheelScrollListener scrolled = new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Only a finished scroll writes to the text. onClick saves again, so the text
                // matches the wheels even when no scroll has finished since the last change.
                saveWheels();
            }
        };
        // All five wheels share one scroll listener, so settling any wheel rewrites the whole
        // selected time.
        for (WheelView w : new WheelView[]{year, month, day, hour, minute}) {
            w.setCyclic(true);
            w.addScrollingListener(scrolled);
        }
        // Today from 00:00 to now, until the caller gives its own period.
        Calendar c = Calendar.getInstance();
        tvEnd.setText(format.format(c.getTime()));
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        tvStart.setText(format.format(c.getTime()));
        select(0);
    }

    public void setItemOnClickListener(ItemOnClickListener listener) {
        this.itemOnClickListener = listener;
    }

    /** the period shown when the dialog opens */
    public void startEndTime(String start, String end) {
        tvStart.setText(start);
        tvEnd.setText(end);
        // Reloads the wheels from the new text of the current selection without saving first, so
        // the caller's values win over the wheel positions.
        select(selected);
    }

    public void showDialog() {
        show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_period_start || id == R.id.tv_period_end) {
            // Saving before select stores the wheels into the time being left, and select then
            // points the wheels at the tapped one. Tapping the already selected time just saves
            // and reloads it.
            saveWheels();
            select(id == R.id.tv_period_start ? 0 : 1);
        } else if (id == R.id.btn_search) {
            saveWheels();
            if (itemOnClickListener != null) {
                itemOnClickListener.onSearchClick(tvStart.getText().toString(), tvEnd.getText().toString());
            }
        } else if (id == R.id.btn_cancel) {
            dismiss();
        }
    }

    /** the wheels show the selected time */
    private void select(int which) {
        selected = which;
        tvStart.setSelected(which == 0);
        tvEnd.setSelected(which == 1);
        String text = (which == 0 ? tvStart : tvEnd).getText().toString();
        Calendar c = Calendar.getInstance();
        // Empty or unparsable text leaves c at the current time, so the wheels show now.
        if (!TextUtils.isEmpty(text)) {
            try {
                Date d = format.parse(text);
                c.setTime(d);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        year.setCurrentItem(c.get(Calendar.YEAR) - FIRST_YEAR);
        month.setCurrentItem(c.get(Calendar.MONTH));
        day.setCurrentItem(c.get(Calendar.DAY_OF_MONTH) - 1);
        hour.setCurrentItem(c.get(Calendar.HOUR_OF_DAY));
        minute.setCurrentItem(c.get(Calendar.MINUTE));
    }

    /** the selected time takes the wheels' value; a day past the month's end becomes its last day */
    private void saveWheels() {
        Calendar c = Calendar.getInstance();
        // clear() zeroes seconds and milliseconds and drops today's fields, so getActualMaximum
        // uses the chosen year and month. For example, February 2021 with the day wheel at 31
        // gives min(31, 28) = 28, and the text becomes "2021-02-28 HH:mm".
        c.clear();
        c.set(Calendar.YEAR, year.getCurrentItem() + FIRST_YEAR);
        c.set(Calendar.MONTH, month.getCurrentItem());
        c.set(Calendar.DAY_OF_MONTH, Math.min(day.getCurrentItem() + 1, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        c.set(Calendar.HOUR_OF_DAY, hour.getCurrentItem());
        c.set(Calendar.MINUTE, minute.getCurrentItem());
        (selected == 0 ? tvStart : tvEnd).setText(format.format(c.getTime()));
    }
}
