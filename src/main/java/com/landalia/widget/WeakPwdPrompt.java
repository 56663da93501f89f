/*
 * Full-window dimmed overlay with a weak password image, attached on top of an Activity's decor
 * view. The one-argument constructor builds the background, image and tap handler; show adds the
 * overlay to the decor view. Tapping it or calling setShow(false) hides it and removes it again.
 * The context must be an Activity, since every attach and detach casts it to reach the window.
 */
package com.landalia.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valtatro.R;
import com.landalia.utils.Utils;

public class WeakPwdPrompt extends RelativeLayout {
    /**
     * Cast to Activity to reach the decor view; only the one-argument constructor sets it.
     */
    private Context context;
    boolean isShow = false;

    public WeakPwdPrompt(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * Skips init and leaves context unset, so no background, image or tap handling is built.
     */
    public WeakPwdPrompt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isShow() {
        return isShow;
    }

    /**
     * true only records the flag; false also hides the view and removes it from the decor view.
     */
    public void setShow(boolean show) {
        isShow = show;
        if (!show) {
            setVisibility(GONE);
            isShow = false;
            ViewGroup parent = (ViewGroup) ((Activity) context).getWindow().getDecorView();
            parent.removeView(this);
        }
    }

    private void init() {
        // A 70 percent black fills the whole overlay behind the image.
        setBackgroundColor(getResources().getColor(R.color.black_70));
        // A tap anywhere on the overlay removes it, the same way setShow(false) does.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
                isShow = false;
                ViewGroup parent = (ViewGroup) ((Activity) context).getWindow().getDecorView();
                parent.removeView(WeakPwdPrompt.this);
            }
        });
        /**
         * 顶部栏的高度
         */
        float deviceTopHeight = getResources().getDimension(R.dimen.item_device_top_height);
        /**
         * 标题栏高度
         */
        float titleHeight = getResources().getDimension(R.dimen.title_height);
        /**
         * 顶部距离
         */
        int topDistance = 0;
        // Offset that clears the status bar and the title bar.
        topDistance = (int) titleHeight + Utils.getStatusHeigh();

        float deviceControl = getResources().getDimension(R.dimen.item_device_control);

        float deviceListInterval = getResources().getDimension(R.dimen.device_list_interval);

        int allItemCountHeight = Utils.dip2px(context, 133.5f);

        int bottomDistance = Utils.dip2px(context, 77.5f);

        int testDy = Utils.dip2px(context, 255);
        ImageView weak_pwd_ImageView = new ImageView(context);
        // When Utils.isZh returns true the weak_pwd image is used, otherwise weak_pwd_en.
        boolean util = Utils.isZh(context);
        if (util) {
            weak_pwd_ImageView.setImageResource(R.drawable.weak_pwd);
        } else {
            weak_pwd_ImageView.setImageResource(R.drawable.weak_pwd_en);
        }
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // Margin is title height plus status height plus 255dp minus 56dp, so 199dp below the
        // title bar; with a 48px title, a 24px status bar and density 1 this gives 48 + 24 + 199 =
        // 271px.
        params.topMargin = topDistance + testDy - Utils.dip2px(context, 56);

        weak_pwd_ImageView.setLayoutParams(params);
        addView(weak_pwd_ImageView);
        // The flag is already true once the overlay is built, before show attaches it.
        isShow = true;
    }

    /**
     * Attaches the overlay as a child of the decor view so it covers the Activity's whole window.
     */
    public void show() {
        ViewGroup parent = (ViewGroup) ((Activity) context).getWindow().getDecorView();
        parent.addView(this);
    }
}
