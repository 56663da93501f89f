/*
 * Plays one local or cloud recording, either a video or a still image, in a panorama-capable
 * player view; the record comes from the launching intent under "LocalRec". onCreate sets up the
 * player first, then the play, full-screen and seek controls (video only), then the panorama
 * display-mode control, then a title bar with a back button. The player reports back through a
 * state listener. When it is ready, the listener advances the player and, on the UI thread,
 * applies crop parameters and shows the mode control; progress and play-state callbacks keep the
 * seek bar and play icon in step. Pausing stops playback and remembers it, resuming restarts it
 * only then, and destroying releases the player.
 */
package com.landalia.activity;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import com.valtatro.R;
import com.gwell.pano.PanoView;
import com.landalia.data.Contact;
import com.landalia.entity.LocalRec;
import com.landalia.global.AppConfig;
import com.landalia.global.FList;
import com.landalia.widget.LocalCloudPanoPlayView;
import com.landalia.widget.MonitorLoadErrorView;
import com.landalia.widget.MonitorTitleView;
import com.landalia.widget.control.MonitorPanImConView;
import com.landalia.widget.control.MonitorPanView;
import com.landalia.widget.control.MonitorRangeSeekBar;
import com.p2p.core.utils.ByteUtils;

/**
 * 云录像、本地文件-全景播放
 */
@SuppressLint("NewApi")
public class LocalCloudPanoActivity extends BaseActivity implements View.OnClickListener {
    private String path = AppConfig.Relese.LOCALVIDEO_PATH + "/test.mp4";
    private String path1 = "http://clips.vorwaerts-gmbh.de/big_buck_bunny.mp4";

    private String path2 = AppConfig.Relese.LOCALVIDEO_PATH + "/test.png";
    /**
     * Record being shown. initView reads it without a null check, so the intent extra must be
     * present.
     */
    private LocalRec rec;
    private ImageView ivPlay, ivFull;
    private MediaController controller;
    private LocalCloudPanoPlayView mLocalPano;
    private MonitorRangeSeekBar seekBar;
    private RelativeLayout rlPanoPanrent;
    private MonitorLoadErrorView loadErrorView;
    private ViewGroup control;
    private MonitorPanImConView PanDisplayControl;
    private MonitorTitleView titleView;
    /**
     * Offsets subtracted from each crop value in setCutRatio before it reaches PanoView; a centred
     * 0.5/0.5/1.0 crop is sent as 0.495/0.495/0.985.
     */
    private final float xDeviation = 0.005f;
    private final float yDeviation = 0.005f;
    private final float ratioDeviation = 0.015f;
    /**
     * Set in onPause only when the player was playing, so onResume restarts playback in just that
     * case and then clears the flag.
     */
    private boolean resumePlayback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_localpano);
        rec = (LocalRec) getIntent().getSerializableExtra("LocalRec");
        // initView must run first: the next two calls use control and rlPanoPanrent, which it
        // looks up; the title bar is added last so it draws above the mode control in the
        // RelativeLayout.
        initView();
        initMediaControllerMutil();
        init360PanoUI();
        initTitleView();
    }

    private void initTitleView() {
        titleView = new MonitorTitleView(this);
        titleView.setBackClickListener(new MonitorTitleView.backClickListener() {
            @Override
            public void onback() {
                LocalCloudPanoActivity.this.finish();
            }
        });
        rlPanoPanrent.addView(titleView);
        titleView.screenType(0);
    }

    private void initMediaControllerMutil() {
        // Images and a missing record hide the control bar and leave seekBar, ivPlay and ivFull
        // null, which is why the player callbacks null-check them.
        if (rec == null || rec.type != LocalRec.Type.TypeVideo) {
            control.setVisibility(View.GONE);
            return;
        }
        control.setVisibility(View.VISIBLE);
        seekBar = (MonitorRangeSeekBar) findViewById(R.id.seek_bar);
        ivPlay = (ImageView) findViewById(R.id.iv_play);
        ivFull = (ImageView) findViewById(R.id.iv_full);
        // The tag holds the orientation that a tap on this button switches away from. It starts as
        // the requested orientation; for example SCREEN_ORIENTATION_UNSPECIFIED (-1) is not
        // ORIENTATION_LANDSCAPE, so the first tap requests landscape.
        ivFull.setTag(getRequestedOrientation());
        ivPlay.setOnClickListener(this);
        ivFull.setOnClickListener(this);
        seekBar.setOnRangeSeekBarChangeListener(listener);
    }

    private void init360PanoUI() {
        if (rec == null)
            return;
        // Only panorama subtypes get the display-mode control.
        if (ByteUtils.isPanorama(rec.getSubtype())) {
            initDisplay();
        }
    }


    /**
     * cutRatio >1 or <=0 设置为1；cutX和cutY>1 or <0 为 0.5;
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
        mLocalPano.getPanoView();
        // setCutParams is called on the class, so the crop is not tied to this player's instance;
        // for example (1.2, -0.1, 0) is first reset to (0.5, 0.5, 1) and then sent as (0.495,
        // 0.495, 0.985).
        PanoView.setCutParams(cutX - xDeviation, cutY - yDeviation, cutRatio - ratioDeviation);
    }

    private void initMediaController() {
        controller = new MediaController(this);
        controller.setAnchorView(findViewById(R.id.pano_local));
    }

    private void initView() {
        // The plain pano_local view is hidden and the cloud_pano_local player is used instead;
        // resolution is passed only for video records.
        findViewById(R.id.pano_local).setVisibility(View.GONE);
        mLocalPano = (LocalCloudPanoPlayView) findViewById(R.id.cloud_pano_local);
        mLocalPano.setVisibility(View.VISIBLE);
        mLocalPano.setPlayerParems(rec.getFile().getPath(), rec.type, rec.getSubtype());
        if (rec.type == LocalRec.Type.TypeVideo) {
            mLocalPano.setPlayerParems(rec.getResolution());
        }
        mLocalPano.setLocalPanoStateListner(localPanoStateListner);
        rlPanoPanrent = (RelativeLayout) findViewById(R.id.layout_pano);
        control = (ViewGroup) findViewById(R.id.layout_local_conrol);

    }

    @Override
    public int getActivityInfoId() {
        return 116;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The player's own onResume is forwarded before any playback restart.
        if (mLocalPano != null) {
            mLocalPano.onResume();
            if (resumePlayback) {
                resumePlayback = false;
                mLocalPano.MediaStart();
            }
        }
    }

    @Override
    protected void onPause() {
        // Playback is paused before super.onPause so the flag reflects the state at the moment the
        // activity leaves the foreground.
        if (mLocalPano != null && mLocalPano.MediaisPlaying()) {
            mLocalPano.MediaPause();
            resumePlayback = true;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mLocalPano != null) {
            // The player is released before the base class tears down.
            mLocalPano.releaseMedia();
        }
        super.onDestroy();
    }

    @Override
    protected boolean isSetStatusColor() {
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation2 = newConfig.orientation;
        // The new orientation replaces the button tag, so the next tap toggles from the actual
        // screen state.
        changeOritationUI(orientation2);
    }

    private void changeOritationUI(int orientation2) {
        if (ivFull != null) {
            ivFull.setTag(orientation2);
            // Landscape shows the half-screen icon and portrait the full-screen icon; any other
            // value updates only the tag.
            if (orientation2 == Configuration.ORIENTATION_LANDSCAPE) {
                ivFull.setImageResource(R.drawable.selector_localplayback_half);
            } else if (orientation2 == Configuration.ORIENTATION_PORTRAIT) {
                ivFull.setImageResource(R.drawable.selector_localplayback_full);
            }
        }
    }

    private void setOrition(int orientation) {
        // Landscape requests portrait; every other value, including non-Configuration values taken
        // from the initial tag, requests landscape.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_play:
                // Only the player is toggled here; the icon changes later through
                // onPlayStateChange.
                if (mLocalPano.MediaisPlaying()) {
                    mLocalPano.MediaPause();
                } else {
                    mLocalPano.MediaStart();
                }
                break;
            case R.id.iv_full:
                int orientation = (Integer) v.getTag();
                setOrition(orientation);
                break;
            default:
                break;
        }
    }

    private void initDisplay() {
        // Repeats the panorama guard so the method can be called on its own.
        if (rec == null || !ByteUtils.isPanorama(rec.getSubtype())) {
            Log.e("initDisplay", "mContact==null or mContact is not Panorama");
            return;
        }
        //如果存在移除
        View view = rlPanoPanrent.findViewWithTag("PanDisplayControl");
        if (view != null) {
            rlPanoPanrent.removeView(view);
        }
        // The Contact is built only to carry the record's subtype into the control.
        Contact contact = new Contact();
        contact.setSubType(rec.getSubtype());
        PanDisplayControl = new MonitorPanImConView(LocalCloudPanoActivity.this, contact, 1);
        PanDisplayControl.setTag("PanDisplayControl");
        PanDisplayControl.setOnMonitorPanClickListner(ItemPanDisplay);
        rlPanoPanrent.addView(PanDisplayControl);
        // The control is created hidden; showDisplay reveals it once the player reports ready.
        PanDisplayControl.dissMiss();
    }

    private void showDisplay() {
        String callId = rec.getContactId();
        // When the record's contact id is known, its stored crop is used: X and Y in thousandths
        // and the ratio in percent, so 300/700/80 becomes 0.3/0.7/0.8.
        Contact contact = FList.getInstance().isContact(callId);
        if (contact != null) {
            int cutRatio = contact.getCutRatio();
            int cutX = contact.getCutXValue();
            int cutY = contact.getCutYValue();
            if (cutRatio > 100 || cutRatio <= 0) {
                cutRatio = 100;
            }
            // Out-of-range values fall back to a centred, uncropped view (500, 500, 100).
            if (cutX > 1000 || cutX < 0) {
                cutX = 500;
            }
            if (cutY > 1000 || cutY < 0) {
                cutY = 500;
            }
            // Both offsets at zero are treated as unset and recentred.
            if (cutX == 0 && cutY == 0) {
                cutX = 500;
                cutY = 500;
            }
            setCutRatio(cutX / 1000.0f, cutY / 1000.0f, cutRatio / 100.0f);
        } else {
            String cutRatio = rec.getCutRatio();
            // Without a contact, only the record's ratio is applied with a centred position; for
            // example "75" gives 0.75, which is sent as 0.735. Empty, "100" or "0" skip the call
            // and leave PanoView's current crop in place.
            if (!TextUtils.isEmpty(cutRatio) && !"100".equals(cutRatio) && !"0".equals(cutRatio)) {
                // no contact here, so the ratio comes from the record itself
                try {
                    setCutRatio(0.5f, 0.5f, Integer.parseInt(cutRatio.trim()) / 100.0f);
                } catch (NumberFormatException e) {
                    Log.e("showDisplay", "invalid cutRatio");
                }
            }
        }
        // The crop above is applied to every record, but the mode control is shown only for
        // panoramas.
        if (rec == null || !ByteUtils.isPanorama(rec.getSubtype())) {
            return;
        }
        PanDisplayControl.show();
    }

    private void DismissDisplay() {
        if (rec == null || !ByteUtils.isPanorama(rec.getSubtype())) {
            return;
        }
        // The control is hidden and detached; initDisplay must run again to bring it back.
        PanDisplayControl.dissMiss();
        rlPanoPanrent.removeView(PanDisplayControl);
    }

    private void changePanMode(int postion, int type) {
        // Only type 0 changes the view: positions 0 to 3 select show modes 4, 3, 5 and 2, and any
        // other position selects 1.
        if (type == 1) {
        } else if (type == 0) {
            if (postion == 0) {
                mLocalPano.getPanoView().setShowMode(4);
            } else if (postion == 1) {
                mLocalPano.getPanoView().setShowMode(3);
            } else if (postion == 2) {
                mLocalPano.getPanoView().setShowMode(5);
            } else if (postion == 3) {
                mLocalPano.getPanoView().setShowMode(2);
            } else {
                mLocalPano.getPanoView().setShowMode(1);
            }
        }
    }

    private MonitorRangeSeekBar.OnMonitorRangeSeekBarChangeListener<Integer> listener = new MonitorRangeSeekBar
            .OnMonitorRangeSeekBarChangeListener<Integer>() {

        @Override
        public void onRangeSeekBarValuesChanged(MonitorRangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
        }

        @Override
        public void onRangeSeekBarValuesSelected(MonitorRangeSeekBar<?> bar, Integer minValue, Integer maxValue, int action) {
            // Seeking happens only when a selection is finished, not while dragging; the target is
            // the selected maximum on a range that playStar sets to 0 through MediaDuration.
            if (mLocalPano != null) {
                mLocalPano.MediaSeekTo(maxValue);
            }
        }
    };
    private LocalCloudPanoPlayView.onLocalPanoStateListner localPanoStateListner = new LocalCloudPanoPlayView.onLocalPanoStateListner() {
        @Override
        public void onPanoReady(LocalCloudPanoPlayView v, int RESULT_CODE) {
            // The player is advanced first. showDisplay is posted to the UI thread because it
            // touches views and this callback may not arrive there.
            v.NextMedia();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDisplay();
                }
            });
        }

        @Override
        public void playStar(MediaPlayer mp) {
            if (seekBar != null) {
                // The seek range is reset each time playback starts, so it follows the current
                // duration.
                seekBar.setRangeValues(0, mLocalPano.MediaDuration());
            }
        }

        @Override
        public void playEnd(MediaPlayer mp) {
            if (ivPlay != null) {
                ivPlay.setImageResource(R.drawable.selector_playback_play);
            }
            if (seekBar != null) {
                // At the end of playback the thumb is pushed to the end of the range.
                seekBar.setSelectedMaxValue(seekBar.getAbsoluteMaxValue());
            }
        }

        @Override
        public void viewOnclick(LocalCloudPanoPlayView v, int type) {
            if (type == LocalRec.Type.TypeVideo) {
                if (controller != null) {
                }
            }
        }

        @Override
        public void onProgressChange(LocalCloudPanoPlayView v, int type, int progress) {
            if (loadErrorView != null) {
                loadErrorView.clearAnimation();
                loadErrorView.setVisibility(View.GONE);
            }
            if (type == LocalRec.Type.TypeVideo) {
                if (seekBar != null) {
                    // The selected maximum is the reported progress plus one, so progress 4999
                    // shows as 5000.
                    seekBar.setSelectedMaxValue(progress + 1);
                }
            }
        }

        @Override
        public void onPlayStateChange(boolean isPlaying) {
            if (ivPlay != null) {
                if (isPlaying) {
                    ivPlay.setImageResource(R.drawable.selector_playback_pause);
                } else {
                    ivPlay.setImageResource(R.drawable.selector_playback_play);
                }
            }
        }

        @Override
        public void onImageLoaded(int code, String msg) {
            // Any load result other than 1 closes the activity.
            if (code != 1) {
                LocalCloudPanoActivity.this.finish();
            } else {
                if (loadErrorView != null) {
                    loadErrorView.setVisibility(View.GONE);
                }
            }
        }
    };
    private MonitorPanView.onMonitorPanClickListner ItemPanDisplay = new MonitorPanView.onMonitorPanClickListner() {
        @Override
        public void onItemClick(View v, int position, int type) {
            changePanMode(position, type);
        }

        @Override
        public void onItemPress(View v, int position, boolean isChecked) {
        }

        @Override
        public void onControlClick(ViewGroup layout, View v) {
            // Control clicks are acted on only when the layout is the panorama mode control.
            if (layout instanceof MonitorPanImConView) {
                ((MonitorPanImConView) layout).changeControl();
            }
        }
    };
}
