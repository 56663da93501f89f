/*
 * Turns single-pointer touch events into drag and fling callbacks on a GestureListener. A drag
 * starts once the pointer has moved at least the system touch slop from the last recorded point.
 * After that, each MOVE reports the offset since the previous reported event and advances
 * lastX/lastY. On UP after a drag, the VelocityTracker speed in pixels per second is checked
 * against the system minimum fling velocity and reported negated. A listener must be set before a
 * drag begins, since the callbacks are invoked without a null check.
 */
package com.lib.scaleimage;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class MoveGestureDetector implements TouchDetector {
	protected GestureListener listener;

	@Override
	public final void setListener(GestureListener listener) {
		this.listener = listener;
	}

	private VelocityTracker velocityTracker;
	private boolean isDragging;

	float lastX;
	float lastY;

	final float touchSlop;
	final float minFlingVelocity;

	/**
	 * Coordinates are read only through eventX and eventY, which both return the first pointer's
	 * position.
	 */
	float eventX(MotionEvent e){
		return e.getX();
	}
	float eventY(MotionEvent e){

		return e.getY();
	}
	
	public MoveGestureDetector(Context context){
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		touchSlop = configuration.getScaledTouchSlop();
	}
	@Override
	public boolean isScaling() {
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e){
		// The raw action is switched on without masking, so secondary-pointer actions match no
		// case and are ignored.
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			velocityTracker = VelocityTracker.obtain();
			if (null != velocityTracker) {
				velocityTracker.addMovement(e);
			} else {
				Log.i("CupcakeGestureDetector", "Velocity tracker is null");
			}

			this.lastX = eventX(e);
			this.lastY = eventY(e);
			isDragging = false;
			break;

		case MotionEvent.ACTION_MOVE: {
			final float x = eventX(e);
			final float y = eventY(e);
			final float dx = x - this.lastX;
			final float dy = y - this.lastY;

			// Example with a slop of 8: dx=5, dy=6 gives about 7.8, so this is not yet a drag.
			// lastX/lastY stay at the press point, and the next move is measured from there. Once
			// dragging, this check is skipped so small moves still report.
			if (!isDragging) {
				// Use Pythagoras to see if drag length is larger than
				// touch slop
				isDragging = Math.sqrt((dx * dx) + (dy * dy)) >= this.touchSlop;
			}

			if (isDragging) {
				listener.onDrag(dx,dy);

				this.lastX = x;
				this.lastY = y;

				if (null != velocityTracker) {
					velocityTracker.addMovement(e);
				}
			}
			break;
		}

		case MotionEvent.ACTION_UP: {
			// Without a drag, a release never produces a fling; the tracker is only recycled.
			if (isDragging && null != velocityTracker) {
				this.lastX = eventX(e);
				this.lastY = eventY(e);

				// Compute velocity within the last 1000ms
				velocityTracker.addMovement(e);
				velocityTracker.computeCurrentVelocity(1000);

				final float vX = velocityTracker.getXVelocity(), vY = velocityTracker
						.getYVelocity();

				// If the velocity is greater than minVelocity, call
				// listener
				if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
					// Both velocities are passed with their signs flipped.
					listener.onFling(-vX, -vY);
				}
			}

			// Recycle Velocity Tracker
			if (null != velocityTracker) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			break;
		}

		case MotionEvent.ACTION_CANCEL:
			// Recycle Velocity Tracker
			if (null != velocityTracker) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			break;
		}

		// Every event is consumed, so the rest of the gesture keeps arriving here.
		return true;
	}
}
