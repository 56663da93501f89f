/*
 * Tests playback of a device's SD-card recordings and holds static helpers that
 * `PlayBackRulesTest` reuses. `home` logs in without the account server by storing an `Account`
 * with a number and session before `LogoActivity` starts. `openRecordings` broadcasts a contact
 * refresh, finds the device's row by name and taps the playback button of its `DeviceControlView`.
 * `chooseDay` drives the period dialog through `turnWheels`, and `play` taps a recording and waits
 * past permission intents for the player. Only `playbackControls` starts the server, for the
 * neighbour account, which is why `stopServer` checks for null.
 */
package com.landalia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.landalia.activity.LogoActivity;
import com.landalia.activity.MainActivity;
import com.landalia.data.Contact;
import com.landalia.entity.Account;
import com.landalia.entity.RecordFileName;
import com.landalia.global.AccountPersist;
import com.landalia.global.FList;
import com.landalia.widget.ChooseTimePeriodDialog;
import com.landalia.widget.ConfirmOrCancelDialog;
import com.landalia.widget.control.MonitorRangeSeekBar;
import com.landalia.widget.devicecontrol.DeviceControlView;
import com.landalia.wheel.widget.WheelView;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.landalia.LiveViewSupport.device;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Playback of the recordings on a device's SD card: the list by date, the player's controls, formatting the card. */
@RunWith(RobolectricTestRunner.class)
public class PlayBackTest {
    /**
     * Stays null unless `playbackControls` runs.
     */
    private AccountServer server;

    @Before
    public void freshDevices() {
        SimDevices.reload();
    }

    @After
    public void stopServer() {
        // Null for every test that doesn't start the server.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * A number and session are set on the active account, and the test expects `LogoActivity` to
     * go straight to `MainActivity` without a login screen.
     */
    static MainActivity home() {
        Account account = new Account();
        account.three_number = "0600000";
        account.sessionId = "12345";
        AccountPersist.getInstance().setActiveAccount(RuntimeEnvironment.getApplication(), account);
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        return AppTestSupport.next(logo, MainActivity.class);
    }

    /** the device row's playback button opens the recordings on its card */
    static VasPlayBackListActivity openRecordings(MainActivity home, Contact c) {
        // The broadcast makes the home list rebuild, so a contact just inserted by `device` gets a
        // row.
        home.sendBroadcast(new Intent(FList.ACTION_REFRESH_CONTANTS));
        // Rows are matched by the shown name, which `device` sets to "Camera " plus the id.
        AppTestSupport.waitFor(() -> row(home, c.contactName) != null);
        DeviceControlView control = (DeviceControlView) row(home, c.contactName).findViewById(R.id.device_control);
        for (int i = 0; i < control.getChildCount(); i++) {
            // Only the child tagged `DEVICE_PLAYBACK` is tapped.
            if ((Integer) control.getChildAt(i).getTag() == DeviceControlView.Function.DEVICE_PLAYBACK) {
                AppTestSupport.tap(control.getChildAt(i));
            }
        }
        return AppTestSupport.next(home, VasPlayBackListActivity.class);
    }

    private static View row(MainActivity home, String name) {
        ListView list = (ListView) home.findViewById(R.id.lv_contact);
        for (int i = 0; i < list.getCount(); i++) {
            // `getView` with a null convert view builds a fresh row for each position, so rows not
            // laid out on screen are found too.
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.tx_name)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    static ListView records(Activity list) {
        // The recordings list of a list screen.
        return (ListView) list.findViewById(R.id.list_view);
    }

    private static List<String> names(ListView lv) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // The raw file names in list order, e.g. "disc1/2024-01-06_08:15:00_(120S)S.av" first
            // for 7700001.
            names.add(((RecordFileName) lv.getAdapter().getItem(i)).getFileName());
        }
        return names;
    }

    /** what the empty list says (loading, no video, no card ...) */
    static String emptyText(ListView lv) {
        View empty = lv.getEmptyView();
        TextView text = empty == null ? null : (TextView) empty.findViewById(R.id.default_text);
        // An empty view missing or without `default_text` gives "", so a comparison with the
        // expected text keeps failing until the text appears.
        return text == null ? "" : text.getText().toString();
    }

    /** turns the five wheels of the period dialog to "yyyy-MM-dd HH:mm" */
    static void turnWheels(Dialog d, int year, int month, int day, int hour, int minute) {
        ((WheelView) d.findViewById(R.id.date_year)).setCurrentItem(year - 2010);
        ((WheelView) d.findViewById(R.id.date_month)).setCurrentItem(month - 1);
        ((WheelView) d.findViewById(R.id.date_day)).setCurrentItem(day - 1);
        ((WheelView) d.findViewById(R.id.date_hour)).setCurrentItem(hour);
        ((WheelView) d.findViewById(R.id.date_minute)).setCurrentItem(minute);
    }

    /** filter icon → period dialog → the day from 00:00 to 23:59 → search */
    static void chooseDay(Activity list, int year, int month, int day) {
        AppTestSupport.tap(list.findViewById(R.id.iv_filter));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ChooseTimePeriodDialog);
        d.findViewById(R.id.tv_period_start).performClick();
        // `turnWheels` turns calendar values into wheel indexes: for 2024-01-05 it sets year 14
        // (2024 − 2010), month 0, day 4, then hour 0 and minute 0 for the start.
        turnWheels(d, year, month, day, 0, 0);
        // Tapping the end field makes the next wheel turn set the end time, 23:59 of the same day.
        d.findViewById(R.id.tv_period_end).performClick();
        turnWheels(d, year, month, day, 23, 59);
        d.findViewById(R.id.btn_search).performClick();
    }

    static <T extends Activity> T play(Activity list, int index, Class<T> screen) {
        ListView lv = records(list);
        // The laid-out child is passed when it exists, otherwise null; position and id are both
        // the index.
        lv.performItemClick(lv.getChildCount() > index ? lv.getChildAt(index) : null, index, index);
        // the list screen asked for the storage permission first
        AppTestSupport.waitFor(() -> {
            // the player is started 100 ms after the connection is ready
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            // Peeked, not taken, so `AppTestSupport.next` can still take the player intent.
            Intent i = shadowOf(list).peekNextStartedActivity();
            // Intents without a component are permission requests; taking them lets the player's
            // intent come next.
            if (i != null && i.getComponent() == null) {
                shadowOf(list).getNextStartedActivity();
            }
            return i != null && i.getComponent() != null;
        });
        // The player is expected to be a `T`.
        return AppTestSupport.next(list, screen);
    }

    @Test
    public void recordingsOfAChosenDayAreListedAndOnePlays() {
        VasPlayBackListActivity list = openRecordings(home(), device("7700001", "123456", 1));
        ListView lv = records(list);
        AppTestSupport.waitFor(() -> lv.getAdapter().getCount() == 3);
        // With no filter, the newest file is first.
        assertEquals("disc1/2024-01-06_08:15:00_(120S)S.av", names(lv).get(0));

        chooseDay(list, 2024, 1, 5);
        AppTestSupport.waitFor(() -> lv.getAdapter().getCount() == 2);
        // After choosing 2024-01-05, both entries are from that day.
        assertEquals("2024-01-05", ((RecordFileName) lv.getAdapter().getItem(1)).getDate());
        // The time column shows each file's start and end.
        assertEquals("10:20:30-10:21:30", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.tx_time)).getText().toString());

        chooseDay(list, 2024, 1, 7);
        String noVideo = list.getString(R.string.no_video_file);
        // A day without recordings shows the `no_video_file` text in the empty view.
        AppTestSupport.waitFor(() -> noVideo.equals(emptyText(lv)));
        assertEquals(0, lv.getAdapter().getCount());

        chooseDay(list, 2024, 1, 5);
        AppTestSupport.waitFor(() -> lv.getAdapter().getCount() == 2);
        // The first file of 2024-01-05 opens in the plain `PlayBackActivity`.
        PlayBackActivity player = play(list, 0, PlayBackActivity.class);
        assertEquals("disc1/2024-01-05_12:00:00_(30S)A.av", ((TextView) player.findViewById(R.id.tx_file_name)).getText().toString());
        android.widget.SeekBar bar = (android.widget.SeekBar) player.findViewById(R.id.seek_bar);
        // A maximum of 30 and progress above zero show that the file is playing.
        AppTestSupport.waitFor(() -> bar.getMax() == 30 && bar.getProgress() > 0);
    }

    @Test
    public void playbackControls() {
        // Only this test needs the server, for the neighbour account's login.
        server = AppTestSupport.startServer();
        // the neighbour's panoramic camera, as the account gives it
        MainActivity home = AlarmTestSupport.logIn("neighbour@example.com", "Next1234door", "7733001");
        VasPlayBackListActivity list = openRecordings(home, LiveViewSupport.listed("7733001"));
        ListView lv = records(list);
        AppTestSupport.waitFor(() -> lv.getAdapter().getCount() == 3);
        // The second recording opens in the panoramic player.
        PanormaPlayBackActivity player = play(list, 1, PanormaPlayBackActivity.class);
        TextView name = (TextView) player.findViewById(R.id.tx_file_name);
        MonitorRangeSeekBar<?> bar = (MonitorRangeSeekBar<?>) player.findViewById(R.id.seek_bar);
        View pause = player.findViewById(R.id.pause);
        // This player uses a range bar: the absolute maximum is the file length, and the selected
        // maximum is the play position.
        AppTestSupport.waitFor(() -> bar.getAbsoluteMaxValue().intValue() == 30 && bar.getSelectedMaxValue().intValue() > 0);

        // pause: the device stops the clock and the button offers play
        AppTestSupport.tap(pause);
        // `icon` compares the resource the drawable was created from, so the check follows the
        // button's picture.
        AppTestSupport.waitFor(() -> icon(pause) == R.drawable.selector_playback_play);
        int at = bar.getSelectedMaxValue().intValue();
        // Real time passes and then the main looper runs, so any progress the device sent would
        // show; an unchanged position shows the clock stopped.
        sleep(1500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(at, bar.getSelectedMaxValue().intValue());
        // resume
        AppTestSupport.tap(pause);
        AppTestSupport.waitFor(() -> icon(pause) == R.drawable.selector_playback_pause);

        // seek: dragging the thumb to two thirds of the bar jumps to second 20
        seek(bar, 2f / 3);
        // Two thirds of 30 s is second 20; `>=` allows for playback going on after the jump.
        AppTestSupport.waitFor(() -> bar.getSelectedMaxValue().intValue() >= 20);

        // fast play on and off
        View fastLayout = findFastLayout(player);
        AppTestSupport.tap(player.findViewById(R.id.fast));
        AppTestSupport.waitFor(() -> fastLayout.getVisibility() == View.VISIBLE);
        AppTestSupport.tap(player.findViewById(R.id.fast));
        // A second tap hides the fast-play layout again.
        AppTestSupport.waitFor(() -> fastLayout.getVisibility() != View.VISIBLE);

        // next goes to the following file of the list and the device plays that one
        AppTestSupport.tap(player.findViewById(R.id.next));
        // From the second recording, next moves to the third file's name.
        assertEquals("disc1/2024-03-02_09:00:00_(45S)M.av", name.getText().toString());
        AppTestSupport.waitFor(() -> bar.getAbsoluteMaxValue().intValue() == 45);
        // previous comes back to the one before, not the one before that
        AppTestSupport.tap(player.findViewById(R.id.previous));
        // Previous returns to the second recording, the one playing before next.
        assertEquals("disc1/2024-03-02_18:30:00_(30S)A.av", name.getText().toString());
        AppTestSupport.waitFor(() -> bar.getAbsoluteMaxValue().intValue() == 30);
    }

    @Test
    public void formatTheDamagedCardThenNoCard() {
        MainActivity home = home();
        VasPlayBackListActivity list = openRecordings(home, device("7700006", "135790", 1));
        // two recordings of no length on a card that reports a fault: the app offers to format it
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmOrCancelDialog);
        Dialog prompt = ShadowDialog.getLatestDialog();
        AppTestSupport.tap(prompt.findViewById(R.id.tx_yes));
        // After a successful format, the list screen closes itself.
        AppTestSupport.waitFor(list::isFinishing);
        assertEquals(list.getString(R.string.sd_format_success), ShadowToast.getTextOfLatestToast());

        // The contact is taken from `FList` again, so the row is the same one as before.
        VasPlayBackListActivity again = openRecordings(home, FList.getInstance().isContact("7700006"));
        ListView lv = records(again);
        String noVideo = again.getString(R.string.no_video_file);
        // The formatted card now lists no video.
        AppTestSupport.waitFor(() -> noVideo.equals(emptyText(lv)));
        assertEquals(0, lv.getAdapter().getCount());

        VasPlayBackListActivity noCard = openRecordings(home, device("7700007", "97531", 1));
        ListView none = records(noCard);
        // 7700007 has no card: its empty view offers cloud storage, and the list screen stays
        // open.
        AppTestSupport.waitFor(() -> none.getEmptyView() != null && none.getEmptyView().findViewById(R.id.tv_start_cloud_storage) != null);
        assertEquals(0, none.getAdapter().getCount());
        assertFalse(noCard.isFinishing());
    }

    private static int icon(View v) {
        android.graphics.drawable.Drawable d = ((android.widget.ImageView) v).getDrawable();
        // 0 stands for "no drawable", which no drawable resource matches.
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag rather than losing it.
            Thread.currentThread().interrupt();
        }
    }

    /** a drag of the thumb to the fraction f of the bar */
    private static void seek(View bar, float f) {
        // The touch point is the fraction of the bar's width, e.g. 2/3 of a 300-pixel bar gives x
        // = 200, with y fixed at 1.
        float x = bar.getWidth() * f;
        long t = android.os.SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, 1, 0));
        // Down and then up at the same x, 50 ms apart, acts as a tap at that point of the bar.
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, 1, 0));
    }

    private static View findFastLayout(Activity player) {
        android.view.ViewGroup parent = (android.view.ViewGroup) player.findViewById(R.id.playback_layout);
        for (int i = 0; i < parent.getChildCount(); i++) {
            // The fast-play layout is found by class among `playback_layout`'s direct children
            // only.
            if (parent.getChildAt(i) instanceof com.landalia.widget.PlayBackFastLayout) {
                return parent.getChildAt(i);
            }
        }
        // Fails the test when no such child exists.
        throw new AssertionError("no fast layout");
    }
}
