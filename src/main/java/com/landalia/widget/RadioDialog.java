/*
 * Shows a single-choice list: init inflates one item_radio row per string into ll_radio and marks
 * the row at index with the selected icon. Tapping a row calls selectItem to move the mark at
 * once, then posts the listener callback 100 ms later with the row's index and text. The dialog
 * does not dismiss itself when a row is chosen; it closes on an outside touch or through the
 * caller.
 */
package com.landalia.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtatro.R;

import java.util.ArrayList;
import java.util.List;

public class RadioDialog extends Dialog {
    private Context context;
    /**
     * itemViews and ivSelects are parallel lists: entry i of each belongs to row i, which
     * selectItem relies on.
     */
    List<View> itemViews = new ArrayList<>();
    List<ImageView> ivSelects = new ArrayList<>();
    List<TextView> txNames = new ArrayList<>();

    public RadioDialog(Context context,String title, String[] items,int index) {
        super(context, R.style.CustomnewInputDialog);
        this.context = context;
        init(title, items,index);
    }

    /**
     * This constructor does not build the content; the caller must call init before showing the
     * dialog or using selectItem.
     */
    public RadioDialog(Context context,int theme) {
        super(context, theme);
        this.context=context;
    }

    public void init(String title,String[] items, int index) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_radio, null);
        setContentView(view);

        TextView title_view= (TextView) view.findViewById(com.hdl.vol.R.id.title);
        title_view.setText(title);

        LinearLayout ll_radio= (LinearLayout) view.findViewById(R.id.ll_radio);

        for(int i = 0; i < items.length; i++){
            View item = LayoutInflater.from(context).inflate(R.layout.item_radio, null);
            ImageView iv_select= (ImageView) item.findViewById(R.id.iv_select);
            TextView tx_phone= (TextView) item.findViewById(R.id.tx_phone);
            // An index outside 0 to items.length - 1, such as -1, leaves every row unselected.
            if(index==i){
                iv_select.setImageResource(R.drawable.icon_select);
            }else{
                iv_select.setImageResource(R.drawable.icon_unselect);
            }
            tx_phone.setText(items[i]);
            ll_radio.addView(item);
            itemViews.add(item);
            ivSelects.add(iv_select);

            final int finalI = i;
            itemViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectItem(finalI);
                    // The Handler binds to the looper of the thread handling the click, the UI
                    // thread, so the listener runs there 100 ms after the icons change. The
                    // listener field is read only when the delay expires, so it may be set or
                    // replaced after init.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onItemClick(finalI,items[finalI]);
                            }
                        }
                    }, 100);
                }
            });
        }


        setCanceledOnTouchOutside(true);


    }


    public onItemClickListenr listener;

    public void setOnItemClickListener(onItemClickListenr onItemClickListenr) {
        this.listener = onItemClickListenr;
    }

    public void selectItem(int i){
        // Any i outside the row range, e.g. 5 with three rows, clears every mark; with no rows
        // built the loop does nothing.
        for(int j=0;j<itemViews.size();j++){
            if(j==i){
                ivSelects.get(j).setImageResource(R.drawable.icon_select);
            }else{
                ivSelects.get(j).setImageResource(R.drawable.icon_unselect);
            }
        }
    }

    public interface onItemClickListenr {
        void onItemClick(int i,String name);
    }

}
