/* Stand-in for the addBar library (not served): a vertical list of text rows, each with a delete icon on the
   left, and optionally an "add" row at the foot while fewer than max_count rows are shown. addItem's flag
   marks the last row, which gets no divider below it. */
package com.lib.addBar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AddBar extends LinearLayout {
    private int max_count = Integer.MAX_VALUE;
    private int itemCount = 0;
    private OnLeftIconClickListener leftIconClickListener;
    private View footView;

    public AddBar(Context context) {
        this(context, null);
    }

    public AddBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setMax_count(int max_count) {
        this.max_count = max_count;
    }

    public void setOnLeftIconClickListener(OnLeftIconClickListener listener) {
        this.leftIconClickListener = listener;
    }

    public void addItem(final String text, boolean isLast) {
        final int position = itemCount++;
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(dp(16), 0, dp(16), 0);
        ImageView delete = new ImageView(getContext());
        delete.setImageResource(android.R.drawable.ic_delete);
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftIconClickListener != null) {
                    leftIconClickListener.onClick(v, position, text);
                }
            }
        });
        row.addView(delete, new LayoutParams(dp(24), dp(24)));
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setPadding(dp(12), 0, 0, 0);
        row.addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        int index = footView == null ? getChildCount() : indexOfChild(footView);
        addView(row, index, new LayoutParams(LayoutParams.MATCH_PARENT, dp(45)));
        if (!isLast) {
            View divider = new View(getContext());
            divider.setBackgroundColor(Color.LTGRAY);
            addView(divider, index + 1, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        }
        updateFoot();
    }

    public void addFootItem(final OnFootClickListener listener) {
        if (footView != null) {
            removeView(footView);
        }
        TextView add = new TextView(getContext());
        add.setText("+");
        add.setGravity(Gravity.CENTER);
        add.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFootClick(v);
            }
        });
        footView = add;
        addView(add, new LayoutParams(LayoutParams.MATCH_PARENT, dp(45)));
        updateFoot();
    }

    private void updateFoot() {
        if (footView != null) {
            footView.setVisibility(itemCount < max_count ? VISIBLE : GONE);
        }
    }

    public void removeAllItems() {
        removeAllViews();
        itemCount = 0;
        footView = null;
    }
}
