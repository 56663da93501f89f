/*
 * Exercises the cloud side of a device's playback list from the home screen. For a device with a
 * cloud package, the day's clips are listed and the newest plays first. Tapping another clip
 * switches the player, and picking a day without clips shows a toast and keeps the earlier day. A
 * device without cloud storage shows the not-opened page. Each test logs in from the logo screen
 * with the demo account, opens the device row's playback control and switches to the cloud part;
 * external storage is mounted and storage permissions are granted first.
 */
package com.landalia.fragment.playback.cloud;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.landalia.VasPlayBackListActivity;
import com.landalia.activity.LoginActivity;
import com.landalia.activity.LogoActivity;
import com.landalia.activity.MainActivity;
import com.landalia.data.Contact;
import com.landalia.data.DataManager;
import com.landalia.global.FList;
import com.landalia.widget.devicecontrol.DeviceControlView;
import com.landalia.global.NpcCommon;
import com.p2p.core.sim.SimDevices;
import com.pili.pldroid.player.widget.PLVideoView;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.valtatro.AppTestSupport;
import com.valtatro.R;
import com.valtatro.server.AccountServer;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.valtatro.AppTestSupport.tap;
import static com.valtatro.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The clips of a day of a device with a cloud package, playing one, a day without clips. */
@RunWith(RobolectricTestRunner.class)
public class CloudPlayBackTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AccountServer server;

    @Before
    public void setUp() {
        SimDevices.reload();
        server = AppTestSupport.startServer();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** From the start, logged out: log in to the demo account, whose camera "2000001" has a cloud package. */
    public static MainActivity logIn() {
        // Emptying mThreeNum gives the logged-out start; the logo screen then leads to
        // MainActivity and from there to the login screen.
        NpcCommon.mThreeNum = "";
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        LoginActivity login = AppTestSupport.next(AppTestSupport.next(logo, MainActivity.class), LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_account)).setText("demo@example.com");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("Demo1234pass");
        // Drains the permission request, so the activity started after the login tap is the next
        // one seen.
        while (shadowOf(login).getNextStartedActivity() != null) {
            // the permission request of the login screen
        }
        tap(login.findViewById(R.id.btn_login));
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        MainActivity main = AppTestSupport.next(login, MainActivity.class);
        // Returns only once the contact list knows camera 2000001, so callers can look its row up
        // right away.
        waitFor(() -> FList.getInstance().isContact("2000001") != null);
        return main;
    }

    /** the home screen's row of a device, as its list shows it */
    private static View row(MainActivity main, String name) {
        // Each row is built fresh through getView(i, null, list) rather than read from laid-out
        // children; null comes back when no row's name matches.
        ListView list = (ListView) main.findViewById(R.id.lv_contact);
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.tx_name)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /** the device row's playback button (the card's recordings come first), then the switch's cloud part */
    public static VasPlayBackListActivity openCloudPlayback(MainActivity main, String name) {
        // row is called again after the wait because each call builds a new view.
        waitFor(() -> row(main, name) != null);
        DeviceControlView control = (DeviceControlView) row(main, name).findViewById(R.id.device_control);
        // Clicks every child tagged DEVICE_PLAYBACK; the tag is unboxed, so each child must carry
        // an Integer tag.
        for (int i = 0; i < control.getChildCount(); i++) {
            if ((Integer) control.getChildAt(i).getTag() == DeviceControlView.Function.DEVICE_PLAYBACK) {
                control.getChildAt(i).performClick();
            }
        }
        VasPlayBackListActivity list = AppTestSupport.next(main, VasPlayBackListActivity.class);
        // The download list entry is hidden on the first screen, the card recordings, and becomes
        // visible once child 0 of the switch, the cloud part, is chosen.
        assertEquals(View.GONE, list.findViewById(R.id.tv_download_list).getVisibility());
        ((ViewGroup) list.findViewById(R.id.sbtn_local_cloud)).getChildAt(0).performClick();
        waitFor(() -> list.findViewById(R.id.tv_date) != null);
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_download_list).getVisibility());
        return list;
    }

    /**
     * In the calendar that popped up the user taps a day. The popup's pages are not laid out
     * without a window, so the tap goes in where the day's tile hands it: the calendar's
     * onDateClicked.
     */
    private void pickDay(int year, int month, int day) throws ReflectiveOperationException {
        // The popup's content comes from the most recent popup window, so this must follow the tap
        // on the date.
        View content = shadowOf(app).getLatestPopupWindow().getContentView();
        MaterialCalendarView calendar = (MaterialCalendarView) content.findViewById(R.id.calendar_view);
        // onDateClicked is not public, so it is looked up by its parameter types and made
        // accessible before it is invoked.
        Method tap = MaterialCalendarView.class.getDeclaredMethod("onDateClicked", CalendarDay.class, boolean.class);
        tap.setAccessible(true);
        // The month argument is one-based and CalendarDay takes it zero-based, so pickDay(2024, 1,
        // 6) passes month 0, 6 January 2024.
        tap.invoke(calendar, CalendarDay.from(year, month - 1, day), true);
    }

    @Test
    public void theClipsOfADayAreListedAndTheNewestPlaysAndADayWithoutClipsSaysSo() throws Exception {
        VasPlayBackListActivity list = openCloudPlayback(logIn(), "Front door");
        TextView date = (TextView) list.findViewById(R.id.tv_date);
        ListView clips = (ListView) list.findViewById(R.id.lv_clips);
        PLVideoView player = (PLVideoView) list.findViewById(R.id.pv_cloud_play);
        waitFor(player::isPlaying);
        // The list opens on 2024-01-05, which has two clips.
        assertEquals("2024-01-05", date.getText().toString());
        assertEquals(2, clips.getAdapter().getCount());
        // The newest clip's path ends with the device id and a clip number; its duration of 120000
        // ms is two minutes.
        assertTrue(player.getVideoPath().endsWith("/vas/clip/2000001/1704452530.ts"));
        assertEquals(120000, player.getDuration());      // the newest clip: two minutes

        // Position 0 holds the one-minute clip, so the player switches from 120000 to 60000 ms.
        clips.performItemClick(null, 0, 0);
        waitFor(() -> player.isPlaying() && player.getDuration() == 60000);

        tap(date);
        pickDay(2024, 1, 6);
        // String.valueOf turns a missing toast into "null", so the wait keeps polling until the
        // not-found text appears.
        waitFor(() -> list.getString(R.string.playback_vedio_not_found).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // After a day with no clips, the date and the clip list stay at the previous day.
        assertEquals("2024-01-05", date.getText().toString());
        assertEquals(2, clips.getAdapter().getCount());
    }

    @Test
    public void aDeviceWithoutCloudStorageShowsTheNotOpenedPage() {
        // The contact is stored before logIn, so it is already in the database when the account's
        // devices load.
        Contact onPhone = new Contact();        // a camera added on the phone: the login puts it on the account
        onPhone.contactId = "7700001";
        onPhone.contactName = "Porch";
        onPhone.contactPassword = "123456";
        onPhone.userPassword = "123456";
        onPhone.activeUser = "0600000";
        onPhone.setModifyTime("1700000000");
        DataManager.insertContact(app, onPhone);
        VasPlayBackListActivity list = openCloudPlayback(logIn(), "Porch");
        // The not-opened text appears and the cloud player stays gone.
        waitFor(() -> list.findViewById(R.id.tv_no_cloud).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.findViewById(R.id.pv_cloud_play).getVisibility());
    }
}
