/*
 * Feeds a ListView with recording entries: each RecordFileName in list becomes a row showing its
 * date, a start or start-end time, and an icon and label picked from its one-letter record type.
 * Rows are recycled, with a ViewHolder kept as the view's tag, so findViewById runs only when a
 * row is first inflated. The list can be replaced through setList, but the view redraws only after
 * loadData calls notifyDataSetChanged.
 */
package com.landalia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.entity.RecordFileName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecordAdapter extends BaseAdapter {
    /**
     * Backing rows, replaced wholesale by the two-argument constructor or setList, and read
     * directly by getCount, getItem, getView and getLastItem.
     */
    public List<RecordFileName> list = new ArrayList<RecordFileName>();
    // 开始时间记录
    public static Date startTime;
    Context context;

    public RecordAdapter() {
    }

    public RecordAdapter(Context context, List<RecordFileName> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is just the position, so an item's id changes whenever items before it are
        // added or removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A null view means no row is offered for reuse, so one is inflated and its four child
        // views are looked up once and cached in a new holder; a recycled view brings its holder
        // back through getTag.
        if (null == view) {
            view = LayoutInflater.from(context).inflate(R.layout.list_record_item, null);
            viewHolder = new ViewHolder();
            viewHolder.setTx_time((TextView) view.findViewById(R.id.tx_time));
            viewHolder.setIv_alarm_type((ImageView) view.findViewById(R.id.iv_alarm_type));
            viewHolder.setTx_record_type((TextView) view.findViewById(R.id.tx_record_type));
            viewHolder.setTx_date((TextView) view.findViewById(R.id.tx_date));

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Positions outside the list leave the row's views as they were instead of throwing.
        if (i >= 0 && i < list.size()) {
            RecordFileName file = list.get(i);
            viewHolder.getTx_date().setText(file.getDate());
            // A null or empty end time shows only the start, e.g. 10:00; otherwise both are joined
            // with a dash, e.g. 10:00-10:30.
            if (TextUtils.isEmpty(file.geteTime())) {
                viewHolder.getTx_time().setText(file.getTime());
            } else {
                viewHolder.getTx_time().setText(file.getTime() + "-" + file.geteTime());
            }
            // Types other than M, S, A and V match no case, so the icon and label keep whatever
            // the recycled row last showed.
            switch (file.getRecordType()) {
                // 手动录像
                case "M":
                    viewHolder.getIv_alarm_type().setImageResource(R.drawable.icon_record_m);
                    viewHolder.getTx_record_type().setText(R.string.record_manual);
                    break;
                // 定时录像
                case "S":
                    viewHolder.getIv_alarm_type().setImageResource(R.drawable.icon_record_s);
                    viewHolder.getTx_record_type().setText(R.string.record_timer);
                    break;
                // 报警录像
                case "A":
                    viewHolder.getIv_alarm_type().setImageResource(R.drawable.icon_record_a);
                    viewHolder.getTx_record_type().setText(R.string.record_alarm);
                    break;

                // 音频文件
                case "V":
                    viewHolder.getIv_alarm_type().setImageResource(R.drawable.icon_record_v);
                    viewHolder.getTx_record_type().setText(R.string.voice_record);
                    break;
            }
        }
        return view;
    }

    /***
     * 获取Adapter的最后一个item 对象
     */
    public RecordFileName getLastItem() {
        // Returns null for an empty list rather than throwing, so callers must check the result.
        RecordFileName bean = null;
        if (list.size() > 0) {
            bean = list.get(list.size() - 1);
        }
        return bean;
    }

    public static void setStartTime(Date startTime) {
        RecordAdapter.startTime = startTime;
    }

    /**
     * Only swaps the reference; call loadData afterwards so the list is redrawn with the new
     * items.
     */
    public void setList(List<RecordFileName> list) {
        this.list = list;
    }

    public List<RecordFileName> getList() {
        return list;
    }

    public void loadData() {
        notifyDataSetChanged();
    }

    /**
     * Caches the row's four child views so getView can rebind a recycled row without searching its
     * layout again.
     */
    class ViewHolder {
        public TextView tx_time, tx_record_type, tx_date;
        public ImageView iv_alarm_type;

        public TextView getTx_time() {
            return tx_time;
        }

        public void setTx_time(TextView tx_time) {
            this.tx_time = tx_time;
        }

        public TextView getTx_record_type() {
            return tx_record_type;
        }

        public void setTx_record_type(TextView tx_record_type) {
            this.tx_record_type = tx_record_type;
        }

        public ImageView getIv_alarm_type() {
            return iv_alarm_type;
        }

        public void setIv_alarm_type(ImageView iv_alarm_type) {
            this.iv_alarm_type = iv_alarm_type;
        }

        public TextView getTx_date() {
            return tx_date;
        }

        public void setTx_date(TextView tx_date) {
            this.tx_date = tx_date;
        }
    }

}
