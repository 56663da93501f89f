/*
 * Activity base that hosts a PanoView inside a subclass-supplied PanoParentRelativelayout.
 * initPano builds the view, attaches it to the parent, wires the parent's click listener and the
 * pano listener, and mutes the player. When the view reports ready, panoReady calls callDevice,
 * sets a show mode from the subtype and hands over the current frame id. Helpers then adjust the
 * view: cut ratio, show mode, wide-angle and screenshots. Any helper that touches panoView needs
 * initPano to have run first.
 */
package com.p2p.core.pano;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.gwell.pano.PanoListener;
import com.gwell.pano.PanoView;
import com.p2p.core.BaseP2PviewActivity;
import com.p2p.core.MediaPlayer;
import com.p2p.core.utils.ByteUtils;

import java.io.IOException;

@TargetApi(16)
public abstract class BasePanoActivity extends BaseP2PviewActivity
{
  private static final String TAG = "BasePanoActivity";
  private PanoView panoView;
  /**
   * Holds 33 until panoReady replaces it with getSubType.
   */
  private int SubType = 33;
  private final float xDeviation = 0.005F;

  private final float yDeviation = 0.005F;

  private final float ratioDeviation = 0.015F;
  private PanoParentRelativelayout Parent;
  /**
   * Default listener that forwards taps to onParentClick and visibility changes to
   * LinkViewStateChange; setParentTouchListner can replace it.
   */
  private PanoParentRelativelayout.ParentClickListener parentOnclickListner = new PanoParentRelativelayout.ParentClickListener() {
    public final void onParentClick(View view) {
      BasePanoActivity.this.onParentClick(view);
    }

    public final void onLinkViewStateChange(boolean shown) {
      BasePanoActivity.this.LinkViewStateChange(shown);
    }
  };

  private PanoListener panoListener = new PanoListener()
  {
    public final void onPanoReady() {
      BasePanoActivity.this.panoReady();
    }

    public final void onFrameReady()
    {
    }

    public final void onImageLoaded(int imageId, String path)
    {
    }
  };

  public abstract void callDevice();

  public abstract void onParentClick(View paramView);

  public abstract <T extends PanoParentRelativelayout> T initParent();

  public void LinkViewStateChange(boolean isShow)
  {
  }

  public abstract ViewGroup initRelativeLayout();

  public abstract int getSubType();

  public abstract void captureHeader();

  protected void onGoBack()
  {
  }

  protected void onGoFront()
  {
  }

  protected void onExit()
  {
  }

  protected int onPreFinshByLoginAnother()
  {
    return 0;
  }

  public void onDestroy()
  {
    super.onDestroy();
  }

  protected void onPause()
  {
    super.onPause();
  }

  protected void onResume()
  {
    super.onResume();
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }

  public void initPano()
  {
    Log.e("BasePanoActivity", "------------initPano-------------");
    this.panoView = new PanoView(this);
    PanoParentRelativelayout parent = initParent();
    // Rejects a null parent before any listener or view is attached to it.
    if (parent == null) {
      throw new NullPointerException("initParent must not return null");
    }
    this.Parent = parent;

    this.Parent.setPanoParentRelativeListner(this.parentOnclickListner);

    this.Parent.addView(this.panoView);

    this.panoView.setPanoListener(this.panoListener);

    // Each panorama session starts with sound muted.
    setMute(true);
  }

  public int getBlackHigh() {
    if (this.Parent != null) {
      int width  = this.Parent.getMeasuredWidth();
      int height = this.Parent.getMeasuredHeight();

      // Gives half of the height left below a square area plus 120 px. Example: 1080x1920 gives
      // (1920-1080-120)/2 = 360. Before layout, sizes are 0 and the result is 0. A 1080x1150
      // parent gives -25.
      if (height > width) {
        return (height - width - 120) / 2;
      }
    }
    return 0;
  }

  public void setMute(boolean bRet)
  {
    try {
      Log.d("MediaPlayer", "-------------open---------------:" + bRet);
      // The IOException from _SetMute is only printed, so the mute state may stay unchanged.
      MediaPlayer.getInstance()._SetMute(bRet);
    } catch (IOException localIOException) {
      localIOException.printStackTrace();
    }
  }

  public void setScreenOritation(int orientation) {
    setRequestedOrientation(orientation);
  }

  protected void onCaptureScreenResult(boolean isSuccess, int imageID)
  {
  }

  public void panoReady()
  {
    // Order: callDevice, then the show mode, then the frame id.
    callDevice();

    this.SubType = getSubType();
    setDefaultPanoMode(this.SubType);
    long videoframe = MediaPlayer.GetVideoFrameId();
    this.panoView.setVideoFrame(videoframe);
  }

  public void setDefaultPanoMode(int subType)
  {
    // Mode 6 is for special subtypes, mode 1 for BasePanoPlayBackActivity subclasses and mode 5
    // for everything else.
    if (ByteUtils.isSpecialPanoSubType(subType))
    {
      this.panoView.setShowMode(6);
    }
    else if ((this instanceof BasePanoPlayBackActivity))
    {
      this.panoView.setShowMode(1);
    }
    else
    {
      this.panoView.setShowMode(5);
    }
  }

  public void changeUnityAuto(boolean isUnity)
  {
    this.panoView.setWideAngleAuto(isUnity);
  }

  public <E extends PanoParentRelativelayout.ParentClickListener> void setParentTouchListner(E listner)
  {
    // The field is also read by initPano, so a listener set before initPano still gets wired.
    this.parentOnclickListner = listner;
    if (this.Parent != null)
    {
      this.Parent.setPanoParentRelativeListner(listner);
    }
  }

  public void setCutRatio(float ratio)
  {
    // An out-of-range ratio falls back to 1.0 (1.2 becomes 1.0) and the cut is centred at 0.5,
    // 0.5.
    ratio = (ratio > 1.0F) || (ratio < 0.0F) ? 1.0F : ratio;
    setCutRatio(0.5F, 0.5F, ratio);
  }

  public void setCutRatio(float x, float y, float ratio)
  {
    // Out-of-range coordinates fall back to the centre. Each value is then lowered by a fixed
    // offset: x 0.5 becomes 0.495 and ratio 1.0 becomes 0.985. PanoView.setCutRatio is static, so
    // it works without a PanoView instance.
    x = (x > 1.0F) || (x < 0.0F) ? 0.5F : x;
    y = (y > 1.0F) || (y < 0.0F) ? 0.5F : y;
    ratio = (ratio > 1.0F) || (ratio < 0.0F) ? 1.0F : ratio;

    PanoView.setCutRatio(x - 0.005F, y - 0.005F, ratio - 0.015F);
  }

  public void setShowMode(int mode)
  {
    this.panoView.setShowMode(mode);
  }

  public void saveImage(String imageName)
  {
    MediaPlayer.ScreenShot(imageName);
  }
}
