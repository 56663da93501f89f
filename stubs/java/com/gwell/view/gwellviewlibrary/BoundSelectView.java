/* Stand-in for the gwell view library (not served): a small drop-down picker. It shows the selected item;
   a tap opens the list of the other items, and a tap on one selects it, folds the list and tells the listener
   (the flag is true when the tapped item was already the selected one, so nothing changes). collapse() folds
   the list with a short fade, close() at once. */
package com.gwell.view.gwellviewlibrary;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BoundSelectView extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(SelectItem item, View view, boolean isCurrent);
    }

    private final TextView selectedView;
    private final LinearLayout listView;
    private final List<SelectItem> items = new ArrayList<SelectItem>();
    private SelectItem selected;
    private OnItemClickListener listener;

    public BoundSelectView(Context context) {
        this(context, null);
    }

    public BoundSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        listView = new LinearLayout(context);
        listView.setOrientation(VERTICAL);
        listView.setVisibility(GONE);
        selectedView = newItemView(context);
        selectedView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listView.getVisibility() == VISIBLE) {
                    collapse();
                } else {
                    expand();
                }
            }
        });
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(selectedView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private TextView newItemView(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }

    public void setItems(OnItemClickListener listener, ArrayList<SelectItem> items, int selectedValue) {
        this.listener = listener;
        this.items.clear();
        this.items.addAll(items);
        selected = null;
        for (SelectItem item : items) {
            if (item.value == selectedValue) {
                selected = item;
                break;
            }
        }
        if (selected == null && !items.isEmpty()) {
            selected = items.get(0);
        }
        refresh();
    }

    private void refresh() {
        selectedView.setText(selected == null ? "" : selected.name);
        listView.removeAllViews();
        for (final SelectItem item : items) {
            if (item == selected) {
                continue;
            }
            TextView tv = newItemView(getContext());
            tv.setText(item.name);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isCurrent = item == selected;
                    selected = item;
                    close();
                    refresh();
                    if (listener != null) {
                        listener.onItemClick(item, v, isCurrent);
                    }
                }
            });
            listView.addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private void expand() {
        listView.animate().cancel();
        listView.setAlpha(1f);
        listView.setVisibility(VISIBLE);
    }

    /** Folds the item list with a short fade. */
    public void collapse() {
        if (listView.getVisibility() != VISIBLE) {
            return;
        }
        listView.animate().alpha(0f).setDuration(150).withEndAction(new Runnable() {
            @Override
            public void run() {
                listView.setVisibility(GONE);
                listView.setAlpha(1f);
            }
        }).start();
    }

    /** Folds the item list at once. */
    public void close() {
        listView.animate().cancel();
        listView.setVisibility(GONE);
        listView.setAlpha(1f);
    }
}
