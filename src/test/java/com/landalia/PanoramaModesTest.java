/*
 * Checks a panoramic camera's live view: the display-mode chooser, the mode being kept for the
 * next visit, and a doorbell variant's talk and hang-up buttons in landscape. Both tests log in
 * with the neighbour account whose list holds 7733001. Each opens `PanoramaActivity` through
 * `watch` and waits in `modes` for the chooser tagged "PanDisplayControl" before acting. The
 * simulated devices are reloaded before and after each test, because the doorbell test changes the
 * shared device's type.
 */
package com.landalia;

import android.Manifest;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import com.gwell.pano.PanoView;
import com.landalia.activity.MainActivity;
import com.landalia.activity.MainControlActivity;
import com.landalia.widget.control.MonitorPanImConView;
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

import static com.landalia.LiveViewSupport.find;
import static com.landalia.LiveViewSupport.listed;
import static com.landalia.LiveViewSupport.watch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A panoramic camera's live view switches its display mode, and keeps it for the next time. */
@RunWith(RobolectricTestRunner.class)
public class PanoramaModesTest {
    /**
     * Started in `setUp` and stopped in `tearDown`; the tests only need it running for the
     * neighbour account's login.
     */
    private AccountServer server;

    @Before
    public void setUp() {
        SimDevices.reload();
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        // A second reload undoes `bell.type = 5`, so the changed kind can't leak into a later test
        // that doesn't reload first.
        SimDevices.reload();
    }

    /** the display-mode chooser, shown once the camera's picture is */
    private static MonitorPanImConView modes(PanoramaActivity pano) {
        // The chooser is looked up by tag again on every poll, because it may be added after the
        // screen opens.
        View video = pano.findViewById(R.id.layout_p2p);
        AppTestSupport.waitFor(() -> video.findViewWithTag("PanDisplayControl") != null
                && video.findViewWithTag("PanDisplayControl").getVisibility() == View.VISIBLE);
        return (MonitorPanImConView) video.findViewWithTag("PanDisplayControl");
    }

    @Test
    public void displayModeIsSwitchedAndKept() {
        MainActivity home = AlarmTestSupport.logIn("neighbour@example.com", "Next1234door", "7733001");
        // `listed` waits until the account's list reports the camera online before its row is
        // tapped.
        PanoramaActivity pano = watch(home, listed("7733001"), PanoramaActivity.class);
        MonitorPanImConView modes = modes(pano);
        PanoView view = find(pano.findViewById(R.id.rl_parent), PanoView.class);
        assertEquals(5, view.getShowMode());                   // a 360 camera starts in mode 5
        // The second child is the row of mode buttons; it is hidden until the chooser's first
        // child is clicked.
        ViewGroup row = (ViewGroup) modes.getChildAt(1);
        modes.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, row.getVisibility());
        // The test fixes the mapping from buttons to modes: the first button gives mode 4, the
        // fourth gives mode 2.
        row.getChildAt(0).performClick();
        assertEquals(4, view.getShowMode());
        row.getChildAt(3).performClick();
        assertEquals(2, view.getShowMode());
        // Closing this screen lets the next `watch` open a new activity, so any kept mode must
        // survive the restart.
        pano.findViewById(R.id.back_btn).performClick();

        PanoramaActivity again = watch(home, listed("7733001"), PanoramaActivity.class);
        modes(again);
        // Reopened, the view shows mode 2, the last one chosen, instead of the starting 5.
        assertEquals(2, find(again.findViewById(R.id.rl_parent), PanoView.class).getShowMode());

        again.findViewById(R.id.iv_set).performClick();        // the settings button opens the hub
        // Lets the device's answers run before the started screen is checked.
        LiveViewSupport.idle();
        // The next started screen must be `MainControlActivity`.
        AppTestSupport.next(again, MainControlActivity.class);
    }

    @Test
    public void doorbellTalksAndHangsUpInFullScreen() {
        // The kind is changed on the simulated device before login, so the status answer the app
        // receives already reports it.
        SimDevice bell = SimDevices.byId("7733001");
        bell.type = 5;                                          // a panoramic doorbell
        // Audio permission is granted up front so the talk button isn't held up by a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity home = AlarmTestSupport.logIn("neighbour@example.com", "Next1234door", "7733001");
        PanoramaActivity pano = watch(home, listed("7733001"), PanoramaActivity.class);
        modes(pano);
        pano.findViewById(R.id.iv_full_screen).performClick();  // the phone turns: talk and hang-up show
        // A click doesn't rotate anything in Robolectric, so a landscape copy of the current
        // configuration is handed straight to `onConfigurationChanged`.
        Configuration land = new Configuration(pano.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        pano.onConfigurationChanged(land);
        assertEquals(View.VISIBLE, pano.findViewById(R.id.iv_hangup).getVisibility());

        pano.findViewById(R.id.iv_l_speak).performClick();     // a doorbell's talk button is tapped, not held
        LiveViewSupport.idle();
        // `bell.talking` is set on the simulated device when it gets the talk request; `idle` lets
        // that request arrive.
        assertTrue(bell.talking);
        pano.findViewById(R.id.iv_hangup).performClick();
        assertTrue(pano.isFinishing());
        // Hang-up must both close the screen and end the talk on the device.
        assertFalse(bell.talking);
    }
}
