/*
 * Robolectric tests drive the live-view screens against simulated devices from SimDevices and a
 * per-test AccountServer. They assert both on the simulated device's fields (defence, pan,
 * focusZoom, presets, doorOpen, lamp, passwords) and on the drawables and toasts the screen shows.
 * SimDevices.reload runs before and after each test, so a change made to one simulated device does
 * not leak into the next test. Helpers open a device's ChangeFocusZoomActivity and wait for its
 * first frame, find side-menu buttons by function type after forcing a layout, and synthesize taps
 * on the steering wheel. Most commands are followed by idle(), so the device's answer is handled
 * before the assertions.
 */
package com.landalia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.landalia.MonitorActivity;
import com.landalia.data.Contact;
import com.landalia.data.DataManager;
import com.landalia.global.FList;
import com.landalia.utils.Utils;
import com.landalia.widget.ConfirmOrCancelDialog;
import com.landalia.widget.RememberPontPopWindow;
import com.landalia.widget.SwitchView;
import com.landalia.widget.UpdatePwdDialog;
import com.landalia.widget.control.CameraSteeringWheelView;
import com.landalia.widget.menulist.MenuItemView;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.landalia.LiveViewSupport.device;
import static com.landalia.LiveViewSupport.home;
import static com.landalia.LiveViewSupport.idle;
import static com.landalia.LiveViewSupport.watch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Live-view controls: PTZ, zoom and presets, arm/disarm, door and lights, a weak device
 * password replaced, the RTSP password.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveControlsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private AccountServer server;

    @Before
    public void setUp() {
        // Tests mutate the simulated devices, for example bell.lockType or the stored presets and
        // passwords, and each test relies on the values the devices start with.
        SimDevices.reload();
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        SimDevices.reload();
    }

    /** the focus/zoom live view of a device, once its picture shows */
    private ChangeFocusZoomActivity focusZoom(String id, String pwd) {
        ChangeFocusZoomActivity live = watch(home(app), device(id, pwd, 1), ChangeFocusZoomActivity.class);
        P2PView view = (P2PView) live.findViewById(R.id.pView);
        // Waiting for a non-null frame and then idling means the controls have been set from the
        // device's first answers before the test taps them.
        AppTestSupport.waitFor(() -> view.getFrame() != null);
        idle();
        return live;
    }

    /**
     * Depth-first walk that collects every MenuItemView under v; it does not descend into a
     * MenuItemView, so an item nested inside another would not be collected.
     */
    private static void collect(View v, List<MenuItemView> out) {
        if (v instanceof MenuItemView) {
            out.add((MenuItemView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** lays a list out (as the screen would) so that its rows exist */
    private static View laidOut(View v) {
        // Rows only exist after measure and layout. The width is fixed at 1080 px and the height
        // capped at 4000 px, so a short list lays out all its rows at once.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        return v;
    }

    /** the live view's side-menu button of a function (0 presets, 1 sensor switches, 2 door, 3 lamp, 4 white light) */
    private static MenuItemView menu(ChangeFocusZoomActivity live, int funType) {
        View list = laidOut(live.findViewById(R.id.control_list));
        List<MenuItemView> items = new ArrayList<>();
        collect(list, items);
        for (MenuItemView item : items) {
            if (item.getFunType() == funType) {
                return item;
            }
        }
        // Reporting how many items were found separates a missing function from an empty list
        // (count 0).
        throw new AssertionError("no menu item " + funType + " among " + items.size());
    }

    private static int image(ImageView v) {
        // Drawables are compared by the resource id the shadow recorded when each one was created,
        // so the check matches R.drawable constants directly.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    private static String toast() {
        CharSequence t = ShadowToast.getTextOfLatestToast();
        // Returns "" when no toast was shown, so assertEquals fails with a readable message
        // instead of a NullPointerException.
        return t == null ? "" : t.toString();
    }

    private static void press(View wheel, float x, float y) {
        // Down and up at the same point, 50 ms apart, make one short tap. The wheel acts on where
        // it is pressed: in the tests below, x at 95% of the width pans +10 and x at 5% pans -10.
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void armThenDisarmShowsWhatTheDeviceReports() {
        SimDevice cam = SimDevices.byId("7700001");
        ChangeFocusZoomActivity live = focusZoom("7700001", "123456");
        ImageView defence = (ImageView) live.findViewById(R.id.iv_defence_state);
        // The simulated camera starts disarmed. The first tap arms it (defence 1) and the second
        // disarms it (defence 0), and the icon follows each reported state.
        assertEquals(R.drawable.disarm, image(defence));

        AppTestSupport.tap(defence);
        idle();
        assertEquals(1, cam.defence);
        assertEquals(R.drawable.deployment, image(defence));

        AppTestSupport.tap(defence);
        idle();
        assertEquals(0, cam.defence);
        assertEquals(R.drawable.disarm, image(defence));
    }

    @Test
    public void doorLampAndWhiteLightReachTheDoorbell() {
        SimDevice bell = SimDevices.byId("7700008");
        ChangeFocusZoomActivity live = focusZoom("7700008", "135246");

        // Function 2 is the door. With the default lock type it asks for confirmation first, and
        // only the yes button opens the door on the simulated doorbell.
        menu(live, 2).performClick();
        ConfirmOrCancelDialog ask = (ConfirmOrCancelDialog) ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.tx_yes).performClick();
        idle();
        assertTrue(bell.doorOpen);

        MenuItemView lamp = menu(live, 3);
        assertTrue(!lamp.isOpen());                  // the device reports 1: off
        // A tap sends the opposite state. The lamp value goes from 1 to 0, which the button shows
        // as open, and the success toast confirms the device answered.
        lamp.performClick();
        idle();
        assertEquals(0, bell.lamp);
        assertTrue(lamp.isOpen());
        assertEquals(live.getString(R.string.set_wifi_success), toast());

        MenuItemView white = menu(live, 4);
        // White light starts off, so one tap sets the doorbell's whiteLight to 1 and shows the
        // same success toast.
        white.performClick();
        idle();
        assertEquals(1, bell.whiteLight);
        assertEquals(live.getString(R.string.set_wifi_success), toast());
    }

    @Test
    public void sensorLampIsSwitchedFromTheList() {
        SimDevice home = SimDevices.byId("7709001");     // a smart-home camera with a learnt lamp
        ChangeFocusZoomActivity live = watch(home(app), device("7709001", "112233", 1), ChangeFocusZoomActivity.class);
        P2PView view = (P2PView) live.findViewById(R.id.pView);
        AppTestSupport.waitFor(() -> view.getFrame() != null);
        idle();
        // Function 1 opens a popup of sensor switches. Its content must be laid out before the
        // list has rows, and the one learnt lamp gives exactly one row.
        menu(live, 1).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup list = (ViewGroup) laidOut(pop.getContentView()).findViewById(R.id.recycle_monitor_switch);
        assertEquals(1, list.getChildCount());
        ImageView lamp = (ImageView) list.getChildAt(0).findViewById(R.id.iv_switch);
        assertEquals(R.drawable.icon_switch_off, image(lamp));
        list.getChildAt(0).performClick();
        idle();
        assertTrue(home.sensors.get(2).lampOn);
        // The icon is looked up again after each layout, because the row is redrawn when the
        // device's answer arrives. The wait ends once the row shows the on drawable and is
        // visible.
        AppTestSupport.waitFor(() -> {
            laidOut(pop.getContentView());
            ImageView now = (ImageView) list.getChildAt(0).findViewById(R.id.iv_switch);
            return now.getVisibility() == View.VISIBLE && image(now) == R.drawable.icon_switch_on;
        });
    }

    @Test
    public void wheelZoomAndPresetsMoveTheCamera() {
        SimDevice cam = SimDevices.byId("7700001");
        ChangeFocusZoomActivity live = focusZoom("7700001", "123456");

        CameraSteeringWheelView wheel = (CameraSteeringWheelView) live.findViewById(R.id.camera_direction_control);
        // Pressing near the right edge pans the simulated camera from 0 to 10.
        press(wheel, wheel.getWidth() * 0.95f, wheel.getHeight() / 2f);
        idle();
        assertEquals(10, cam.pan);

        AppTestSupport.tap(live.findViewById(R.id.zoom_add));
        idle();
        assertEquals(4, cam.focusZoom);

        // The stored picture of slot 1 is removed first, so the later isFile check proves that
        // saving this preset wrote a new picture.
        new File(Utils.getPrepointPath("7700001", 1)).delete();
        menu(live, 0).performClick();                 // presets: 0 and 2 stored, 1 offered to save
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop instanceof RememberPontPopWindow);
        // The popup's content holds the header at child 0 and the preset slots at child 1, one
        // child per slot. Slot 1 is empty here, so tapping it saves the current position instead
        // of moving to it.
        ViewGroup slots = (ViewGroup) ((ViewGroup) pop.getContentView()).getChildAt(1);
        slots.getChildAt(1).performClick();
        idle();
        assertEquals(7, cam.presets);
        // Each slot's label is its second child; it shows "2" for slot index 1 once the save is
        // confirmed.
        TextView label = (TextView) ((ViewGroup) slots.getChildAt(1)).getChildAt(1);
        AppTestSupport.waitFor(() -> "2".equals(label.getText().toString()));   // shown as preset 2, with its picture
        assertTrue(new File(Utils.getPrepointPath("7700001", 1)).isFile());

        // Two left presses bring the pan from 10 to -10, 10 per press. Tapping the now stored slot
        // 1 then moves the camera back to the saved pan of 10.
        press(wheel, wheel.getWidth() * 0.05f, wheel.getHeight() / 2f);
        press(wheel, wheel.getWidth() * 0.05f, wheel.getHeight() / 2f);
        idle();
        assertEquals(-10, cam.pan);
        slots.getChildAt(1).performClick();           // back to preset 1
        idle();
        assertEquals(10, cam.pan);

        long t = SystemClock.uptimeMillis();           // down in the middle, then slid onto the right side
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, wheel.getWidth() / 2f, wheel.getHeight() / 2f, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, wheel.getWidth() * 0.95f, wheel.getHeight() / 2f, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, wheel.getWidth() * 0.95f, wheel.getHeight() / 2f, 0));
        idle();
        // The press went down in the middle and was released on the right side, and it still
        // counts as one right step, taking the pan from 10 to 20.
        assertEquals(20, cam.pan);
    }

    @Test
    public void presetsAreDeletedOnlyWhenMarkedAndConfirmed() {
        SimDevice cam = SimDevices.byId("7700001");
        ChangeFocusZoomActivity live = focusZoom("7700001", "123456");
        menu(live, 0).performClick();                 // presets 1 and 3 (slots 0 and 2)
        RememberPontPopWindow pop = (RememberPontPopWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup header = (ViewGroup) ((ViewGroup) pop.getContentView()).getChildAt(0);
        ViewGroup slots = (ViewGroup) ((ViewGroup) pop.getContentView()).getChildAt(1);
        header.getChildAt(3).performClick();          // edit
        header.getChildAt(2).performClick();          // delete, nothing marked
        // With nothing marked, delete only shows a toast and sends nothing.
        assertEquals(live.getString(R.string.selecte_least_one), toast());
        slots.getChildAt(2).performClick();           // mark preset 3
        header.getChildAt(2).performClick();
        // Cancelling the confirmation leaves cam.presets at its starting 5. Only the confirmed
        // delete through button1 changes it, to 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.button2_text).performClick();   // cancel
        idle();
        assertEquals(5, cam.presets);
        header.getChildAt(2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button1_text).performClick();   // delete
        idle();
        assertEquals(1, cam.presets);
        // After the delete, slot 2 is hidden while slot 0, still stored, stays visible.
        AppTestSupport.waitFor(() -> slots.getChildAt(2).getVisibility() != View.VISIBLE);
        assertEquals(View.VISIBLE, slots.getChildAt(0).getVisibility());
    }

    @Test
    public void wirelessLockOpensFromItsList() {
        SimDevice bell = SimDevices.byId("7700008");
        // With lockType 1, function 2 opens a popup of wireless locks, instead of the direct
        // yes/no dialog seen in doorLampAndWhiteLightReachTheDoorbell.
        bell.lockType = 1;
        ChangeFocusZoomActivity live = focusZoom("7700008", "135246");
        menu(live, 2).performClick();
        PopupWindow locks = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        locks.getContentView().findViewById(R.id.iv_lock1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tx_yes).performClick();
        idle();
        assertTrue(bell.doorOpen);
        AppTestSupport.waitFor(() -> live.getString(R.string.gpio_success).equals(toast()));
    }

    /** taps the device's row in the home screen's list, once the device shows online */
    private static void tapRow(MainActivity main, String name) {
        ListView list = (ListView) main.findViewById(R.id.lv_contact);
        String online = main.getString(R.string.online);
        // A one-element array lets the lambda record the matching index, since a lambda cannot
        // assign to a local variable.
        int[] at = {-1};
        AppTestSupport.waitFor(() -> {
            for (int i = 0; i < list.getCount(); i++) {
                // Rows are built fresh from the adapter instead of read from the ListView's
                // children, so the match does not depend on which rows are laid out.
                View row = list.getAdapter().getView(i, null, list);
                if (name.equals(((TextView) row.findViewById(R.id.tx_name)).getText().toString())
                        && online.equals(((TextView) row.findViewById(R.id.tx_state)).getText().toString())) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        });
        SimDevices.awaitCallbacks();       // the rest of the device's status answer (its kind)
        // performItemClick gets a newly built row view, and the index serves as both position and
        // id.
        list.performItemClick(list.getAdapter().getView(at[0], null, list), at[0], at[0]);
    }

    @Test
    public void weakDevicePasswordIsReplacedThenTheDeviceIsWatched() {
        SimDevice cam = SimDevices.byId("7700001");
        Contact old = new Contact();                      // added long ago by ID and its password 123456
        old.contactId = "7700001";
        old.contactName = "Hall";
        old.contactPassword = "123456";
        old.userPassword = "123456";
        old.activeUser = "0600000";
        old.setModifyTime("1700000000");
        // The contact is written straight to the database before the home screen opens, so it
        // appears in the list with its weak passwords, as an old entry would.
        DataManager.insertContact(app, old);
        MainActivity main = home(app);
        tapRow(main, "Hall");
        ChangeFocusZoomActivity live = AppTestSupport.next(main, ChangeFocusZoomActivity.class);
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdatePwdDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_left_option).performClick();    // what is this?
        // The request intent is peeked before next() consumes it. At the receiveResult call it is
        // handed back with the page's result code, which lets the live screen go on to replace the
        // password.
        Intent explain = shadowOf(live).peekNextStartedActivityForResult().intent;
        UpdatePwdH5Activity page = AppTestSupport.next(live, UpdatePwdH5Activity.class);
        WebView web = (WebView) page.findViewById(R.id.wv_update_pwd);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/upgrade.html"));
        page.findViewById(R.id.bt_do_it).performClick();                                     // update now
        assertTrue(page.isFinishing());
        shadowOf(live).receiveResult(explain, shadowOf(page).getResultCode(), null);
        // The simulated camera's password moving away from 123456 shows that the app sent a new
        // one to the device.
        AppTestSupport.waitFor(() -> !"123456".equals(cam.password));
        idle();
        Contact now = FList.getInstance().isContact("7700001");
        // The contact's stored password must come to match the device's. The user password must no
        // longer be weak, and the contact becomes master-added.
        AppTestSupport.waitFor(() -> now.contactPassword.equals(cam.password));
        assertFalse(Utils.isWeakPassword(now.userPassword));
        assertEquals(Contact.ADD_TYPE_MASTER, now.getAddType());
        assertTrue(!"2233".equals(cam.visitorPassword));
        // The server must record the device with SecretKey equal to encryptPassword of the account
        // id 0600000 and the new user password, and with that account as owner.
        AppTestSupport.waitFor(() -> server.device("7700001") != null
                && P2PClient.encryptPassword("0600000", now.userPassword).equals(server.device("7700001").get("SecretKey")));
        assertEquals("0600000", server.device("7700001").get("Owner"));

        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdatePwdDialog);   // the server's answer
        UpdatePwdDialog done = (UpdatePwdDialog) ShadowDialog.getLatestDialog();
        done.findViewById(R.id.close_dialog_iv).performClick();          // watch now
        P2PView view = (P2PView) live.findViewById(R.id.pView);
        AppTestSupport.waitFor(() -> view.getFrame() != null);
    }

    @Test
    public void rtspPasswordIsChangedThenRtspTurnedOff() {
        SimDevice cam = SimDevices.byId("7700005");
        // This device opens MonitorActivity, not ChangeFocusZoomActivity; its settings hub leads
        // to the RTSP screen.
        MonitorActivity live = watch(home(app), device("7700005", "888888", 1), MonitorActivity.class);
        live.findViewById(R.id.iv_set).performClick();
        idle();
        MainControlActivity hub = AppTestSupport.next(live, MainControlActivity.class);
        hub.findViewById(R.id.rl_rtsp).performClick();
        ModifyRTSPPasswordActivity rtsp = AppTestSupport.next(hub, ModifyRTSPPasswordActivity.class);
        idle();
        SwitchView sw = (SwitchView) rtsp.findViewById(R.id.switch_rtsp);
        // The switch starts in mode 1 with the password row shown; after the switch tap the device
        // reports rtspType 0 and the switch reads mode 2.
        assertEquals(1, sw.getModeStatde());
        assertEquals(View.VISIBLE, rtsp.findViewById(R.id.ll_show_pwd).getVisibility());

        rtsp.findViewById(R.id.bt_modify_pwd).performClick();
        EditText pwd = (EditText) rtsp.findViewById(R.id.et_rtsp_pwd);
        // An empty field is refused with not_empty, and 12345678 is refused as too simple. In both
        // cases nothing reaches the device, whose rtspPassword stays "".
        rtsp.findViewById(R.id.save_pwd).performClick();
        assertEquals(rtsp.getString(R.string.not_empty), toast());
        pwd.setText("12345678");
        rtsp.findViewById(R.id.save_pwd).performClick();
        assertEquals(rtsp.getString(R.string.simple_password), toast());
        idle();
        assertEquals("", cam.rtspPassword);

        pwd.setText("Camera2024x");
        rtsp.findViewById(R.id.save_pwd).performClick();
        idle();
        // The device receives the encrypted form from P2PClient.encryptPassword, not the typed
        // text.
        assertEquals(P2PClient.encryptPassword("Camera2024x"), cam.rtspPassword);
        assertEquals(rtsp.getString(R.string.set_wifi_success), toast());
        assertEquals(View.VISIBLE, rtsp.findViewById(R.id.ll_show_pwd).getVisibility());

        sw.performClick();
        idle();
        assertEquals(0, cam.rtspType);
        assertEquals(2, sw.getModeStatde());
    }
}
