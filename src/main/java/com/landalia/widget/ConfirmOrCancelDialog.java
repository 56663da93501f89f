package com.landalia.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.TextView;

import com.valtatro.R;

/**
 * Message with a left "no" and a right "yes" button. Each button closes the dialog unless a
 * listener is set for it, in which case the listener decides.
 */
public class ConfirmOrCancelDialog extends Dialog {
    private Context context;
    private TextView tx_title;
    private TextView tx_no;
    private TextView tx_yes;
    private View.OnClickListener noListener;
    private View.OnClickListener yesListener;

    public ConfirmOrCancelDialog(Context context) {
        this(context, R.color.selector_gray_text_button, R.color.selector_blue_text_button);
    }

    /**
     * @param noColor  colour (state list) of the left button text
     * @param yesColor colour (state list) of the right button text
     */
    public ConfirmOrCancelDialog(Context context, int noColor, int yesColor) {
        super(context, R.style.dialog);
        this.context = context;
        setContentView(R.layout.dialog_confirm_or_cancel);
        tx_title = (TextView) findViewById(R.id.tx_title);
        tx_no = (TextView) findViewById(R.id.tx_no);
        tx_yes = (TextView) findViewById(R.id.tx_yes);
        setButtonColor(tx_no, noColor);
        setButtonColor(tx_yes, yesColor);
        tx_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noListener != null) {
                    noListener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
        tx_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yesListener != null) {
                    yesListener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
    }

    private void setButtonColor(TextView button, int colorId) {
        ColorStateList colors = context.getResources().getColorStateList(colorId);
        if (colors != null) {
            button.setTextColor(colors);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        tx_title.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        tx_title.setText(titleId);
    }

    public void setTextYes(String text) {
        tx_yes.setText(text);
    }

    public void setTextNo(String text) {
        tx_no.setText(text);
    }

    /**
     * Hides the left button, leaving only "yes".
     */
    public void setLeftButtonInvisible() {
        tx_no.setVisibility(View.GONE);
    }

    public void setOnYesClickListener(View.OnClickListener listener) {
        this.yesListener = listener;
    }

    public void setOnNoClickListener(View.OnClickListener listener) {
        this.noListener = listener;
    }
}
