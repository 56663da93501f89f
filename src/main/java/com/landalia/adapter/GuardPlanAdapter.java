/*
 * Adapts a list of guard-plan schedules into RecyclerView rows, each showing a zero-padded time,
 * an enable switch and a mode label with an icon. onBindViewHolder calls showView to fill a row
 * and then wires the clicks, while ViewHolder wires long clicks when it is built. The one callback
 * object is static, so every adapter instance shares it. It must be set before holders are created
 * and bound, or those rows get no handlers.
 */
package com.landalia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.entity.GuardPlanScheduleInfo;
import com.landalia.widget.SwitchView;

import java.util.ArrayList;

public class GuardPlanAdapter extends RecyclerView.Adapter<GuardPlanAdapter.ViewHolder> {


    /**
     * Holds the caller's list as passed. It must be non-null, since getItemCount and binding read
     * it directly.
     */
    private ArrayList<GuardPlanScheduleInfo> infos;
    private Context context;
    /**
     * Scratch strings that showView overwrites on every bind. They carry no state between rows.
     */
    private String hour;
    private String min;
    /**
     * Static, so the listener set through any adapter replaces the one used by all of them.
     */
    public static OnItemClickListener listener;

    public GuardPlanAdapter(Context context, ArrayList<GuardPlanScheduleInfo> list) {

        this.context = context;
        infos = list;

    }

    @Override

    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_guard_plan, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        showView(holder, infos.get(position));

        // With no listener set, no new handlers are attached here. A recycled row keeps whatever
        // handlers an earlier bind gave it.
        if (listener != null) {
            holder.sw_mode_en.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {

                    // The position is captured at bind time, so it goes stale if items shift
                    // without a rebind.
                    listener.onClick(holder, v, position);


                }
            });
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position);
                }
            });

        }


    }

    /**
     * Values below 10 get a leading zero after an int cast. For example, hour 7 and minute 5 give
     * "07:05", while 14 and 30 give "14:30".
     */
    public void showView(ViewHolder holder, GuardPlanScheduleInfo info) {
        min = String.valueOf(info.getMin());
        hour = String.valueOf(info.getHour());

        if (info.getHour() < 10) {
            hour = "0" + (int) info.getHour();

        }
        if (info.getMin() < 10) {
            min = "0" + (int) info.getMin();

        }
        holder.tx_time.setText(hour + ":" + min);

        // A disabled schedule (0) puts the switch in status 2, and any other value puts it in
        // status 1.
        holder.sw_mode_en.setModeStatde((info.getScheduleEN() == 0) ? 2 : 1);

        // Only mode 1 shows the office text and icon. Every other value falls through to home.
        if (info.getGuardPlanMode() == 1) {
            //out
            holder.tx_mode.setText(R.string.mode_text_office);
            holder.img_mode.setImageResource(R.drawable.mode_small_out);

        } else {
            holder.tx_mode.setText(R.string.mode_text_home);

            holder.img_mode.setImageResource(R.drawable.mode_small_home);
        }
    }


    @Override
    public int getItemCount() {
        return infos.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private SwitchView sw_mode_en;
        private TextView tx_time;
        private TextView tx_mode;
        private ImageView img_mode;
        private LinearLayout ll_item_guard_plan;
        private View rootView;

        public ViewHolder(final View itemView) {
            super(itemView);
            this.rootView = itemView;
            tx_time = (TextView) itemView.findViewById(R.id.tx_time);
            sw_mode_en = (SwitchView) itemView.findViewById(R.id.sw_mode_en);
            tx_mode = (TextView) itemView.findViewById(R.id.tx_mode);
            img_mode = (ImageView) itemView.findViewById(R.id.img_mode);
            ll_item_guard_plan = (LinearLayout) itemView.findViewById(R.id.ll_item_guard_plan);


            // This is checked once, when the holder is created. Holders built before the listener
            // was set never get a long-click handler.
            if (null != listener) {
                itemView.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        // getPosition is read when the long click happens, not captured at bind
                        // time like the click handlers.
                        listener.onLongClick(itemView, getPosition());

                        return true;
                    }
                });
            }

        }


        public TextView getTx_mode() {
            return tx_mode;
        }

        public void setTx_mode(TextView tx_mode) {
            this.tx_mode = tx_mode;
        }

        public TextView getTx_time() {
            return tx_time;
        }

        public void setTx_time(TextView tx_time) {
            this.tx_time = tx_time;
        }

        public ImageView getImg_mode() {
            return img_mode;
        }

        public void setImg_mode(ImageView img_mode) {
            this.img_mode = img_mode;
        }

        public SwitchView getSw_mode_en() {
            return sw_mode_en;
        }

        public void setSw_mode_en(SwitchView sw_mode_en) {
            this.sw_mode_en = sw_mode_en;
        }

        public LinearLayout getLl_item_guard_plan() {
            return ll_item_guard_plan;
        }

        public void setLl_item_guard_plan(LinearLayout ll_item_guard_plan) {
            this.ll_item_guard_plan = ll_item_guard_plan;
        }

        public View getRootView() {
            return rootView;
        }

        public void setRootView(View rootView) {
            this.rootView = rootView;
        }

    }

    /**
     * Writes the shared static field, so call it before the RecyclerView creates and binds rows.
     */
    public void setOnItemClickLinstener(OnItemClickListener listener) {
        GuardPlanAdapter.listener = listener;

    }

    public interface OnItemClickListener {
        void onClick(GuardPlanAdapter.ViewHolder view, View v, int position);

        void onItemClick(int position);

        void onLongClick(View v, int position);
    }
}
