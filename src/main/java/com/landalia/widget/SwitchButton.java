package com.landalia.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtatro.R;

/**
 * A two-part switch: the first text stands for "checked", the second for "unchecked"; a tap on
 * the other part changes it and tells the listener. setChcked changes it without telling, and
 * disableRadioButton keeps it as it is.
 */
public class SwitchButton extends LinearLayout implements View.OnClickListener {
    private final TextView tvChecked;
    private final TextView tvUnchecked;
    // starts on the first part: MessageFrag opens on it without setting it
    private boolean checked = true;
    private boolean changeable = true;
    private OnCheckedChangeListener listener;

    public interface OnCheckedChangeListener {
        void onCheckedChanged(boolean isChecked);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        tvChecked = part(context);
        tvUnchecked = part(context);
        show();
    }

    private TextView part(Context context) {
        TextView part = new TextView(context);
        part.setGravity(Gravity.CENTER);
        part.setPadding(24, 8, 24, 8);
        part.setOnClickListener(this);
        addView(part, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return part;
    }

    public void setText(String checkedText, String uncheckedText) {
        tvChecked.setText(checkedText);
        tvUnchecked.setText(uncheckedText);
    }

    public void setChcked(boolean checked) {
        this.checked = checked;
        show();
    }

    public boolean isChcked() {
        return checked;
    }

    public void disableRadioButton() {
        changeable = false;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        boolean want = v == tvChecked;
        if (!changeable || want == checked) {
            return;
        }
        checked = want;
        show();
        if (listener != null) {
            listener.onCheckedChanged(checked);
        }
    }

    private void show() {
        int blue = getResources().getColor(R.color.navigation_bar_start_blue);
        tvChecked.setSelected(checked);
        tvUnchecked.setSelected(!checked);
        tvChecked.setBackgroundColor(checked ? blue : Color.WHITE);
        tvChecked.setTextColor(checked ? Color.WHITE : blue);
        tvUnchecked.setBackgroundColor(checked ? Color.WHITE : blue);
        tvUnchecked.setTextColor(checked ? blue : Color.WHITE);
    }
}
