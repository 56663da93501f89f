/*
 * Hosts a PanoView for a still panorama or a video, but plays video through a PLMediaPlayer built
 * with a Context. setPlayerParems stores the source, type and device id, and the array overload
 * stores the frame size. For type 1, onPanoReady creates the player, takes the PanoView's
 * SurfaceTexture and passes the frame size on; NextMedia then opens the source. A prepared player
 * starts at once, and a one-second ticker on the main thread reports the position in seconds to
 * the onLocalPanoStateListner until playback completes or the view is detached. Opening again
 * after a surface already exists replaces the player instead of reusing it.
 */
package com.landalia.widget;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.RelativeLayout;

import com.gwell.pano.PanoView;
import com.gwell.pano.a_2;
import com.p2p.core.utils.ByteUtils;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnPreparedListener;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class LocalPanoPlayView extends RelativeLayout implements View.OnClickListener {

    private PanoView panoView;
    private static final String TAG = "LocalPanoPlayView";
    private String DateFilePath = "";
    private int MediaDateType;
    private SurfaceTexture texture;
    private PLMediaPlayer mp;
    private Surface surface;
    private Disposable disposable;
    /**
     * Product id used by setDefaultPanoMode; it stays 33 until setPlayerParems supplies one.
     */
    private int DeviceType = 33;
    private Context context;
    private int panoWidth;
    private int panoHeight;

    public LocalPanoPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initSDK(context);
    }

    public LocalPanoPlayView(Context context) {
        this(context, null);
    }

    public LocalPanoPlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Touches reach this view's onTouchEvent first, so its click listener fires over the
        // PanoView; the default interception, normally false, then lets the child handle them too.
        onTouchEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }

    public void initSDK(Context context) {
        panoView = new PanoView(context);
        addView(panoView);
        panoView.setPanoListener(panoListener);
        setOnClickListener(this);
    }


    public PanoView getPanoView() {
        return panoView;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    /**
     * 传入播放源
     *
     * @param DateFilePath  播放器源位置
     * @param MediaDateType 播放器播放类型
     */
    public void setPlayerParems(String DateFilePath, int MediaDateType, int productId) {
        this.DateFilePath = DateFilePath;
        this.MediaDateType = MediaDateType;
        this.DeviceType = productId;
    }
    public void setPlayerParems(int[] panoPara) {
        // Width at index 0 and height at index 1; an array shorter than two throws.
        this.panoWidth = panoPara[0];
        this.panoHeight = panoPara[1];
    }
    public PLMediaPlayer getMediaplayer() {
        if (mp == null) {
            // The player needs the Context kept from the constructor; the instance is reused until
            // releaseMediaplayer nulls it.
            mp = new PLMediaPlayer(context);
        }
        return mp;
    }

    public boolean NextMedia() {
        boolean open = false;
        // The show mode is set again on each open, so a device id changed after onPanoReady still
        // applies.
        setDefaultPanoMode(DeviceType);
        if (MediaDateType == 0) {
            panoView.a(DateFilePath);
            open = true;
        } else {
            try {
                initMediaplayer(DateFilePath, texture);
                // True whenever no IOException escapes, including when initMediaplayer only logged
                // because no player existed.
                open = true;
            } catch (IOException e) {
                e.printStackTrace();
                open = false;
            }
        }
        return open;
    }

    public void initMediaplayer(String path, SurfaceTexture texture) throws IOException {
        if (mp != null) {
            // A surface means initMediaplayer has run before, so the player and surface are
            // released and a fresh player is created before a new data source is set.
            if (surface != null) {
                releaseMediaplayer();
                getMediaplayer();
            }
            mp.setDataSource(path);
            surface = new Surface(texture);
            mp.setSurface(surface);
            // Asynchronous: playback begins in preparedListener once the player is ready.
            mp.prepareAsync();
            mp.setOnPreparedListener(preparedListener);
            mp.setOnCompletionListener(completionListener);
        } else {
            Log.e(TAG, "mediaplayer's instence may be null,please check it!");
        }
    }

    private void releaseMediaplayer() {
        if (mp != null) {
            // Released without a reset first; nulling the field lets getMediaplayer or
            // initMediaplayer build a new one.
            mp.release();
            mp = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    private void getSurfaceTexture() {
        // Called only from onPanoReady, so texture stays unset until the PanoView has reported
        // ready for a video source.
        texture = panoView.getSurfaceTexture();
    }


    public void onResume() {
    }

    /**
     * 设置基础模式 针对嵌入式PanoView设置
     */
    public void setDefaultPanoMode(int DeviceType) {

        // Chooses show mode 6 or 5 from the device id check; NextMedia and onPanoReady both call
        // this before showing content.
        if (ByteUtils.l(DeviceType)) {
            panoView.setShowMode(6);
        } else {
            panoView.setShowMode(5);
        }
    }

    public void releaseMedia() {
        releaseMediaplayer();
    }


    /**
     * 停止播放交互
     */
    private void ProgressStop() {
        // The field is not nulled after disposal, so ProgressStart's isDisposed check sees the
        // ended ticker and just replaces it.
        if (disposable != null) disposable.dispose();
    }

    public interface onLocalPanoStateListner {

        void playStar(PLMediaPlayer mediaPlayer);

        void playEnd(PLMediaPlayer mediaPlayer);

        void viewOnclick(LocalPanoPlayView localPanoPlayView, int MediaDateType);

        void onPanoReady(LocalPanoPlayView localPanoPlayView, int MediaDateType);

        void onImageLoaded(int i, String s);

        void onProgressChange(LocalPanoPlayView localPanoPlayView, int type, int localPlayerCurrentDuration);

        void onPlayStateChange(boolean mediaIsPlaying);
    }

    private a_2 panoListener = new a_2() {
        @Override
        public void onFrameReady() {
        }

        @Override
        public void onImageLoaded(int i, String s) {
            if (LocalPanoPlayView.this.localPanoStateListner != null)
                LocalPanoPlayView.this.localPanoStateListner.onImageLoaded(i, s);
        }

        public void onImageSaved(int i, String s) {

        }

        @Override
        public void onPanoReady() {
            setDefaultPanoMode(DeviceType);
            // An image type needs no setup here; a video type gets its player, texture and frame
            // size so a following NextMedia can play it; any other value gets neither.
            if (MediaDateType == 0) {
            } else if (MediaDateType == 1) {
                getMediaplayer();
                getSurfaceTexture();
                panoView.a(panoWidth, panoHeight);
            }
            if (LocalPanoPlayView.this.localPanoStateListner != null)
                localPanoStateListner.onPanoReady(LocalPanoPlayView.this, MediaDateType);
        }
    };
    private PLOnPreparedListener preparedListener = new PLOnPreparedListener() {
        @Override
        public void onPrepared(int i) {
            // The callback's int argument is ignored; the listener receives the player held in the
            // field.
            LocalPanoPlayView.this.MediaStart();
            if (LocalPanoPlayView.this.localPanoStateListner != null)
                LocalPanoPlayView.this.localPanoStateListner.playStar(mp);
        }
    };
    private PLOnCompletionListener completionListener = new PLOnCompletionListener() {
        @Override
        public void onCompletion() {
            // PLOnCompletionListener passes no player, so the player stored in the field is handed
            // to playEnd.
            LocalPanoPlayView.this.ProgressStop();
            if (LocalPanoPlayView.this.localPanoStateListner != null)
                LocalPanoPlayView.this.localPanoStateListner.playEnd(mp);
        }
    };

    /**
     * 更新播放器时间帧数
     */
    private void ProgressStart() {
        if (disposable != null && !disposable.isDisposed()) disposable.dispose();
        // The first tick comes after one second and then one each second; ticks are moved to the
        // main thread, and any earlier live ticker is disposed first so only one reports.
        disposable = io.reactivex.Observable.interval(1L, TimeUnit.SECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (LocalPanoPlayView.this.localPanoStateListner != null)
                            LocalPanoPlayView.this.localPanoStateListner.onProgressChange(
                                    LocalPanoPlayView.this,
                                    LocalPanoPlayView.this.MediaDateType,
                                    LocalPanoPlayView.this.MediaCurrentPosition()
                            );

                    }
                });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends the ticker when the view leaves the window; the player itself is kept until
        // releaseMedia.
        ProgressStop();
    }

    private onLocalPanoStateListner localPanoStateListner;

    public void MediaStart() {
        if (mp != null) mp.start();
        // checkPlaying reports isPlaying right after start, and then the ticker is restarted.
        checkPlaying();
        ProgressStart();
    }

    public void MediaPause() {
        // Pausing reports the new state, but the ticker keeps reporting the unchanged position.
        if (mp != null) mp.pause();
        checkPlaying();
    }

    public int MediaDuration() {
        // Long milliseconds are divided by 1000L and then narrowed: 125,400 ms gives 125 seconds.
        return mp != null ? (int) (mp.getDuration() / 1000L) : 0;
    }

    public int MediaCurrentPosition() {
        return mp != null ? (int) (mp.getCurrentPosition() / 1000L) : 0;
    }

    public void MediaSeekTo(int progress) {
        if (mp != null) {
            // Seconds are converted to milliseconds (45 gives 45000); start then resumes playback,
            // with no play-state callback.
            mp.seekTo(progress * 1000);
            mp.start();
        }
    }

    public boolean MediaisPlaying() {
        return mp != null ? mp.isPlaying() : false;
    }

    @Override
    public void onClick(View v) {
        if (localPanoStateListner != null)
            localPanoStateListner.viewOnclick(LocalPanoPlayView.this, MediaDateType);
    }

    private void checkPlaying() {
        // Does nothing when the player or the listener is missing.
        if (mp != null && localPanoStateListner != null)
            localPanoStateListner.onPlayStateChange(mp.isPlaying());
    }

    public void setLocalPanoStateListner(onLocalPanoStateListner localPanoStateListner) {
        this.localPanoStateListner = localPanoStateListner;
    }
}
