/*
 * Base for playback fragments on the shared MediaPlayer. Subclasses supply the subtype and the
 * parent-click handler. When the panorama view reports it is ready, the fragment reads the subtype
 * and picks a show mode from it. It then gives the view the player's current frame id, starts the
 * player in the shared defaultMode and asks the activity for portrait orientation.
 */
package com.p2p.core.fragment;

import android.view.View;

import com.gwell.pano.PanoListener;
import com.gwell.pano.PanoView;
import com.p2p.core.MediaPlayer;
import com.p2p.core.pano.PanoParentRelativelayout;
import com.p2p.core.utils.ByteUtils;

public abstract class BasePlayBackFragment extends BaseP2PViewFragment
{
  PanoView panoView;
  private final float xDeviation = 0.005F;

  private final float yDeviation = 0.005F;

  private final float ratioDeviation = 0.015F;
  private boolean enabled = true;
  /**
   * Starts at 33 and is replaced by getSubType each time the panorama becomes ready.
   */
  int subType = 33;
  private PanoParentRelativelayout.ParentClickListener parentListener = new PanoParentRelativelayout.ParentClickListener() {
    public final void onParentClick(View view) {
      BasePlayBackFragment.this.onParentClick();
    }

    public final void onLinkViewStateChange(boolean state) {
      BasePlayBackFragment.onLinkViewStateChange();
    }
  };

  private PanoListener panoListener = new PanoListener()
  {
    public final void onPanoReady() {
      BasePlayBackFragment.this.subType = BasePlayBackFragment.this.getSubType();

      // Special subtypes use show mode 6; other subtypes reach mode 1.
      if (ByteUtils.isSpecialPanoSubType(BasePlayBackFragment.this.subType))
      {
        BasePlayBackFragment.this.panoView.setShowMode(6);
      }
      else if ((BasePlayBackFragment.this instanceof BasePlayBackFragment))
      {
        BasePlayBackFragment.this.panoView.setShowMode(1);
      }
      else {
        BasePlayBackFragment.this.panoView.setShowMode(5);
      }

      long videoframe = MediaPlayer.GetVideoFrameId();

      // The view gets the player's frame id before start is called.
      BasePlayBackFragment.this.panoView.setVideoFrame(videoframe);
      try
      {
        MediaPlayer.getInstance().start(BaseP2PViewFragment.defaultMode);
      } catch (Exception localException) {
        localException.printStackTrace();
      }
      // 1 is ActivityInfo.SCREEN_ORIENTATION_PORTRAIT.
      BasePlayBackFragment.this.getActivity().setRequestedOrientation(1);
    }

    public final void onFrameReady()
    {
    }

    public final void onImageLoaded(int panoID, String filePath)
    {
    }
  };

  public abstract int getSubType();

  public abstract void onParentClick();

  public static void onLinkViewStateChange()
  {
  }
}
