/*
 * Draws a circular progress indicator: a light-blue ring, a blue arc that sweeps clockwise from
 * the 3 o'clock position in proportion to a 0–1 fraction, and that fraction as a rounded
 * percentage centred in the ring. The fraction is set either directly by setPercent or by a linear
 * animation that raises it from 0 to 1 over 110 seconds, and each change triggers a redraw.
 * onMeasure and onSizeChanged keep the drawing rectangle inset by half the stroke, and a
 * PercentListener is told when the animation reaches the full circle.
 */
package com.landalia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.valtatro.R;
import com.landalia.utils.Utils;

/**
 * 加载圈
 */
public class LoadingView extends View {

    /**
     * Shared by the track and the arc; onDraw sets its colour before drawing each, so the arc's
     * blue never carries into the next frame's track.
     */
    private Paint mPaint = new Paint();
    private int with;
    private int hight;
    private static final float PAINT_STOKEN_CIRCLE = 2.5f;
    private int number = 0;
    /**
     * Progress as a fraction, where 0 is empty and 1 is a full circle; written by setPercent and
     * by the animation.
     */
    private float angle = 0;
    /**
     * Bounds for the oval, the arc and the text, inset by half the stroke on every side.
     */
    private RectF mRectF = new RectF();
    private Paint TextPaint = new Paint();

    private Context mContext;

    public LoadingView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public void init() {
        mPaint.setColor(getResources().getColor(R.color.circle_light_blue));
        mPaint.setStyle(Paint.Style.STROKE);//只描边不填充
        mPaint.setStrokeWidth(Utils.dip2px(mContext, PAINT_STOKEN_CIRCLE));//边框宽度
        mPaint.setAntiAlias(true);//抗锯齿
        TextPaint.setColor(getResources().getColor(R.color.radar_blue));
        TextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        TextPaint.setTextSize(Utils.sp2px(mContext, TEXTSIZE));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int padding = Utils.dip2px(mContext, PAINT_STOKEN_CIRCLE) / 2;
        mRectF.set(padding, padding, with - padding, hight - padding);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        with = MeasureSpec.getSize(widthMeasureSpec);
        hight = MeasureSpec.getSize(heightMeasureSpec);
        // Half the stroke width in pixels, so a stroke centred on the rectangle's edge stays
        // inside the view; the raw spec sizes are used whatever the measure mode is.
        int padding = Utils.dip2px(mContext, PAINT_STOKEN_CIRCLE) / 2;
        mRectF.set(padding, padding, with - padding, hight - padding);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setColor(getResources().getColor(R.color.circle_light_blue));
        canvas.drawOval(mRectF, mPaint);
        String string = getPrecent();
        DrawText(canvas, string);
        mPaint.setColor(getResources().getColor(R.color.circle_blue));
        canvas.drawArc(mRectF, 0, 360 * angle, false, mPaint);//android的圆从X轴正方向顺时针，负方向逆时针

    }

    public int getProgress() {
        // Example: angle 0.456 gives 45.6, which rounds to 46 and is shown as "46%".
        return Math.round(angle * 100);
    }

    private String getPrecent() {
        return getProgress() + "%";
    }

    private static final int TEXTSIZE = 25;


    private void DrawText(Canvas canvas, String str) {
        //文字水平居中
        Paint.FontMetricsInt fontMetrics = TextPaint.getFontMetricsInt();
        // The baseline comes from the rectangle's top and bottom and the font metrics; for example
        // top 0, bottom 100, ascent -30, descent 8 and metrics bottom 9 give (100+30+8)/2-9 = 60.
        int baseline = (int) ((mRectF.bottom + mRectF.top - fontMetrics.ascent + fontMetrics.descent) / 2 - fontMetrics
                .bottom);
        // With CENTER alignment the x passed to drawText is the middle of the text, so centerX
        // centres it horizontally.
        TextPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(str, mRectF.centerX(), baseline, TextPaint);
    }

    public void setPercent(int percent) {
        // Converts an integer percent to a fraction, so 75 gives 0.75; 100 gives exactly 1, which
        // also stops a running animation so it can no longer overwrite the value.
        this.angle = percent / 100f;
        if (angle == 1) {
            clearAnimation();
        }
        invalidate();
    }

    /**
     * 开始旋转动画
     */
    public void startLoadingAnimal() {
        LoadingAnimal loadingAnimal = new LoadingAnimal();
        loadingAnimal.setInterpolator(new LinearInterpolator());
        // 110000 ms: with the linear interpolator the angle grows evenly and reaches 0.5 after 55
        // seconds.
        loadingAnimal.setDuration(110000);
        startAnimation(loadingAnimal);
    }


    private class LoadingAnimal extends Animation {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // interpolatedTime runs from 0 to 1 over the duration; postInvalidate schedules
            // onDraw, so the arc and the percentage follow it.
            angle = interpolatedTime;
            postInvalidate();
            // Fires only on a frame whose interpolated time is exactly 1, which is normally the
            // last frame.
            if (angle == 1) {
                if (mPercentListener != null) {
                    mPercentListener.onFullPercent();
                }
            }
        }


    }

    public interface PercentListener{
        void onFullPercent();
    }

    /**
     * Called from the animation when angle reaches 1; while it is null, nobody is told.
     */
    PercentListener mPercentListener;

    public void setPercentListener(PercentListener percentListener){
        mPercentListener=percentListener;
    }

}
