package com.landalia.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtatro.R;

/**
 * Password strength bar (weak / medium / strong) that follows an input field. A password shorter
 * than the minimum length counts as weak; otherwise the strength is the number of character
 * kinds used (digits, lower case, upper case, others), capped at three.
 */
public class MyPassLinearLayout extends LinearLayout {
    private static final int COLOR_OFF = Color.parseColor("#DDDDDD");
    private static final int[] LEVEL_COLORS = {Color.parseColor("#F0484D"), Color.parseColor("#F5A623"), Color.parseColor("#3FBA50")};

    private TextView tx_weak, tx_middle, tx_strong;
    private int minLength = 6;

    public MyPassLinearLayout(Context context) {
        super(context);
        init(context);
    }

    public MyPassLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_pass_strength, this);
        tx_weak = (TextView) findViewById(R.id.tx_weak);
        tx_middle = (TextView) findViewById(R.id.tx_middle);
        tx_strong = (TextView) findViewById(R.id.tx_strong);
        tx_weak.setText(R.string.pwd_weak);
        tx_middle.setText(R.string.pwd_middle);
        tx_strong.setText(R.string.pwd_strong);
        showLevel(0);
    }

    /**
     * Minimum length below which any password is weak.
     */
    public void setLength(int length) {
        this.minLength = length;
    }

    public void setEditextListener(EditText editText) {
        showLevel(getLevel(editText.getText().toString()));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showLevel(getLevel(s.toString()));
            }
        });
    }

    /**
     * 0 for an empty password, else 1 (weak) to 3 (strong).
     */
    private int getLevel(String pwd) {
        if (pwd.length() == 0) {
            return 0;
        }
        if (pwd.length() < minLength) {
            return 1;
        }
        boolean digit = false, lower = false, upper = false, other = false;
        for (int i = 0; i < pwd.length(); i++) {
            char c = pwd.charAt(i);
            if (c >= '0' && c <= '9') {
                digit = true;
            } else if (c >= 'a' && c <= 'z') {
                lower = true;
            } else if (c >= 'A' && c <= 'Z') {
                upper = true;
            } else {
                other = true;
            }
        }
        int kinds = (digit ? 1 : 0) + (lower ? 1 : 0) + (upper ? 1 : 0) + (other ? 1 : 0);
        return Math.min(kinds, 3);
    }

    /**
     * Colours the first level cells in the colour of that level and greys the rest.
     */
    private void showLevel(int level) {
        TextView[] cells = {tx_weak, tx_middle, tx_strong};
        for (int i = 0; i < cells.length; i++) {
            cells[i].setBackgroundColor(i < level ? LEVEL_COLORS[level - 1] : COLOR_OFF);
        }
    }
}
