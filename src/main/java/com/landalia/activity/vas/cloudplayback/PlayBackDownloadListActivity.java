/*
 * Lists the cloud clip downloads that DataManager holds for NpcCommon.mThreeNum and lets the user
 * act on each one. While the screen is in the foreground, a runnable on the main looper reloads
 * the list every second, so states and speeds written elsewhere appear without any callback. Taps
 * do not change a stored download directly: they send broadcasts limited to this app's package and
 * then reload; onCreate starts PlaybackDownloadService. The adapter labels state 0 running, 1
 * finished, 2 failed, 3 paused and 4 waiting.
 */
package com.landalia.activity.vas.cloudplayback;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.activity.BaseActivity;
import com.landalia.activity.ImageSeeActivity;
import com.landalia.data.DataManager;
import com.landalia.data.PlaybackDownload;
import com.landalia.entity.LocalRec;
import com.landalia.global.AppConfig;
import com.landalia.global.FList;
import com.landalia.global.NpcCommon;
import com.landalia.global.PlaybackDownloadService;
import com.landalia.utils.LocalRecUtils;
import com.landalia.utils.T;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The account's cloud clip downloads as PlaybackDownloadService keeps them (read again every
 * second). A tap pauses a running or waiting download, restarts a paused or failed one and opens
 * a finished one in the gallery viewer.
 */
public class PlayBackDownloadListActivity extends BaseActivity {
    private static final int REFRESH_MS = 1000;
    /**
     * Replaced wholesale on every refresh; positions from the list view index into its current
     * contents.
     */
    private final List<PlaybackDownload> downloads = new ArrayList<>();
    private final DownloadAdapter adapter = new DownloadAdapter();
    /**
     * Bound to the main looper, so refresh and notifyDataSetChanged run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable refresher = new Runnable() {
        @Override
        public void run() {
            refresh();
            // Reschedules itself, giving one reload per second until onPause removes it.
            handler.postDelayed(this, REFRESH_MS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playback_download_list);
        startService(new Intent(this, PlaybackDownloadService.class));
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView lvDownload = (ListView) findViewById(R.id.lv_download);
        lvDownload.setEmptyView(findViewById(R.id.tv_no_download));
        lvDownload.setAdapter(adapter);
        lvDownload.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onDownloadClick(downloads.get(position));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // post runs the first reload at once; onPause removes pending runs, so no reload happens
        // while the screen is hidden.
        handler.post(refresher);
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(refresher);
        super.onPause();
    }

    private void refresh() {
        downloads.clear();
        // States 0 to 5 are requested, so every state the adapter labels is included.
        downloads.addAll(DataManager.findPlaybackDownloadListByState(this, NpcCommon.mThreeNum, 0, 1, 2, 3, 4, 5));
        adapter.notifyDataSetChanged();
    }

    private void onDownloadClick(PlaybackDownload download) {
        switch (download.getState()) {
            // A running (0) or waiting (4) download is paused.
            case 0:
            case 4:
                sendBroadcast(new Intent("com.valtatro.PAUSE_DOWNLOAD_CLOUD_PLAYBACK_VIDEO_TASK").setPackage(getPackageName()).putExtra("playbackDownload", download));
                break;
            case 2:
            case 3:
                // Failed (2) and paused (3) downloads restart; the object sent is marked running
                // before the restart broadcast.
                download.setState(0);
                sendBroadcast(new Intent("com.valtatro.DOWNLOAD_CLOUD_PLAYBACK_VIDEO_TASK").setPackage(getPackageName())
                        .putExtra("downloadType", PlaybackDownloadService.KEY_DOWNLOAD_TYPE_RESTART_TASK)
                        .putExtra("playbackDownload", download));
                break;
            case 1:
                // Finished clips are looked up at LOCALVIDEO_PATH/activeUser/deviceId/fileName; a
                // missing file shows a toast instead of opening the viewer.
                File file = new File(AppConfig.Relese.LOCALVIDEO_PATH + File.separator + download.getActiveUser()
                        + File.separator + download.getDeviceId() + File.separator + download.getFileName());
                if (file.exists()) {
                    Intent intent = new Intent(this, ImageSeeActivity.class);
                    intent.putExtra("localrec", LocalRecUtils.getInfo(file, LocalRec.Type.TypeVideo));
                    startActivity(intent);
                } else {
                    T.showShort(this, R.string.playback_vedio_not_found);
                }
                break;
            default:
                break;
        }
        // Reloads at once so the row shows the stored state without waiting for the next tick.
        refresh();
    }

    @Override
    public int getActivityInfoId() {
        return 33;
    }

    private class DownloadAdapter extends BaseAdapter {
        /**
         * The start time gets the full date and time and the end time only the clock, giving a
         * "date time - time" label.
         */
        private final SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        private final SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss", Locale.US);

        @Override
        public int getCount() {
            return downloads.size();
        }

        @Override
        public PlaybackDownload getItem(int position) {
            return downloads.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids come from the stored download id rather than the position.
            return downloads.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(PlayBackDownloadListActivity.this).inflate(R.layout.item_playback_download, parent, false);
            }
            PlaybackDownload download = downloads.get(position);
            TextView tvName = (TextView) convertView.findViewById(R.id.tv_download_name);
            TextView tvTime = (TextView) convertView.findViewById(R.id.tv_download_time);
            TextView tvState = (TextView) convertView.findViewById(R.id.tv_download_state);
            // Known contacts show their name, other devices their raw id.
            tvName.setText(FList.getInstance().isContact(download.getDeviceId()) != null
                    ? FList.getInstance().isContact(download.getDeviceId()).getContactName() : download.getDeviceId());
            tvTime.setText(period(download.getDownloadTime()));
            tvState.setText(state(download));
            return convertView;
        }

        /** "begin-end" in seconds as the clip's day and times */
        private String period(String downloadTime) {
            // Both parts are seconds and are multiplied by 1000 for Date. Null, a missing '-' or a
            // non-number throws and falls back to the raw text: "abc" is shown as abc, and null as
            // "null".
            String[] range = downloadTime == null ? new String[0] : downloadTime.split("-");
            try {
                return day.format(new Date(Long.parseLong(range[0]) * 1000)) + " - " + time.format(new Date(Long.parseLong(range[1]) * 1000));
            } catch (RuntimeException e) {
                return String.valueOf(downloadTime);
            }
        }

        private String state(PlaybackDownload download) {
            switch (download.getState()) {
                case 0:
                    // The speed text is appended only when one has been set.
                    return getString(R.string.download_running) + (download.getNetSpeed() == null ? "" : " " + download.getNetSpeed());
                case 1:
                    return getString(R.string.download_finished);
                case 2:
                    return getString(R.string.playback_download_failed);
                case 3:
                    return getString(R.string.download_paused);
                case 4:
                    return getString(R.string.download_waiting);
                // State 5 and any other unlisted state fall back to the not-found text.
                default:
                    return getString(R.string.playback_vedio_not_found);
            }
        }
    }
}
