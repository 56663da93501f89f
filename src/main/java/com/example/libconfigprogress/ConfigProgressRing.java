/*
 * Draws the shared progress state of ConfigProgress (progress, textType, progrssType) every time
 * the base class invalidates the view. The ring and text are laid out in a square whose side is
 * the view's shorter edge, centred in the view: the stroke is a fourteenth of that side and the
 * text a fifth.
 */
package com.example.libconfigprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * ConfigProgress drawn as a ring filling clockwise from the top, with the percentage (or the
 * seconds left) in its middle.
 */
public class ConfigProgressRing extends ConfigProgress {
    private Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();
    private int bgColor = Color.parseColor("#E5E5E5");
    private int progressColor = Color.parseColor("#3A8EF6");

    public ConfigProgressRing(Context context) {
        super(context);
        init();
    }

    public ConfigProgressRing(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setColor(progressColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // Before layout, or when either side is zero, nothing is drawn.
        if (size <= 0) {
            return;
        }
        float stroke = size / 14;
        ringPaint.setStrokeWidth(stroke);
        // Insetting by half the stroke keeps the stroke inside the square; a 280x200 view gives
        // size 200, stroke about 14.3, left about 47.1 and top about 7.1.
        float left = (getWidth() - size) / 2 + stroke / 2;
        float top = (getHeight() - size) / 2 + stroke / 2;
        oval.set(left, top, left + size - stroke, top + size - stroke);

        ringPaint.setColor(bgColor);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        ringPaint.setColor(progressColor);
        // -90 starts at twelve o'clock and the sweep runs clockwise, e.g. progress 25 sweeps 360 *
        // 25 / 100 = 90 degrees; 360f keeps the math in float.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, ringPaint);

        // Seconds are shown only for a type 0 run with textType 1; every other combination shows
        // the percentage.
        String text = (textType == 1 && progrssType == 0) ? getSecondsLeft() + "s" : progress + "%";
        textPaint.setTextSize(size / 5);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // ascent is negative, so subtracting half of ascent plus descent moves the baseline down
        // until the glyphs sit centred on the view's middle.
        canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (fm.ascent + fm.descent) / 2, textPaint);
    }
}
