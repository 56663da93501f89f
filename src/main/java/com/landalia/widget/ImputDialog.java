package com.landalia.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.valtatro.R;

/**
 * Titled single-line input with two buttons. Both buttons hand the trimmed text to the
 * listener, which closes the dialog with inputDialogDismiss when it accepts.
 */
public class ImputDialog extends Dialog {
    private Context context;
    private TextView tx_title;
    private EditText et_input;
    private TextView tx_button1;
    private TextView tx_button2;
    private MyInputClickListner listner;

    public ImputDialog(Context context) {
        this(context, R.color.selector_blue_text_button, R.color.selector_gray_text_button);
    }

    /**
     * @param color1 colour (state list) of the left button text
     * @param color2 colour (state list) of the right button text
     */
    public ImputDialog(Context context, int color1, int color2) {
        super(context, R.style.CustomnewInputDialog);
        this.context = context;
        setContentView(R.layout.dialog_input);
        tx_title = (TextView) findViewById(R.id.tx_title);
        et_input = (EditText) findViewById(R.id.et_input);
        tx_button1 = (TextView) findViewById(R.id.tx_button1);
        tx_button2 = (TextView) findViewById(R.id.tx_button2);
        ColorStateList c1 = context.getResources().getColorStateList(color1);
        ColorStateList c2 = context.getResources().getColorStateList(color2);
        if (c1 != null) {
            tx_button1.setTextColor(c1);
        }
        if (c2 != null) {
            tx_button2.setTextColor(c2);
        }
        tx_button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listner != null) {
                    listner.onButton1Click(ImputDialog.this, v, getInput());
                } else {
                    inputDialogDismiss();
                }
            }
        });
        tx_button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listner != null) {
                    listner.onButton2Click(ImputDialog.this, v, getInput());
                } else {
                    inputDialogDismiss();
                }
            }
        });
    }

    private String getInput() {
        return et_input.getText().toString().trim();
    }

    /**
     * Sets every text at once: title, input hint, input text, left and right button.
     */
    public void SetText(String title, String hint, String text, String button1, String button2) {
        setInputTitle(title);
        setEditextHint(hint);
        setEdtextText(text);
        setYes(button1);
        setNo(button2);
    }

    public void setInputTitle(String title) {
        tx_title.setText(title);
    }

    public void setEditextHint(String hint) {
        et_input.setHint(hint);
    }

    /**
     * Puts the text in the input with the cursor at its end.
     */
    public void setEdtextText(String text) {
        et_input.setText(text);
        if (text != null) {
            et_input.setSelection(et_input.getText().length());
        }
    }

    /**
     * Text of the left button.
     */
    public void setYes(String text) {
        tx_button1.setText(text);
    }

    /**
     * Text of the right button.
     */
    public void setNo(String text) {
        tx_button2.setText(text);
    }

    /**
     * Longest input accepted, in characters.
     */
    public void setMaxCharater(int max) {
        et_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
    }

    public void setOnMyinputClickListner(MyInputClickListner listner) {
        this.listner = listner;
    }

    /**
     * Closes the soft keyboard and the dialog.
     */
    public void inputDialogDismiss() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(et_input.getWindowToken(), 0);
        }
        dismiss();
    }

    public interface MyInputClickListner {
        void onButton1Click(Dialog dialog, View view, String input);

        void onButton2Click(Dialog dialog, View view, String input);
    }
}
