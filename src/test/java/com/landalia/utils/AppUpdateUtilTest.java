/*
 * Tests the app update path. When a camera needs a newer app, an update prompt appears only once
 * the server publishes a newer release. The startup check offers a newer release with its notes
 * and downloads it. The version check posts 17 or 18 depending on whether the published version is
 * newer than the installed one. A release without a package ends the download with an error toast.
 * setUp resets the AppUpdateUtil instance, the downloader's busy flag and the download file, so
 * leftovers from one test cannot satisfy another's checks.
 */
package com.landalia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydara.entity.AppUpdateResult;
import com.cydara.http.HttpMethods;
import com.cydara.subscribers.SubscriberListener;
import com.landalia.activity.ChangeFocusZoomActivity;
import com.landalia.activity.LoginActivity;
import com.landalia.activity.LoginActivityTest;
import com.landalia.activity.MainActivity;
import com.landalia.data.Contact;
import com.landalia.thread.UpdateCheckVersionThread;
import com.landalia.widget.ConfirmOrCancelDialog;
import com.landalia.widget.MonitorLoadErrorView;
import com.landalia.widget.UpdataDialog;
import com.p2p.core.download.ApkDownloader;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static com.landalia.LiveViewSupport.device;
import static com.landalia.LiveViewSupport.find;
import static com.landalia.LiveViewSupport.home;
import static com.landalia.LiveViewSupport.watch;
import static com.valtatro.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Update the app when a camera asks for a newer one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppUpdateUtilTest {
    private AccountServer server;
    /**
     * The downloaded package is expected at this path; setUp deletes the file, and the tests
     * compare its bytes with the published release.
     */
    private final File apk = new File(Environment.getExternalStorageDirectory(), "yoosee/apk/yoosee.apk");

    @Before
    public void setUp() {
        SimDevices.reload();
        server = AppTestSupport.startServer();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Dropping the static instance keeps an earlier test's AppUpdateUtil from carrying over.
        AppUpdateUtil.utils = null;
        ApkDownloader.getInstance().isDownloading = false;
        apk.delete();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The video counts as started once the load-error view inside layout_p2p exists and is gone; a
     * null from find counts as not ready.
     */
    private static boolean ready(ChangeFocusZoomActivity screen) {
        MonitorLoadErrorView loading = find(screen.findViewById(R.id.layout_p2p), MonitorLoadErrorView.class);
        return loading != null && loading.getVisibility() == View.GONE;
    }

    @Test
    public void aCameraNeedingANewerAppOffersTheServersReleaseAndDownloadsIt() throws Exception {
        SimDevices.byId("7700001").minAppVersion = "13.0.0.0";
        MainActivity home = home(RuntimeEnvironment.getApplication());
        Contact camera = device("7700001", "123456", 1);
        SimDevices.awaitCallbacks();   // the camera's notice comes with its online state

        // no newer release on the server: no prompt, the video starts
        ChangeFocusZoomActivity first = watch(home, camera, ChangeFocusZoomActivity.class);
        waitFor(() -> ready(first));
        // With no newer release on the server, no alert dialog has been shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        first.findViewById(R.id.back_btn).performClick();

        byte[] release = "release 13.1.0.0".getBytes(StandardCharsets.UTF_8);
        // The notes separate their items with "|"; the startup test shows them split into lines.
        server.publishApp("13.1.0.0", "faster video|new settings", release);
        ChangeFocusZoomActivity second = watch(home, camera, ChangeFocusZoomActivity.class);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.findViewById(R.id.update_now).performClick();
        // Choosing update now closes the prompt at once, before the download finishes.
        assertFalse(prompt.isShowing());

        // The confirmation dialog appears when the download ends; the file then holds exactly the
        // published bytes and the busy flag is cleared.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmOrCancelDialog);
        assertArrayEquals(release, Files.readAllBytes(apk.toPath()));
        assertFalse(ApkDownloader.getInstance().isDownloading);
        waitFor(() -> ready(second));   // the video starts behind the download
    }

    /**
     * Collects the text of every TextView in a view tree, depth first, each followed by a newline;
     * for a group holding TextViews "a" and "b" it returns "a\nb\n". Views that are neither add
     * nothing.
     */
    private static String texts(View v) {
        StringBuilder sb = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    @Test
    public void aNewerReleaseIsOfferedWhenTheAppStartsAndDownloaded() throws Exception {
        byte[] release = "release 13.1.0.0".getBytes(StandardCharsets.UTF_8);
        server.publishApp("13.1.0.0", "faster video|new settings", release);
        LoginActivity login = LoginActivityTest.openLogin();
        LoginActivityTest.type(login, "demo@example.com", "Demo1234pass");
        LoginActivityTest.submit(login);
        MainActivity home = AppTestSupport.next(login, MainActivity.class);

        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdataDialog && ShadowDialog.getLatestDialog().isShowing());
        UpdataDialog prompt = (UpdataDialog) ShadowDialog.getLatestDialog();
        String shown = texts(prompt.getWindow().getDecorView());
        assertTrue(shown, shown.contains(home.getString(R.string.version) + "13.1.0.0"));
        // The notes "faster video|new settings" are shown as two lines, with "|" turned into a
        // line break.
        assertTrue(shown, shown.contains("faster video\nnew settings"));
        AppTestSupport.tap(prompt.findViewById(R.id.btn_update));
        assertFalse(prompt.isShowing());

        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmOrCancelDialog);
        assertArrayEquals(release, Files.readAllBytes(apk.toPath()));
    }

    /** what UpdateCheckVersionThread posts: 18 with the notes for a newer release, 17 for none */
    private static Message check() {
        List<Message> got = new ArrayList<>();
        new UpdateCheckVersionThread(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(Message.obtain(msg));
            }
        }).start();
        waitFor(() -> !got.isEmpty());
        return got.get(0);
    }

    @Test
    public void onlyAReleaseNewerThanTheInstalledAppIsOffered() {
        Application app = RuntimeEnvironment.getApplication();
        server.publishApp("1.0.0.0", "the installed one", new byte[1]);     // the manifest's version
        assertEquals(17, check().what);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "13.1.0.0";
        assertEquals(17, check().what);
        // An equal version is not newer either: still 17.
        server.publishApp("13.1.0.0", "same", new byte[1]);
        assertEquals(17, check().what);
        server.publishApp("13.1.0.2", "fix a|fix b", new byte[1]);
        Message newer = check();
        assertEquals(18, newer.what);
        assertEquals("fix a|fix b", newer.obj);
    }

    @Test
    public void aPackageTheServerDoesNotHoldEndsTheDownloadWithAnError() {
        // The release is published without a package, though the update query below still offers
        // it with flag 1.
        server.publishApp("13.1.0.0", "gone", null);
        AppUpdateResult[] offer = new AppUpdateResult[1];
        HttpMethods.getInstance().appUpdate(new SubscriberListener<AppUpdateResult>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onNext(AppUpdateResult r) {
                offer[0] = r;
            }

            @Override
            public void onError(String code, Throwable e) {
            }
        });
        waitFor(() -> offer[0] != null);
        assertEquals(1, offer[0].getUpdateFlag());

        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Starting the download then shows the operator_error toast, leaves the downloader idle
        // and shows no confirmation; apk.length() is 0 whether the file is empty or absent.
        AppUpdateUtil.getInstance().startDownload(screen, offer[0]);
        waitFor(() -> screen.getString(R.string.operator_error).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(ApkDownloader.getInstance().isDownloading);
        assertFalse(ShadowDialog.getLatestDialog() instanceof ConfirmOrCancelDialog);
        assertEquals(0, apk.length());
    }
}
