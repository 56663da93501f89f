/*
 * Fills a RecyclerView with the AP-mode device list held by the FList singleton, one row per
 * device, and reports row taps through a listener. Both the row count and each row's contents are
 * read from FList when needed, so the list should not change between counting and binding without
 * a notify call. Each row shows the device name, a header on the first row only, and a background
 * matching its place in the list.
 */
package com.landalia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.entity.LocalDevice;
import com.landalia.global.FList;

public class ApModeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;

    public ApModeListAdapter(Context context){
        this.context = context;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // Reads the size from the shared FList singleton on every call; nothing is cached in the
        // adapter.
        int count = FList.getInstance().getAp868DeviceListSize();
        return count;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View v;
        switch (viewType) {
            case 0:
                v = LayoutInflater.from(context).inflate(R.layout.list_ap_mode_wifi, null);
                holder = new ViewHolder1(v);
                break;
            case 1:
            default:
                v = LayoutInflater.from(context).inflate(R.layout.list_item_local_no_device, null);
                holder = new ViewHolder2(v);
                break;

        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // getItemViewType returns 0 for every position, so binding takes the device-row branch.
        int type = getItemViewType(position);

        switch (type) {
            case 0:
                ViewHolder1 holder1 = (ViewHolder1) holder;
                // Looks up the device at the same position; when the result is null the name is
                // left as it was, and taps on that row are ignored.
                final LocalDevice apdevice = FList.getInstance().getAp868DeviceByPosition(position);
                if (apdevice != null){
                    holder1.tx_name.setText(apdevice.name);
                }

                // Only the first row shows the rl_near_device header; every other row sets it to
                // GONE so a recycled first-row view does not keep it.
                if (position == 0){
                    holder1.rl_near_device.setVisibility(View.VISIBLE);
                }else{
                    holder1.rl_near_device.setVisibility(View.GONE);
                }


                // The background follows list position: with 3 devices, row 0 gets bg_list_top,
                // row 1 bg_list_center and row 2 bg_list_buttom, while a single device gets
                // bg_list_one.
                if (position == 0) {
                    if (FList.getInstance().getAp868DeviceListSize() == 1) {
                        holder1.rl_item.setBackgroundResource(R.drawable.bg_list_one);
                    } else {
                        holder1.rl_item.setBackgroundResource(R.drawable.bg_list_top);
                    }
                } else {
                    if (position == FList.getInstance().getAp868DeviceListSize() - 1) {
                        holder1.rl_item.setBackgroundResource(R.drawable.bg_list_buttom);
                    } else {
                        holder1.rl_item.setBackgroundResource(R.drawable.bg_list_center);
                    }
                }


                // The tap passes the device name and its contactId; setOnItemClickListenr must
                // have been called first, because listener is used without a null check.
                holder1.itemView1.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        if (apdevice != null) {
                            listener.onItemClick(apdevice.name, apdevice.contactId);
                        }
                    }
                });
                break;
            case 1:
                break;

            default:
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Caches the row views once per holder; tx_name is bound to the view with id tx_phone.
     */
    public static class ViewHolder1 extends RecyclerView.ViewHolder {
        private View itemView1;
        private TextView tx_name;
        private LinearLayout rl_near_device;
        private RelativeLayout rl_item;

        public ViewHolder1(View itemView) {
            super(itemView);
            itemView1 = itemView;
            tx_name = (TextView) itemView.findViewById(R.id.tx_phone);
            rl_near_device = (LinearLayout) itemView.findViewById(R.id.rl_near_device);
            rl_item = (RelativeLayout) itemView.findViewById(R.id.rl_item);
        }
    }

    public static class ViewHolder2 extends RecyclerView.ViewHolder {
        private TextView tv_no_device;
        public ViewHolder2(View itemView) {
            super(itemView);
            tv_no_device = (TextView) itemView.findViewById(R.id.tv_no_device);
        }
    }

    public interface onApItemClickListener{
        void onItemClick(String name, String number);
    }

    /**
     * Receiver of row taps; it stays null until setOnItemClickListenr is called.
     */
    onApItemClickListener listener;

    public void setOnItemClickListenr(onApItemClickListener listener){
        this.listener = listener;
    }
}
