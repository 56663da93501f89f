/*
 * Shows a dimmed dialog with a title, a close icon and a ScrollView body that the caller fills
 * through addView. The theme constructor sets the layout and runs initUI, so all views exist right
 * after construction; the one-argument form chains to it with R.style.dialog.
 */
package com.landalia.widget;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valtatro.R;

public class PromptMediumDialog extends BaseDialog {

    private String title;
    private TextView tx_title;
    private ImageView iv_close;
    private ScrollView l_content;
    private Context context;

    public PromptMediumDialog(Context context) {
        this(context, R.style.dialog);
        // context is assigned only here, after initUI has already run, so the two-argument
        // constructor leaves it null.
        this.context = context;
    }

    public PromptMediumDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_prompt_medium);
        initUI();
    }

    private void initUI() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();

        // dimAmount 0.5 darkens what lies behind by half, and FLAG_DIM_BEHIND is what makes the
        // window apply it.
        lp.dimAmount = 0.5f;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        tx_title = (TextView) findViewById(R.id.tx_title);

        iv_close = (ImageView) findViewById(R.id.iv_close);
        l_content = (ScrollView) findViewById(R.id.l_content);

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public void addView(View view) {
        // A ScrollView accepts a single direct child, so a second addView call throws
        // IllegalStateException.
        l_content.addView(view);
        // tx_know is looked up through the dialog window after the view is attached, so a view
        // with that id inside the added content is found and made to dismiss the dialog.
        TextView tx_know = (TextView) findViewById(R.id.tx_know);
        if (tx_know != null) {
            tx_know.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }
    }

    public void setTitle(String title) {
        this.title = title;
        tx_title.setText(title);
    }

}
