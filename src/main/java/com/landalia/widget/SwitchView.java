/*
 * Draws a switch-style indicator that is either a spinning loading image or an on/off image with a
 * sliding tip. The State field picks what onDraw paints. State_progress rotates progressBitmap by
 * the angle that the ArcAnimal listener keeps writing into degree. Any other state draws
 * modeBitmap, with tipBitmap offset by tipValue. setModeStatde changes the state, either swapping
 * the image at once or running showAnimator to slide the tip, and onAttachedToWindow restarts the
 * spinner if the view is still loading.
 */
package com.landalia.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.animation.ArcAnimal;
import com.landalia.utils.Utils;

public class SwitchView extends TextView {
    private Paint mPaint;
    /**
     * State values; setModeStatde and startLoading also treat 3 like State_on and 4 like
     * State_off.
     */
    public final static int State_progress=0;
    public final static int State_on=1;
    public final static int State_off=2;

    private ArcAnimal animal;

    private Bitmap progressBitmap;

    private Bitmap modeBitmap ;
    /**
     * Decoded in a field initializer, which runs after the TextView constructor returns, so
     * getResources() is already usable here.
     */
    private Bitmap tipBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.icon_switch_tip);
    /**
     * Last value from the ArcAnimal listener; DraProgress multiplies it by 360 to get the rotation
     * angle in degrees.
     */
    private float degree=0;
    private Context mContext;

    public SwitchView(Context context) {
        super(context);
        mContext=context;
        init();
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
        init();
    }

    private void init(){
        mPaint = getPaint();
        animal = new ArcAnimal();
        // Set to repeat without end at a constant rate, one cycle every 800 ms, with each frame
        // reaching this view through animalListener.
        animal.setRepeatCount(ValueAnimator.INFINITE);
        animal.setRepeatMode(ValueAnimator.RESTART);
        animal.setInterpolator(new LinearInterpolator());
        animal.setDuration(800);
        animal.setArcAnimalListener(animalListener);

        // The spinner image is decoded once, then replaced by the result of Utils.zoomImage, with
        // both sizes taken from Utils.dip2px(mContext,15).
        progressBitmap=BitmapFactory.decodeResource(getResources(),R.drawable.progress_white_small);
        progressBitmap=Utils.zoomImage(progressBitmap,Utils.dip2px(mContext,15),Utils.dip2px(mContext,15));
    }

    /**
     * Starts as State_progress, so a new view shows the spinner until setModeStatde picks on or
     * off.
     */
    private int State=State_progress;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only the progress branch of startLoading can run from here, because it is called just
        // when State is State_progress.
        if (State==State_progress){
            startLoading();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is forced to EXACTLY with the value from measureWidth; the height spec is passed
        // through unchanged.
        super.onMeasure(MeasureSpec.makeMeasureSpec(measureWidth(widthMeasureSpec), MeasureSpec.EXACTLY),
                heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (State!=State_progress){
            if (getVisibility()!=View.GONE){
                DrawModeImage(canvas);
            }
        }else {
            // save/restore keeps the rotation applied in DraProgress from carrying over to later
            // drawing on this canvas.
            canvas.save();
            DraProgress(canvas);
            canvas.restore();
        }
    }

    private void DraProgress(Canvas canvas){
        if (progressBitmap!=null&&State==State_progress){
            float left=(float)( getWidth() - progressBitmap.getWidth())/2;
            float top=(float)(getHeight() - progressBitmap.getHeight())/2;
            // Rotates about the view centre, so a degree of 0.25 turns the bitmap 90 degrees.
            canvas.rotate(degree*360,(float)getWidth()/2,(float)getHeight()/2);
            canvas.drawBitmap(progressBitmap,left,top,mPaint);
        }
    }

    float tipValue;
    private void DrawModeImage(Canvas canvas){
        if (modeBitmap!=null){
            float left=(getWidth()-modeBitmap.getWidth())/2;
            float top=(getHeight()-modeBitmap.getHeight())/2;
            canvas.drawBitmap(modeBitmap,left,top,mPaint);
            if (tipBitmap!=null){
                // moveLeft is the x at which the tip's right edge lines up with modeBitmap's right
                // edge, and the tip is drawn at left plus tipValue times that span. Example: a
                // view 100 wide, a mode image 60 wide and a tip 20 wide give left 20 and moveLeft
                // 60, so tipValue 0 puts the tip at x 20 and tipValue 1 puts it at x 60.
                float moveLeft=(modeBitmap.getWidth()+left-tipBitmap.getWidth());
                canvas.drawBitmap(tipBitmap,left+(moveLeft-left)*tipValue,top,mPaint);
            }
        }
    }

    public int getModeStatde(){
        return State;
    }

    /**
     * A repeat of the current state is ignored. Otherwise the branch for the new state runs while
     * this.State still holds the old one, which is why the field is only written after the switch.
     */
    public void setModeStatde(final int State){
        if (this.State==State){
            return;
        }
        switch (State){
            case State_off:
            case 4:
                // With no image yet, or when coming from the spinner, the off image is shown at
                // once with the tip at its start; otherwise the tip slides back over 360 ms.
                if (modeBitmap==null||this.State==State_progress){
                    tipValue=0;
                    modeBitmap=BitmapFactory.decodeResource(getResources(),R.drawable.icon_switch_off);
                    invalidate();
                }else{
                    ValueAnimator modeAnimator=showAnimator(false);
                    modeAnimator.start();
                }
                break;

            case State_on:
            case 3:
                // Mirrors the off branch, but the tip is placed at its end position, tipValue 1.
                if (modeBitmap==null||this.State==State_progress){
                    tipValue=1;
                    modeBitmap=BitmapFactory.decodeResource(getResources(),R.drawable.icon_switch_on);
                    invalidate();
                }else{
                    ValueAnimator modeAnimator=showAnimator(true);
                    modeAnimator.start();
                }
                break;

            case State_progress:
                if (animal==null){
                    init();
                }
                // The spinner animation is started only when the view is not GONE.
                if (getVisibility() != View.GONE){
                    startAnimation(animal);
                }
                break;
        }
        // Any int is stored, including values no case handles, and onDraw then treats it as a
        // non-progress state.
        this.State=State;
    }

    /**
     * Same branches as setModeStatde, acting on the current State, but without the early return or
     * the check for a previous State_progress.
     */
    private void startLoading(){
        switch (State){
            case State_off:
            case 4:
                if (modeBitmap==null){
                    tipValue=0;
                    modeBitmap=BitmapFactory.decodeResource(getResources(),R.drawable.icon_switch_off);
                    invalidate();
                }else{
                    ValueAnimator modeAnimator=showAnimator(false);
                    modeAnimator.start();
                }
                break;

            case State_on:
            case 3:
                if (modeBitmap==null){
                    tipValue=1;
                    modeBitmap=BitmapFactory.decodeResource(getResources(),R.drawable.icon_switch_on);
                    invalidate();
                }else{
                    ValueAnimator modeAnimator=showAnimator(true);
                    modeAnimator.start();
                }
                break;

            case State_progress:
                if (animal==null){
                    init();
                }
                if (getVisibility() != View.GONE){
                    startAnimation(animal);
                }
                break;
        }
    }

    private ArcAnimal.ArcAnimalListener animalListener=new ArcAnimal.ArcAnimalListener() {
        @Override
        public void transformation(float degree) {
            // postInvalidate schedules a redraw on the UI thread, so the new angle appears on the
            // next frame.
            SwitchView.this.degree=degree;
            postInvalidate();
        }
    };

    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        int result;
        // An EXACTLY width from layout is kept; AT_MOST and UNSPECIFIED both fall back to
        // Utils.dip2px(mContext,42).
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = Utils.dip2px(mContext,42);
        }
        return result;
    }
    /**
     * Builds, but does not start, a 360 ms animator that moves tipValue from 0 to 1 when up is
     * true and from 1 to 0 otherwise.
     */
    private ValueAnimator showAnimator(boolean up) {
        ValueAnimator animator;
        if (up) {
            animator = ValueAnimator.ofFloat(0, 1);
        } else {
            animator = ValueAnimator.ofFloat(1, 0);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                tipValue = (Float) animation.getAnimatedValue();
                // modeBitmap changes only when the animated value is exactly 0 or 1, that is at
                // the ends. So for up, the off image is set on the first frame and the on image on
                // the last.
                if (tipValue==0){
                    modeBitmap=BitmapFactory.decodeResource(getResources(),R.drawable.icon_switch_off);
                }else if (tipValue==1){
                    modeBitmap=BitmapFactory.decodeResource(getResources(),R.drawable.icon_switch_on);
                }
                invalidate();
            }
        });
        animator.setDuration(360);
        return animator;
    }
}
