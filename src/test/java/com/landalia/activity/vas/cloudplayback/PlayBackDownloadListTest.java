/*
 * Robolectric tests that download cloud clips of the simulated camera 2000001 through
 * PlaybackDownloadService, then check the files on disk, each row's state in the download list and
 * the gallery. setUp reloads the simulated devices, starts the AccountServer, mounts external
 * storage, grants the storage permissions and empties the camera's download folder, so the file
 * counts start from zero. playback() must run after login: it opens the cloud playback screen and
 * builds the download service from the intent that screen started. tearDown destroys that service,
 * if one was built, and stops the server.
 */
package com.landalia.activity.vas.cloudplayback;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.landalia.VasPlayBackListActivity;
import com.landalia.adapter.ImageBrowserAdapter;
import com.landalia.activity.MainActivity;
import com.landalia.data.PlaybackDownload;
import com.landalia.fragment.GalleryTest;
import com.landalia.global.AppConfig;
import com.landalia.global.PlaybackDownloadService;
import com.p2p.core.sim.SimDevices;
import com.pili.pldroid.player.widget.PLVideoView;
import com.valtatro.AppTestSupport;
import com.valtatro.R;
import com.valtatro.server.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.landalia.fragment.playback.cloud.CloudPlayBackTest.logIn;
import static com.landalia.fragment.playback.cloud.CloudPlayBackTest.openCloudPlayback;
import static com.valtatro.AppTestSupport.tap;
import static com.valtatro.AppTestSupport.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cloud clips are downloaded to the phone, and show in the download list and in the gallery. */
@RunWith(RobolectricTestRunner.class)
public class PlayBackDownloadListTest {
    /**
     * The shadow of this application records started services and granted permissions, which
     * playback() and setUp read and change.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private AccountServer server;
    /**
     * Set only by playback(), so it stays null in a test that never opens playback, which is why
     * tearDown checks it.
     */
    private ServiceController<PlaybackDownloadService> service;

    @Before
    public void setUp() {
        SimDevices.reload();
        server = AppTestSupport.startServer();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // This is the folder for active user 0600000 and device 2000001 that the first test counts
        // files in. listFiles returns null when the folder does not exist yet, hence the null
        // check in the loop condition.
        File[] old = new File(AppConfig.Relese.LOCALVIDEO_PATH + "/0600000/2000001").listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        server.stop();
    }

    /** the playback screen of the demo camera, with the download service it started running */
    private VasPlayBackListActivity playback(MainActivity main) {
        // Each call pops one queued intent, so the empty loop discards every service started
        // before the playback screen opens. Without it, the intent read afterwards could belong to
        // an earlier screen instead of the download service.
        while (shadowOf(app).getNextStartedService() != null) {
            // services of the earlier screens
        }
        VasPlayBackListActivity list = openCloudPlayback(main, "Front door");
        // Robolectric does not run a started service on its own, so the test builds and creates
        // PlaybackDownloadService from the exact intent the screen sent; without this, no download
        // would run.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        service = Robolectric.buildService(PlaybackDownloadService.class, started).create();
        return list;
    }

    /** the state each row of the download list shows */
    private static List<String> states(PlayBackDownloadListActivity downloads) {
        // Each row is built fresh through the adapter's getView with a null convertView, and the
        // states are returned in adapter order.
        ListView lv = (ListView) downloads.findViewById(R.id.lv_download);
        List<String> states = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View item = lv.getAdapter().getView(i, null, lv);
            states.add(((TextView) item.findViewById(R.id.tv_download_state)).getText().toString());
        }
        return states;
    }

    @Test
    public void twoClipsDownloadedAtOnceAreBothInTheDownloadListAndInTheGallery() {
        MainActivity main = logIn();
        VasPlayBackListActivity list = playback(main);
        PLVideoView player = (PLVideoView) list.findViewById(R.id.pv_cloud_play);
        // The downloads are only started once the player reports that it is playing.
        waitFor(player::isPlaying);

        tap(list.findViewById(R.id.tv_download));                                  // the newest clip, two minutes
        ((ListView) list.findViewById(R.id.lv_clips)).performItemClick(null, 0, 0);
        tap(list.findViewById(R.id.tv_download));                                  // and the one-minute clip
        // The red point on the download-list button becoming visible is the screen's sign that a
        // download was queued.
        waitFor(() -> list.findViewById(R.id.iv_download_red_point).getVisibility() == View.VISIBLE);
        File dir = new File(AppConfig.Relese.LOCALVIDEO_PATH + "/0600000/2000001");
        // The expected sizes work out to 8 + 600 * 24 = 14408 and 8 + 300 * 24 = 7208 bytes.
        // Comparing them as sets ignores the order listFiles returns, and the count check of 2
        // rules out a third file.
        Set<Long> both = new HashSet<>(Arrays.asList(8L + 600 * 24, 8L + 300 * 24));
        waitFor(() -> dir.listFiles() != null && dir.listFiles().length == 2
                && both.equals(new HashSet<>(Arrays.asList(dir.listFiles()[0].length(), dir.listFiles()[1].length()))));

        tap(list.findViewById(R.id.tv_download_list));
        PlayBackDownloadListActivity downloads = AppTestSupport.next(list, PlayBackDownloadListActivity.class);
        String finished = downloads.getString(R.string.download_finished);
        // Both rows must show the download_finished text; one row still downloading keeps the wait
        // going.
        waitFor(() -> states(downloads).equals(Arrays.asList(finished, finished)));

        tap(main.findViewById(R.id.tab_gallery));
        // Day 0 is the first day group below the gallery's header, read through GalleryTest.day.
        ImageBrowserAdapter today = GalleryTest.day(main, 0);
        Set<File> shown = new HashSet<>();
        for (int i = 0; i < today.getCount(); i++) {
            shown.add(today.getItem(i).file);
        }
        // containsAll lets the gallery show other files too, but both downloaded clips must be
        // among its items.
        assertTrue(shown.containsAll(Arrays.asList(dir.listFiles())));
    }

    @Test
    public void aClipTheServerNoLongerHasIsMarkedNotFound() {
        // This test does not tap download. It sends the task straight to the service that
        // playback() created.
        VasPlayBackListActivity list = playback(logIn());
        PlaybackDownload gone = new PlaybackDownload();
        gone.setUrl(server.getBaseUrl() + "vas/clip/2000001/1704400000.ts");
        gone.setDownloadTime("1704400000-1704400060");
        gone.setDeviceId("2000001");
        gone.setActiveUser("0600000");
        // A broadcast with this action, the new-task download type and a PlaybackDownload extra
        // queues the task in the running service.
        list.sendBroadcast(new Intent("com.valtatro.DOWNLOAD_CLOUD_PLAYBACK_VIDEO_TASK")
                .putExtra("downloadType", PlaybackDownloadService.KEY_DOWNLOAD_TYPE_NEW_TASK).putExtra("playbackDownload", gone));

        tap(list.findViewById(R.id.tv_download_list));
        PlayBackDownloadListActivity downloads = AppTestSupport.next(list, PlayBackDownloadListActivity.class);
        waitFor(() -> {
            // Under Robolectric's main looper, delayed work only runs when the clock is advanced.
            // Without idleFor, the periodic re-read never happens and the row never changes to not
            // found.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));     // the list is read again every second
            return states(downloads).contains(downloads.getString(R.string.playback_vedio_not_found));
        });
    }
}
