/*
 * Lets the user pick a time period from a PickView wheel and hands the chosen label to a listener
 * on save. initUI fills the wheel with five localized period strings, preselects index 2, and
 * keeps selectedTxt in step with the wheel through its select listener. Clicking tv_save passes
 * selectedTxt to choosePeriodListener, if one is set, and then dismisses the dialog. The listener
 * receives the displayed string, not an index, so callers must compare it against the same string
 * resources.
 */
package com.landalia.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.valtatro.R;

import java.util.ArrayList;
import java.util.List;

public class ChoosePeriodDialog extends BaseDialog implements View.OnClickListener {

    Context context;
    ChoosePeriodListener choosePeriodListener;
    TextView tv_title;
    TextView tv_save;
    String title;
    PickView pickview_period;
    List<String> periods;
    String selectedTxt;

    public ChoosePeriodListener getChoosePeriodListener() {
        return choosePeriodListener;
    }

    public void setChoosePeriodListener(ChoosePeriodListener choosePeriodListener) {
        this.choosePeriodListener = choosePeriodListener;
    }

    public ChoosePeriodDialog(Context context) {
        this(context, R.style.dialog);

    }

    public ChoosePeriodDialog(Context context, int layoutResourceId) {
        super(context, layoutResourceId);
        this.context = context;
        setContentView(R.layout.dialog_choose_period);
        initUI();
    }

    public void setTitle(String title) {
        // Only this String overload keeps the title field; the other overloads just set the text.
        this.title = title;
        tv_title.setText(title);
    }

    public void setTitle(SpannableStringBuilder title) {
        tv_title.setText(title);
    }

    @Override
    public void setTitle(int title) {
        tv_title.setText(title);
    }

    public void initUI() {
        tv_title = (TextView) findViewById(com.hdl.vol.R.id.title);
        tv_save = (TextView) findViewById(R.id.tv_save);
        pickview_period = (PickView) findViewById(R.id.pickview_period);
        pickview_period.setTextMode(1);
        periods = new ArrayList<String>();
        // Order matters: setSelected(2) below refers to the third entry, ten seconds, and the list
        // is not in ascending order.
        periods.add(context.getResources().getString(R.string.ten_minutes));
        periods.add(context.getResources().getString(R.string.thirty_minutes));
        periods.add(context.getResources().getString(R.string.ten_seconds));
        periods.add(context.getResources().getString(R.string.one_minutes));
        periods.add(context.getResources().getString(R.string.five_minutes));
        pickview_period.setData(periods);
        pickview_period.setSelected(2);
        // Primed with the same string as the preselected entry, so saving without touching the
        // wheel reports ten seconds.
        selectedTxt = context.getResources().getString(R.string.ten_seconds);
        pickview_period.setOnSelectListener(new PickView.onSelectListener() {

            @Override
            public void onSelect(String text) {
                // Each wheel selection overwrites the stored text, so a save reports the last
                // label chosen.
                selectedTxt = text;
            }
        });
        tv_save.setOnClickListener(this);
    }

    public void setGravity(int g) {
        tv_title.setGravity(g);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        // Only tv_save is registered with this listener, so the default branch does nothing.
        switch (v.getId()) {
            case R.id.tv_save:
                if (choosePeriodListener != null) {
                    choosePeriodListener.onItemClick(selectedTxt);
                }
                // The dialog closes on save even when no listener is set.
                dismiss();
                break;
            default:
                break;
        }
    }

    public interface ChoosePeriodListener {
        void onItemClick(String selectedTxt);
    }
}
