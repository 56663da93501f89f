package com.landalia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A picture button whose picture is a plain placeholder: it writes its word (the contentDescription)
 * over the picture, framed, so that a user sees what it does; hidden with the picture, it hides too.
 */
public class LabelImageView extends ImageView {
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public LabelImageView(Context context) {
        this(context, null);
    }

    public LabelImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CharSequence word = getContentDescription();
        int width = getWidth() - Math.round(4 * density);
        if (TextUtils.isEmpty(word) || width <= 0) {
            return;
        }
        // the frame keeps two touching buttons apart
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        paint.setColor(Color.BLACK);
        canvas.drawRect(density / 2, density / 2, getWidth() - density / 2, getHeight() - density / 2, paint);
        // the largest size up to 14sp at which the word fits, on two lines at the most
        StaticLayout text = null;
        for (float sp = 14; sp >= 7; sp -= 1) {
            paint.setTextSize(sp * getResources().getDisplayMetrics().scaledDensity);
            text = new StaticLayout(word, paint, width, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
            if (text.getLineCount() <= 2 && text.getHeight() <= getHeight() && fits(text, width)) {
                break;
            }
        }
        canvas.save();
        canvas.translate((getWidth() - width) / 2f, (getHeight() - text.getHeight()) / 2f);
        // white words with a dark outline read on any placeholder colour
        paint.setStrokeWidth(2 * density);
        text.draw(canvas);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        text.draw(canvas);
        canvas.restore();
    }

    private static boolean fits(StaticLayout text, int width) {
        for (int i = 0; i < text.getLineCount(); i++) {
            if (text.getLineWidth(i) > width) {
                return false;
            }
        }
        return true;
    }
}
