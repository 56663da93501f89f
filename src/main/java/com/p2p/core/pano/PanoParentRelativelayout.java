/*
 * RelativeLayout that hosts the panorama and passes each touch to a TouchGestureHelper before
 * normal dispatch. In landscape a tap toggles a set of linked views and reports the new state;
 * after that, every tap reports a parent click. linkedShown records the last show or hide.
 * updateLinkedViews sets visibility from an orientation value, and setWithAndHigh is a size hook
 * that runs at construction and on each configuration change.
 */
package com.p2p.core.pano;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.p2p.core.TouchGestureHelper;

public class PanoParentRelativelayout extends RelativeLayout
{
  protected TouchGestureHelper gestureHelper = null;

  /**
   * Tracks the last showLinkedViews or hideLinkedViews call, not visibility changed elsewhere.
   */
  boolean linkedShown = false;
  ParentClickListener clickListener;
  private View[] linkedViews;
  private TouchGestureHelper.GestureCallback gestureListener = new TouchGestureHelper.GestureCallback()
  {
    public final boolean onTap(MotionEvent ev) {
      // 2 is Configuration.ORIENTATION_LANDSCAPE.
      if (PanoParentRelativelayout.this.getScreenOritation() == 2) {
        // In landscape a tap toggles the linked views
        if (PanoParentRelativelayout.this.linkedShown)
          PanoParentRelativelayout.this.hideLinkedViews();
        else
          PanoParentRelativelayout.this.showLinkedViews();

        // The state is reported after the toggle, so the listener gets the new value.
        if (PanoParentRelativelayout.this.clickListener != null)
          PanoParentRelativelayout.this.clickListener.onLinkViewStateChange(PanoParentRelativelayout.this.linkedShown);
      }
      if (PanoParentRelativelayout.this.clickListener != null) {
        PanoParentRelativelayout.this.clickListener.onParentClick(PanoParentRelativelayout.this);
      }
      return super.onTap(ev);
    }
  };

  public PanoParentRelativelayout(Context context) {
    this(context, null);
  }

  public PanoParentRelativelayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PanoParentRelativelayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    // Runs with a null Configuration and before gestureHelper exists, so overrides must accept
    // null.
    setWithAndHigh(null);
    this.gestureHelper = new TouchGestureHelper(context, this.gestureListener);
  }

  public boolean dispatchTouchEvent(MotionEvent ev)
  {
    // The helper sees every event before the children do, and its result does not affect dispatch.
    if (this.gestureHelper != null)
      this.gestureHelper.onTouchEvent(ev);
    return super.dispatchTouchEvent(ev);
  }

  public void setWithAndHigh(Configuration newConfig)
  {
  }

  protected void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    setWithAndHigh(newConfig);
  }

  public void setPanoParentRelativeListner(ParentClickListener clickListener) {
    this.clickListener = clickListener;
  }

  public int getScreenOritation() {
    Context context = getContext();
    // Without a context this reports 1, portrait.
    return context == null ? 1 : context.getResources().getConfiguration().orientation;
  }

  public View[] getLinkedView()
  {
    return this.linkedViews;
  }

  public void setLinkedView(View[] views)
  {
    this.linkedViews = views;
  }

  public final void hideLinkedViews() {
    this.linkedShown = false;
    // 4 is View.INVISIBLE, which keeps each view's layout space.
    if (this.linkedViews != null)
      for (int i = 0; i < this.linkedViews.length; ++i)
        this.linkedViews[i].setVisibility(4);
  }

  public final void showLinkedViews()
  {
    this.linkedShown = true;
    if (this.linkedViews != null)
      for (int i = 0; i < this.linkedViews.length; ++i) {
        this.linkedViews[i].setVisibility(0);
        // Brought to front so the linked views draw over the panorama view.
        this.linkedViews[i].bringToFront();
      }
  }

  public final void updateLinkedViews(int orientation)
  {
    // Portrait (1) always shows and landscape (2) always hides. Any other value, such as 0
    // (undefined), keeps the current state: hidden stays hidden and shown is shown again.
    if (orientation == 1)
    {
      showLinkedViews();
    } else if ((orientation == 2) || (!this.linkedShown)) {
      hideLinkedViews();
    }
    else
      showLinkedViews();
  }
  /**
   * Receiver for tap and linked-view visibility events from the layout.
   */
  public static abstract interface ParentClickListener
  {
    public abstract void onParentClick(View paramView);

    public abstract void onLinkViewStateChange(boolean paramBoolean);
  }
}
