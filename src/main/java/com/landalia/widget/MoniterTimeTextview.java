package com.landalia.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time stamp of the shown frame, laid over the top left of the picture. Its drawing cache is drawn
 * onto screenshots.
 */
public class MoniterTimeTextview extends TextView {

    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    public MoniterTimeTextview(Context context) {
        this(context, 0);
    }

    public MoniterTimeTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param blackHigh height of the black band above a panorama picture; the text goes just below
     *                  it
     */
    public MoniterTimeTextview(Context context, int blackHigh) {
        super(context);
        setTextColor(Color.WHITE);
        setShadowLayer(2, 1, 1, Color.BLACK);
        setGravity(Gravity.CENTER_VERTICAL);
        int margin = (int) (8 * context.getResources().getDisplayMetrics().density);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.leftMargin = margin;
        params.topMargin = blackHigh + margin;
        setLayoutParams(params);
    }

    /**
     * @param time time of the frame in milliseconds since 1970
     */
    public void setTime(long time) {
        setText(format.format(new Date(time)));
    }
}
