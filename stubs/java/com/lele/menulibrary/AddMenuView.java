/* Stand-in for the lele menu library (not served): a column of icon+title items laid over the screen; each item
   slides down into place when shown, a tap reports its index, and the hide animation's end is reported once. */
package com.lele.menulibrary;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AddMenuView extends FrameLayout {
    public static int itemSpacing = 150;
    public Context context;
    public View[] items;
    public boolean isShowing;
    private OnItemClickListener onItemClickListener;

    public final Animator.AnimatorListener hideAnimatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            if (onItemClickListener != null) onItemClickListener.hideAnimationEnd();
        }
    };

    public interface OnItemClickListener {
        void onItemClick(int position);

        void hideAnimationEnd();
    }

    public AddMenuView(Context context, int[] icons, String[] titles) {
        super(context);
        this.context = context;
        itemSpacing = dip2px(context, 56);
        items = new View[titles.length];
        for (int i = 0; i < titles.length; i++) {
            LinearLayout item = new LinearLayout(context);
            item.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            TextView title = new TextView(context);
            title.setText(titles[i]);
            ImageView icon = new ImageView(context);
            icon.setImageResource(icons[i]);
            item.addView(title);
            item.addView(icon);
            final int position = i;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) onItemClickListener.onItemClick(position);
                }
            });
            items[i] = item;
            addView(item, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
            ObjectAnimator.ofFloat(item, "translationY", -dip2px(context, 35), itemSpacing * i + dip2px(context, 35)).setDuration(300).start();
        }
        isShowing = true;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
