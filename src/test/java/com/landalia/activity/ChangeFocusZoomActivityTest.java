/*
 * Drives the live view of the focus-zoom camera 7700001 after a login against a local
 * AccountServer, with SimDevices simulating the cameras. Most tests go through watching, which
 * opens the live view from the home screen and waits until a frame is drawn and the loading view
 * is hidden. The other tests first change device state, such as a bound alarm id or online set to
 * false, and then open the live view. The touch helpers build raw MotionEvents so that taps and
 * pinches reach the P2PView as they would on a phone. Assertions read the screen, the shadowed
 * toasts, dialogs and audio levels, the files written under AppConfig's folders, and the
 * SimDevice's fields.
 */
package com.landalia.activity;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Environment;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gwell.view.gwellviewlibrary.BoundSelectView;
import com.landalia.MonitorActivity;
import com.landalia.data.Contact;
import com.landalia.global.AppConfig;
import com.landalia.utils.Utils;
import com.landalia.widget.DevOfflinePromptDialog;
import com.landalia.widget.MonitorLoadErrorView;
import com.landalia.widget.NormalDialog;
import com.landalia.widget.ScreenShotDialog;
import com.landalia.widget.SpeakVoiceState;
import com.landalia.widget.control.ThreeDGestureView;
import com.p2p.core.P2PView;
import com.p2p.core.sim.SimDevice;
import com.p2p.core.sim.SimDevices;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.landalia.LiveViewSupport.device;
import static com.landalia.LiveViewSupport.find;
import static com.landalia.LiveViewSupport.home;
import static com.landalia.LiveViewSupport.idle;
import static com.landalia.LiveViewSupport.watch;
import static com.valtatro.AppTestSupport.tap;
import static com.valtatro.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Talk and mute, snapshot and record, quality and full screen, another device's alarm, an offline device. */
@RunWith(RobolectricTestRunner.class)
public class ChangeFocusZoomActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AccountServer server;
    private SimDevice cam;

    @Before
    public void setUp() {
        SimDevices.reload();
        cam = SimDevices.byId("7700001");
        // A server is started for each test and stopped in tearDown.
        server = AppTestSupport.startServer();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Audio for talking, storage for the snapshot and recording files.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** the focus-zoom camera's live view, once its picture shows */
    private ChangeFocusZoomActivity watching(MainActivity home) {
        ChangeFocusZoomActivity zoom = watch(home, device("7700001", "123456", 1), ChangeFocusZoomActivity.class);
        P2PView view = (P2PView) zoom.findViewById(R.id.pView);
        waitFor(() -> {
            // The picture counts as shown only when a frame exists and the loading view inside the
            // video layout is gone.
            MonitorLoadErrorView loading = find(zoom.findViewById(R.id.layout_p2p), MonitorLoadErrorView.class);
            return view.getFrame() != null && loading.getVisibility() == View.GONE;
        });
        return zoom;
    }

    private static void touch(View v, int action) {
        // One pointer at 5, 5, with both the down time and the event time set to now; used where
        // only the action matters or the top corner is meant.
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5, 5, 0));
    }

    /** fingers on v at these x (all at y 100): the first goes down, then the others */
    private static void fingers(View v, int action, float... x) {
        // Pointer i gets id i, so the same finger keeps its id across the down, pointer-down and
        // move calls.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[x.length];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[x.length];
        for (int i = 0; i < x.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = x[i];
            at[i].y = 100;
        }
        long t = SystemClock.uptimeMillis();
        // The long obtain overload takes the pointer count from x; the remaining arguments are
        // meta and button state 0, precision 1, and device, edge flags, source and flags 0.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void pinchingOutZoomsThePicture() {
        ChangeFocusZoomActivity zoom = watching(home(app));
        View view = zoom.findViewById(R.id.pView);
        // ACTION_POINTER_DOWN for the pointer at index 1: 5 | (1 << 8) = 261.
        int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        fingers(view, MotionEvent.ACTION_DOWN, 140);
        fingers(view, second, 140, 180);
        // The fingers spread from 40 px apart (140 and 180) to 120 px apart (100 and 220), three
        // times the distance.
        fingers(view, MotionEvent.ACTION_MOVE, 100, 220);
        assertEquals(1, P2PView.scaleMode);
    }

    @Test
    public void withGesturesOnATapFocusesOnThePictureButNotOnTheBandAboveIt() {
        ChangeFocusZoomActivity zoom = watching(home(app));
        ((CheckBox) zoom.findViewById(R.id.cb_switch_gesture)).setChecked(true);
        // With the gesture switch on, a tap on the picture is expected to add a ThreeDGestureView
        // to the video layout.
        View view = zoom.findViewById(R.id.pView);
        ViewGroup video = (ViewGroup) zoom.findViewById(R.id.layout_p2p);
        touch(view, MotionEvent.ACTION_DOWN);          // at 5, 5: the black band over the 16:9 picture
        touch(view, MotionEvent.ACTION_UP);
        // The tap in the band leaves no ThreeDGestureView in the video layout.
        assertNull(find(video, ThreeDGestureView.class));
        // The same tap at x 140, y 100 lies on the picture and adds one.
        fingers(view, MotionEvent.ACTION_DOWN, 140);
        fingers(view, MotionEvent.ACTION_UP, 140);
        assertNotNull(find(video, ThreeDGestureView.class));
    }

    @Test
    public void holdingSpeakTalksToTheCameraAndTheVoiceButtonMutesThePhone() {
        ChangeFocusZoomActivity zoom = watching(home(app));
        View speak = zoom.findViewById(R.id.iv_p_speak);
        touch(speak, MotionEvent.ACTION_DOWN);
        idle();
        assertTrue(cam.talking);
        // While the button is held, the speak state view shows over the video.
        assertEquals(View.VISIBLE, find(zoom.findViewById(R.id.layout_p2p), SpeakVoiceState.class).getVisibility());
        touch(speak, MotionEvent.ACTION_UP);
        idle();
        assertFalse(cam.talking);

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        zoom.findViewById(R.id.iv_p_voice).performClick();
        // A first press takes the music stream to 0, and a second press gives it a non-zero volume
        // again.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        zoom.findViewById(R.id.iv_p_voice).performClick();
        assertNotEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void snapshotLandsInTheGalleryFolderAndRecordingLeavesAVideoFile() {
        ChangeFocusZoomActivity zoom = watching(home(app));
        tap(zoom.findViewById(R.id.iv_p_screenshot));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // Only files named after the camera id count, so other screenshots in the shared folder do
        // not change the count.
        File[] shots = new File(AppConfig.Relese.SCREENSHORT).listFiles((dir, name) -> name.startsWith("7700001_"));
        assertEquals(1, shots.length);
        assertTrue(shots[0].length() > 0);
        // the preview in the corner opens the screenshot dialog
        ViewGroup video = (ViewGroup) zoom.findViewById(R.id.layout_p2p);
        // The corner preview is found as a clickable ImageView child of the video layout; when
        // several match, the last one is kept.
        View preview = null;
        for (int i = 0; i < video.getChildCount(); i++) {
            if (video.getChildAt(i) instanceof ImageView && video.getChildAt(i).hasOnClickListeners()) {
                preview = video.getChildAt(i);
            }
        }
        tap(preview);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ScreenShotDialog);

        tap(zoom.findViewById(R.id.iv_p_video));
        // Both the start toast and a file over 100 bytes are waited for, so the stop tap comes
        // only after data was written.
        waitFor(() -> zoom.getString(R.string.recoder_start).equals(toast()));
        waitFor(() -> videos().length == 1 && videos()[0].length() > 100);
        tap(zoom.findViewById(R.id.iv_p_video));
        // The stop toast replaces the start toast; it begins with recoder_stop and may carry more
        // text after it.
        waitFor(() -> !zoom.getString(R.string.recoder_start).equals(toast()));
        assertTrue(toast().startsWith(zoom.getString(R.string.recoder_stop)));
        // Stopping leaves the one file and writes no second one.
        assertEquals(1, videos().length);
    }

    private static String toast() {
        // valueOf gives the text null when no toast exists, so equals and startsWith never see
        // null.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    private static File[] videos() {
        // listFiles is null while the folder does not exist; the empty array keeps videos().length
        // usable inside the waits.
        File[] files = new File(AppConfig.Relese.LOCALVIDEO_PATH + "/0600000/7700001").listFiles();
        return files == null ? new File[0] : files;
    }

    @Test
    public void lowerQualityReachesTheCameraAndFullScreenTurnsTheScreen() {
        ChangeFocusZoomActivity zoom = watching(home(app));
        P2PView view = (P2PView) zoom.findViewById(R.id.pView);
        BoundSelectView quality = (BoundSelectView) zoom.findViewById(R.id.video_format);
        // The second child opens the quality choices; the first child holds them as TextViews, and
        // the one reading video_mode_ld is clicked.
        quality.getChildAt(1).performClick();
        LinearLayout items = (LinearLayout) quality.getChildAt(0);
        String ld = zoom.getString(R.string.video_mode_ld);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (ld.equals(((TextView) items.getChildAt(i)).getText().toString())) {
                items.getChildAt(i).performClick();
            }
        }
        // The camera's frames are expected to shrink to 320 px wide once the lower quality reaches
        // it.
        waitFor(() -> view.getFrame().getWidth() == 320);

        zoom.findViewById(R.id.iv_full_screen).performClick();
        // The test reads the orientation the screen asks for, not a real rotation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, zoom.getRequestedOrientation());
    }

    @Test
    public void settingsButtonOpensTheDevicesSettings() {
        ChangeFocusZoomActivity zoom = watching(home(app));
        tap(zoom.findViewById(R.id.iv_set));
        // idle runs the queued work, so the hub's start is recorded before next reads it.
        idle();
        MainControlActivity hub = AppTestSupport.next(zoom, MainControlActivity.class);
        // The hub gets the same camera as a serialized contact extra.
        assertEquals("7700001", ((Contact) hub.getIntent().getSerializableExtra("contact")).contactId);
    }

    @Test
    public void alarmOfAnotherDeviceOffersToWatchIt() {
        // Adds 0600000 to the second camera's bound alarm ids before its alarm is raised.
        SimDevices.byId("7700005").bindAlarmIds.add("0600000");
        MainActivity home = home(app);
        // The second camera is added so its name can be compared at the end.
        Contact other = device("7700005", "888888", 1);
        ChangeFocusZoomActivity zoom = watching(home);

        // Raises an alarm on the other camera; the test requires the simulator to report true.
        assertTrue(SimDevices.alarm("7700005", 2));
        // The alarm arrives as a NormalDialog over the live view and is waited for until it shows.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof NormalDialog && ShadowDialog.getLatestDialog().isShowing());
        // Accepting replaces the focus-zoom view with the plain MonitorActivity for the other
        // camera.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1_text).performClick();
        MonitorActivity plain = AppTestSupport.next(zoom, MonitorActivity.class);
        assertTrue(zoom.isFinishing());
        P2PView view = (P2PView) plain.findViewById(R.id.pView);
        waitFor(() -> view.getFrame() != null);
        assertEquals(other.contactName, ((TextView) plain.findViewById(R.id.tx_device_name)).getText().toString());
    }

    @Test
    public void pushedAlarmOfAnotherDeviceNamesItsAreaAndChannel() {
        MainActivity home = home(app);
        device("7700005", "888888", 1);
        ChangeFocusZoomActivity zoom = watching(home);
        // the user taps the push of an alarm in area 1, channel 3 (gwGroup 1, gwItem 2)
        Intent push = new Intent(app, LogoActivity.class);
        // The extras are the fields of a pushed alarm, all as strings, handed to LogoActivity as a
        // tapped notification would hand them.
        String[][] payload = {{"gwId", "7700005"}, {"gwType", "1"}, {"gwOpt", "0"}, {"gwGroup", "1"},
                {"gwItem", "2"}, {"gwAlarmTime", "2024/1/5/10/20/30"}, {"gwCapNum", "0"}, {"gwDevType", "0"}};
        for (String[] field : payload) {
            push.putExtra(field[0], field[1]);
        }
        // The logo screen is built with the push while the live view is still open; only the
        // dialog it leads to is checked.
        Robolectric.buildActivity(LogoActivity.class, push).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof NormalDialog && ShadowDialog.getLatestDialog().isShowing());
        String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content_text)).getText().toString();
        // The channel is shown one higher than gwItem (item 2 reads as channel 3), and the area
        // name comes from the group through Utils.
        assertTrue(message, message.endsWith(zoom.getString(R.string.area) + ":" + Utils.getDefenceAreaByGroup(app, 1)
                + "  " + zoom.getString(R.string.channel) + ":3"));
    }

    @Test
    public void offlineDeviceOffersToAddItAgain() {
        // The camera is offline in the simulator and its contact is added with state 0, so the
        // live view opens on its offline panel.
        cam.online = false;
        MainActivity home = home(app);
        ChangeFocusZoomActivity zoom = watch(home, device("7700001", "123456", 0), ChangeFocusZoomActivity.class);
        assertEquals(View.VISIBLE, zoom.findViewById(R.id.ll_offline).getVisibility());
        zoom.findViewById(R.id.tx_help).performClick();
        DevOfflinePromptDialog help = (DevOfflinePromptDialog) ShadowDialog.getLatestDialog();
        TextView reason = (TextView) help.findViewById(R.id.tx_offline_reason4);
        Spannable text = (Spannable) reason.getText();
        // The fourth reason holds a link as a ClickableSpan; its onClick is called directly, as a
        // tap on the span would.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(reason);
        AppTestSupport.next(zoom, NetworkModeActivity.class);
        // Following the link opens NetworkModeActivity and closes the live view.
        assertTrue(zoom.isFinishing());
    }
}
