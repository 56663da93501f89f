/*
 * Checks the refusals around SD-card playback, using `PlayBackTest`'s helpers. `home` logs in from
 * a stored account without a server, `device` adds a simulated camera, `openRecordings` taps its
 * playback button, and `records` returns the list. Devices are reloaded before each test, since
 * tests change their records and recording flag.
 */
package com.landalia;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.landalia.widget.ConfirmOrCancelDialog;
import com.landalia.widget.InputPasswordDialog;
import com.landalia.wheel.widget.PlayBackDialog;
import com.p2p.core.sim.SimDevices;
import com.valtatro.AppTestSupport;
import com.valtatro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.landalia.LiveViewSupport.device;
import static com.landalia.PlayBackTest.home;
import static com.landalia.PlayBackTest.openRecordings;
import static com.landalia.PlayBackTest.records;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the SD-card playback rests on: the search period, the device's refusals, the password. */
@RunWith(RobolectricTestRunner.class)
public class PlayBackRulesTest {
    @Before
    public void freshDevices() {
        SimDevices.reload();
    }

    @Test
    public void aPeriodThatEndsBeforeItStartsIsRefused() {
        VasPlayBackListActivity list = openRecordings(home(), device("7700001", "123456", 1));
        ListView lv = records(list);
        // With the right password, 7700001's card lists three recordings before any filter is set.
        AppTestSupport.waitFor(() -> lv.getAdapter().getCount() == 3);
        AppTestSupport.tap(list.findViewById(R.id.iv_filter));
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.tv_period_start).performClick();
        // Start 2024-01-06 00:00 and end 2024-01-05 23:59 make an end one minute before the start.
        PlayBackTest.turnWheels(d, 2024, 1, 6, 0, 0);
        d.findViewById(R.id.tv_period_end).performClick();
        PlayBackTest.turnWheels(d, 2024, 1, 5, 23, 59);
        d.findViewById(R.id.btn_search).performClick();
        assertEquals(list.getString(R.string.search_error3), ShadowToast.getTextOfLatestToast());
        // The dialog stays open after the refusal, so the period can be corrected.
        assertTrue(d.isShowing());
        // No search ran: the list keeps its three entries.
        assertEquals(3, lv.getAdapter().getCount());
    }

    @Test
    public void theCardIsNotFormattedWhileTheDeviceRecords() {
        // Recording is switched on before the list opens; this card makes the app offer to format
        // it, as `PlayBackTest` shows.
        SimDevices.find("7700006").recording = true;
        VasPlayBackListActivity list = openRecordings(home(), device("7700006", "135790", 1));
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmOrCancelDialog);
        // Accepting the format offer sends the request to a device that is busy recording.
        AppTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tx_yes));
        String busy = list.getString(R.string.being_video);
        AppTestSupport.waitFor(() -> busy.equals(ShadowToast.getTextOfLatestToast()));
        // The refused format leaves the list open and both recordings on the card.
        assertFalse(list.isFinishing());
        assertEquals(2, SimDevices.find("7700006").records.size());
    }

    @Test
    public void aWrongPasswordIsAskedForAndTheRightOneLoadsTheList() {
        // The stored password "111" is refused, so the app asks for the right one.
        VasPlayBackListActivity list = openRecordings(home(), device("7700001", "111", 1));
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof InputPasswordDialog);
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.et_pwd)).setText("123456");
        AppTestSupport.tap(ask.findViewById(R.id.tx_ok));
        ListView lv = records(list);
        AppTestSupport.waitFor(() -> lv.getAdapter().getCount() == 3);
        // The accepted password replaces the stored one in plain text.
        assertEquals("123456", com.landalia.global.FList.getInstance().isContact("7700001").contactPassword);
    }

    @Test
    public void aFileGoneFromTheCardDoesNotPlay() {
        VasPlayBackListActivity list = openRecordings(home(), device("7700001", "123456", 1));
        ListView lv = records(list);
        AppTestSupport.waitFor(() -> lv.getAdapter().getCount() == 3);
        // the card was formatted from another phone meanwhile
        SimDevices.find("7700001").records.clear();
        // The click uses no row view and passes position 0 only.
        lv.performItemClick(null, 0, 0);
        Dialog waiting = ShadowDialog.getLatestDialog();
        // A waiting dialog appears while the player's connection is set up.
        assertTrue(waiting instanceof PlayBackDialog);
        AppTestSupport.waitFor(() -> !waiting.isShowing());
        // 200 ms covers the 100 ms delay before the player would be started, as described in
        // `PlayBackTest.play`.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        android.content.Intent started;
        // Drains every started intent; those without a component are permission requests, and any
        // player intent would fail the null check.
        while ((started = shadowOf(list).getNextStartedActivity()) != null) {
            // only the storage permission request, no player
            assertNull(started.getComponent());
        }
    }
}
