/*
 * Robolectric tests of MainActivity's gallery tab. Files under SCREENSHORT and LOCALVIDEO_PATH
 * appear as day groups of ImageBrowserAdapter items, which the viewer, select-all delete and the
 * device filter then act on. setUp deletes both folders recursively, so each test sees only the
 * files it makes: through the live view's snapshot and record buttons, or through file(), which
 * writes three bytes. gallery() lays out the RecyclerView so its view holders exist. day(i) reads
 * the grid adapter at position i + 1, because position 0 is the filter header;
 * PlayBackDownloadListTest uses it too.
 */
package com.landalia.fragment;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.landalia.activity.ChangeFocusZoomActivity;
import com.landalia.activity.ImageSeeActivity;
import com.landalia.activity.LocalPanoActivity;
import com.landalia.activity.MainActivity;
import com.landalia.adapter.GalleryAdapter;
import com.landalia.adapter.ImageBrowserAdapter;
import com.landalia.entity.DropDownItemBean;
import com.landalia.entity.LocalRec;
import com.landalia.global.AppConfig;
import com.landalia.widget.MonitorLoadErrorView;
import com.p2p.core.P2PView;
import com.p2p.core.sim.SimDevices;
import com.valtatro.AppTestSupport;
import com.valtatro.R;
import com.valtatro.server.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static com.landalia.LiveViewSupport.device;
import static com.landalia.LiveViewSupport.find;
import static com.landalia.LiveViewSupport.home;
import static com.landalia.LiveViewSupport.watch;
import static com.valtatro.AppTestSupport.tap;
import static com.valtatro.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gallery tab shows the phone's snapshots and recordings; the viewer opens and deletes one. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AccountServer server;

    @Before
    public void setUp() {
        SimDevices.reload();
        server = AppTestSupport.startServer();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        delete(new File(AppConfig.Relese.SCREENSHORT));
        delete(new File(AppConfig.Relese.LOCALVIDEO_PATH));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The delete is depth first: children go before their folder, because a non-empty folder is
     * not removed. listFiles returns null for a plain or missing file, which ends the recursion.
     */
    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    /**
     * Missing parent folders are created first. An IOException becomes an AssertionError, so the
     * test fails at the file it could not write.
     */
    private static File file(String path) {
        File f = new File(path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{1, 2, 3});
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return f;
    }

    /** the gallery's list, laid out */
    private static RecyclerView gallery(MainActivity home) {
        RecyclerView rv = (RecyclerView) home.findViewById(R.id.rv_gallery);
        // Measuring and laying out at an exact 1080 by 1920 makes the RecyclerView create its view
        // holders. Without this, findViewHolderForAdapterPosition would find none.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    /** the pictures and videos of the i-th day shown */
    public static ImageBrowserAdapter day(MainActivity home, int i) {
        // Position 0 is the header, so day i sits at position i + 1.
        GalleryAdapter.ItemViewHolder row = (GalleryAdapter.ItemViewHolder) gallery(home).findViewHolderForAdapterPosition(i + 1);
        return (ImageBrowserAdapter) row.gridview.getAdapter();
    }

    private static View item(ImageBrowserAdapter day, int i) {
        // Each call builds a new view under a throwaway GridView, unconnected to the displayed
        // grid.
        return day.getView(i, null, new GridView(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void snapshotAndRecordingOfTheLiveViewShowInTheGalleryAndTheViewerDeletesOne() {
        MainActivity home = home(app);
        ChangeFocusZoomActivity zoom = watch(home, device("7700001", "123456", 1), ChangeFocusZoomActivity.class);
        P2PView view = (P2PView) zoom.findViewById(R.id.pView);
        // Recording and snapshots only start once a frame has arrived and the load-error view is
        // gone.
        waitFor(() -> view.getFrame() != null
                && find(zoom.findViewById(R.id.layout_p2p), MonitorLoadErrorView.class).getVisibility() == View.GONE);
        tap(zoom.findViewById(R.id.iv_p_screenshot));
        File shots = new File(AppConfig.Relese.SCREENSHORT);
        // Only .jpg files are counted in the snapshot folder.
        waitFor(() -> shots.listFiles((dir, name) -> name.endsWith(".jpg")).length == 1);
        tap(zoom.findViewById(R.id.iv_p_video));
        File videos = new File(AppConfig.Relese.LOCALVIDEO_PATH + "/0600000/7700001");
        // Requiring more than 100 bytes means the recording actually holds data, not just an empty
        // file.
        waitFor(() -> videos.listFiles() != null && videos.listFiles().length == 1 && videos.listFiles()[0].length() > 100);
        tap(zoom.findViewById(R.id.iv_p_video));
        zoom.finish();

        tap(home.findViewById(R.id.tab_gallery));
        ImageBrowserAdapter today = day(home, 0);
        assertEquals(2, today.getCount());
        // The order of the photo and the video within a day is not fixed, so the photo's index is
        // picked by its record type.
        int photo = today.getItem(0).rec.type == LocalRec.Type.TypeImage ? 0 : 1;
        File shot = today.getItem(photo).file;
        assertEquals(View.GONE, home.findViewById(R.id.tv_no_picture).getVisibility());

        item(today, photo).performClick();
        ImageSeeActivity see = AppTestSupport.next(home, ImageSeeActivity.class);
        assertEquals("Camera 7700001", ((TextView) see.findViewById(R.id.tv_imagegallay_contactname)).getText().toString());
        see.findViewById(R.id.iv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tx_yes).performClick();
        waitFor(() -> true);

        assertFalse(shot.exists());
        // After one of the two items is deleted, the viewer's progress reads 1/1. The day left
        // holds only the video.
        assertEquals("1/1", ((TextView) see.findViewById(R.id.tv_imagegallay_curprogress)).getText().toString());
        ImageBrowserAdapter left = day(home, 0);
        assertEquals(1, left.getCount());
        assertEquals(LocalRec.Type.TypeVideo, left.getItem(0).rec.type);
    }

    @Test
    public void aPanoramaSnapshotOffersSharingAndOpensInThePanoramaViewer() {
        // This file name is the only file on disk, so it is the single item of day 0. The viewer
        // must treat it as a panorama, showing share and opening LocalPanoActivity.
        File shot = file(AppConfig.Relese.SCREENSHORT + "/7700001_7_33_0_0_0_2024_01_05_10_00_00.jpg");
        MainActivity home = home(app);
        tap(home.findViewById(R.id.tab_gallery));
        item(day(home, 0), 0).performClick();
        ImageSeeActivity see = AppTestSupport.next(home, ImageSeeActivity.class);
        assertEquals(View.VISIBLE, see.findViewById(R.id.iv_share).getVisibility());
        tap(see.findViewById(R.id.iv_pano));
        LocalPanoActivity pano = AppTestSupport.next(see, LocalPanoActivity.class);
        // The panorama viewer receives, as its LocalRec extra, a record whose file is the one
        // written.
        assertEquals(shot, ((LocalRec) pano.getIntent().getSerializableExtra("LocalRec")).file);
    }

    @Test
    public void selectingAllAndDeletingEmptiesTheGallery() {
        // The pictures fall on two days and the video on the second of them, under device 7700002,
        // which puts two items in the newer day and one in the older.
        File a = file(AppConfig.Relese.SCREENSHORT + "/7700001_7_0_0_0_0_2024_01_05_10_00_00.jpg");
        File b = file(AppConfig.Relese.SCREENSHORT + "/7700001_7_0_0_0_0_2024_01_06_10_00_00.jpg");
        File c = file(AppConfig.Relese.LOCALVIDEO_PATH + "/0600000/7700002/7700002_7_0_0_0_0_2024_01_06_11_00_00.mp4");
        MainActivity home = home(app);
        tap(home.findViewById(R.id.tab_gallery));
        assertEquals(2, day(home, 0).getCount());     // the 6th first: a picture and a video
        assertEquals(1, day(home, 1).getCount());

        // Select mode, then select all, then delete, then confirming the dialog removes every file
        // on disk.
        tap(home.findViewById(R.id.tv_select));
        tap(home.findViewById(R.id.tv_select_all));
        tap(home.findViewById(R.id.rl_del));
        ShadowDialog.getLatestDialog().findViewById(R.id.tx_yes).performClick();

        assertFalse(a.exists() || b.exists() || c.exists());
        // With nothing left, the empty label shows and the select button is hidden.
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_no_picture).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.tv_select).getVisibility());
    }

    @Test
    public void theDeviceFilterKeepsOneDevicesFiles() {
        file(AppConfig.Relese.SCREENSHORT + "/7700001_7_0_0_0_0_2024_01_05_10_00_00.jpg");
        file(AppConfig.Relese.LOCALVIDEO_PATH + "/0600000/7700002/7700002_7_0_0_0_0_2024_01_05_11_00_00.mp4");
        MainActivity home = home(app);
        tap(home.findViewById(R.id.tab_gallery));
        assertEquals(2, day(home, 0).getCount());

        // The filter button lives in the header holder at position 0 and opens a drop-down popup
        // of devices.
        GalleryAdapter.HeaderViewHolder header = (GalleryAdapter.HeaderViewHolder) gallery(home).findViewHolderForAdapterPosition(0);
        header.filter1.performClick();
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        ListView devices = (ListView) pop.getContentView().findViewById(R.id.list_drop_down);
        assertEquals(3, devices.getAdapter().getCount());    // all devices, then each device with files
        // The two device entries can come in either order, so the index of 7700002 is looked up
        // instead of assumed.
        int second = "7700002".equals(((DropDownItemBean) devices.getAdapter().getItem(1)).getDeviceId()) ? 1 : 2;
        String name = ((DropDownItemBean) devices.getAdapter().getItem(second)).getItemName();
        devices.performItemClick(null, second, second);

        ImageBrowserAdapter only = day(home, 0);
        assertEquals(1, only.getCount());
        assertEquals("7700002", only.getItem(0).rec.getContactId());
        // After the choice, day 0 holds only 7700002's file, and the filter label shows the chosen
        // entry's name.
        assertEquals(name, header.tvFilter1.getText().toString());
    }
}
