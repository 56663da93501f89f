/*
 * Animates a captured video frame from full size down to a white-bordered thumbnail in the
 * parent's bottom-left corner, plays a shutter sound, and hides the thumbnail five seconds later.
 * loading hides the view and asks the image loader to fetch the frame into it. When the image is
 * ready, setAnimation lays the view out centered, runs a one-second scale and move toward the
 * corner, and on the animation's end moves the real layout there. The layout rules only work
 * inside a RelativeLayout parent. init, which creates the player and paint, runs only from the
 * (Context, int) constructor.
 */
package com.landalia.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.valtatro.R;
import com.landalia.global.MyApp;
import com.landalia.imageload.ImageLoaderUtils;
import com.landalia.utils.Utils;

public class LineVedioScreenshotView extends ImageView {
    AnimationSet animatorSet;
    float wScale;
    float py;
    Paint paint;
    /**
     * Thumbnail size in pixels, converted from dp; setAnimation recomputes height from the frame's
     * aspect ratio.
     */
    float width = Utils.dip2px(MyApp.app, 66.f);
    float height = Utils.dip2px(MyApp.app, 38.5f);
    /**
     * setBottomMargin changes this value, and the change only affects animations started after the
     * call.
     */
    int leftMargin = Utils.dip2px(MyApp.app, 16);
    int bottomMargin = Utils.dip2px(MyApp.app, 60);
    MediaPlayer mPlayer;
    int borderwidth = Utils.dip2px(MyApp.app, 5);
    float px;
    float lx;
    float ly;
    int titleHeight = (int) MyApp.app.getResources().getDimension(R.dimen.title_height);
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(View.GONE);
        }
    };
    private Context context;
    private SoundPool soundPool;
    private int soundID;
    private int viewHeight;

    public void setBottomMargin(int btMargin) {
        bottomMargin = btMargin;
    }

    /**
     * viewHeight is the parent height that portrait mode uses to work out how far down the
     * thumbnail must travel.
     */
    public LineVedioScreenshotView(Context context, int viewHeight) {
        super(context);
        this.viewHeight = viewHeight;
        this.context = context;
        init();
    }

    public LineVedioScreenshotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineVedioScreenshotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void init() {
        setScaleType(ScaleType.CENTER_CROP);
        mPlayer = MediaPlayer.create(context, R.raw.photoshutter);
        mPlayer.setVolume(0.3f, 0.3f);
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderwidth);

    }


    private void initVoice() {
        if (Build.VERSION.SDK_INT >= 21) {
            SoundPool.Builder builder = new SoundPool.Builder();
            //传入音频数量
            builder.setMaxStreams(2);
            //AudioAttributes是一个封装音频各种属性的方法
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            //设置音频流的合适的属性
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_SYSTEM);
            //加载一个AudioAttributes
            builder.setAudioAttributes(attrBuilder.build());
            soundPool = builder.build();
        } else {
            /**
             * 第一个参数：int maxStreams:SoundPool对象的最大并发流数
             * 第二个参数：int streamType：AudioManager中描述音频流的常量
             * 第三个参数：int srcQuality：采样率转换器的质量。 目前没有效果。 使用0作为默认值。
             */
            soundPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);
        }
        soundID = soundPool.load(context, R.raw.photoshutter, 1);
    }


    private void playvoice() {
        if (soundPool != null) {
            soundPool.play(soundID, 0.3f, 0.3f, 1, 0, 1.0f);
        }
    }

    /**
     * Outlines the drawn area with the white stroke from init, so the frame shows at every size,
     * including the full-size phase.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(canvas.getClipBounds(), paint);
    }

    /**
     * ratio is the frame's width over its height. Example in portrait with ratio 16/9, SCREENWIGHT
     * 1080 and density 3: width is 198 px, height is 198 / 1.78 ≈ 111 px, the starting layout is
     * 1080 × 607, and wScale = 198 / 1080 ≈ 0.18.
     */
    public void setAnimation(int screenOrientation, float ratio) {
        setVisibility(VISIBLE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            height = (int) width / ratio;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = (int) (MyApp.SCREENWIGHT / ratio);
            wScale = width / (float) MyApp.SCREENWIGHT;
        } else {
            // In landscape the view fills the parent, and the thumbnail takes the aspect
            // SCREENHIGHT : SCREENWIGHT, with SCREENHIGHT used as the horizontal extent.
            height = width * MyApp.SCREENWIGHT / MyApp.SCREENHIGHT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            wScale = width / (float) MyApp.SCREENHIGHT;
        }
        setLayoutParams(layoutParams);

        // The view starts centered and scales about its own center, so each offset moves that
        // center to leftMargin + width/2 from the left and bottomMargin + height/2 from the
        // bottom. Continuing the example with leftMargin 48 px: px = -(540 - 48 - 99) = -393. With
        // viewHeight 1920 and bottomMargin 180: py = 960 - 180 - 55.7 ≈ 724.
        px = -((MyApp.SCREENWIGHT / 2) - leftMargin - (width / 2));
        py = (viewHeight / 2.0f) - bottomMargin - (height / 2);
        lx = -((MyApp.SCREENHIGHT / 2) - leftMargin - (width / 2));
        ly = (MyApp.SCREENWIGHT / 2) - bottomMargin - (height / 2);
        animatorSet = new AnimationSet(false);
        ScaleAnimation scale_anim = new ScaleAnimation(1, wScale, 1, wScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        TranslateAnimation translate_anim;
        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            translate_anim = new TranslateAnimation(0, px, 0, py);
        } else {
            translate_anim = new TranslateAnimation(0, lx, 0, ly);
        }
        animatorSet.addAnimation(scale_anim);
        animatorSet.addAnimation(translate_anim);
        animatorSet.setDuration(1000);
        animatorSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            // A view animation only moves the drawn image, so the real layout is resized and
            // pinned to the corner here; otherwise the view would snap back to its centered full
            // size.
            @Override
            public void onAnimationEnd(Animation animation) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.width = (int) width;
                layoutParams.height = (int) height;
                layoutParams.leftMargin = leftMargin;
                layoutParams.bottomMargin = bottomMargin;

                setLayoutParams(layoutParams);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Any earlier hide timer is dropped first, so a new capture gets its full five seconds.
        startAnimation(animatorSet);
        mPlayer.start();
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 1000 * 5);

    }

    /**
     * The view stays invisible until loading succeeds and setAnimation shows it. If loading fails
     * it stays invisible. Returning false from both callbacks lets the loader put the image into
     * the view itself.
     */
    public void loading(String url, final int screenOrientation, final float ratio) {
        setVisibility(INVISIBLE);
        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            setScaleType(ScaleType.FIT_XY);
        } else {
            setScaleType(ScaleType.CENTER_CROP);
        }
        RequestListener listener = new RequestListener() {
            @Override
            public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {


                setAnimation(screenOrientation, ratio);

                return false;
            }
        };

        ImageLoaderUtils.getInstance(MyApp.app).loadMonitorScreenShot(url, this, listener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Releases the shutter player and cancels the pending hide, so the runnable never runs against
     * a detached view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mPlayer != null) {
            mPlayer.release();
        }
        handler.removeCallbacks(runnable);
    }
}
