package com.landalia.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.entity.Sensor;

import java.util.List;

/**
 * Bottom popup on the live view listing the device's switchable sensors (lamp controllers) in a
 * row. It shows a progress wheel until getSensored(1) reports that the sensor query finished.
 * Lamp state 1 or 3 shows the switch on, 2 or 4 off, 0 a progress wheel (command running).
 */
public class SwitchPopwindow extends BasePopWindow {
    private Context context;
    private List<Sensor> sensors;
    private RecyclerView recycle_monitor_switch;
    private TextView tx_emptyview;
    private ProgressBar prg_monitor;
    private SwitchAdapter adapter;
    private OnSwitchListner popwindowListner;

    public SwitchPopwindow(Context context, int h, List<Sensor> sensors) {
        super(context, h);
        this.context = context;
        this.sensors = sensors;
        View conentView = LayoutInflater.from(context).inflate(R.layout.popwin_switch, null);
        setContentView(conentView);
        recycle_monitor_switch = (RecyclerView) conentView.findViewById(R.id.recycle_monitor_switch);
        tx_emptyview = (TextView) conentView.findViewById(R.id.tx_emptyview);
        prg_monitor = (ProgressBar) conentView.findViewById(R.id.prg_monitor);
        tx_emptyview.setText(R.string.no_control_sensor);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycle_monitor_switch.setLayoutManager(manager);
        adapter = new SwitchAdapter();
        recycle_monitor_switch.setAdapter(adapter);
    }

    /**
     * Redraws the switch at this position.
     */
    public void updataswitch(int position) {
        adapter.notifyItemChanged(position);
    }

    /**
     * @param state 0 while the sensors are being read, 1 once they are known
     */
    public void getSensored(int state) {
        if (state == 1) {
            prg_monitor.setVisibility(View.GONE);
            if (sensors.size() > 0) {
                recycle_monitor_switch.setVisibility(View.VISIBLE);
                tx_emptyview.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            } else {
                recycle_monitor_switch.setVisibility(View.INVISIBLE);
                tx_emptyview.setVisibility(View.VISIBLE);
            }
        } else {
            recycle_monitor_switch.setVisibility(View.INVISIBLE);
            tx_emptyview.setVisibility(View.GONE);
            prg_monitor.setVisibility(View.VISIBLE);
        }
    }

    public void setOnSwitchListner(OnSwitchListner popwindowListner) {
        this.popwindowListner = popwindowListner;
    }

    public interface OnSwitchListner {
        void onSwitchClick(int position, Sensor sensor);
    }

    class SwitchAdapter extends RecyclerView.Adapter<SwitchAdapter.SwitchHolder> {

        @Override
        public SwitchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_monitor_switch, parent, false);
            return new SwitchHolder(view);
        }

        @Override
        public void onBindViewHolder(final SwitchHolder holder, int position) {
            final Sensor sensor = sensors.get(position);
            holder.tx_name.setText(sensor.getName());
            int lampState = sensor.getLampState();
            if (lampState == 0) {
                holder.iv_switch.setVisibility(View.GONE);
                holder.prg_switch.setVisibility(View.VISIBLE);
            } else {
                holder.prg_switch.setVisibility(View.GONE);
                holder.iv_switch.setVisibility(View.VISIBLE);
                holder.iv_switch.setImageResource(lampState == 1 || lampState == 3 ? R.drawable.icon_switch_on : R.drawable.icon_switch_off);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popwindowListner != null) {
                        popwindowListner.onSwitchClick(holder.getAdapterPosition(), sensor);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return sensors == null ? 0 : sensors.size();
        }

        class SwitchHolder extends RecyclerView.ViewHolder {
            TextView tx_name;
            ImageView iv_switch;
            ProgressBar prg_switch;

            SwitchHolder(View itemView) {
                super(itemView);
                tx_name = (TextView) itemView.findViewById(R.id.tx_name);
                iv_switch = (ImageView) itemView.findViewById(R.id.iv_switch);
                prg_switch = (ProgressBar) itemView.findViewById(R.id.prg_switch);
            }
        }
    }
}
