/*
 * Base activity that turns touch gestures on the P2P video view into subclass callbacks.
 * initP2PView builds a GestureListener, wraps it in a P2PGestureDetector and hands it to the
 * parent's three-argument initP2PView. Single taps go to onP2PViewSingleTap, and long diagonal
 * swipes become onZoomPicture calls tagged zoom-in or zoom-out. The remaining methods configure
 * the inherited pView for scaling and double taps, or keep screen-mode and flip flags for
 * subclasses to read.
 */
package com.p2p.core;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import java.io.IOException;

public abstract class Base3DGestureActivity extends BaseP2PviewActivity implements MediaPlayer.AvBytesPerSecListener{

    private final int MSG_SHOW_CAPTURERESULT = 2;
    /**
     * Minimum travel in pixels on each axis before a swipe counts as a zoom gesture in
     * onZoomGesture.
     */
    private final int MINX = 100;
    private final int MINY = 100;
    private final int USR_CMD_OPTION_PTZ_TURN_LEFT = 0;
    private final int USR_CMD_OPTION_PTZ_TURN_RIGHT =1;
    private final int USR_CMD_OPTION_PTZ_TURN_UP = 2;
    private final int USR_CMD_OPTION_PTZ_TURN_DOWN = 3;
    public boolean isFullScreen = false;
    public boolean isLand = true;//是否横屏
    int count;
    public boolean isHalfScreen = true;
    public boolean isHorizontalFlip = false; // 图像水平翻转
    public boolean isVerticalFlip = false; // 图像垂直翻转

    private String TAG = "BaseMonitorActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addStatusBar();
    }

    public void initP2PView(int StartValue, int EndValue) {
        GestureListener mGestureListener = new GestureListener();
        P2PGestureDetector gestureDetector = new P2PGestureDetector(mGestureListener);
        initP2PView(StartValue, EndValue,gestureDetector);
    }
    /**
     * 初始化缩放设置
     */
    public void initScaleView(Activity activity, int screen_h, int screen_w) {
        // The parameters arrive as height then width, so callers must pass the screen height
        // first.
        pView.setmActivity(activity);
        pView.setScreen_W(screen_w);
        pView.setScreen_H(screen_h);
        pView.scaleViewEnabled = true;
        // 打开手势缩放
        boolean isUseZoomGesture = true;
        pView.setIsUseZoomGesture(isUseZoomGesture);
    }

    /**
     * 关闭或者打开声音
     */
    public void setMute(boolean flag){
        try {
            // A failure is only printed, so the caller cannot tell whether the mute state changed.
            MediaPlayer.getInstance()._SetMute(flag);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 双击事件
     */
    public void DoubleTap(MotionEvent event) {

        // A double tap acts only when the view allows it and reports shape type 4; four-face mode
        // uses its own handler.
        if ((pView != null) && (pView.isDoubleTapEnabled())
                && (pView.getShapeType() == 4)) {
            if (pView.getIsFourFace()) {
                pView.doubleTapFourFace(event.getX(),event.getY());
            } else {
                pView.doubleTap(event.getX(),event.getY());
            }
        }

        if (pView != null) {
            float x = event.getX();
            float y = event.getY();
        }

    }

    public void setIsLand(boolean isLand) {
        this.isLand = isLand;
    }
    /**
     * 设置屏幕是半屏还是全屏
     */
    public void setHalfScreen(boolean halfScreen) {
        // Only switching to half screen resets count; switching to full screen leaves it
        // unchanged.
        this.isHalfScreen = halfScreen;
        if (halfScreen) {
            count = 0;
        }
    }

    @Override
    public void onAvBytesPerSec(int bytesPerSec) {

    }

    /**
     * Only stores the flags; nothing here applies them to the view, so subclasses must read them.
     */
    public void gestureFlip(boolean isHorizontalFlip, boolean isVerticalFlip) {
        this.isHorizontalFlip = isHorizontalFlip;
        this.isVerticalFlip = isVerticalFlip;
    }

    /**
     * Logs the coordinates and always returns true, claiming every event.
     */
    public boolean onP2PViewTouch(MotionEvent event) {
        Log.d("get_three_data","onP2PViewTouch:x="+event.getX() +" ;y= " + event.getY());
        return true;
    }
    /**
     * 单击事件
     */
    protected abstract void onP2PViewSingleTap(MotionEvent e);


    /**
     * 图片缩放
     */
    protected abstract void onZoomPicture(float startX, float startY, float endX, float endY, PictureZoomType zoomType);

    protected abstract void turnCamera();


    /**
     * Receives callbacks from the P2PGestureDetector created in initP2PView and turns them into
     * the abstract hooks above.
     */
    private final class GestureListener implements P2PGestureDetector.Callback {

        @Override
        public void onSingleTap(MotionEvent e) {
            onP2PViewSingleTap(e);
        }

        @Override
        public void onZoomGesture(MotionEvent start, MotionEvent end) {
            float startX = start.getX();
            float startY = start.getY();
            float endX = end.getX();
            float endY = end.getY();
            float diffX = endX - startX;
            float diffY = endY - startY;
            // 两个方向的移动距离都需达到阈值
            if ((Math.abs(diffX) < MINX) || (Math.abs(diffY) < MINY)) {
                return;
            }
            // Down-right swipes zoom in, and up-left swipes zoom out with the points swapped, so
            // the first pair is always the top-left corner; e.g. (300,300)→(100,150) gives
            // ZOOM_OUT with (100,150,300,300). Mixed-sign swipes do nothing.
            if (diffX > 0.0F && diffY > 0.0F) {
                onZoomPicture(start.getX(), start.getY(), end.getX(), end.getY(),
                        PictureZoomType.ZOOM_IN_PICTURE);
                return;
            }
            if (diffX < 0.0F && diffY < 0.0F) {
                onZoomPicture(end.getX(), end.getY(), start.getX(), start.getY(), PictureZoomType.ZOOM_OUT_PICTURE);
            }
        }

    }



    /**
     * 图片缩放模式
     */
    public enum PictureZoomType{
        /**
         * onZoomGesture never produces USELESS.
         */
        USELESS, ZOOM_IN_PICTURE, ZOOM_OUT_PICTURE;
        private PictureZoomType(){}
    }

}
