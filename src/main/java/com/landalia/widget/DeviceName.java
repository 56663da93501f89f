/*
 * Lays out a fixed set of eight preset name buttons, four per row, and reports the tapped name and
 * its index to an ItemOnclick listener. initUI creates one Button per string resource in strResID,
 * and onLayout places them itself from the screen width rather than from the view's own bounds.
 * Each button switches to a blue style while pressed and back on release or cancel, and only a
 * release reports a click.
 */
package com.landalia.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valtatro.R;
import com.landalia.global.MyApp;
import com.landalia.utils.Utils;

public class DeviceName extends LinearLayout {
    private Context context;


    /**
     * Order matters: a button's index here is the position passed to onclick, and the grid fills
     * row by row.
     */
    int[] strResID = new int[]{R.string.name1, R.string.door_bell, R.string.bedroom, R.string.name4, R.string.name5, R.string.name6, R.string.garage, R.string.garden};


    /**
     * Button size in pixels, fixed at construction from the application context.
     */
    int bt_w = Utils.dip2px(MyApp.app, 80);
    int bt_h = Utils.dip2px(MyApp.app, 25);
    int hight=Utils.dip2px(MyApp.app, 55);

    public DeviceName(Context context) {
        super(context);
        this.context=context;
        initUI();
    }

    public DeviceName(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        initUI();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Width available to the grid is the screen width less 32 dp of side padding; the l and r
        // passed in are not used.
        int wight = MyApp.SCREENWIGHT - Utils.dip2px(MyApp.app,32);

        int count = getChildCount();


        int button_left;
        int button_right;


        // 每行4个按钮，间距均分
        int margin = (wight - bt_w * 4) / 5;

        // For example, with an available width of 984 px and 240 px buttons, margin is (984 - 960)
        // / 5 = 4. Child 5 then sits in column 1, row 1: left = 244 + 4 = 248, right = 2 * 244 =
        // 488, which gives the full 240 px width.
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);

            button_left = (i % 4) * (bt_w + margin) + margin;
            button_right = ((i % 4) + 1) * (bt_w + margin);

            // Rows are spaced by 12 dp: the top of row n is 12 dp plus n times (button height plus
            // 12 dp), and the bottom is that top plus the button height.
            child.layout(button_left, Utils.dip2px(context,12)+(bt_h+Utils.dip2px(context,12))*(i/4), button_right, Utils.dip2px(context,12)+bt_h+ (bt_h+Utils.dip2px(context,12)) * (i/ 4));

        }

    }


    private ItemOnclick listener;

    private void initUI() {
        setBackgroundResource(R.color.alpha);

        for (int i = 0; i < strResID.length; i++) {
            LayoutParams lp=  new LayoutParams(bt_w, bt_h);


            final Button tx_name = new Button(context);
            tx_name .setLayoutParams(lp);

            tx_name .setTextSize(13);
            tx_name .setBackgroundResource(R.drawable.bg_corner_button);

            tx_name.setTextColor(getResources().getColor(R.color.gray_offline));
            final String name = getResources().getString(strResID[i]);

            tx_name.setText(name);
            tx_name.setGravity(Gravity.CENTER);
            tx_name.setPadding(20,0,20,0);
            tx_name.setEllipsize(TextUtils.TruncateAt.END);
            tx_name.setMaxLines(1);

            final int position=i;
            tx_name.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Moves fall through untouched, so the blue pressed style stays until the
                    // finger lifts or the gesture is cancelled.
                    if(event.getAction() == MotionEvent.ACTION_DOWN){
                        tx_name .setTextColor(getResources().getColor(R.color.bg_btn_blue));
                        tx_name .setBackgroundResource(0);
                        tx_name .setBackgroundResource(R.drawable.bg_corner_button_blue);

                    }else if(event.getAction() == MotionEvent.ACTION_UP){
                        tx_name .setTextColor(getResources().getColor(R.color.gray_offline));
                        tx_name .setBackgroundResource(0);
                        tx_name .setBackgroundResource(R.drawable.bg_corner_button);
                        // Only ACTION_UP reports a click, even if the finger slid off the button
                        // before lifting.
                        if (listener != null)
                            listener.onclick(name, position);
                    }else if(event.getAction() == MotionEvent.ACTION_CANCEL){
                        tx_name .setTextColor(getResources().getColor(R.color.gray_offline));
                        tx_name .setBackgroundResource(0);
                        tx_name .setBackgroundResource(R.drawable.bg_corner_button);
                    }
                    // Returning false leaves the event to the Button's own handling.
                    return false;
                }
            });


            addView(tx_name);

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int count = getChildCount();

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    public void setItemOnclick(ItemOnclick listener) {
        this.listener = listener;
    }

    public interface ItemOnclick {
        void onclick(String text, int position);
    }
}
