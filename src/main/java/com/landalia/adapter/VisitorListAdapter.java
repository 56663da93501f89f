/*
 * Binds each guest entry of a caller-owned list to a row and forwards taps on the row and on its
 * delete image to one listener. Each callback gets the guest captured when the row was bound and
 * the row's adapter position read at tap time. With no listener set, taps do nothing; a null list
 * shows as empty.
 */
package com.landalia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtatro.R;
import com.cydara.entity.GetGuestListResult;

import java.util.List;

/**
 * Visitors of a shared device: name (or account id when unnamed), account id, and a mark for a
 * visitor not yet looked at (status 1). A tap opens the visitor, the delete mark removes it.
 * The list is the caller's own, so changes to it show after notifyDataSetChanged.
 */
public class VisitorListAdapter extends RecyclerView.Adapter<VisitorListAdapter.ViewHolder> {
    private Context context;
    private List<GetGuestListResult.GuestListBean> list;
    private itemOnclickListener listener;

    public VisitorListAdapter(Context context, List<GetGuestListResult.GuestListBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_visitor_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final GetGuestListResult.GuestListBean guest = list.get(position);
        String name = guest.getName();
        // TextUtils.isEmpty treats null and "" alike, so either falls back to the guest ID, which
        // then fills both text views.
        holder.tx_name.setText(TextUtils.isEmpty(name) ? guest.getGuestID() : name);
        holder.tx_id.setText(guest.getGuestID());
        // Any status other than 1 hides the mark, including an unknown or default value.
        holder.iv_new.setVisibility(guest.getStatus() == 1 ? View.VISIBLE : View.GONE);
        // Set on every bind because the holder may be reused for another guest; after the row is
        // removed, getAdapterPosition can return RecyclerView.NO_POSITION, and the listener gets
        // that value as it is.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(guest, holder.getAdapterPosition());
                }
            }
        });
        holder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.delete(guest, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be built before data arrives and
        // onBindViewHolder is then never called.
        return list == null ? 0 : list.size();
    }

    public void setItemOnclickListener(itemOnclickListener listener) {
        this.listener = listener;
    }

    public interface itemOnclickListener {
        void onItemClick(GetGuestListResult.GuestListBean guestListBean, int position);

        void delete(GetGuestListResult.GuestListBean guestListBean, int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tx_name;
        TextView tx_id;
        ImageView iv_new;
        ImageView iv_delete;

        ViewHolder(View itemView) {
            super(itemView);
            tx_name = (TextView) itemView.findViewById(R.id.tx_name);
            tx_id = (TextView) itemView.findViewById(R.id.tx_id);
            iv_new = (ImageView) itemView.findViewById(R.id.iv_new);
            iv_delete = (ImageView) itemView.findViewById(R.id.iv_delete);
        }
    }
}
