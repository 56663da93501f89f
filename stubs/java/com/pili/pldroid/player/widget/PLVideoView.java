/* Stand-in for PLDroidPlayer's PLVideoView (not served): a plain black view around a PLMediaPlayer
   stand-in; start() before the source is open starts it once it is. */
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pili.pldroid.player.IMediaController;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnPreparedListener;

public class PLVideoView extends FrameLayout implements IMediaController.MediaPlayerControl {
    private final PLMediaPlayer player;
    private IMediaController controller;
    private PLOnPreparedListener preparedListener;
    private PLOnCompletionListener completionListener;
    private PLOnErrorListener errorListener;
    private boolean startWhenPrepared;
    private String path;

    public PLVideoView(Context context) {
        this(context, null);
    }

    public PLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A black background is all this view shows. No video surface is created and none is
        // handed to the player, whereas PLDroidPlayer's view renders the decoded picture inside
        // itself.
        setBackgroundColor(Color.BLACK);
        player = new PLMediaPlayer(context);
        player.setOnPreparedListener(new PLOnPreparedListener() {
            @Override
            public void onPrepared(int preparedTime) {
                if (startWhenPrepared) {
                    player.start();
                }
                if (controller != null) {
                    controller.show();
                }
                if (preparedListener != null) {
                    preparedListener.onPrepared(preparedTime);
                }
            }
        });
        player.setOnCompletionListener(new PLOnCompletionListener() {
            @Override
            public void onCompletion() {
                if (completionListener != null) {
                    completionListener.onCompletion();
                }
            }
        });
        player.setOnErrorListener(new PLOnErrorListener() {
            @Override
            public boolean onError(int errorCode) {
                startWhenPrepared = false;
                return errorListener != null && errorListener.onError(errorCode);
            }
        });
    }

    public void setVideoPath(String path) {
        this.path = path;
        startWhenPrepared = false;
        player.setDataSource(path);
        player.prepareAsync();
    }

    public void setVideoURI(Uri uri) {
        setVideoPath(uri.toString());
    }

    /** the source last given */
    public String getVideoPath() {
        return path;
    }

    public void setMediaController(IMediaController controller) {
        this.controller = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
            controller.setAnchorView(this);
            controller.setEnabled(true);
        }
    }

    public void setOnPreparedListener(PLOnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnCompletionListener(PLOnCompletionListener l) {
        completionListener = l;
    }

    public void setOnErrorListener(PLOnErrorListener l) {
        errorListener = l;
    }

    @Override
    public void start() {
        startWhenPrepared = true;
        player.start();
    }

    @Override
    public void pause() {
        startWhenPrepared = false;
        player.pause();
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public long getDuration() {
        return player.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public void seekTo(long pos) {
        player.seekTo(pos);
    }

    public void setPlaySpeed(int speed) {
        player.setPlaySpeed(speed);
    }

    public void stopPlayback() {
        startWhenPrepared = false;
        player.release();
    }
}
