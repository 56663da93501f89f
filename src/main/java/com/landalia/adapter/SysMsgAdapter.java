/*
 * Shows system messages from MessageManager in a RecyclerView: the constructor initialises
 * MessageManager and takes its message list, and each bound row shows a title, a summary, a
 * formatted receive time and a marker for unread messages. Clicks and long clicks are passed,
 * together with the row's BaseMessage, to an optional onItemClickListener registered through
 * setOnItemClickListener.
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

import com.message.BaseMessage;
import com.message.MessageManager;
import com.valtatro.R;
import com.landalia.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class SysMsgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    List<BaseMessage> list = new ArrayList<>();
    private onItemClickListener listener;

    public SysMsgAdapter(Context context) {
        // MessageManager.init is called before its messages are read into list.
        MessageManager.init();
        list = MessageManager.getMessages();
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_sysmsg_item, null);
        RecyclerView.ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        final BaseMessage msg = list.get(position);
        viewHolder.tx_title.setText(msg.title);
        // Rows prefer the summary; when it is null or empty the full content is shown in its
        // place.
        if (!TextUtils.isEmpty(msg.summary)) {
            viewHolder.tx_summary.setText(msg.summary);
        } else {
            viewHolder.tx_summary.setText(msg.content);
        }
        // receiveTime is turned into a Long and passed to DateUtils.getTimePoint to get the
        // displayed time.
        viewHolder.tx_time.setText(new DateUtils().getTimePoint(Long.valueOf(msg.receiveTime)));

        // INVISIBLE rather than GONE keeps the marker's space, so read and unread rows keep the
        // same layout.
        if (msg.isRead()) {
            viewHolder.iv_new.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.iv_new.setVisibility(View.VISIBLE);
        }
        // Listeners are set on every bind so each captures its own row's message; with no listener
        // registered, taps do nothing.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, msg);
                }
            }
        });

        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press even without a listener, so it is not
                // followed by a normal click.
                if (listener != null) {
                    listener.onItemLongClick(v, msg);
                }
                return true;
            }
        });
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Caches the row's views once per created holder, so binding only sets their text and
     * visibility.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private ImageView iv_type, iv_new;
        private TextView tx_time, tx_title, tx_summary;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            iv_type = (ImageView) itemView.findViewById(R.id.iv_type);
            tx_title = (TextView) itemView.findViewById(R.id.tx_title);
            tx_time = (TextView) itemView.findViewById(R.id.tx_time);
            iv_new = (ImageView) itemView.findViewById(R.id.iv_new);
            tx_summary = (TextView) itemView.findViewById(R.id.tx_summary);
        }
    }

    /**
     * Both callbacks receive the row view that was touched and the message bound to that row.
     */
    public interface onItemClickListener {
        public void onItemClick(View view, BaseMessage message);

        public void onItemLongClick(View view, BaseMessage message);
    }
}
