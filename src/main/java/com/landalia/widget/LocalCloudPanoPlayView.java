/*
 * Hosts a PanoView that shows either a still panorama (MediaDateType 0, handed straight to the
 * PanoView) or a video (type 1) that an Android MediaPlayer plays into the PanoView's
 * SurfaceTexture, and reports playback events to one onLocalPanoStateListner. Callers store the
 * source, type and device id with setPlayerParems, and the frame size with the array overload.
 * When the PanoView signals it is ready, a video view creates its MediaPlayer, fetches the texture
 * and passes the frame size on. NextMedia then opens the source; preparation starts playback and a
 * one-second RxJava ticker that reports the position in seconds until completion or detachment.
 * The video path therefore needs onPanoReady to run before NextMedia, and releaseMedia frees the
 * player and the surface.
 */
package com.landalia.widget;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.RelativeLayout;

import com.gwell.pano.PanoView;
import com.gwell.pano.a_2;
import com.p2p.core.utils.ByteUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class LocalCloudPanoPlayView extends RelativeLayout implements View.OnClickListener {

    private PanoView panoView;
    private static final String TAG = "LocalPanoPlayView";
    private String DateFilePath = "";
    private int MediaDateType;
    private SurfaceTexture texture;
    private MediaPlayer mp;
    private Surface surface;
    private Disposable disposable;
    /**
     * Product id given to setDefaultPanoMode; it stays 33 until setPlayerParems replaces it.
     */
    private int DeviceType = 33;
    private Context context;
    private int panoWidth;
    private int panoHeight;

    public LocalCloudPanoPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initSDK(context);
    }

    public LocalCloudPanoPlayView(Context context) {
        this(context, null);
    }

    public LocalCloudPanoPlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every event also goes to this view's own onTouchEvent, so the OnClickListener set in
        // initSDK sees taps even when the PanoView child handles them; the default interception,
        // normally false, still leaves the child its events.
        onTouchEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }

    public void initSDK(Context context) {
        panoView = new PanoView(context);
        // The PanoView is created here as the only child, so it exists before any other method
        // uses it.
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

    /**
     * 传入全景画面宽高
     *
     */
    public void setPlayerParems(int[] panoPara) {
        // Expects at least two entries, width first and then height; they are used only when
        // onPanoReady sees a video type.
        this.panoWidth = panoPara[0];
        this.panoHeight = panoPara[1];
    }

    public MediaPlayer getMediaplayer() {
        // Created lazily and kept until releaseMediaplayer clears it, so repeated calls return the
        // same player.
        if (mp == null) {
            mp = new MediaPlayer();
        }
        return mp;
    }

    public boolean NextMedia() {
        boolean open = false;
        // The mode is set again on each open, so a DeviceType changed by setPlayerParems after
        // onPanoReady still takes effect.
        setDefaultPanoMode(DeviceType);
        if (MediaDateType == 0) {
            panoView.a(DateFilePath);
            open = true;
        } else {
            try {
                initMediaplayer(DateFilePath, texture);
                // False when no player exists yet, for example if onPanoReady has not run for a
                // video type or releaseMedia has cleared the player; initMediaplayer then only
                // logs.
                open = mp != null;
            } catch (IOException e) {
                e.printStackTrace();
                open = false;
            }
        }
        return open;
    }

    public void initMediaplayer(String path, SurfaceTexture texture) throws IOException {
        if (mp != null) {
            // reset returns a reused player to the idle state, the only state in which
            // setDataSource is accepted; the old Surface is released before a new one wraps the
            // texture.
            mp.reset();
            mp.setDataSource(path);
            if (surface != null) surface.release();
            surface = new Surface(texture);
            mp.setSurface(surface);
            // Preparation is asynchronous: playback starts later in preparedListener, not in this
            // call.
            mp.prepareAsync();
            mp.setOnPreparedListener(preparedListener);
            mp.setOnCompletionListener(completionListener);
        } else {
            Log.e(TAG, "mediaplayer's instence may be null,please check it!");
        }
    }

    private void releaseMediaplayer() {
        if (mp != null) {
            // A released player cannot be reused, so the field is nulled and getMediaplayer builds
            // a new one.
            mp.reset();//重置为初始状态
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
        // Ends the progress ticker; it is called on completion and when the view leaves the
        // window, while pausing leaves the ticker running.
        if (disposable != null) disposable.dispose();
    }

    public interface onLocalPanoStateListner {

        void playStar(MediaPlayer mediaPlayer);

        void playEnd(MediaPlayer mediaPlayer);

        void viewOnclick(LocalCloudPanoPlayView localPanoPlayView, int MediaDateType);

        void onPanoReady(LocalCloudPanoPlayView localPanoPlayView, int MediaDateType);

        void onImageLoaded(int i, String s);

        void onProgressChange(LocalCloudPanoPlayView localPanoPlayView, int type, int localPlayerCurrentDuration);

        void onPlayStateChange(boolean mediaIsPlaying);
    }

    private a_2 panoListener = new a_2() {
        @Override
        public void onFrameReady() {

        }

        @Override
        public void onImageLoaded(int i, String s) {
            if (LocalCloudPanoPlayView.this.localPanoStateListner != null)
                LocalCloudPanoPlayView.this.localPanoStateListner.onImageLoaded(i, s);
        }

        public void onImageSaved(int i, String s) {

        }

        @Override
        public void onPanoReady() {
            setDefaultPanoMode(DeviceType);
            // An image needs nothing more here; a video gets its player, texture and frame size so
            // that a later NextMedia can open it; any other type value gets neither.
            if (MediaDateType == 0) {
            } else if (MediaDateType == 1) {
                getMediaplayer();
                getSurfaceTexture();
                panoView.a(panoWidth, panoHeight);
            }
            if (LocalCloudPanoPlayView.this.localPanoStateListner != null)
                localPanoStateListner.onPanoReady(LocalCloudPanoPlayView.this, MediaDateType);
        }
    };
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            // Starts playback, reports the playing state and restarts the ticker before telling
            // the listener.
            LocalCloudPanoPlayView.this.MediaStart();
            if (LocalCloudPanoPlayView.this.localPanoStateListner != null)
                LocalCloudPanoPlayView.this.localPanoStateListner.playStar(mediaPlayer);
        }
    };
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            LocalCloudPanoPlayView.this.ProgressStop();
            if (LocalCloudPanoPlayView.this.localPanoStateListner != null)
                LocalCloudPanoPlayView.this.localPanoStateListner.playEnd(mediaPlayer);
        }
    };

    /**
     * 更新播放器时间帧数
     */
    private void ProgressStart() {
        if (disposable != null && !disposable.isDisposed()) disposable.dispose();
        // interval first emits after one second and then every second on a background scheduler;
        // observeOn moves each tick to the main thread, and disposing any live ticker first keeps
        // only one running.
        disposable = io.reactivex.Observable.interval(1L, TimeUnit.SECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (LocalCloudPanoPlayView.this.localPanoStateListner != null)
                            LocalCloudPanoPlayView.this.localPanoStateListner.onProgressChange(
                                    LocalCloudPanoPlayView.this,
                                    LocalCloudPanoPlayView.this.MediaDateType,
                                    LocalCloudPanoPlayView.this.MediaCurrentPosition()
                            );

                    }
                });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the ticker so it does not keep calling the listener after the view is gone.
        ProgressStop();
    }

    private onLocalPanoStateListner localPanoStateListner;

    public void MediaStart() {
        if (mp != null) mp.start();
        checkPlaying();
        ProgressStart();
    }

    public void MediaPause() {
        if (mp != null) mp.pause();
        checkPlaying();
    }

    public int MediaDuration() {
        // Milliseconds to whole seconds, truncated: 65,999 ms gives 65.
        return mp != null ? mp.getDuration() / 1000 : 0;
    }

    public int MediaCurrentPosition() {
        return mp != null ? mp.getCurrentPosition() / 1000 : 0;
    }

    public void MediaSeekTo(int progress) {
        if (mp != null) {
            // Seconds back to milliseconds (30 becomes 30000); start then resumes playback even if
            // it was paused, with no play-state callback and no ticker restart.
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
            localPanoStateListner.viewOnclick(LocalCloudPanoPlayView.this, MediaDateType);
    }

    private void checkPlaying() {
        // Reports nothing when either the player or the listener is missing.
        if (mp != null && localPanoStateListner != null)
            localPanoStateListner.onPlayStateChange(mp.isPlaying());
    }

    public void setLocalPanoStateListner(onLocalPanoStateListner localPanoStateListner) {
        this.localPanoStateListner = localPanoStateListner;
    }
}
