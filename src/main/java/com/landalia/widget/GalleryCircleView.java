/*
 * Draws a filled, anti-aliased circle in the navigation bar blue, centred and as large as the
 * shorter side allows.
 */
package com.landalia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.valtatro.R;

/**
 * The dot that marks a date group of the gallery.
 */
public class GalleryCircleView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GalleryCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.navigation_bar_start_blue));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Padding is ignored. A 20x30 view gives radius 10 at (10, 15).
        float r = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
    }
}
