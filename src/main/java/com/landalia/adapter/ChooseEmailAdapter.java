/*
 * Lists a fixed set of email providers as logo rows, optionally followed by one extra row for
 * entering another account by hand, and reports the choice through a listener. The three parallel
 * arrays are indexed by row position, so each provider's domain suffix, server string and logo
 * must sit at the same index. setisSupportManual decides whether the extra row exists, which
 * getItemCount, binding and the click handler all rely on.
 */
package com.landalia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtatro.R;

public class ChooseEmailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private Context context;


    String emails[] = new String[] {"@yahoo.com", "@gmail.com", "@hotmail.com"};
    /**
     * Each entry is passed unchanged to onChooseEmailClick; one entry holds several
     * comma-separated hosts in a single string.
     */
    String smtp[] = new String[] {"smtp.mail.yahoo.com", "173.194.193.108,173.194.67.108,smtp.gmail.com", "smtp.live.com"};
    int[] drawbleId = new int[]{R.drawable.icon_yahoo_email, R.drawable.icon_gmail_email, R.drawable.icon_hotmail_email};

    boolean isSupportManual;

    public ChooseEmailAdapter(Context context){
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_choose_email, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder)holder;
        // The position one past the last provider is the manual-entry row; when isSupportManual is
        // false, getItemCount stops at emails.length and this branch is not reached.
        if(position == emails.length){
            viewHolder.iv_email.setVisibility(View.GONE);
            viewHolder.tx_other_email.setVisibility(View.VISIBLE);
        }else{
            viewHolder.tx_other_email.setVisibility(View.GONE);
            viewHolder.iv_email.setImageResource(drawbleId[position]);
            viewHolder.iv_email.setVisibility(View.VISIBLE);
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Uses the same split as binding: with 4 rows, row 3 calls onOtherEmailClick, while
               // rows 0 to 2 send that provider's suffix and server string.
               if(position == emails.length){
                   listener.onOtherEmailClick();
               }else{
                   listener.onChooseEmailClick(emails[position], smtp[position]);
               }

            }
        });

    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_email;
        private View itemView;
        private TextView tx_other_email;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            iv_email = (ImageView)itemView.findViewById(R.id.iv_email);
            tx_other_email = (TextView)itemView.findViewById(R.id.tx_other_email);
        }
    }


    public interface onItemClickListener{
        void onChooseEmailClick(String email, String smtp);
        void onOtherEmailClick();
    }

    /**
     * Must be set before any tap, since the click handler calls it directly.
     */
    public onItemClickListener listener;

    public void setonItemClickListener(onItemClickListener listener){
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // For example, isSupportManual true gives 4 rows and false gives 3.
        return isSupportManual ? emails.length + 1 : emails.length;
    }

    /**
     * Does not notify the adapter, so call it before the list is shown or follow it with
     * notifyDataSetChanged.
     */
    public void setisSupportManual(boolean isSupportManual){
        this.isSupportManual = isSupportManual;
    }
}
