/*
 * Checks the device settings screens against the simulated devices. A typical test logs in through
 * LiveViewSupport, opens the settings hub from the device row and then one settings screen. It
 * changes a value, asserts the new value on the SimDevice, and often opens the screen again to see
 * the value read back. The helpers bring the shadowed Android closer to a phone: idle pumps
 * SimDevices callbacks and the main looper, later advances the looper clock for delayed work,
 * nextParceled and back pass intents through a Parcel, and holder forces a RecyclerView layout so
 * its rows exist. An AccountServer is started for each test and the devices are reloaded on both
 * sides, so each test begins from the loaded device state.
 */
package com.landalia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.landalia.activity.whitelight.WhiteLightModeActivity;
import com.landalia.data.Contact;
import com.landalia.global.CheckDeviceUpdateService;
import com.landalia.global.FList;
import com.landalia.utils.IntentUtils;
import com.landalia.widget.PickView;
import com.landalia.widget.RemindUpdateFirmwareDialog;
import com.landalia.widget.SwitchView;
import com.landalia.widget.devicecontrol.DeviceControlView;
import com.landalia.AlarmTestSupport;
import com.landalia.LiveViewSupport;
import com.landalia.MonitorActivity;
import com.p2p.core.sim.SimDevice;
import com.p2p.core.sim.SimDevices;
import com.valtatro.AppTestSupport;
import com.valtatro.server.AccountServer;
import com.valtatro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A device's settings, each screen reading the device, changing it and reading it back. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {
    /**
     * The logged-in account's id as the devices hold it in bindAlarmIds.
     */
    private static final String USER = "0600000";
    /**
     * A camera whose hub shows the white light, garage light and RTSP rows.
     */
    private static final String CAM = "7700001", CAM_PWD = "123456";
    /**
     * A smart-home device with a sensor list.
     */
    private static final String SMART = "7709001", SMART_PWD = "112233";
    private final Context app = RuntimeEnvironment.getApplication();

    private AccountServer server;

    @Before
    public void setUp() {
        SimDevices.reload();
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        SimDevices.reload();
    }

    /**
     * Looks up the SimDevice the app talks to, for presetting and reading its fields.
     */
    private SimDevice device(String id) {
        return SimDevices.find(id);
    }

    /** A logged-in phone that has the device; its settings hub, as the device row's settings button opens it. */
    private MainControlActivity hub(String id, String pwd) {
        MainActivity home = LiveViewSupport.home(app);
        // Takes the device's contact from LiveViewSupport.device with state 1 after the login,
        // then opens its hub.
        return hub(home, LiveViewSupport.device(id, pwd, 1));
    }

    private static MainControlActivity hub(MainActivity home, Contact c) {
        // The hub is started from the home screen, so it is taken from there once queued; idle
        // lets the hub's first requests get their answers.
        settings(home, c.contactName);
        AppTestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        MainControlActivity hub = AppTestSupport.next(home, MainControlActivity.class);
        idle();
        return hub;
    }

    /** the device row's settings button (it checks the stored password first) */
    private static void settings(MainActivity home, String name) {
        ListView list = (ListView) home.findViewById(R.id.lv_contact);
        // Rows are built from the adapter on each poll, since the device may not be listed yet;
        // returning true ends the wait, so the button is clicked once.
        AppTestSupport.waitFor(() -> {
            for (int i = 0; i < list.getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (name.equals(((TextView) row.findViewById(R.id.tx_name)).getText().toString())) {
                    DeviceControlView control = (DeviceControlView) row.findViewById(R.id.device_control);
                    for (int j = 0; j < control.getChildCount(); j++) {
                        if ((Integer) control.getChildAt(j).getTag() == DeviceControlView.Function.DEVICE_SET) {
                            control.getChildAt(j).performClick();
                            return true;
                        }
                    }
                }
            }
            return false;
        });
    }

    /** whether the device's row on the home screen's list shows the new-firmware mark */
    private static boolean marked(MainActivity home, String name) {
        ListView list = (ListView) home.findViewById(R.id.lv_contact);
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.tx_name)).getText().toString())) {
                // The mark is the row's tx_update view being visible.
                return row.findViewById(R.id.tx_update).getVisibility() == View.VISIBLE;
            }
        }
        // A missing row fails the test rather than returning false, so an absent device cannot
        // pass as unmarked.
        throw new AssertionError("no row " + name);
    }

    private static void idle() {
        // Device answers and the main looper are pumped twice, so work that the first pass
        // triggers, such as a request sent while an answer is handled, is also done before state
        // is read.
        SimDevices.awaitCallbacks();
        shadowOf(Looper.getMainLooper()).idle();
        SimDevices.awaitCallbacks();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T open(Activity from, int row, Class<T> cls) {
        // Clicks the row on from, takes the started screen and lets its first requests finish.
        from.findViewById(row).performClick();
        T next = AppTestSupport.next(from, cls);
        idle();
        return next;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int switchState(Activity a, int id) {
        // Returns SwitchView.State_on or State_off, as the asserts compare it.
        return ((SwitchView) a.findViewById(id)).getModeStatde();
    }

    private static View child(Dialog d, int containerId, int index) {
        return ((ViewGroup) d.findViewById(containerId)).getChildAt(index);
    }

    private static void later(long ms) {
        // Moves the main looper's clock forward so tasks posted with a delay of up to ms run, then
        // pumps as idle does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        idle();
    }

    private static String toast() {
        // Null when no toast was shown; assertEquals handles that.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void e0HubShowsTheSettingsTheDeviceHas() {
        MainActivity home = LiveViewSupport.home(app);
        MainControlActivity full = hub(home, LiveViewSupport.device(CAM, CAM_PWD, 1));
        // The full camera shows the white light, garage light and RTSP rows and hides the network
        // row.
        assertEquals(View.VISIBLE, full.findViewById(R.id.rl_white_light).getVisibility());
        assertEquals(View.VISIBLE, full.findViewById(R.id.rl_garage_light).getVisibility());
        assertEquals(View.VISIBLE, full.findViewById(R.id.rl_rtsp).getVisibility());
        assertEquals(View.GONE, full.findViewById(R.id.rl_network).getVisibility());
        assertEquals("13.0.1.60", text(full, R.id.tx_firmware_version));
        open(full, R.id.rl_guard_set, GuardSetActivity.class);

        // The first hub is finished before a second hub is opened from the same home screen; the
        // plain camera shows neither light row.
        full.finish();
        MainControlActivity plain = hub(home, LiveViewSupport.device("7700005", "888888", 1));
        assertEquals(View.GONE, plain.findViewById(R.id.rl_white_light).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.rl_garage_light).getVisibility());
    }

    @Test
    public void e0SettingsFromTheLiveViewAfterThePasswordCheck() {
        MainActivity home = LiveViewSupport.home(app);
        Contact c = LiveViewSupport.device("7700005", "888888", 1);       // a plain camera
        // what the device row does: the live view the device's kind asks for
        Intent watch = new Intent();
        // changeMoniterIntent sets the live-view class for the contact's kind; the extras are then
        // added as the device row adds them.
        IntentUtils.getInstance().changeMoniterIntent(home, c, watch);
        watch.putExtra("contact", c);
        watch.putExtra("connectType", 0);
        home.startActivity(watch);
        ActivityController<MonitorActivity> live = Robolectric.buildActivity(MonitorActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        idle();
        live.get().findViewById(R.id.iv_set).performClick();
        AppTestSupport.waitFor(() -> shadowOf(live.get()).peekNextStartedActivity() != null);
        MainControlActivity hub = AppTestSupport.next(live.get(), MainControlActivity.class);
        // The hub is marked as coming from a live view, and the live view finishes as the hub
        // opens.
        assertTrue(hub.getIntent().getBooleanExtra("isMonitor", false));
        assertTrue(live.get().isFinishing());
        // Runs the finished live view through pause, stop and destroy, which Robolectric does not
        // do by itself after finish, so its teardown happens before the hub's back press.
        live.pause().stop().destroy();
        idle();
        // leaving the settings opens the live view again
        hub.findViewById(R.id.back_btn).performClick();
        assertTrue(hub.isFinishing());
        // Back from a hub opened this way starts MonitorActivity again instead of only closing.
        assertEquals(MonitorActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void e1TurnAlarmPushOnForThisAccount() {
        MainControlActivity hub = hub(CAM, CAM_PWD);
        PushSetActivity push = open(hub, R.id.rl_alarm_set, PushSetActivity.class);
        assertEquals(SwitchView.State_off, switchState(push, R.id.img_receive_alarm));
        // The switch starts off; tapping the row binds this account's id to the camera's alarm
        // list.
        push.findViewById(R.id.layout_alarm_switch).performClick();
        idle();
        assertTrue(device(CAM).bindAlarmIds.contains(USER));

        push.finish();
        PushSetActivity again = open(hub, R.id.rl_alarm_set, PushSetActivity.class);
        // A new screen reads the binding back, switched on and with one receiver counted.
        assertEquals(SwitchView.State_on, switchState(again, R.id.img_receive_alarm));
        assertEquals("1", text(again, R.id.tx_alarm_num));
    }

    /** the account's device as the login's sync brought it, once its online state is known */
    private static Contact synced(String id) {
        // Waits for the contact that the login's sync added and for its online state 1, so the hub
        // opens on an online device.
        AppTestSupport.waitFor(() -> FList.getInstance().isContact(id) != null && FList.getInstance().isContact(id).onLineState == 1);
        return FList.getInstance().isContact(id);
    }

    @Test
    public void e1OwnerUnderPermissionManagementSwitchesHisPush() {
        MainActivity home = LiveViewSupport.home(app);
        MainControlActivity hub = hub(home, synced("2000001"));
        PushSetActivity push = open(hub, R.id.rl_alarm_set, PushSetActivity.class);
        assertEquals(SwitchView.State_on, switchState(push, R.id.img_receive_alarm));
        push.findViewById(R.id.layout_alarm_switch).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tx_yes).performClick();   // cancelled
        assertEquals(SwitchView.State_on, switchState(push, R.id.img_receive_alarm));
        // Only the no button carries out the switch-off.
        push.findViewById(R.id.layout_alarm_switch).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tx_no).performClick();
        AppTestSupport.waitFor(() -> switchState(push, R.id.img_receive_alarm) == SwitchView.State_off);
        // The server's stored Permission for the device reads 15 while push is off and 271 once it
        // is on again; the camera's bound ids follow the switch.
        assertEquals("15", server.device("2000001").get("Permission"));
        assertFalse(device("2000001").bindAlarmIds.contains(USER));

        push.findViewById(R.id.layout_alarm_switch).performClick();
        AppTestSupport.waitFor(() -> switchState(push, R.id.img_receive_alarm) == SwitchView.State_on);
        assertEquals("271", server.device("2000001").get("Permission"));
        assertTrue(device("2000001").bindAlarmIds.contains(USER));
    }

    @Test
    public void e1OwnerOutsidePermissionManagementAddsAVisitorAsReceiver() {
        device("7700002").online = true;   // the neighbour's camera is plugged in
        // Logs in as the owner of 7700002, which was set online above.
        MainActivity home = AlarmTestSupport.logIn("neighbour@example.com", "Next1234door", "7700002");
        MainControlActivity hub = hub(home, synced("7700002"));
        PushSetActivity push = open(hub, R.id.rl_alarm_set, PushSetActivity.class);
        push.findViewById(R.id.add_alarm_item).performClick();
        ViewGroup bar = (ViewGroup) push.findViewById(R.id.add_bar);
        bar.getChildAt(bar.getChildCount() - 1).performClick();   // "add"
        // The add bar's last child is the add button; the RadioDialog of receivers appears after a
        // wait.
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.landalia.widget.RadioDialog);
        child(ShadowDialog.getLatestDialog(), R.id.ll_radio, 0).performClick();
        // The first receiver is chosen; later lets the delayed apply run before the device is
        // read.
        later(150);
        // The device ends with exactly one bound id, the chosen receiver's.
        assertEquals(java.util.Arrays.asList("0600098"), device("7700002").bindAlarmIds);
        assertEquals("1", text(push, R.id.tx_alarm_num));
    }

    @Test
    public void e2BindAlarmEmailThroughAProvider() {
        // An empty address makes the screen show the unbound text and lead to the provider list
        // first.
        device(CAM).alarmEmail = "";
        MainControlActivity hub = hub(CAM, CAM_PWD);
        PushSetActivity push = open(hub, R.id.rl_alarm_set, PushSetActivity.class);
        assertEquals(push.getString(R.string.unbound), text(push, R.id.email_text));
        ChooseEmailTypeActivity choose = open(push, R.id.change_email, ChooseEmailTypeActivity.class);
        RecyclerView list = (RecyclerView) choose.findViewById(R.id.list_email);
        // Picks the provider at position 1; its screen takes only the name before the @.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        ModifyBoundEmailActivity modify = AppTestSupport.next(choose, ModifyBoundEmailActivity.class);
        ((EditText) modify.findViewById(R.id.et_email)).setText("alarms");
        ((EditText) modify.findViewById(R.id.et_pwd)).setText("secret");
        modify.findViewById(R.id.btn_save).performClick();
        idle();
        // The provider's domain is appended to the name typed, and its SMTP server is stored with
        // it.
        assertEquals("alarms@gmail.com", device(CAM).alarmEmail);
        assertEquals("smtp.gmail.com", device(CAM).smtpServer);
        assertTrue(modify.isFinishing());

        push.finish();
        PushSetActivity again = open(hub, R.id.rl_alarm_set, PushSetActivity.class);
        assertEquals("alarms@gmail.com", text(again, R.id.email_text));
    }

    @Test
    public void alarmEmailEntriesAreCheckedAndUnbindClearsIt() {
        MainControlActivity hub = hub(CAM, CAM_PWD);
        PushSetActivity push = open(hub, R.id.rl_alarm_set, PushSetActivity.class);
        assertEquals("owner@example.com", text(push, R.id.email_text));
        // a bound address is changed on its own screen, SMTP settings included
        ModifyBoundEmailActivity modify = open(push, R.id.change_email, ModifyBoundEmailActivity.class);
        // With an address bound, the change button opens the edit screen directly, filled with the
        // device's SMTP server.
        assertEquals("smtp.example.com", text(modify, R.id.et_smtp_server));
        ((EditText) modify.findViewById(R.id.et_email)).setText("owner@example");
        ((EditText) modify.findViewById(R.id.et_pwd)).setText("secret");
        modify.findViewById(R.id.btn_save).performClick();
        // An address without a domain suffix is refused with email_format_error.
        assertEquals(modify.getString(R.string.email_format_error), toast());
        ((EditText) modify.findViewById(R.id.et_email)).setText("owner@example.org");
        ((EditText) modify.findViewById(R.id.et_pwd)).setText("");
        modify.findViewById(R.id.btn_save).performClick();
        // A valid address with an empty password is refused next.
        assertEquals(modify.getString(R.string.input_email_pwd), toast());
        ((EditText) modify.findViewById(R.id.et_pwd)).setText("secret");
        ((EditText) modify.findViewById(R.id.et_smtp_port)).setText("70000");
        modify.findViewById(R.id.btn_save).performClick();
        // Port 70000 lies above 65535, the highest TCP port, and is refused as an SMTP server
        // error.
        assertEquals(modify.getString(R.string.smtp_server_error), toast());
        idle();
        // None of the refused saves reached the device.
        assertEquals("owner@example.com", device(CAM).alarmEmail);
        modify.finish();

        push.findViewById(R.id.tx_unbund).performClick();
        // Unbinding asks for confirmation; button1 confirms, and the address is cleared to the
        // empty string.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1_text).performClick();
        idle();
        assertEquals("", device(CAM).alarmEmail);
        assertEquals(push.getString(R.string.unbound), text(push, R.id.email_text));
    }

    @Test
    public void e3SetBuzzerAndAlarmInterval() {
        MainControlActivity hub = hub(CAM, CAM_PWD);
        PushSetActivity push = open(hub, R.id.rl_alarm_set, PushSetActivity.class);
        // The buzzer starts at 1 minute and the interval at ten seconds.
        assertEquals("1" + push.getString(R.string.minute), text(push, R.id.buzzer_img));
        assertEquals(push.getString(R.string.ten_seconds), text(push, R.id.tx_alarm_period));

        push.findViewById(R.id.change_buzzer).performClick();
        // Radio option index 2 stores buzzer 3, shown as 3 minutes; later waits out the dialog's
        // delayed apply.
        child(ShadowDialog.getLatestDialog(), R.id.ll_radio, 2).performClick();
        later(150);
        assertEquals(3, device(CAM).buzzer);

        push.findViewById(R.id.rl_alarm_period).performClick();
        Dialog period = ShadowDialog.getLatestDialog();
        scrollTo((PickView) period.findViewById(R.id.pickview_period), push.getString(R.string.five_minutes));
        period.findViewById(R.id.tv_save).performClick();
        idle();
        // Five minutes is stored as 300 seconds.
        assertEquals(300, device(CAM).alarmInterval);

        push.finish();
        PushSetActivity again = open(hub, R.id.rl_alarm_set, PushSetActivity.class);
        assertEquals("3" + again.getString(R.string.minute), text(again, R.id.buzzer_img));
        assertEquals(again.getString(R.string.five_minutes), text(again, R.id.tx_alarm_period));
    }

    /** drags the wheel up until it shows target, then lets it settle (it reports the entry then) */
    private static void scrollTo(PickView wheel, String target) {
        // Lets the dialog's posted work run first so the wheel has a size; shown draws into a
        // bitmap of the wheel's width and height, and a bitmap cannot be 0 wide.
        later(50);
        long t = SystemClock.uptimeMillis();
        float y = 100;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Drags up 5 px per move, for at most 200 moves (1000 px), and stops as soon as the middle
        // entry reads target; all events share one timestamp.
        for (int i = 0; i < 200 && !target.equals(shown(wheel)); i++) {
            y -= 5;
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y, 0));
        // Lifting the finger and 300 ms of looper time let the wheel settle on the entry and
        // report it.
        later(300);
    }

    /** the text the wheel draws largest, in its middle */
    private static String shown(PickView wheel) {
        final String[] middle = {null};
        final float[] size = {0};
        // A Canvas whose drawText is overridden records the text drawn at the largest size; only
        // the drawText(String, float, float, Paint) overload is caught, and null comes back when
        // nothing was drawn.
        wheel.draw(new Canvas(Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                if (paint.getTextSize() > size[0]) {
                    size[0] = paint.getTextSize();
                    middle[0] = text;
                }
            }
        });
        return middle[0];
    }

    /** the adapter position of the sensor row showing name, -1 when none; that row is then on screen */
    private static int row(RecyclerView list, String name) {
        // Goes through the adapter positions in order, scrolling each onto the screen so its view
        // is bound; the first match wins.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = holder(list, i);
            if (name.equals(((TextView) h.itemView.findViewById(R.id.tx_sensor_name)).getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    /** the row at position, scrolled onto the screen */
    private static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        // With no animator, changes appear in the next layout at once instead of after an
        // animation.
        list.setItemAnimator(null);
        list.scrollToPosition(position);
        // A fixed 1000 by 2000 px measure and layout makes the list bind the rows in view, the
        // scrolled-to position included; without a layout the holder lookup returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position);
    }

    private SmartDefenceAreaControlActivity sensors(MainControlActivity hub) {
        PushSetActivity push = open(hub, R.id.rl_alarm_set, PushSetActivity.class);
        // The sensor row must be shown for this device; the sensor screen is kept and the alarm
        // screen behind it is finished.
        assertEquals(View.VISIBLE, push.findViewById(R.id.rl_add_sensor).getVisibility());
        SmartDefenceAreaControlActivity sensors = open(push, R.id.rl_add_sensor, SmartDefenceAreaControlActivity.class);
        push.finish();
        return sensors;
    }

    /** long-press on the sensor, "edit" in the pop-up, the name typed and confirmed */
    private static void rename(SmartDefenceAreaControlActivity sensors, String from, String to) {
        RecyclerView list = (RecyclerView) sensors.findViewById(R.id.rlv_sensor);
        // row scrolls the list, so the holder is fetched again at the found position before the
        // long press.
        holder(list, row(list, from)).itemView.performLongClick();
        // The pop-up is read from the application's shadow as the latest one shown.
        android.widget.PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.tx_editor).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_input)).setText(to);
        input.findViewById(R.id.tx_button1).performClick();
        idle();
    }

    @Test
    public void e4RenameASmartHomeSensor() {
        MainControlActivity hub = hub(SMART, SMART_PWD);
        SmartDefenceAreaControlActivity sensors = sensors(hub);
        RecyclerView list = (RecyclerView) sensors.findViewById(R.id.rlv_sensor);
        assertTrue(row(list, "Keyfob") >= 0);
        assertTrue(row(list, "Hall lamp") >= 0);
        rename(sensors, "Front door", "Back door");
        // Sensor index 1 is the front door in the loaded device state.
        assertEquals("Back door", device(SMART).sensors.get(1).name);

        sensors.finish();
        SmartDefenceAreaControlActivity again = sensors(hub);
        RecyclerView list2 = (RecyclerView) again.findViewById(R.id.rlv_sensor);
        assertTrue(row(list2, "Back door") >= 0);
        // The reopened list shows the new name and not the old one.
        assertEquals(-1, row(list2, "Front door"));
    }

    @Test
    public void sensorNamesAreCheckedAndSensorsInReachAreLearnt() {
        MainControlActivity hub = hub(SMART, SMART_PWD);
        SmartDefenceAreaControlActivity sensors = sensors(hub);
        // Three names are refused in turn: empty, an existing name and a 19-character name.
        rename(sensors, "Front door", "");
        assertEquals(sensors.getString(R.string.not_empty), toast());
        rename(sensors, "Front door", "Keyfob");
        assertEquals(sensors.getString(R.string.name_exist), toast());
        rename(sensors, "Front door", "A name far too long");
        assertEquals(sensors.getString(R.string.sensor_inputname_long), toast());
        // After the refusals the device keeps the old name.
        assertEquals("Front door", device(SMART).sensors.get(1).name);

        // the add button asks for a code picture; without one the device learns the sensor in reach
        sensors.findViewById(R.id.iv_add_sensor).performClick();
        // The add button starts a picture picker, which is answered with result code 5 and no
        // data.
        Intent pick = shadowOf(sensors).getNextStartedActivity();
        shadowOf(sensors).receiveResult(pick, 5, null);
        idle();
        assertEquals(sensors.getString(R.string.add_success), toast());
        // The learnt sensor is appended at index 3 and shown in the list.
        assertEquals("Hall motion", device(SMART).sensors.get(3).name);
        assertTrue(row((RecyclerView) sensors.findViewById(R.id.rlv_sensor), "Hall motion") >= 0);
        // nothing more in reach
        sensors.findViewById(R.id.iv_add_sensor).performClick();
        shadowOf(sensors).receiveResult(shadowOf(sensors).getNextStartedActivity(), 5, null);
        idle();
        // With no further sensor in reach, the second try ends with the connect_wifi_timeout
        // toast.
        assertEquals(sensors.getString(R.string.connect_wifi_timeout), toast());

        // the sensor just learnt is switched on its own screen
        RecyclerView list = (RecyclerView) sensors.findViewById(R.id.rlv_sensor);
        holder(list, row(list, "Hall motion")).itemView.performClick();
        // The sensor screen is built from a parcelled copy of its intent, so it works on its own
        // sensor object as on a phone.
        ModifySensorActivity modify = nextParceled(sensors, ModifySensorActivity.class);
        modify.findViewById(R.id.sv_sensor_switch).performClick();
        idle();
        assertFalse(device(SMART).sensors.get(3).on);
        assertEquals(SwitchView.State_off, switchState(modify, R.id.sv_sensor_switch));
    }

    @Test
    public void e4RenameASensorOnItsOwnScreen() {
        MainControlActivity hub = hub(SMART, SMART_PWD);
        SmartDefenceAreaControlActivity sensors = sensors(hub);
        RecyclerView list = (RecyclerView) sensors.findViewById(R.id.rlv_sensor);
        int door = row(list, "Front door");
        holder(list, door).itemView.performClick();
        ModifySensorActivity modify = nextParceled(sensors, ModifySensorActivity.class);
        modify.findViewById(R.id.rl_sensor_name).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_input)).setText("");
        input.findViewById(R.id.tx_button1).performClick();
        // An empty name is refused while the dialog stays open for the next entry.
        assertEquals(modify.getString(R.string.not_empty), toast());
        ((EditText) input.findViewById(R.id.et_input)).setText("Back door");
        input.findViewById(R.id.tx_button1).performClick();
        idle();   // the list screen behind hears the answer too
        assertEquals("Back door", device(SMART).sensors.get(1).name);
        assertEquals("Back door", text(modify, R.id.tx_sensor_name));
        modify.finish();
        // The rename result goes back to the list through back, after which the same position
        // shows the new name.
        back(sensors, modify);
        assertEquals(door, row(list, "Back door"));
    }

    @Test
    public void aSensorIsDisarmedOnItsOwnScreen() {
        MainControlActivity hub = hub(SMART, SMART_PWD);
        SmartDefenceAreaControlActivity sensors = sensors(hub);
        RecyclerView list = (RecyclerView) sensors.findViewById(R.id.rlv_sensor);
        int door = row(list, "Front door");
        holder(list, door).itemView.performClick();
        ModifySensorActivity modify = nextParceled(sensors, ModifySensorActivity.class);
        assertEquals(SwitchView.State_on, switchState(modify, R.id.sv_sensor_switch));
        modify.findViewById(R.id.sv_sensor_switch).performClick();
        idle();
        assertFalse(device(SMART).sensors.get(1).on);
        assertEquals(SwitchView.State_off, switchState(modify, R.id.sv_sensor_switch));
        modify.finish();
        back(sensors, modify);
        // The row's switch shows the change made on the sensor screen.
        SwitchView row = (SwitchView) holder(list, door).itemView.findViewById(R.id.sv_sensor_switch);
        assertEquals(SwitchView.State_off, row.getModeStatde());
        row.performClick();     // back on from the list: its answer is handled once
        idle();
        // The list's own switch turns the sensor back on, and the row still shows on after a fresh
        // layout.
        assertTrue(device(SMART).sensors.get(1).on);
        assertEquals(SwitchView.State_on, ((SwitchView) holder(list, door).itemView.findViewById(R.id.sv_sensor_switch)).getModeStatde());
    }

    @Test
    public void a433SensorIsLearntIntoAZone() {
        // Sensor support is switched on so the alarm screen leads to DefenceAreaControlActivity.
        device(CAM).supportAddSensor = true;
        MainControlActivity hub = hub(CAM, CAM_PWD);
        PushSetActivity push = open(hub, R.id.rl_alarm_set, PushSetActivity.class);
        DefenceAreaControlActivity areas = open(push, R.id.rl_add_sensor, DefenceAreaControlActivity.class);
        ViewGroup groups = (ViewGroup) areas.findViewById(R.id.ll_defence_area);
        // rows: name and channels of the remotes, then of zone 1 ...
        ((ViewGroup) groups.getChildAt(3)).getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tx_yes).performClick();
        idle();
        // The first channel of child 3 is stored as 1 at defenceAreas[1][0], and the
        // learning_success toast follows.
        assertEquals(1, device(CAM).defenceAreas[1][0]);
        assertEquals(areas.getString(R.string.learning_success), toast());

        areas.finish();
        push.finish();
        PushSetActivity push2 = open(hub, R.id.rl_alarm_set, PushSetActivity.class);
        DefenceAreaControlActivity again = open(push2, R.id.rl_add_sensor, DefenceAreaControlActivity.class);
        ((ViewGroup) ((ViewGroup) again.findViewById(R.id.ll_defence_area)).getChildAt(3)).getChildAt(0).performClick();
        // A channel that already holds a code offers to clear it instead, so the dialog title ends
        // with clear_code_prompt.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tx_title)).getText().toString()
                .endsWith(again.getString(R.string.clear_code_prompt)));
    }

    @Test
    public void e5HomeModeTurnsMotionDetectionOff() {
        MainControlActivity hub = hub(CAM, CAM_PWD);
        GuardSetActivity guard = open(hub, R.id.rl_guard_set, GuardSetActivity.class);
        assertEquals(SwitchView.State_on, switchState(guard, R.id.sw_motion_detection));
        assertEquals(SwitchView.State_on, switchState(guard, R.id.sw_human_infrared));
        guard.findViewById(R.id.ll_home).performClick();
        idle();
        // Home mode turns motion detection and human infrared off on screen.
        assertEquals(SwitchView.State_off, switchState(guard, R.id.sw_motion_detection));
        assertEquals(SwitchView.State_off, switchState(guard, R.id.sw_human_infrared));
        // Human infrared is turned back on by hand before saving.
        guard.findViewById(R.id.rl_human_infrared).performClick();
        guard.findViewById(R.id.tx_save).performClick();
        idle();
        // After saving, two entries of the device's guardSetting table read 1.
        assertEquals(1, device(CAM).guardSetting[2][3]);
        assertEquals(1, device(CAM).guardSetting[1][3]);

        guard.finish();
        GuardSetActivity again = open(hub, R.id.rl_guard_set, GuardSetActivity.class);
        again.findViewById(R.id.ll_home).performClick();
        idle();
        // Home mode on the new screen keeps the saved infrared choice.
        assertEquals(SwitchView.State_on, switchState(again, R.id.sw_human_infrared));
    }

    @Test
    public void e6AddAGuardPlanEntry() {
        MainControlActivity hub = hub(CAM, CAM_PWD);
        GuardPlanActivity plan = open(hub, R.id.rl_guard_plan, GuardPlanActivity.class);
        RecyclerView list = (RecyclerView) plan.findViewById(R.id.rl_guard_plan);
        // The loaded device has two plan entries.
        assertEquals(2, list.getAdapter().getItemCount());
        AddWhiteLightScheduleActivity add = open(plan, R.id.button_add, AddWhiteLightScheduleActivity.class);
        ListView modes = (ListView) add.findViewById(R.id.list_mode);
        // Mode row 1 is chosen; performItemClick passes position and id 1.
        modes.performItemClick(modes.getAdapter().getView(1, null, modes), 1, 1);
        add.findViewById(R.id.save).performClick();
        idle();
        assertTrue(add.isFinishing());
        assertEquals(3, device(CAM).guardPlan.size());
        // The new entry is the third, and its first value is 2 for mode row 1.
        assertEquals(2, device(CAM).guardPlan.get(2)[0]);
        // The plan screen gets the add screen's result before it is finished and reopened.
        back(plan, add);
        idle();

        plan.finish();
        GuardPlanActivity again = open(hub, R.id.rl_guard_plan, GuardPlanActivity.class);
        assertEquals(3, ((RecyclerView) again.findViewById(R.id.rl_guard_plan)).getAdapter().getItemCount());
    }

    /**
     * The screen from started last, given its intent as Android gives it: parcelled, so the objects
     * in its extras are copies (Robolectric would hand over the caller's own objects).
     */
    private static <T extends Activity> T nextParceled(Activity from, Class<T> cls) {
        // Takes and removes the started intent and checks that it is for cls before building the
        // screen from a copy.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), started.getComponent().getClassName());
        T next = Robolectric.buildActivity(cls, parceled(started)).setup().get();
        idle();
        return next;
    }

    /** the intent as another screen gets it: a copy through a parcel */
    private static Intent parceled(Intent intent) {
        // A child that set no result has a null result intent, which passes through as null.
        if (intent == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // The parcel is rewound to 0 after writing, or reading would start at its end.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // The parcel goes back to the pool once the copy is read.
        parcel.recycle();
        return copy;
    }

    /** hands the result child set to parent, which started child for a result and resumes, as on a phone */
    private static void back(Activity parent, Activity child) {
        // Parent is paused, handed the result and resumed in that order, so onActivityResult runs
        // between onPause and onResume as on a phone; the result intent is a parcelled copy.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(parent);
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), parceled(shadowOf(child).getResultIntent()));
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(parent);
    }

    @Test
    public void guardPlanRefusesATimeAlreadyPlanned() {
        // A third entry is preset that clashes with the add screen's defaults, so the save is
        // refused.
        device(CAM).guardPlan.add(new int[]{1, 1, 0, 0});
        MainControlActivity hub = hub(CAM, CAM_PWD);
        GuardPlanActivity plan = open(hub, R.id.rl_guard_plan, GuardPlanActivity.class);
        AddWhiteLightScheduleActivity add = open(plan, R.id.button_add, AddWhiteLightScheduleActivity.class);
        add.findViewById(R.id.save).performClick();
        assertEquals(add.getString(R.string.the_timeset_already_exists), toast());
        // The screen stays open, and below the device still has three entries.
        assertFalse(add.isFinishing());
        idle();
        assertEquals(3, device(CAM).guardPlan.size());
    }

    @Test
    public void e7WhiteLightAutoModeAndTimePlan() {
        MainControlActivity hub = hub(CAM, CAM_PWD);
        WhiteLightModeActivity mode = open(hub, R.id.rl_white_light, WhiteLightModeActivity.class);
        // Auto mode starts off, and the link to the times stays hidden while it is.
        assertEquals(SwitchView.State_off, switchState(mode, R.id.auto_mode_sv));
        assertEquals(View.GONE, mode.findViewById(R.id.setTv).getVisibility());
        // Auto and schedule are switched on; after that the times link can be opened.
        mode.findViewById(R.id.auto_mode_sv).performClick();
        mode.findViewById(R.id.schedule_mode_sv).performClick();
        idle();
        assertEquals(1, device(CAM).warmLightAuto);
        assertEquals(1, device(CAM).whiteSchedule);
        assertEquals(SwitchView.State_on, switchState(mode, R.id.auto_mode_sv));

        WhiteLightActivity times = open(mode, R.id.setTv, WhiteLightActivity.class);
        AddWhiteLightScheduleActivity add = open(times, R.id.button_add, AddWhiteLightScheduleActivity.class);
        add.findViewById(R.id.save).performClick();
        back(times, add);
        idle();
        assertEquals(1, device(CAM).whitePlan.size());
        // The added time keeps the add screen's defaults, with 1 at index 2.
        assertEquals(1, device(CAM).whitePlan.get(0)[2]);

        times.finish();
        mode.finish();
        WhiteLightModeActivity again = open(hub, R.id.rl_white_light, WhiteLightModeActivity.class);
        assertEquals(SwitchView.State_on, switchState(again, R.id.auto_mode_sv));
        assertEquals(SwitchView.State_on, switchState(again, R.id.schedule_mode_sv));
        WhiteLightActivity timesAgain = open(again, R.id.setTv, WhiteLightActivity.class);
        ListView list = (ListView) timesAgain.findViewById(R.id.list_white_light);
        assertEquals(1, list.getAdapter().getCount());
        // The list text is the time 00:00 and the white_light_open word, with two spaces between
        // them.
        assertEquals("00:00  " + again.getString(R.string.white_light_open), list.getAdapter().getItem(0));
    }

    @Test
    public void e8GarageLightMode() {
        MainControlActivity hub = hub(CAM, CAM_PWD);
        GarageLightSetActivity garage = open(hub, R.id.rl_garage_light, GarageLightSetActivity.class);
        // Mode 2 is checked at start; choosing the third box stores mode 3 and shows the
        // set_wifi_success toast.
        assertTrue(((android.widget.CheckBox) garage.findViewById(R.id.checkbox_select2)).isChecked());
        garage.findViewById(R.id.checkbox_select3).performClick();
        idle();
        assertEquals(3, device(CAM).garageMode);
        assertEquals(garage.getString(R.string.set_wifi_success), toast());

        garage.finish();
        GarageLightSetActivity again = open(hub, R.id.rl_garage_light, GarageLightSetActivity.class);
        assertTrue(((android.widget.CheckBox) again.findViewById(R.id.checkbox_select3)).isChecked());
        assertFalse(((android.widget.CheckBox) again.findViewById(R.id.checkbox_select2)).isChecked());
    }

    @Test
    public void e9NewerFirmwareIsOfferedAndInstalled() {
        device(CAM).upgFirmware = "13.0.2.5";
        MainActivity home = LiveViewSupport.home(app);
        Contact c = LiveViewSupport.device(CAM, CAM_PWD, 1);
        MainControlActivity hub = hub(home, c);
        // Opening the hub shows the update prompt at once, ending with the offered version, and
        // marks the home row.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertTrue(((TextView) prompt.findViewById(R.id.content_msg_tv)).getText().toString().endsWith("13.0.2.5"));
        assertTrue(marked(home, c.contactName));
        prompt.findViewById(R.id.tv_confirm).performClick();
        idle();
        assertEquals("13.0.2.5", device(CAM).firmware);
        // Once the device runs the new version, the confirm button reads i_get_it; the success
        // toast comes after a second idle.
        assertEquals(hub.getString(R.string.i_get_it), ((TextView) prompt.findViewById(R.id.tv_confirm)).getText().toString());
        idle();
        assertEquals(hub.getString(R.string.update_success), toast());
        assertEquals("13.0.2.5", text(hub, R.id.tx_firmware_version));
        assertFalse(marked(home, c.contactName));
        // The changed button closes the prompt.
        prompt.findViewById(R.id.tv_confirm).performClick();
        assertFalse(prompt.isShowing());

        // the device has the offered version now: no prompt on the next visit
        hub.finish();
        MainControlActivity again = hub(home, c);
        assertEquals("13.0.2.5", text(again, R.id.tx_firmware_version));
        // Every dialog shown so far is checked; only the first prompt may be an update reminder.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d != prompt && d instanceof RemindUpdateFirmwareDialog);
        }
    }

    @Test
    public void e9AFailedFirmwareUpdateSaysSo() {
        device(CAM).upgFirmware = "13.0.2.5";
        MainControlActivity hub = hub(CAM, CAM_PWD);
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The device's offer is changed after the prompt is up, so the prompt asks for an install
        // the device cannot do.
        device(CAM).upgFirmware = device(CAM).firmware;   // the device finds nothing to install
        prompt.findViewById(R.id.tv_confirm).performClick();
        idle();
        assertEquals(hub.getString(R.string.update_firmware_dialog_failure_content),
                ((TextView) prompt.findViewById(R.id.content_msg_tv)).getText().toString());
        prompt.findViewById(R.id.tv_confirm).performClick();
        assertFalse(prompt.isShowing());
    }

    @Test
    public void e9LoginMarksADeviceWithOlderFirmwareForUpdate() {
        // Offered for a device synced from the account, not added by hand.
        device("2000001").upgFirmware = "13.0.2.5";
        MainActivity home = LiveViewSupport.home(app);
        AppTestSupport.waitFor(() -> FList.getInstance().isContact("2000001") != null);
        // Logging in alone does not mark the row.
        assertFalse(marked(home, FList.getInstance().isContact("2000001").contactName));
        // The service is run by hand, and the test waits for its result on the contact's
        // updateState.
        AlarmTestSupport.runStartedService(CheckDeviceUpdateService.class);   // it works on its own thread
        AppTestSupport.waitFor(() -> FList.getInstance().isContact("2000001").updateState == CheckDeviceUpdateService.UPDATE_AVAILABLE);
        assertTrue(marked(home, FList.getInstance().isContact("2000001").contactName));
    }

    @Test
    public void aPasswordTheDeviceNoLongerTakesClosesTheSettings() {
        MainControlActivity hub = hub(CAM, CAM_PWD);
        // The password changes after the hub opened with the old one, so the next screen's check
        // fails.
        device(CAM).password = "654321";
        open(hub, R.id.rl_alarm_set, PushSetActivity.class);
        // The hub closes with the password_error toast, and the alarm push was not bound.
        assertTrue(hub.isFinishing());
        assertEquals(hub.getString(R.string.password_error), toast());
        assertFalse(device(CAM).bindAlarmIds.contains(USER));
    }
}
