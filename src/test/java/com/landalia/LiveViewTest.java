/*
 * Checks live viewing by driving the app in Robolectric against simulated devices and a local
 * account server. Each test logs in, adds a device with `device` or waits for one with `listed`,
 * and taps its row through `watch`. It then polls with `waitFor` until the screen reacts to the
 * simulated device's answer. `setUp` reloads the devices and starts a fresh server before every
 * test, and `tearDown` stops it, so one test's changes to a `SimDevice` (offline, new password)
 * don't carry into the next. The cases are the three screen kinds, an offline device, and two
 * password prompts.
 */
package com.landalia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gwell.pano.PanoView;
import com.landalia.activity.ChangeFocusZoomActivity;
import com.landalia.activity.MainActivity;
import com.landalia.data.Contact;
import com.landalia.widget.InputPasswordDialog;
import com.landalia.widget.MonitorLoadErrorView;
import com.p2p.core.P2PClient;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static com.landalia.LiveViewSupport.device;
import static com.landalia.LiveViewSupport.find;
import static com.landalia.LiveViewSupport.home;
import static com.landalia.LiveViewSupport.listed;
import static com.landalia.LiveViewSupport.watch;
import static com.valtatro.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Watch live video; calls the device refuses; a device password changed on the device. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveViewTest {
    /**
     * Started in `setUp` and stopped in `tearDown`; the password-change test also reads the
     * device's stored key from it.
     */
    private AccountServer server;

    @Before
    public void setUp() {
        // The reload comes first so each test starts from the devices' initial state, since tests
        // below change `online` and `password`.
        SimDevices.reload();
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * True only once the loading/error overlay exists inside the video area and is GONE; a null
     * result from `find` means the overlay isn't there yet and counts as not ready.
     */
    private static boolean ready(ChangeFocusZoomActivity screen) {
        MonitorLoadErrorView loading = find(screen.findViewById(R.id.layout_p2p), MonitorLoadErrorView.class);
        return loading != null && loading.getVisibility() == View.GONE;
    }

    @Test
    public void eachKindOfCameraOpensItsLiveViewShowingThePicture() {
        // the neighbour's account has a panoramic camera; a plain and a focus/zoom camera are added to it
        MainActivity home = AlarmTestSupport.logIn("neighbour@example.com", "Next1234door", "7733001");

        // The plain camera is inserted with online state 1 and its listed password; `watch` waits
        // for its row, taps it and expects a `MonitorActivity` to start.
        MonitorActivity plain = watch(home, device("7700005", "888888", 1), MonitorActivity.class);
        P2PView plainView = (P2PView) plain.findViewById(R.id.pView);
        // Both conditions are checked together: a frame can already be in the view while the
        // status text is still shown.
        waitFor(() -> plainView.getFrame() != null && plain.findViewById(R.id.tx_status).getVisibility() == View.GONE);
        assertEquals(640, plainView.getFrame().getWidth());
        plain.findViewById(R.id.iv_back).performClick();
        // The back button must close the screen itself, since the next `watch` starts again from
        // the same home screen.
        assertTrue(plain.isFinishing());

        ChangeFocusZoomActivity zoom = watch(home, device("7700001", "123456", 1), ChangeFocusZoomActivity.class);
        P2PView zoomView = (P2PView) zoom.findViewById(R.id.pView);
        // This screen reports loading through its `MonitorLoadErrorView`, so `ready` takes the
        // place of the status text used for the plain camera.
        waitFor(() -> zoomView.getFrame() != null && ready(zoom));
        zoom.findViewById(R.id.back_btn).performClick();

        // The panoramic camera comes from the account's own list, so `listed` waits until the
        // server's list holds it with state 1 instead of inserting it.
        PanoramaActivity pano = watch(home, listed("7733001"), PanoramaActivity.class);
        PanoView panoView = find(pano.findViewById(R.id.rl_parent), PanoView.class);
        // No frame getter is used here: the view is drawn into an ARGB bitmap on each poll until
        // the centre pixel is non-zero; 0 means fully transparent, i.e. nothing drawn there yet.
        waitFor(() -> {
            Bitmap shot = Bitmap.createBitmap(panoView.getWidth(), panoView.getHeight(), Bitmap.Config.ARGB_8888);
            panoView.draw(new Canvas(shot));
            return shot.getPixel(panoView.getWidth() / 2, panoView.getHeight() / 2) != 0;
        });
    }

    @Test
    public void refusedCallsShowTheDevicesReason() {
        MainActivity home = home(RuntimeEnvironment.getApplication());
        Contact listed = device("7700005", "888888", 1);
        // The device goes offline only after it was listed as online, so its row is still tappable
        // and the refusal comes from the call itself.
        SimDevices.byId("7700005").online = false;
        MonitorActivity off = watch(home, listed, MonitorActivity.class);
        TextView offStatus = (TextView) off.findViewById(R.id.tx_status);
        // The device's refusal must surface as the `powerdown` text in the status view.
        waitFor(() -> off.getString(R.string.powerdown).equals(offStatus.getText().toString()));
        // A refused call must leave no frame in the view.
        assertNull(((P2PView) off.findViewById(R.id.pView)).getFrame());
    }

    @Test
    public void aPasswordChangedOnThePlainCameraIsAskedForInItsLiveView() {
        // 2000001 is in the demo account's list, so `listed` is used. Its password is changed on
        // the simulated device before login, in the form `P2PClient.encryptPassword` gives, so the
        // password the app holds no longer matches.
        SimDevice cam = SimDevices.byId("2000001");
        cam.password = P2PClient.encryptPassword("Changed2024");
        MonitorActivity live = watch(home(RuntimeEnvironment.getApplication()), listed("2000001"), MonitorActivity.class);
        TextView status = (TextView) live.findViewById(R.id.tx_status);
        // The dialog must be both the latest one and showing; a dismissed dialog would still be
        // returned as the latest.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof InputPasswordDialog
                && ShadowDialog.getLatestDialog().isShowing());
        // The status text under the dialog states the password error at the same time.
        assertEquals(live.getString(R.string.password_error), status.getText().toString());

        InputPasswordDialog dialog = (InputPasswordDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_pwd)).setText("Changed2024");
        // Confirming retries the call with the typed password.
        dialog.findViewById(R.id.tx_ok).performClick();
        P2PView view = (P2PView) live.findViewById(R.id.pView);
        waitFor(() -> view.getFrame() != null && status.getVisibility() == View.GONE);
        // The contact's stored password must equal the device's encrypted value, so the app keeps
        // the encrypted form of what was typed.
        assertEquals(cam.password, com.landalia.global.FList.getInstance().isContact("2000001").contactPassword);
        // The server's copy is checked separately, in the two-argument encrypted form, and polled
        // because it may arrive later.
        waitFor(() -> P2PClient.encryptPassword("0600000", "Changed2024").equals(server.device("2000001").get("SecretKey")));
    }

    @Test
    public void wrongStoredPasswordAsksForTheDevicePassword() {
        // The stored 111111 is refused; 123456 is the password the first test opens this camera
        // with.
        ChangeFocusZoomActivity zoom = watch(home(RuntimeEnvironment.getApplication()),
                device("7700001", "111111", 1), ChangeFocusZoomActivity.class);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof InputPasswordDialog
                && ShadowDialog.getLatestDialog().isShowing());
        P2PView view = (P2PView) zoom.findViewById(R.id.pView);
        // No picture may arrive while the password is wrong.
        assertNull(view.getFrame());

        InputPasswordDialog dialog = (InputPasswordDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_pwd)).setText("123456");
        dialog.findViewById(R.id.tx_ok).performClick();
        waitFor(() -> view.getFrame() != null);
        // Here the contact keeps the typed text as it is, unlike 2000001 above, whose stored value
        // equals the encrypted one.
        assertEquals("123456", com.landalia.global.FList.getInstance().isContact("7700001").contactPassword);
    }
}
