/*
 * Handles tap gestures for a PhotoViewAttacher. A confirmed single tap first notifies
 * photoClickListener. It then gives the attacher's photo-tap listener the tap position relative to
 * the displayed image or, failing that, gives the view-tap listener raw view coordinates. A double
 * tap cycles the zoom from below mid scale to mid, from mid up to max, and otherwise back to min,
 * centred on the tapped point.
 */
package com.lib.scaleimage;

import android.annotation.SuppressLint;
import android.graphics.RectF;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

@SuppressLint("NewApi")
public final class PhotoGestureListener implements
		GestureDetector.OnDoubleTapListener{

	private PhotoViewAttacher attacher;
    public PhotoGestureListener(PhotoViewAttacher attacher){
    	this.attacher = attacher;
    }
	@Override
	public final boolean onSingleTapConfirmed(MotionEvent e) {
		boolean handled = false;
		Log.e("Default", "single");
		if (null != photoClickListener) {
			photoClickListener.onPhotoClicked();
		}
		if (null != this.attacher) {
			attacher.getImageView();

			// Check to see if the user tapped on the photo
			if (null != attacher.photoTapListener) {
				RectF displayRect = attacher.getDisplayRect();
				if (null != displayRect) {
					// Check to see if the user tapped within the photo's
					// bounds
					if (displayRect.contains(e.getX(), e.getY())) {
						// Coordinates are normalised to 0..1 within the displayed rectangle.
						// Example: left=100, width=400 and a tap at x=300 gives 0.5.
						float x = (e.getX() - displayRect.left)
								/ displayRect.width();
						float y = (e.getY() - displayRect.top)
								/ displayRect.height();
						PhotoViewAttacher.OnPhotoTapListener photoTapListener = attacher.photoTapListener;
						photoTapListener.onPhotoTap(attacher.getImageView(), x, y);
						// A tap inside the photo stops here, so the view-tap listener only hears
						// taps outside it, or taps made when no photo listener or display rect
						// exists.
						return true;
					}
				}
			}

			if (null != attacher.viewTapListener) {
				PhotoViewAttacher.OnViewTapListener viewTapListener = attacher.viewTapListener;
				float x = e.getX(), y = e.getY();
				viewTapListener.onViewTap(attacher.getImageView(), x, y);
			}
		}
		// This path returns false even after notifying the view-tap listener.
		return handled;
	}
	OnPhotoClickListener photoClickListener ;
	@Override
	public final boolean onDoubleTap(MotionEvent e) {
		Log.e("Default", "onDoubleTap");
		if (null == this.attacher) return false;
		try {
		float scale = attacher.getScale();
		float x = e.getX(), y = e.getY();
		// Example with min 1, mid 2 and max 3: a scale of 1 goes to 2, a scale of 2.5 goes to 3,
		// and a scale of 3 returns to 1.
		if (scale < attacher.midScale) {
			attacher.setScale(attacher.midScale,
					x, y, true);
		} else if (scale >= attacher.midScale
				&& scale < attacher.maxScale) {
			attacher.setScale(
					attacher.maxScale, x, y, true);
		} else {
			attacher.setScale(attacher.minScale,
					x, y, true);
		}
		} catch (ArrayIndexOutOfBoundsException ex) {
		}
		// The double tap is reported as consumed, even when the scaling threw an
		// ArrayIndexOutOfBoundsException that was ignored.
		return true;
	}
	@Override
	public final boolean onDoubleTapEvent(MotionEvent e) {
		// Events inside the double-tap gesture are not consumed here.
		return false;
	}
}
