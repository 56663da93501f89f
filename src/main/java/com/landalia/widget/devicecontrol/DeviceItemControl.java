/*
 * One control cell: it inflates item_device_control into itself and shows an icon, a label and,
 * optionally, a bouncing coin image. The two coin animations restart each other from their end
 * listeners, so after startCoinAnimation the coin loops down and up until its animation is
 * cleared. DeviceControlView creates these cells through the four-argument constructor and later
 * changes icons, text and coin visibility through the public setters.
 */
package com.landalia.widget.devicecontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtatro.R;

public class DeviceItemControl extends LinearLayout {

    private ImageView iv_img;
    public ImageView iv_coin;
    private TextView tx_str;
    private Context context;
    private int width;
    private Animation downAnim;
    private Animation upAnim;

    /**
     * controlIds is a single drawable id used as the first icon; only this constructor inflates
     * the layout and sets the view references.
     */
    public DeviceItemControl(Context context, int controlIds, String str, int width) {
        super(context);
        this.context = context;
        this.width = width;
        init(context, controlIds, str);
    }

    public DeviceItemControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceItemControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void init(Context context, int controlIds, String str) {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout's views to this LinearLayout, so the
        // findViewById calls below find them.
        li.inflate(R.layout.item_device_control, this);
        iv_img = (ImageView) findViewById(R.id.iv_img);
        iv_coin = (ImageView) findViewById(R.id.iv_coin);
        tx_str = (TextView) findViewById(R.id.tx_str);
        //view赋值
        iv_img.setImageResource(controlIds);
        tx_str.setText(str);
        //iv_coin的动画
        downAnim = AnimationUtils.loadAnimation(context, R.anim.coin_down_animation);
        upAnim = AnimationUtils.loadAnimation(context, R.anim.coin_up_animation);
        // One interpolator instance is shared by both animations, easing each phase in and out.
        AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
        downAnim.setInterpolator(interpolator);
        upAnim.setInterpolator(interpolator);

        downAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The end of the down phase starts the up phase, and the up listener below starts
                // the down phase again, forming an endless loop.
                iv_coin.startAnimation(upAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        upAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                iv_coin.startAnimation(downAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    public void setImageViewResource(int res) {
        iv_img.setImageResource(res);
    }

    public void setMenuTextMsg(String str) {
        tx_str.setText(str);
    }

    /**
     * Hiding uses GONE and gives iv_img centered FrameLayout params, which expects iv_img to sit
     * inside a FrameLayout in the inflated layout. Showing the coin again leaves those centered
     * params in place.
     */
    public void setCoinSupport(boolean isSupport) {
        if (isSupport) {
            iv_coin.setVisibility(View.VISIBLE);
        } else {
            iv_coin.setVisibility(View.GONE);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            iv_img.setLayoutParams(params);
        }
    }

    public void startCoinAnimation() {
        // Clearing first stops any running phase, so the loop restarts from the down animation.
        iv_coin.clearAnimation();
        iv_coin.startAnimation(downAnim);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Returns the icon view itself, so callers can position against it or change it.
     */
    public View getImgView() {

        return iv_img;
    }

    public class DeviceControlType {
        public static final int DEFENCE = 1;
        public static final int CALL = 0;
        public static final int SET = 3;
        public static final int PLAYBACK = 2;
        public static final int EDIT = 4;

    }

    /**
     * Returns this same instance, so calling it on a group element is the same as using that
     * element directly.
     */
    public DeviceItemControl getDeviceItemControl() {
        return this;
    }
}
