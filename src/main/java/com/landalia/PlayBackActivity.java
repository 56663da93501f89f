/*
 * Plays one record file over a P2P connection that is already open and hands every user action to
 * P2PClient. The file list, its index and name come from the intent on a fresh start and from the
 * saved state after recreation, so switching files only moves the index. A receiver keeps the seek
 * bar and pause button in step with the device's reports and closes the screen on a reject or a
 * visitor deletion. Every exit goes through reject(), and onDestroy clears the static P2PConnect
 * flags unless the screen is only being recreated.
 */
package com.landalia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.data.Contact;
import com.landalia.entity.RecordFileName;
import com.landalia.utils.T;
import com.landalia.utils.Utils;
import com.p2p.core.BaseP2PviewActivity;
import com.p2p.core.P2PClient;
import com.p2p.core.P2PView;

import java.util.ArrayList;

/**
 * Plays a record file of a plain (not panoramic) device's SD card. The playback connection is
 * already up when the list screen opens this one ("contact", "playbacklist", "currentFile" (index
 * in the list), "currentFileName"). Offers pause and play, the previous and next file, seeking and
 * a screenshot; the device reports position (PLAYBACK_CHANGE_SEEK) and state
 * (PLAYBACK_CHANGE_STATE). Leaving the screen stops the playback.
 */
public class PlayBackActivity extends BaseP2PviewActivity implements View.OnClickListener {
    private Context context;
    private Contact contact;
    private ArrayList<RecordFileName> list;
    private int currentFile;
    private String filename;
    private ImageView iv_back, previous, pause, next, screen_shot;
    private TextView tx_file_name;
    private SeekBar seek_bar;
    private boolean isPause = false;
    private boolean isSeeking = false;
    private boolean isReject = false;
    private boolean isRegFilter = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // While this flag is true, P2PConnect sends a new alarm to the live view as a
        // MONITOR_NEWDEVICEALARMING broadcast instead of opening the alarm screen; onDestroy
        // clears it.
        P2PConnect.setPlaying(true);
        Utils.setKeepScreenOn(getWindow());
        setContentView(R.layout.activity_play_back);
        context = this;
        contact = (Contact) getIntent().getSerializableExtra("contact");
        // A null bundle means a fresh start. Otherwise the list, index, name and pause state come
        // from onSaveInstanceState. The contact is always read from the intent, which the
        // recreated screen receives again.
        if (savedInstanceState == null) {
            list = (ArrayList<RecordFileName>) getIntent().getSerializableExtra("playbacklist");
            currentFile = getIntent().getIntExtra("currentFile", 0);
            filename = getIntent().getStringExtra("currentFileName");
        } else {
            list = (ArrayList<RecordFileName>) savedInstanceState.getSerializable("playbacklist");
            currentFile = savedInstanceState.getInt("currentFile", 0);
            filename = savedInstanceState.getString("currentFileName");
            isPause = savedInstanceState.getBoolean("isPause", false);
        }
        // An empty list keeps the bounds checks in onClick working: with currentFile 0, previous
        // gives -1 < 0 and next gives 1 >= 0, so both show their no-file message instead of
        // failing.
        if (list == null) {
            list = new ArrayList<RecordFileName>();
        }
        initUI();
        if (isPause) {
            pause.setImageResource(R.drawable.selector_playback_play);
        }
        regFilter();
        setPanorama(0);
        // The connection is ready: the view may start showing the stream.
        pView.b();
        pView.f();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("playbacklist", list);
        outState.putInt("currentFile", currentFile);
        outState.putString("currentFileName", filename);
        outState.putBoolean("isPause", isPause);
    }

    private void initUI() {
        pView = (P2PView) findViewById(R.id.pView);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        previous = (ImageView) findViewById(R.id.previous);
        pause = (ImageView) findViewById(R.id.pause);
        next = (ImageView) findViewById(R.id.next);
        screen_shot = (ImageView) findViewById(R.id.screen_shot);
        tx_file_name = (TextView) findViewById(R.id.tx_file_name);
        seek_bar = (SeekBar) findViewById(R.id.seek_bar);
        iv_back.setOnClickListener(this);
        previous.setOnClickListener(this);
        pause.setOnClickListener(this);
        next.setOnClickListener(this);
        screen_shot.setOnClickListener(this);
        tx_file_name.setText(filename);
        // A maximum of 0 keeps the bar empty until the first PLAYBACK_CHANGE_SEEK gives the file's
        // length.
        seek_bar.setMax(0);
        seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // While the thumb is held, the receiver stops moving the bar, so the device's
                // position reports don't pull it away from the user's finger.
                isSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isSeeking = false;
                // The jump target is the bar position in the same units as the device's "max" and
                // "current" extras.
                P2PClient.getInstance().jump(seekBar.getProgress());
            }
        });
    }

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valtatro.PLAYBACK_CHANGE_SEEK");
        filter.addAction("com.valtatro.PLAYBACK_CHANGE_STATE");
        filter.addAction("com.valtatro.P2P_REJECT");
        filter.addAction("com.valtatro.RET_DELETE_VISITOR");
        registerReceiver(receiver, filter);
        isRegFilter = true;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            if ("com.valtatro.PLAYBACK_CHANGE_SEEK".equals(action)) {
                // For example, a report of max 300 and current 120 puts the thumb at 120 of 300.
                // Reports that arrive during a drag are dropped, not queued.
                if (!isSeeking) {
                    seek_bar.setMax(intent.getIntExtra("max", 0));
                    seek_bar.setProgress(intent.getIntExtra("current", 0));
                }
            } else if ("com.valtatro.PLAYBACK_CHANGE_STATE".equals(action)) {
                int state = intent.getIntExtra("state", 0);
                // 2 is playing; 0 and 1 are stopped and paused; other states leave the button.
                if (state == 2) {
                    isPause = false;
                    pause.setImageResource(R.drawable.selector_playback_pause);
                } else if (state == 0 || state == 1) {
                    isPause = true;
                    pause.setImageResource(R.drawable.selector_playback_play);
                }
            } else if ("com.valtatro.P2P_REJECT".equals(action)) {
                String error = intent.getStringExtra("error");
                // An empty error shows no message, but the screen still closes.
                if (!TextUtils.isEmpty(error)) {
                    T.showShort(context, error);
                }
                reject();
            } else if ("com.valtatro.RET_DELETE_VISITOR".equals(action)) {
                // This visitor was removed from the device.
                reject();
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                reject();
                break;
            case R.id.pause:
                // The tap only sends the request. isPause and the icon change when the device
                // confirms the new state through PLAYBACK_CHANGE_STATE.
                if (isPause) {
                    P2PClient.getInstance().startPlayBack();
                } else {
                    P2PClient.getInstance().pausePlayBack();
                }
                break;
            case R.id.previous:
                // The index moves only when P2PClient reports that the switch succeeded, so a
                // failed previous or next call leaves the current file, its name and the bar
                // unchanged.
                if (currentFile - 1 < 0) {
                    T.showShort(context, R.string.no_previous_file);
                } else if (P2PClient.getInstance().previous(list.get(currentFile - 1).getFileName())) {
                    showFile(currentFile - 1);
                }
                break;
            case R.id.next:
                if (currentFile + 1 >= list.size()) {
                    T.showShort(context, R.string.no_next_file);
                } else if (P2PClient.getInstance().next(list.get(currentFile + 1).getFileName())) {
                    showFile(currentFile + 1);
                }
                break;
            case R.id.screen_shot:
                captureScreen(-1);
                break;
        }
    }

    /** The switch succeeded: index and name follow, the bar waits for the new file's length. */
    private void showFile(int index) {
        currentFile = index;
        filename = list.get(index).getFileName();
        tx_file_name.setText(filename);
        seek_bar.setMax(0);
        seek_bar.setProgress(0);
    }

    @Override
    protected void onCaptureScreenResult(boolean isSuccess, int prepoint) {
        T.showShort(context, isSuccess ? R.string.capture_success : R.string.capture_failed);
    }

    /** Stops the playback once and closes the screen. */
    private void reject() {
        // The back button, back key, home key, onStop and both broadcasts all lead here. The flag
        // makes stopPlayback run once, and onDestroy sees it and does not stop the playback again.
        if (!isReject) {
            isReject = true;
            P2PClient.getInstance().stopPlayback();
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A held back key repeats with a count above 0, and those repeats go to the base class.
        // Returning true keeps the first press from also going through the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            reject();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onHomePressed() {
        reject();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving for another app or the home screen ends the playback. A finish already under
        // way, or a rotation, is left alone.
        if (!isFinishing() && !isChangingConfigurations()) {
            reject();
        }
    }

    @Override
    protected void onDestroy() {
        // The flag keeps the receiver from being unregistered twice or unregistered when it was
        // never registered.
        if (isRegFilter) {
            unregisterReceiver(receiver);
            isRegFilter = false;
        }
        // A rotation recreates the screen, which goes on showing the same playback.
        if (!isReject && !isChangingConfigurations()) {
            isReject = true;
            P2PClient.getInstance().stopPlayback();
        }
        // The recreated screen during a rotation goes on with the same session, so the static
        // state is cleared only on a real exit. Setting the state to 0 also resets P2PConnect's
        // viewer count to 0.
        if (!isChangingConfigurations()) {
            P2PConnect.setCurrent_state(0);
            P2PConnect.setPlaying(false);
            P2PConnect.setPlayBack(false);
        }
        super.onDestroy();
    }

    @Override
    protected void onGoBack() {
    }

    @Override
    protected void onGoFront() {
    }

    @Override
    protected void onExit() {
    }

    @Override
    public int getActivityInfoId() {
        return 36;
    }
}
