/*
 * Provides an image view that can be dragged around the screen and tells drags apart from taps by
 * how long the finger stayed down. onTouchEvent records the raw touch point on down, then on each
 * move shifts the view by the raw delta while clamping it to the screen. On up it either saves the
 * new position as RelativeLayout margins and through SharedPreferencesManager, or reports a tap to
 * the OnClickActionListener.
 */
package com.landalia.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.landalia.data.SharedPreferencesManager;

@SuppressLint("AppCompatCustomView")
public class ToucherActionImageView extends ImageView {
    /**
     * Raw screen coordinates of the previous touch event, updated on down and after every move.
     */
    private int lastX;
    private int lastY;

    //判断是否是点击事件
    private boolean isclick;
    //定义按下的时间和抬起的时间，当前手指触摸时间
    private long startTime = 0;
    private long endTime = 0;
    private DisplayMetrics dm;

    private OnClickActionListener mOnlistenter = null;

    public ToucherActionImageView(Context context) {
        super(context);
        // init() runs before context is assigned below, so it must not read that field.
        init();
        this.context = context;
    }

    public ToucherActionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        this.context = context;
    }

    public ToucherActionImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        this.context = context;
    }

    public ToucherActionImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
        this.context = context;
    }

    Context context;

    private void init() {
        Log.e("zxy", "ToucherActionImageView " + " init ");
        // Moves the view only when both saved coordinates are non-zero.
        if (lastX != 0 && lastY != 0) {
            setX(lastX);
            setY(lastY);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dm = getResources().getDisplayMetrics();
        int maxWidth = dm.widthPixels;//屏幕的宽高的像素值
        // The bottom limit sits 240 pixels above the screen's bottom edge.
        int maxHeight = dm.heightPixels - 240;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                lastX = (int) event.getRawX();//获取触摸事件触摸位置的原始X坐标
                lastY = (int) event.getRawY();
                //获取手指按下的时间
                startTime = System.currentTimeMillis();

                break;
            case MotionEvent.ACTION_MOVE:

                // Deltas are taken from the previous event's raw point, so each move shifts the
                // view by the finger's motion since the last event.
                int dx = (int) event.getRawX() - lastX;
                int dy = (int) event.getRawY() - lastY;
                int left = getLeft() + dx;
                int top = getTop() + dy;
                int right = getRight() + dx;
                int bottom = getBottom() + dy;
                //设置不能出界
                if (left < 0) {
                    left = 0;
                    right = left + getWidth();
                }

                // Clamps run left, right, top, bottom in that order, so a view wider than maxWidth
                // ends with its right edge on the limit. Example: with maxHeight 1680, a view 200
                // px tall dragged to bottom 1750 gets bottom 1680 and top 1480.
                if (right > maxWidth) {
                    right = maxWidth;
                    left = right - getWidth();
                }

                if (top < 0) {
                    top = 0;
                    bottom = top + getHeight();
                }


                if (bottom > maxHeight) {
                    bottom = maxHeight;
                    top = bottom - getHeight();
                }

                // layout() places the view only until the parent's next layout pass; the ACTION_UP
                // branch makes the position last.
                layout(left, top, right, bottom);

                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                endTime = System.currentTimeMillis();
                //超过100毫秒视为拖动，否则视为点击
                if ((endTime - startTime) > 0.1 * 1000L) {
                    isclick = false;
                    // The position is turned into RelativeLayout margins so later layout passes
                    // keep it, which requires the parent to be a RelativeLayout. The same left and
                    // top are also stored as two int preferences.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(getLeft(), getTop(), 0, 0);
                    setLayoutParams(params);
                    SharedPreferencesManager.getInstance().putIntData(context, "gwell", "one_change_leftMargin", getLeft());
                    SharedPreferencesManager.getInstance().putIntData(context, "gwell", "one_change_topMargin", getTop());
                } else {

                    // A press of exactly 100 ms or less counts as a tap; the distance moved is not
                    // considered.
                    isclick = true;
                }
                // Only taps reach the listener, always with true.
                if(isclick && mOnlistenter != null) {
                    mOnlistenter.onClick(isclick);
                }
                break;
        }
        // Every event is consumed, so the view keeps receiving the move and up events of each
        // gesture.
        return true;
    }

    public void setOnClickActionListener(OnClickActionListener listener) {
        this.mOnlistenter = listener;
    }

    public interface OnClickActionListener {
        void onClick(Boolean isClick);
    }
}
