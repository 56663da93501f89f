/*
 * Connects a fragment to the shared MediaPlayer. On create it listens for a window-ready
 * broadcast, takes the player's capture and PTS listeners, and passes two hardware values to the
 * native layer. When the broadcast arrives, a background thread initializes the player, binds it
 * to p2pView and starts it in defaultMode. On destroy it disposes pendingTask, gives up the
 * listeners if it still owns them and unregisters the receiver; onAttach must run first because
 * both callbacks use hostActivity.
 */
package com.p2p.core.fragment;

import io.reactivex.disposables.Disposable;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.p2p.core.MediaPlayer;
import com.p2p.core.P2PView;
import com.p2p.core.utils.ByteUtils;

public abstract class BaseP2PViewFragment extends Fragment
  implements MediaPlayer.CaptureListener, MediaPlayer.VideoPTSListener
{
  public P2PView p2pView;
  private Activity hostActivity;
  private Disposable pendingTask;
  /**
   * Lets onDestroy unregister only a receiver that onCreate actually registered.
   */
  private boolean receiverRegistered = false;
  private int currentMode = -1;
  /**
   * Static and shared, so one value drives start() here and in subclasses.
   */
  public static int defaultMode = 15;
  /** The fragment whose listeners the player holds now; a newer one takes them over. */
  private static BaseP2PViewFragment playerListenerOwner;

  private BroadcastReceiver readyReceiver = new BroadcastReceiver()
  {
    public final void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals("com.p2p.core.P2P_WINDOW_READY_TO_START")) {
        Log.e("BaseP2PViewFragment", "P2P_WINDOW_READY" + intent.getAction());
        final MediaPlayer player = MediaPlayer.getInstance();
        // Native init, display binding and start run off the thread that delivers broadcasts; a
        // failure is only printed.
        new Thread(new Runnable()
        {
          public final void run() {
            try {
              MediaPlayer.nativeInit(player);
              player.setDisplay(BaseP2PViewFragment.this.p2pView);
              player.start(BaseP2PViewFragment.defaultMode);
            } catch (Exception localException) {
              localException.printStackTrace();
            }
          }
        }).start();
      }
    }
  };

  public void onAttach(Context context) {
    super.onAttach(context);
    this.hostActivity = getActivity();
  }

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    IntentFilter filter = new IntentFilter();

    filter.addAction("com.p2p.core.P2P_WINDOW_READY_TO_START");

    this.hostActivity.registerReceiver(this.readyReceiver, filter);
    this.receiverRegistered = true;

    // Ownership is taken before the listeners are set, so the newest fragment is the one whose
    // onDestroy clears them.
    playerListenerOwner = this;
    MediaPlayer.getInstance().setCaptureListener(this);

    MediaPlayer.getInstance().setVideoPTSListener(this);

    MediaPlayer.native_init_hardMessage(ByteUtils.getHardMessageFirst(this.hostActivity), 
      ByteUtils.getHardMessageSecond(this.hostActivity));
  }

  public void onDestroy()
  {
    if ((this.pendingTask != null) && (!this.pendingTask.isDisposed()))
    {
      this.pendingTask.dispose();
    }
    super.onDestroy();

    // An older fragment destroyed after a newer one took over leaves the newer fragment's
    // listeners in place.
    if (playerListenerOwner == this) {
      MediaPlayer.getInstance().setCaptureListener(null);
      MediaPlayer.getInstance().setVideoPTSListener(null);
      playerListenerOwner = null;
    }

    if (this.receiverRegistered) {
      this.hostActivity.unregisterReceiver(this.readyReceiver);
      this.receiverRegistered = false;
    }
  }
}
