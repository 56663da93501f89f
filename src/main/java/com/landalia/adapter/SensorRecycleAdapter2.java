/*
 * Binds each Sensor of a caller-owned list to a row and passes row taps, long presses, switch taps
 * and preset taps to one listener, together with the holder and the row's current adapter
 * position. The Context supplies the layout and every label string. The Prepoint object supplies
 * preset names, and the two flags set through setNewData and setSurpporPrepoint decide whether the
 * preset row appears. UpadateSensor redraws a single row after the caller has changed a sensor in
 * place.
 */
package com.landalia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.data.Prepoint;
import com.landalia.entity.Sensor;
import com.landalia.widget.SwitchView;

import java.util.List;

/**
 * The sensors, remotes and switchable lamps of a smart-home device. Each row shows the name and a
 * switch: armed/disarmed for sensors, on/off for lamps (lamp state 1 or 3 on, 2 or 4 off, 0 while a
 * command runs; remotes have none). A special alarm input of a device that reports presets
 * (setNewData(true)) and supports them also shows the preset it turns the camera to.
 */
public class SensorRecycleAdapter2 extends RecyclerView.Adapter<SensorRecycleAdapter2.ViewHolder> {
    private Context context;
    private List<Sensor> sensors;
    private Prepoint prepoint;
    /**
     * Both flags start false and their setters do not call notify, so set them before rows are
     * bound, or refresh the list afterwards for a change to show.
     */
    private boolean isNewData = false;
    private boolean isSurpporPrepoint = false;
    private onSensorRecycleAdatperClickListner listner;

    public SensorRecycleAdapter2(Context context, List<Sensor> sensors, Prepoint prepoint) {
        this.context = context;
        this.sensors = sensors;
        this.prepoint = prepoint;
    }

    public void setOnSensorRecycleAdatperClickListner(onSensorRecycleAdatperClickListner listner) {
        this.listner = listner;
    }

    /** true when the special alarm inputs carry a preset each */
    public void setNewData(boolean isNewData) {
        this.isNewData = isNewData;
    }

    public void setSurpporPrepoint(boolean isSurpporPrepoint) {
        this.isSurpporPrepoint = isSurpporPrepoint;
    }

    /** redraws the row of this sensor */
    public void UpadateSensor(Sensor sensor) {
        // indexOf compares with equals, so the argument must equal an element of the list; a
        // sensor that is not found (-1) changes nothing.
        int position = sensors.indexOf(sensor);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_sensor_item2, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Sensor sensor = sensors.get(position);
        // An empty name falls back to the type label, so an unnamed row shows that label twice;
        // getName must not return null, since its length is read.
        holder.tx_sensor_name.setText(sensor.getName().length() > 0 ? sensor.getName() : typeName(sensor));
        holder.tx_sensor_type.setText(typeName(sensor));

        // Category 0 with type 0 is the case typeName labels as a remote, and it gets no switch at
        // all.
        if (sensor.getSensorCategory() == 0 && sensor.getSensorType() == 0) {
            holder.sv_sensor_switch.setVisibility(View.GONE);
        } else {
            holder.sv_sensor_switch.setVisibility(View.VISIBLE);
            // switchState maps lamp and armed states onto the three SwitchView modes.
            holder.sv_sensor_switch.setModeStatde(switchState(sensor));
        }

        if (sensor.getSensorCategory() == 1 && isNewData && isSurpporPrepoint) {
            holder.rl_prepoint.setVisibility(View.VISIBLE);
            holder.tx_prepoint.setText(prepointName(sensor.getPrepoint()));
        } else {
            holder.rl_prepoint.setVisibility(View.GONE);
        }

        // Listeners are set again on every bind because holders are reused for other sensors. The
        // sensor is captured at bind time, while the position is read at click time and can be
        // RecyclerView.NO_POSITION once the row is gone.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listner != null) {
                    listner.onItemClick(v, sensor, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listner != null) {
                    listner.onLongClick(holder, sensor, holder.getAdapterPosition());
                }
                // Returning true consumes the long press, so the plain click listener does not
                // also fire.
                return true;
            }
        });
        holder.sv_sensor_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // no second command while one is running
                if (listner != null && holder.sv_sensor_switch.getModeStatde() != SwitchView.State_progress) {
                    listner.onSwitchClick(holder, sensor, holder.getAdapterPosition());
                }
            }
        });
        holder.rl_prepoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listner != null) {
                    listner.toBindingPrePoint(holder, sensor, holder.getAdapterPosition());
                }
            }
        });
    }

    /**
     * For a control sensor the lamp state decides: 3 gives on, 4 gives off, and 0 or any value
     * outside 1 to 4 gives the progress mode, which also blocks switch taps. Other sensors use
     * only their armed flag.
     */
    private int switchState(Sensor sensor) {
        if (sensor.isControlSensor()) {
            int lamp = sensor.getLampState();
            if (lamp == 1 || lamp == 3) {
                return SwitchView.State_on;
            } else if (lamp == 2 || lamp == 4) {
                return SwitchView.State_off;
            }
            return SwitchView.State_progress;
        }
        return sensor.getSensorSwitch() ? SwitchView.State_on : SwitchView.State_off;
    }

    /**
     * The checks run in order, so category 1 wins even when the type is 0, and a non-special
     * sensor of type 0 is a remote before isControlSensor is asked.
     */
    private String typeName(Sensor sensor) {
        if (sensor.getSensorCategory() == 1) {
            return context.getString(R.string.special_sensor);
        } else if (sensor.getSensorType() == 0) {
            return context.getString(R.string.remote_control);
        } else if (sensor.isControlSensor()) {
            return context.getString(R.string.control_sensor);
        }
        return context.getString(R.string.sensor);
    }

    /** the preset's name, "preset n" when it has none, or "not bound" for -1 */
    private String prepointName(int point) {
        // Any index outside 0 to Prepoint.COUNT - 1, not only -1, counts as not bound.
        if (point < 0 || point >= Prepoint.COUNT) {
            return context.getString(R.string.not_bound);
        }
        String name = prepoint == null ? "" : prepoint.getName(point);
        // With no Prepoint, or no name saved for the index, the label is the preset string
        // followed by the one-based number, so index 2 shows as that string plus "3".
        return name.length() > 0 ? name : context.getString(R.string.prepoint) + (point + 1);
    }

    @Override
    public int getItemCount() {
        return sensors.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tx_sensor_name;
        public TextView tx_sensor_type;
        public SwitchView sv_sensor_switch;
        public RelativeLayout rl_prepoint;
        public TextView tx_prepoint;

        public ViewHolder(View itemView) {
            super(itemView);
            tx_sensor_name = (TextView) itemView.findViewById(R.id.tx_sensor_name);
            tx_sensor_type = (TextView) itemView.findViewById(R.id.tx_sensor_type);
            sv_sensor_switch = (SwitchView) itemView.findViewById(R.id.sv_sensor_switch);
            rl_prepoint = (RelativeLayout) itemView.findViewById(R.id.rl_prepoint);
            tx_prepoint = (TextView) itemView.findViewById(R.id.tx_prepoint);
        }
    }

    /**
     * Every callback receives the position from getAdapterPosition at the moment of the tap, not
     * the one used when binding.
     */
    public interface onSensorRecycleAdatperClickListner {
        void onItemClick(View view, Sensor sensor, int position);

        void onLongClick(ViewHolder holder, Sensor sensor, int position);

        void onSwitchClick(ViewHolder holder, Sensor sensor, int position);

        void toBindingPrePoint(ViewHolder holder, Sensor sensor, int position);
    }
}
