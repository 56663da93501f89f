package com.landalia.widget.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Progress bar of a playback. The range runs from the absolute minimum to the absolute maximum;
 * the thumb marks the selected maximum, which is the position. Dragging the thumb reports every
 * move (onRangeSeekBarValuesChanged) and the final position (onRangeSeekBarValuesSelected).
 */
public class MonitorRangeSeekBar<T extends Number> extends View {

    /** Index of the thumb reported with a selection: the maximum thumb. */
    private static final int MAX_THUMB = 1;

    private T absoluteMinValue;
    private T absoluteMaxValue;
    private T selectedMaxValue;
    private boolean isDragging = false;
    private OnMonitorRangeSeekBarChangeListener<T> listener;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;

    public MonitorRangeSeekBar(Context context) {
        this(context, null);
    }

    public MonitorRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 8 * density;
        linePaint.setColor(0x66FFFFFF);
        linePaint.setStrokeWidth(3 * density);
        progressPaint.setColor(0xFF00A0FF);
        progressPaint.setStrokeWidth(3 * density);
        thumbPaint.setColor(Color.WHITE);
    }

    public void setRangeValues(T minValue, T maxValue) {
        absoluteMinValue = minValue;
        absoluteMaxValue = maxValue;
        if (selectedMaxValue == null || toNormalized(selectedMaxValue) > 1) {
            selectedMaxValue = maxValue;
        }
        invalidate();
    }

    public T getAbsoluteMaxValue() {
        return absoluteMaxValue;
    }

    public T getSelectedMaxValue() {
        return selectedMaxValue;
    }

    /** Moves the thumb, unless the user is dragging it. */
    public void setSelectedMaxValue(T value) {
        if (isDragging) {
            return;
        }
        selectedMaxValue = value;
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnMonitorRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    private double toNormalized(T value) {
        if (absoluteMinValue == null || absoluteMaxValue == null) {
            return 0;
        }
        double min = absoluteMinValue.doubleValue();
        double max = absoluteMaxValue.doubleValue();
        if (max <= min) {
            return 0;
        }
        return (value.doubleValue() - min) / (max - min);
    }

    /** The value at a position on the bar, of the same number type as the range. */
    @SuppressWarnings("unchecked")
    private T toValue(double normalized) {
        if (normalized >= 1) {
            return absoluteMaxValue;
        }
        if (normalized <= 0) {
            return absoluteMinValue;
        }
        double min = absoluteMinValue.doubleValue();
        double value = min + normalized * (absoluteMaxValue.doubleValue() - min);
        Number result;
        if (absoluteMaxValue instanceof Integer) {
            result = (int) Math.round(value);
        } else if (absoluteMaxValue instanceof Long) {
            result = Math.round(value);
        } else if (absoluteMaxValue instanceof Float) {
            result = (float) value;
        } else if (absoluteMaxValue instanceof Short) {
            result = (short) Math.round(value);
        } else if (absoluteMaxValue instanceof Byte) {
            result = (byte) Math.round(value);
        } else {
            result = value;
        }
        return (T) result;
    }

    private double normalizedAt(float x) {
        float start = getPaddingLeft() + thumbRadius;
        float width = getWidth() - getPaddingRight() - thumbRadius - start;
        if (width <= 0) {
            return 0;
        }
        return Math.min(1, Math.max(0, (x - start) / width));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (thumbRadius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float start = getPaddingLeft() + thumbRadius;
        float end = getWidth() - getPaddingRight() - thumbRadius;
        float y = getHeight() / 2f;
        canvas.drawLine(start, y, end, y, linePaint);
        if (absoluteMaxValue == null || selectedMaxValue == null) {
            return;
        }
        float x = (float) (start + toNormalized(selectedMaxValue) * (end - start));
        canvas.drawLine(start, y, x, y, progressPaint);
        canvas.drawCircle(x, y, thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || absoluteMinValue == null || absoluteMaxValue == null) {
            return false;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                isDragging = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                trackTouch(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event);
                return true;
            case MotionEvent.ACTION_UP:
                trackTouch(event);
                isDragging = false;
                if (listener != null) {
                    listener.onRangeSeekBarValuesSelected(this, absoluteMinValue, selectedMaxValue, MAX_THUMB);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void trackTouch(MotionEvent event) {
        selectedMaxValue = toValue(normalizedAt(event.getX()));
        invalidate();
        if (listener != null) {
            // the listener may move the thumb itself, which the drag must not block
            isDragging = false;
            listener.onRangeSeekBarValuesChanged(this, absoluteMinValue, selectedMaxValue);
            isDragging = true;
        }
    }

    public interface OnMonitorRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(MonitorRangeSeekBar<?> bar, T minValue, T maxValue);

        void onRangeSeekBarValuesSelected(MonitorRangeSeekBar<?> bar, T minValue, T maxValue, int pointIndex);
    }
}
