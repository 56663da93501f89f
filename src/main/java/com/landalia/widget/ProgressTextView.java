package com.landalia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.landalia.animation.ArcAnimal;
import com.landalia.utils.Utils;

/**
 * Value text of a settings row. Mode 0 spins a small wheel while the device is asked, mode 1 shows
 * the value, mode 2 shows it greyed out (the row refuses clicks then). A new view spins until the
 * first setModeStatde.
 */
public class ProgressTextView extends TextView {
    public final static int State_progress = 0;
    public final static int State_text = 1;
    public final static int State_disable = 2;

    /** where the wheel turns: at the left, in the middle or at the right of the view */
    public final static int POSITION_LEFT = 0;
    public final static int POSITION_CENTER = 1;
    public final static int POSITION_RIGHT = 2;

    private int state = State_progress;
    private int progressPosition = POSITION_CENTER;
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private float degree;
    private ArcAnimal animal;

    public ProgressTextView(Context context) {
        super(context);
        init();
    }

    public ProgressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(Utils.dip2px(getContext(), 2));
        animal = new ArcAnimal();
        animal.setRepeatCount(Animation.INFINITE);
        animal.setRepeatMode(Animation.RESTART);
        animal.setInterpolator(new LinearInterpolator());
        animal.setDuration(800);
        animal.setArcAnimalListener(new ArcAnimal.ArcAnimalListener() {
            @Override
            public void transformation(float value) {
                degree = value;
                postInvalidate();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (state == State_progress) {
            startAnimation(animal);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (state != State_progress) {
            return;
        }
        float radius = Math.min(Utils.dip2px(getContext(), 8), Math.min(getWidth(), getHeight()) / 2f - 2);
        if (radius <= 0) {
            return;
        }
        float cx;
        if (progressPosition == POSITION_LEFT) {
            cx = getPaddingLeft() + radius + 2;
        } else if (progressPosition == POSITION_RIGHT) {
            cx = getWidth() - getPaddingRight() - radius - 2;
        } else {
            cx = getWidth() / 2f;
        }
        float cy = getHeight() / 2f;
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        arcPaint.setColor(getCurrentTextColor());
        canvas.drawArc(arcRect, degree * 360, 270, false, arcPaint);
    }

    public int getModeStatde() {
        return state;
    }

    /**
     * @param text the value shown in modes 1 and 2; mode 0 hides the text while the wheel turns
     */
    public void setModeStatde(int state, String text) {
        this.state = state;
        if (state == State_progress) {
            setText("");
            setAlpha(1f);
            startAnimation(animal);
        } else {
            clearAnimation();
            setText(text);
            setAlpha(state == State_disable ? 0.5f : 1f);
        }
        invalidate();
    }

    public void setProgressPosition(int position) {
        this.progressPosition = position;
        invalidate();
    }

    /**
     * false lets a tap fall through to the row the view sits in.
     */
    public void setIsNeedClickable(boolean needClickable) {
        setClickable(needClickable);
        setFocusable(needClickable);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (animal == null) {
            return;
        }
        if (visibility == View.VISIBLE && state == State_progress) {
            startAnimation(animal);
        } else if (visibility != View.VISIBLE) {
            clearAnimation();
        }
    }
}
