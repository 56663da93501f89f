package com.landalia.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtatro.R;

/**
 * Titled prompt whose body is a view supplied by the caller, closed by its single button.
 */
public class PromptDialog extends Dialog {
    private TextView tx_title;
    private LinearLayout ll_content;
    private TextView tx_know;

    public PromptDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_prompt);
        tx_title = (TextView) findViewById(R.id.tx_title);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        tx_know = (TextView) findViewById(R.id.tx_know);
        tx_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        tx_title.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        tx_title.setText(titleId);
    }

    /**
     * Adds the view below the title; views added earlier stay above it.
     */
    public void addView(View view) {
        ll_content.addView(view);
    }
}
