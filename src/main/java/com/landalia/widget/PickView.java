package com.landalia.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.landalia.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel picker: the selected text sits large in the middle, its neighbours above and below
 * get smaller and fainter. Dragging turns the wheel (it wraps round at the ends); on release it
 * settles on the nearest entry and reports it through onSelectListener.
 */
public class PickView extends View {
    /** texts are short numbers (hours, minutes) */
    public static final int TEXT_MODE_NUMBER = 0;
    /** texts are words (e.g. "10 minutes"): drawn smaller so they fit */
    public static final int TEXT_MODE_WORD = 1;

    /** distance between two rows, in units of the smallest text size */
    private static final float MARGIN_ALPHA = 2.8f;
    private static final float MAX_ALPHA = 255;
    private static final float MIN_ALPHA = 120;

    private List<String> dataList = new ArrayList<String>();
    private int currentSelected;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int textMode = TEXT_MODE_NUMBER;
    private float maxTextSize;
    private float minTextSize;
    private int viewHeight;
    private int viewWidth;
    private float lastDownY;
    /** how far the wheel is dragged from the selected row, in pixels */
    private float moveLen = 0;
    private ValueAnimator settleAnimator;
    private onSelectListener selectListener;

    public PickView(Context context) {
        this(context, null);
    }

    public PickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(0xff333333);
    }

    public void setOnSelectListener(onSelectListener listener) {
        selectListener = listener;
    }

    public void setData(List<String> datas) {
        dataList = datas == null ? new ArrayList<String>() : new ArrayList<String>(datas);
        currentSelected = dataList.isEmpty() ? 0 : Math.min(currentSelected, dataList.size() - 1);
        invalidate();
    }

    /** selects the entry at this index without reporting it */
    public void setSelected(int selected) {
        if (selected >= 0 && selected < dataList.size()) {
            currentSelected = selected;
            moveLen = 0;
            invalidate();
        }
    }

    public void setSelected(String text) {
        setSelected(dataList.indexOf(text));
    }

    public void setTextMode(int mode) {
        textMode = mode;
        computeTextSizes();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = h;
        viewWidth = w;
        computeTextSizes();
    }

    private void computeTextSizes() {
        if (viewHeight <= 0) {
            return;
        }
        float scale = textMode == TEXT_MODE_WORD ? 5f : 4f;
        maxTextSize = Math.min(viewHeight / scale, Utils.dip2px(getContext(), textMode == TEXT_MODE_WORD ? 22 : 30));
        minTextSize = maxTextSize / 2f;
    }

    private float rowHeight() {
        return MARGIN_ALPHA * minTextSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = dataList.size();
        if (size == 0 || minTextSize <= 0) {
            return;
        }
        int rows = Math.min(3, size / 2);
        for (int i = -rows; i <= rows; i++) {
            int index = ((currentSelected + i) % size + size) % size;
            drawRow(canvas, dataList.get(index), i * rowHeight() + moveLen);
        }
    }

    /** draws one text at offset pixels from the middle, scaled by its distance from it */
    private void drawRow(Canvas canvas, String text, float offset) {
        float scale = parabola(viewHeight / 4f, offset);
        paint.setTextSize((maxTextSize - minTextSize) * scale + minTextSize);
        paint.setAlpha((int) ((MAX_ALPHA - MIN_ALPHA) * scale + MIN_ALPHA));
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        float baseline = viewHeight / 2f + offset - (fm.bottom / 2f + fm.top / 2f);
        canvas.drawText(text, viewWidth / 2f, baseline, paint);
    }

    /** 1 in the middle, falling to 0 at zero pixels away */
    private float parabola(float zero, float x) {
        float f = (float) (1 - Math.pow(x / zero, 2));
        return f < 0 ? 0 : f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dataList.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (settleAnimator != null) {
                    settleAnimator.cancel();
                }
                lastDownY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                moveLen += event.getY() - lastDownY;
                lastDownY = event.getY();
                float row = rowHeight();
                if (row <= 0) {
                    // not laid out yet: nothing to scroll
                    break;
                }
                int size = dataList.size();
                // dragging down brings the entry above into the middle, dragging up the one below
                while (moveLen > row / 2) {
                    moveLen -= row;
                    currentSelected = (currentSelected - 1 + size) % size;
                }
                while (moveLen < -row / 2) {
                    moveLen += row;
                    currentSelected = (currentSelected + 1) % size;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                settle();
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** eases the wheel back onto the selected row, then reports it */
    private void settle() {
        settleAnimator = ValueAnimator.ofFloat(moveLen, 0);
        settleAnimator.setDuration(150);
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveLen = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        settleAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled) {
                    moveLen = 0;
                    performSelect();
                }
            }
        });
        settleAnimator.start();
    }

    private void performSelect() {
        if (selectListener != null && !dataList.isEmpty()) {
            selectListener.onSelect(dataList.get(currentSelected));
        }
    }

    public interface onSelectListener {
        void onSelect(String text);
    }
}
