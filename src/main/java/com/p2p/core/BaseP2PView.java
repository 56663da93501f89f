/*
 * Abstract SurfaceView that turns raw touch events into drag, tap, pinch and step-zoom actions for
 * subclasses. onTouchEvent runs a state machine in touchState: one finger starts DRAG, where
 * raw-coordinate deltas go to onDrag; a second finger switches to ZOOM. In ZOOM, finger-spacing
 * changes go to onPinch, or, in step-zoom mode, a graded level is sent to handler when a finger
 * lifts. Zoom limits come from the subclass's getCurrentWidth/Height. setScale tracks whether a
 * scaled view overflows the screen size given through setScreen_H/W.
 */
package com.p2p.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;

public abstract class BaseP2PView extends SurfaceView {

	public static String tag;
	private Activity activity;
	// 当前View在屏幕的位置
	private int left = -1, top = -1, right = -1, bottom = -1; 
	//屏幕的长和宽
	private int screen_H, screen_W;
	
	//缩放后是否超出屏幕的高、宽
	private boolean heightOverflow = false, widthOverflow = false;
	//缩放回正常范围，即居中
	private boolean centered = false;
	
	//motionEvent属性
	private boolean useZoomGesture = false;
	/**
	 * Raw screen coordinates are used, so drag deltas stay consistent while the view itself moves.
	 */
	private int downRawX, downRawY, lastRawX, lastRawY;
	// Remember some things for zooming
	private float lastDistance, currentDistance, distance;
	/**
	 * scale is the ratio of current to previous finger spacing; move_y holds the finger spacing at
	 * lift-off, not a vertical position.
	 */
	private float scale, move_y;
	/**
	 * Receives the step-zoom level from ACTION_POINTER_UP; if it is null there, the exception is
	 * caught and printed in onTouchEvent.
	 */
	Handler handler;
	public AngleChangeListener angleChangeListener;
	private String TAG = "P2PView";
	
	public BaseP2PView(Context context) {
		super(context);		
	}

	public BaseP2PView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setmActivity(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * 返回当前页面的高度
	 */
	abstract protected int getCurrentHeight();
	
	/**
	 * 返回当前页面的宽度
	 */
	abstract protected int getCurrentWidth();
	
	/**
	 * 设置当前屏幕的高
	 */
	public void setScreen_H(int screen_h){
		this.screen_H = screen_h;
	}

	/**
	 * 设置当前屏幕的宽
	 */
	public void setScreen_W(int screen_w){
		this.screen_W = screen_w;
	}
	
	/**
	 * 最大的缩放尺寸为初始尺寸的三倍
	 */
	public int getMaxWidth(){
		// The limits are three times and half the subclass's current size; the halves use integer
		// division, so a width of 301 gives 150.
		return 3*getCurrentWidth();
	}
	
	/**
	 * 最大缩放尺寸为初始尺寸的三倍
	 */
	public int getMaxHeight(){
		return 3*getCurrentHeight();
	}
	
	/**
	 * 最小的缩放尺寸
	 */
	public int getMinWidth(){
		return getCurrentWidth()/2;
	}
	
	/**
	 * 最小的缩放尺寸
	 */
	public int getMinHeight(){
		return getCurrentHeight()/2;
	}

	/**
	 * 首次布局时记录View的位置
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// -1 marks "not yet laid out", so only the first layout is recorded and later relayouts
		// keep the original bounds.
		if (this.top == -1) {
			this.top = top;
			this.left = left;
			this.bottom = bottom;
			this.right = right;
		}
	}
	public int getStartBottonm(){
		return bottom;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		int type = 1;
		Log.d(TAG, "onTouchEvent" + event.getAction());
		try {
		// Masking drops the pointer index, so POINTER_DOWN and POINTER_UP match whichever finger
		// changes.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		//单点触摸
		case MotionEvent.ACTION_DOWN:
			//Remember what state we are in
			touchState = TouchState.DRAG;
			downRawX = (int) event.getRawX();
			downRawY = (int) event.getRawY();
			lastRawX = (int) event.getRawX();
			lastRawY = (int) event.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			//Remember what state we are in
			touchState = TouchState.IDLE;
			// A pending click fires on a later zero-delta MOVE in DRAG: after a new DOWN sets last
			// equal to the raw position, an unmoved MOVE calls onTap once.
			clickPending = 1;
			break;
		case MotionEvent.ACTION_MOVE:
			//Either drag or zoom!
			// A drag?
			if (touchState == TouchState.DRAG) {
				// A move...
				downRawX = (int) event.getRawX();
				downRawY = (int) event.getRawY();
				int xDiff = downRawX - lastRawX;
				int yDiff = downRawY - lastRawY;
				lastRawX = downRawX;
				lastRawY = downRawY;
				if ((xDiff != 0) | (yDiff != 0)) {
					// onDrag's return value becomes the result, and the break skips the result =
					// true below.
					result = this.onDrag(xDiff, yDiff);
					break;
				} else if (clickPending == 1) {
					//If the previous touch action was a ACTION_UP,
					//and we haven't since moved, treat this as a click!
					this.onTap();
					clickPending = 0;
					break;
				}
			} else if (touchState == TouchState.ZOOM) { 
				// A zoom!
				if (!this.useZoomGesture) {
					result = true;
					break;
				} else {
					// Work out how much finger distane has changed
					currentDistance = spacing(event);
					// Changes of 5 pixels or less are ignored without updating lastDistance, so
					// small movements add up until they cross the threshold; e.g. last 200,
					// current 230 gives scale 1.15 around the two-finger midpoint.
					if (Math.abs(currentDistance - lastDistance) > 5f) {
						// Work out the scale factor!
						scale = currentDistance / lastDistance;
						// 两个触点的中心
						int t = (int) ((event.getX(0) + event.getX(1)) / 2);
						int m = (int) ((event.getY(0) + event.getY(1)) / 2);
						lastDistance = currentDistance;
						// Continuous pinching is suppressed while step zoom is on; step mode acts
						// only at pointer-up.
						if(P2PView.isZoomEnabled && !P2PView.isStepZoom){
						this.onPinch(t, m, scale);
						}
					}
				}
			}
			result = true;
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			//A second pointer starts a zoom
			if(event.getPointerCount() == 2){
			touchState = TouchState.ZOOM;
			lastDistance = spacing(event);
			distance = spacing(event);
			}
			break;

		case MotionEvent.ACTION_POINTER_UP:
			// Lifting either finger ends the gesture, so the remaining finger cannot drag until a
			// new ACTION_DOWN.
			touchState = TouchState.IDLE;
			if(P2PView.isStepZoom){
				move_y = spacing(event);
				float result1 = move_y -distance;
				// 按两指距离的变化量分级发送
				if(result1 < -600){
					type = -4;
				}else if(result1 < -400){
					type = -3;
				}else if(result1 < -200){
					type = -2;
				}else if(result1 < 0){
					type = -1;
				}else if(result1 < 200){
					type = 1;
				}else if(result1 < 400){
					type = 2;
				}else if(result1 < 600){
					type = 3;
				}else{
					type = 4;
				}
				handler.sendEmptyMessage(type);
				lastDistance = currentDistance;
			}
			break;
		default:
			break;
		}

	} catch (Exception e) {
		e.printStackTrace();
	}
		return result;
	}

	//两个触点之间的距离
	private static float spacing(MotionEvent event) {
		// Reads pointers 0 and 1, so at least two pointers must be present; at pointer-up the
		// lifting finger is still included.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * 根据缩放比例更新超出屏幕及居中的状态
	 */
	void setScale(float scale) {
		// Each diff is half the size change, so a 1000-pixel width at scale 1.2 gives 100 per
		// side, and it overflows if 1100 exceeds screen_W. Growing recomputes both overflow flags;
		// shrinking only clears them, and centered is set once both are clear and is never reset
		// here.
		int widthDiff = (int) (getWidth() * Math.abs(1.0F - scale)) / 2;
		int heightDiff = (int) (getHeight() * Math.abs(1.0F - scale)) / 2;
		if (scale > 1.0F && getWidth() <= getMaxWidth()) {
			heightOverflow = getHeight() + heightDiff > screen_H;
			widthOverflow = getWidth() + widthDiff > screen_W;
		} else if (scale < 1.0F && getWidth() >= getMinWidth()) {
			if (getWidth() - widthDiff <= screen_W) {
				widthOverflow = false;
			}
			if (getHeight() - heightDiff <= screen_H) {
				heightOverflow = false;
			}
			if (!widthOverflow && !heightOverflow) {
				centered = true;
			}
		}
	}

	abstract protected void onTap();
	abstract protected void onPinch(int t, int m, float scale2);
	abstract protected boolean onDrag(int xDiff, int yDiff);

	/**
	 * Touch state constants
	 */
	public static final class TouchState {

		public static final int IDLE = 1;
		public static final int DRAG = 2;
		public static final int ZOOM = 3;

		private static final int[] states = { IDLE, DRAG, ZOOM };

		protected TouchState() {
		}

	}

	//当前触摸状态
	public int touchState = TouchState.IDLE;
	/**
	 * Set to 1 by ACTION_UP and cleared once onTap fires.
	 */
	private int clickPending = 0;

	/**
	 * Listener for angle changes
	 */
	public interface AngleChangeListener {
		void onAngleChangeListner(float to);
	}


	
	/**
	 * 设置角度变化监听器
	 */
	public void setSurfaceListner(AngleChangeListener surfaceListner) {
		this.angleChangeListener = surfaceListner;
	}
	
	
	/**
	 * 设置是否用手指缩放
	 */
	public void setIsUseZoomGesture(boolean isUseZoomGesture) {
		this.useZoomGesture = isUseZoomGesture;
	}
	
}
