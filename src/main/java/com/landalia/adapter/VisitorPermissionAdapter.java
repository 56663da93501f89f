/*
 * Binds each PermissionItem of a caller-owned list to a name and a SwitchView and forwards switch
 * taps to one listener. The adapter itself changes neither the switch nor the item after a tap, so
 * the listener gets the SwitchView to update directly, or the caller refreshes the list. The
 * listener gets the item's own permission index instead of the row position.
 */
package com.landalia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.entity.PermissionItem;
import com.landalia.widget.SwitchView;

import java.util.List;

/**
 * Permission rows of a visitor, each with its name and a switch showing its state (1 on, 0 off).
 * A tap on the switch goes to the listener, which changes the item.
 */
public class VisitorPermissionAdapter extends RecyclerView.Adapter<VisitorPermissionAdapter.ViewHolder> {
    private Context context;
    private List<PermissionItem> list;
    private OnItemClickListener onItemClickListener;

    public VisitorPermissionAdapter(Context context, List<PermissionItem> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_visitor_permission, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final PermissionItem item = list.get(position);
        holder.tx_permission_name.setText(item.getPermissionName());
        // Any switch state other than 1, not only 0, shows as off.
        holder.sv_switch.setModeStatde(item.getSwitchState() == 1 ? SwitchView.State_on : SwitchView.State_off);
        holder.sv_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The third argument comes from getPeimissionIndex, so it stays the same
                    // however the rows are ordered.
                    onItemClickListener.onSwitchClick(holder.sv_switch, item, item.getPeimissionIndex());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so no bind runs before data is set.
        return list == null ? 0 : list.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        /**
         * @param permission the permission index of the item
         */
        void onSwitchClick(SwitchView switchView, PermissionItem item, int permission);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tx_permission_name;
        SwitchView sv_switch;

        ViewHolder(View itemView) {
            super(itemView);
            tx_permission_name = (TextView) itemView.findViewById(R.id.tx_permission_name);
            sv_switch = (SwitchView) itemView.findViewById(R.id.sv_switch);
        }
    }
}
