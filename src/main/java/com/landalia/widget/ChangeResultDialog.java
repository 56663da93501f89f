/*
 * Reports that switching a device failed. It shows the device name followed by a reason, plus a
 * fixed insufficient-permissions line. The two-argument constructor sets the layout and binds the
 * views, so setName works right after construction. The confirm button only closes the dialog.
 */
package com.landalia.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.utils.Utils;

/**
 * 设备切换失败
 */
public class ChangeResultDialog extends BaseDialog {
    private Context context;
    TextView tx_name;
    TextView tx_reason4;//权限不足
    TextView tv_confirm;

    public ChangeResultDialog(Context context) {
        this(context, R.style.dialog);
        this.context = context;
    }

    public ChangeResultDialog(Context context, int layoutResourceId) {
        super(context, layoutResourceId);
        this.context = context;
        setContentView(R.layout.dialog_change_result);
        initUI();
    }

    /**
     * 设置设备名称
     *
     * @param name       设备名称
     */
    public void setName(String name) {
        String nickn = name;
        // Names longer than 12 characters are cut to their first 12 plus "...". For example, a
        // 15-character name shows 12 characters and the ellipsis. A null name throws here.
        if (nickn.length() > 12) {
            nickn = nickn.substring(0, 12) + "...";
        }
        // Builds a two-color span: the name is in bg_protocol_blue, and the reason after a space
        // is in gray_offline. Both parts use text_size_13.
        SpannableStringBuilder span = Utils.getTwoColorSizeStyleString(nickn, (" " + context.getResources().getString(R.string.switch_failed_reason)),
                context.getResources().getColor(R.color.bg_protocol_blue),
                context.getResources().getColor(R.color.gray_offline),
                (int) context.getResources().getDimension(R.dimen.text_size_13),
                (int) context.getResources().getDimension(R.dimen.text_size_13));
        tx_name.setText(span);
    }

    public void initUI() {
        tx_name = (TextView) findViewById(R.id.tx_name);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tx_reason4 = (TextView) findViewById(R.id.tx_reason4);
        tx_reason4.setText("\u2463"
                + context.getResources().getString(R.string.insufficient_permissions));
        tv_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
