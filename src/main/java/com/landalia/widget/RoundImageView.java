/*
 * Draws an ImageView clipped to a rounded rectangle. onLayout caches the view size, and onDraw
 * builds the outline from that size and clips the canvas before the normal image drawing. Views
 * that are 12px or smaller on either side are drawn unclipped.
 */
package com.landalia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class RoundImageView extends ImageView {

    float width;
    float height;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Before API 18, clipping to a path is not supported with hardware acceleration, so the
        // view draws in software.
        if (Build.VERSION.SDK_INT < 18) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // onDraw reads these cached sizes. They are 0 before the first layout, so an early draw is
        // left unclipped.
        width = getWidth();
        height = getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // At 12px or less, opposite corners would overlap; for example, a 10x100 view is drawn
        // plain.
        if (width <= 12 || height <= 12) {
            super.onDraw(canvas);
            return;
        }
        // Rounded-corner outline with a corner radius of 12px
        Path path = new Path();
        path.moveTo(12, 0);
        path.lineTo(width - 12, 0);
        // The corner point is the control point of a quadratic curve, so each corner is a curve
        // reaching 12px along both edges rather than a true circular arc.
        path.quadTo(width, 0, width, 12);
        path.lineTo(width, height - 12);
        path.quadTo(width, height, width - 12, height);
        path.lineTo(12, height);
        path.quadTo(0, height, 0, height - 12);
        path.lineTo(0, 12);
        path.quadTo(0, 0, 12, 0);
        // From API 28 the single-argument form is used; it intersects just like the
        // Region.Op.INTERSECT call below.
        if (Build.VERSION.SDK_INT >= 28) {
            canvas.clipPath(path);
        } else {
            canvas.clipPath(path, Region.Op.INTERSECT);
        }
        super.onDraw(canvas);
    }
}
