package com.landalia.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * The layout around the video view that carries the overlays (title, load/error cover, talk and
 * record signs). After a screenshot it shows a small preview in a corner for a few seconds; a tap
 * on the preview is passed to the ScreenShotListener.
 */
public class RelativeP2PView extends RelativeLayout {

    private static final long PREVIEW_TIME = 3000;

    private ImageView screenshotView;
    private String screenshotPath;
    private ScreenShotListener screenShotListener;
    /** HXST (3D gesture) devices have the steering wheel at the bottom left; the preview goes top left. */
    private boolean isHXSTDevice = false;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideScreenshotImageView();
        }
    };

    public RelativeP2PView(Context context) {
        super(context);
    }

    public RelativeP2PView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsHXSTDevice(boolean isHXSTDevice) {
        this.isHXSTDevice = isHXSTDevice;
    }

    public void setScreenShotListener(ScreenShotListener screenShotListener) {
        this.screenShotListener = screenShotListener;
    }

    /**
     * @param path        the screenshot file
     * @param orientation Configuration orientation; the preview is larger in landscape
     * @param ratio       width / height of the picture
     */
    public void showScreenShotImageView(String path, int orientation, float ratio) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return;
        }
        screenshotPath = path;
        if (screenshotView == null) {
            screenshotView = new ImageView(getContext());
            screenshotView.setScaleType(ImageView.ScaleType.FIT_XY);
            screenshotView.setBackgroundColor(Color.WHITE);
            int border = (int) (2 * getResources().getDisplayMetrics().density);
            screenshotView.setPadding(border, border, border, border);
            screenshotView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideScreenshotImageView();
                    if (screenShotListener != null) {
                        screenShotListener.onClickScreenShot(screenshotPath);
                    }
                }
            });
        } else {
            removeView(screenshotView);
        }
        float density = getResources().getDisplayMetrics().density;
        int width = (int) ((orientation == Configuration.ORIENTATION_LANDSCAPE ? 160 : 100) * density);
        if (ratio <= 0) {
            ratio = (float) bitmap.getWidth() / bitmap.getHeight();
        }
        int height = (int) (width / ratio);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        int margin = (int) (10 * density);
        params.leftMargin = margin;
        if (isHXSTDevice) {
            params.addRule(ALIGN_PARENT_TOP);
            params.topMargin = (int) (48 * density);
        } else {
            params.addRule(ALIGN_PARENT_BOTTOM);
            params.bottomMargin = margin;
        }
        params.addRule(ALIGN_PARENT_LEFT);
        screenshotView.setImageBitmap(bitmap);
        addView(screenshotView, params);
        screenshotView.setVisibility(View.VISIBLE);
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, PREVIEW_TIME);
    }

    public void hideScreenshotImageView() {
        removeCallbacks(hideRunnable);
        if (screenshotView != null) {
            screenshotView.setVisibility(View.GONE);
            removeView(screenshotView);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(hideRunnable);
        super.onDetachedFromWindow();
    }

    public interface ScreenShotListener {
        void onClickScreenShot(String filePath);
    }
}
