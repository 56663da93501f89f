/*
 * Plays one local recording, passed in the intent as a LocalRec, in a LocalPanoPlayView, and adds
 * a seek bar with play and full-screen buttons for videos and a pan-mode overlay for panoramic
 * subtypes. onCreate must run initView first, because it binds the player and looks up the layouts
 * that the control, panorama and title setup steps then use. When the player reports it is ready,
 * showDisplay takes a cut window from the matching contact, or else from the record, and passes it
 * to the pano view before showing the overlay. Player callbacks keep the seek bar in step with
 * playback. The resumePlayback flag carries the playing state from onPause to onResume.
 */
package com.landalia.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import com.valtatro.R;
import com.landalia.data.Contact;
import com.landalia.entity.LocalRec;
import com.landalia.global.AppConfig;
import com.landalia.global.FList;
import com.landalia.utils.PermissionUtils;
import com.landalia.widget.LocalPanoPlayView;
import com.landalia.widget.MonitorLoadErrorView;
import com.landalia.widget.MonitorTitleView;
import com.landalia.widget.control.MonitorPanImConView;
import com.landalia.widget.control.MonitorPanView;
import com.landalia.widget.control.MonitorRangeSeekBar;
import com.p2p.core.utils.ByteUtils;
import com.pili.pldroid.player.PLMediaPlayer;

@SuppressLint("NewApi")
public class LocalPanoActivity extends BaseActivity implements View.OnClickListener {

    private LocalRec rec;

    private LocalPanoPlayView mLocalPano;

    private String path = AppConfig.Relese.LOCALVIDEO_PATH + "/test.mp4";

    private String path1 = "http://clips.vorwaerts-gmbh.de/big_buck_bunny.mp4";

    private String path2 = AppConfig.Relese.LOCALVIDEO_PATH + "/test.png";

    private RelativeLayout rlPanoPanrent;

    /**
     * Small offsets subtracted from every clamped cut value in setCutRatio before it reaches the
     * pano view.
     */
    private final float xDeviation = 0.005f;
    private final float yDeviation = 0.005f;
    private final float ratioDeviation = 0.015f;
    private MonitorPanImConView PanDisplayControl;

    /**
     * Must run after initView, since the title bar is added into rlPanoPanrent, which is null
     * until then.
     */
    private void initTitleView() {
        titleView = new MonitorTitleView(this);
        titleView.setBackClickListener(new MonitorTitleView.backClickListener() {
            @Override
            public void onback() {
                finish();
            }
        });
        rlPanoPanrent.addView(titleView);
        titleView.screenType(0);
    }

    private MonitorTitleView titleView;
    private MonitorRangeSeekBar seekBar;
    private ImageView ivPlay, ivFull;
    boolean isPlaying = true;
    private boolean resumePlayback;
    private ViewGroup control;
    private MediaController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_localpano);

        // initView reads this record without a null check, so the intent must carry it.
        rec = (LocalRec) getIntent().getSerializableExtra(
                "LocalRec");
        PermissionUtils.requestExternalStorePermission(this);

        initView();
        initMediaControllerMutil();
        init360PanoUI();
        initTitleView();
    }

    /**
     * Only a finished selection seeks, to the selected max value; moves during a drag change
     * nothing.
     */
    private MonitorRangeSeekBar.OnMonitorRangeSeekBarChangeListener<Integer> listener = new MonitorRangeSeekBar.OnMonitorRangeSeekBarChangeListener<Integer>() {
        @Override
        public void onRangeSeekBarValuesChanged(MonitorRangeSeekBar<?> bar, Integer minValue,
                                                Integer maxValue) {
        }

        @Override
        public void onRangeSeekBarValuesSelected(MonitorRangeSeekBar<?> bar,
                                                 Integer minValue, Integer maxValue, int fromTouch) {
            if (mLocalPano != null) {
                mLocalPano.MediaSeekTo(maxValue);
            }
        }
    };

    /**
     * Video records get the control bar and its listeners. For anything else the bar is hidden and
     * seekBar, ivPlay and ivFull stay null, which is why later callbacks check them for null.
     */
    private void initMediaControllerMutil() {
        if (null != rec
                && rec.type == LocalRec.Type.TypeVideo
                ) {
            control.setVisibility(View.VISIBLE);
            seekBar = (MonitorRangeSeekBar) findViewById(R.id.seek_bar);
            ivPlay = (ImageView) findViewById(R.id.iv_play);
            ivFull = (ImageView) findViewById(R.id.iv_full);
            // The tag holds the orientation that the full-screen click reads; changeOritationUI
            // replaces it after each rotation.
            ivFull.setTag(getRequestedOrientation());
            ivPlay.setOnClickListener(this);
            ivFull.setOnClickListener(this);
            seekBar.setOnRangeSeekBarChangeListener(listener);
        } else {
            control.setVisibility(View.GONE);
        }
    }

    private void init360PanoUI() {
        if (null != rec
                && ByteUtils.isPanorama(rec
                .getSubtype())) {
            initDisplay();
        }
    }

    /**
     * Out-of-range inputs fall back to a full, centred view, then every value is shifted by its
     * deviation. For example cutX 1.2 becomes 0.5 and is sent as 0.495, and cutRatio 0 becomes 1
     * and is sent as 0.985.
     */
    public void setCutRatio(float cutX, float cutY, float cutRatio) {

        if (cutRatio > 1 || cutRatio <= 0) {
            cutRatio = 1;
        }
        if (cutX > 1 || cutX < 0) {
            cutX = 0.5f;
        }
        if (cutY > 1 || cutY < 0) {
            cutY = 0.5f;
        }

        mLocalPano.getPanoView().setCutRatio((cutX - xDeviation),
                (cutY - yDeviation), (cutRatio - ratioDeviation));
    }

    private void initMediaController() {

        controller = new MediaController(this);
        controller.setAnchorView(findViewById(R.id.pano_local));
    }


    private void initView() {
        // The record's path, type and subtype configure the player; only videos also pass a
        // resolution.
        mLocalPano = (LocalPanoPlayView) findViewById(R.id.pano_local);
        mLocalPano.setPlayerParems(rec.getFile().getPath(), rec.type,
                rec.getSubtype());

        if (rec.type == LocalRec.Type.TypeVideo) {
            mLocalPano.setPlayerParems(rec.getResolution());
        }

        // The state listener is attached here, so every player callback reaches the field
        // initialised below.
        mLocalPano.setLocalPanoStateListner(localPanoStateListner);
        rlPanoPanrent = (RelativeLayout) findViewById(R.id.layout_pano);
        control = (ViewGroup) findViewById(R.id.layout_local_conrol);

    }

    private boolean isCloudPano() {
        // True only for the exact format string "ts".
        return "ts".equals(rec.getFileFormat());
    }

    private LocalPanoPlayView.onLocalPanoStateListner localPanoStateListner = new LocalPanoPlayView.onLocalPanoStateListner() {
        @Override
        public void onPanoReady(final LocalPanoPlayView layout, final int type) {
            // NextMedia runs on the calling thread, but showDisplay touches views and is posted to
            // the UI thread.
            layout.NextMedia();
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showDisplay();
                }
            });
        }

        @Override
        public void playStar(PLMediaPlayer mp) {
            if (seekBar != null) {
                // The seek range runs from 0 to the media duration, so seek values and progress
                // share the player's time unit.
                seekBar.setRangeValues(0, mLocalPano.MediaDuration());
            }
        }

        @Override
        public void playEnd(PLMediaPlayer mp) {

            if (ivPlay != null) {
                ivPlay.setImageResource(R.drawable.selector_playback_play);
            }
            if (seekBar != null) {
                // At the end of playback the thumb jumps to the range's absolute maximum and the
                // icon returns to "play".
                seekBar.setSelectedMaxValue(seekBar.getAbsoluteMaxValue());
            }
        }

        @Override
        public void viewOnclick(LocalPanoPlayView layout, int type) {
            if (type == LocalRec.Type.TypeVideo) {
                if (controller != null) {
                }
            }
        }

        @Override
        public void onProgressChange(LocalPanoPlayView layout, int type,
                                     int progress) {
            // Any progress report means media is loading, so the load error view, if there is one,
            // is cleared and hidden.
            if (loadErrorView != null) {
                loadErrorView.clearAnimation();
                loadErrorView.setVisibility(View.GONE);
            }
            if (type == LocalRec.Type.TypeVideo) {

                if (seekBar != null) {

                    // The thumb is set one above the reported progress, e.g. progress 41 shows as
                    // 42.
                    seekBar.setSelectedMaxValue(progress + 1);
                }
            }
        }

        @Override
        public void onPlayStateChange(boolean isPlaying) {
        }

        @Override
        public void onImageLoaded(int sucess, String type) {

            // Any result other than 1 closes the activity.
            if (sucess != 1) {
                finish();
            } else {
                if (loadErrorView != null) {
                    loadErrorView.setVisibility(View.GONE);
                }
            }
        }

    };
    private MonitorLoadErrorView loadErrorView;

    @Override
    public int getActivityInfoId() {
        return 116;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mLocalPano != null) {
            mLocalPano.onResume();
            // Playback restarts only if onPause had stopped a playing video, and the flag is reset
            // so a later resume does not start it again.
            if (resumePlayback) {
                resumePlayback = false;
                mLocalPano.MediaStart();
            }
        }
    }

    @Override
    protected void onPause() {
        // Media that was already paused is left alone, so resumePlayback stays false.
        if (mLocalPano != null && mLocalPano.MediaisPlaying()) {
            mLocalPano.MediaPause();
            resumePlayback = true;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mLocalPano != null) {
            // Player resources are released before the activity is torn down.
            mLocalPano.releaseMedia();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(14==requestCode){
            // Both external storage permissions must be granted after that request returns, or the
            // activity closes.
            boolean hasPermissions = PermissionUtils.hasPermissions(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                    , Manifest.permission.READ_EXTERNAL_STORAGE);
            if(!hasPermissions){
                finish();
            }

        }

    }

    @Override
    protected boolean isSetStatusColor() {
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeOritationUI(newConfig.orientation);
    }


    private void changeOritationUI(int orientation) {

        // ivFull exists only for videos. The icon shows "half" in landscape and "full" in
        // portrait, and other orientation values leave it unchanged.
        if (null != ivFull) {
            ivFull.setTag(orientation);
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ivFull.setImageResource(R.drawable.selector_localplayback_half);
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                ivFull.setImageResource(R.drawable.selector_localplayback_full);
            }
        }
    }


    private void setOrition(int orientation) {

        // Each call flips the orientation: a landscape tag asks for portrait, and any other value
        // asks for landscape.
        if (Configuration.ORIENTATION_LANDSCAPE == orientation
                ) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_play: {
                // The play button toggles on isPlaying, which starts true because playback is
                // assumed to begin on its own.
                if (isPlaying) {
                    mLocalPano.MediaPause();
                    ivPlay.setImageResource(R.drawable.selector_playback_play);
                    isPlaying = false;

                } else {
                    mLocalPano.MediaStart();
                    ivPlay.setImageResource(R.drawable.selector_playback_pause);
                    isPlaying = true;
                }
            }
            break;
            case R.id.iv_full:
                // The tag was stored as an Integer in initMediaControllerMutil or
                // changeOritationUI.
                int orientation = (Integer) v.getTag();
                setOrition(orientation);
                break;
        }
    }

    private void initDisplay() {

        if (null != rec
                && ByteUtils.isPanorama(rec
                .getSubtype())) {

            // Any earlier overlay with the same tag is removed first, so repeated calls leave a
            // single control in the layout.
            View v = rlPanoPanrent.findViewWithTag("PanDisplayControl");
            if (null != v) {
                rlPanoPanrent.removeView(v);
            }
            // The overlay gets a new Contact that carries only the record's subtype.
            Contact contact = new Contact();
            contact.setSubType(rec.getSubtype());
            PanDisplayControl = new MonitorPanImConView(this, contact,
                    1);
            PanDisplayControl.setTag("PanDisplayControl");
            PanDisplayControl.setOnMonitorPanClickListner(ItemPanDisplay);
            rlPanoPanrent.addView(PanDisplayControl);
            // The overlay starts hidden, and showDisplay reveals it once the pano is ready.
            PanDisplayControl.dissMiss();
        } else {
            Log.e("initDisplay", "mContact==null or mContact is not Panorama");
        }

    }

    private void showDisplay() {

        float x = 0.5f;
        float y = 0.5f;
        double z = 1.0;

        // A saved contact's cut settings take priority over the ratio stored with the record.
        String contactId = this.rec.getContactId();
        Contact contact = FList.getInstance().isContact(
                contactId);
        if (null != contact) {

            int ratio = contact.getCutRatio();
            int xProgress = contact.getCutXValue();
            int yProgress = contact.getCutYValue();

            // A ratio outside 1..100 becomes 100, which yields z 1.0 below.
            if (ratio > 100 || ratio <= 0) {
                ratio = 100;
            }
            // Offsets are on a 0–1000 scale. Out-of-range values, and the pair 0,0, fall back to
            // the centre 500.
            if ((xProgress > 1000 || xProgress < 0)) {
                xProgress = 500;
            }
            if ((yProgress > 1000 || yProgress < 0)) {
                yProgress = 500;
            }

            if (xProgress == 0 && yProgress == 0) {
                xProgress = 500;
                yProgress = 500;

            }

            // For example ratio 80 with offsets 250 and 750 gives x 0.25, y 0.75 and z 0.8, which
            // setCutRatio sends as 0.245, 0.745 and 0.785.
            x = (float) xProgress / 1000;
            y = (float) yProgress / 1000;
            z = (float) ratio / 100;

            setCutRatio(x, y, (float) z);

        } else {
            String ratio = rec.getCutRatio();
            // Empty, "100" and "0" leave the default full view untouched. A ratio of "50" gives z
            // 0.5 with the centre kept at 0.5, 0.5.
            if (!TextUtils.isEmpty(ratio) && !"100".equals(ratio)
                    && !"0".equals(ratio)) {
                // No contact here, so the ratio stored with the record is used
                z = Float.parseFloat(ratio) / 100;
                setCutRatio(x, y, (float) z);
            }
        }

        if (null != rec
                && ByteUtils.isPanorama(rec
                .getSubtype())) {
            // This uses the same panorama check as initDisplay, so PanDisplayControl has already
            // been created here.
            PanDisplayControl.show();
        }

    }

    /**
     * Hides the overlay and takes it out of the layout, again only for panoramic records.
     */
    private void DismissDisplay() {
        if (null != rec
                && ByteUtils.isPanorama(rec
                .getSubtype())) {
            PanDisplayControl.dissMiss();
            rlPanoPanrent.removeView(PanDisplayControl);
        }

    }

    private MonitorPanView.onMonitorPanClickListner ItemPanDisplay = new MonitorPanView.onMonitorPanClickListner() {

        @Override
        public void onItemClick(View view, int item, int mode) {
            changePanMode(item, mode);
        }

        @Override
        public void onItemPress(View view, int item, boolean press) {

        }

        @Override
        public void onControlClick(ViewGroup group, View child) {
            // Only the pan overlay's own container switches its control here, and any other group
            // is ignored.
            if (group instanceof MonitorPanImConView) {
                MonitorPanImConView v = (MonitorPanImConView) group;
                v.changeControl();
            }
        }
    };

    // Only mode 0 switches the pano show mode; mode 1 is ignored
    private void changePanMode(int item, int mode) {
        if (mode == 1) {
        } else if (mode == 0) {
            // Item 0 maps to show mode 4, 1 to 3, 2 to 5 and 3 to 2. Any other item, e.g. 7, maps
            // to show mode 1.
            if (item == 0) {
                mLocalPano.getPanoView().setShowMode(4);
            } else if (item == 1) {
                mLocalPano.getPanoView().setShowMode(3);
            } else if (item == 2) {
                mLocalPano.getPanoView().setShowMode(5);
            } else if (item == 3) {
                mLocalPano.getPanoView().setShowMode(2);
            } else {
                mLocalPano.getPanoView().setShowMode(1);
            }
        }
    }
}
