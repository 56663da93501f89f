/*
 * Robolectric tests of the alarm screen: a simulated camera raises a motion alarm or a doorbell,
 * or the user taps an alarm push, and each test checks what the screen shows, what gets recorded
 * and what its buttons do. setUp reloads the simulated devices before starting the account server;
 * tearDown stops the server, then reloads. Most tests log in and let the camera alarm to the
 * account through AlarmTestSupport, drain the screens started at startup so only the alarm's
 * intent is left, then build the screen the application started. A muted device is checked to
 * record its alarm while opening nothing.
 */
package com.landalia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.landalia.AlarmTestSupport;
import com.landalia.data.AlarmRecord;
import com.landalia.data.DataManager;
import com.landalia.global.FList;
import com.landalia.service.LoadImageService;
import com.landalia.utils.Utils;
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

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A device alarms or its doorbell is pressed while the app runs; an alarm reaches the phone as a push. */
@RunWith(RobolectricTestRunner.class)
public class AlarmWithPictrueActivityTest {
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
     * Reads the shadow vibrator, which the alarm screen keeps running until a button stops it.
     */
    private boolean vibrating() {
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    @Test
    public void motionAlarmOpensTheAlarmScreenWithItsPictureAndCloseSilencesIt() {
        AlarmTestSupport.logIn();
        AlarmTestSupport.cameraAlarmsToAccount();
        // Drains the application's started intents, so the peek below sees only what the alarm
        // starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens of the start
        }
        // SimDevices.alarm reports whether the camera sent the alarm; type 2 is shown as the
        // allarm_type2 text.
        assertTrue(SimDevices.alarm(AlarmTestSupport.CAMERA, 2));
        AppTestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        AlarmWithPictrueActivity alarm = AlarmTestSupport.nextFromApp(AlarmWithPictrueActivity.class);
        assertEquals(app.getString(R.string.allarm_type2), ((TextView) alarm.findViewById(R.id.tx_alarm_type)).getText().toString());
        assertTrue(vibrating());

        // the picture comes from the camera
        ImageView picture = (ImageView) alarm.findViewById(R.id.iv_alarm_picture);
        // The picture stays hidden until the test runs LoadImageService, which fetches it from the
        // camera.
        assertEquals(View.GONE, picture.getVisibility());
        AlarmTestSupport.runStartedService(LoadImageService.class);
        AppTestSupport.waitFor(() -> picture.getVisibility() == View.VISIBLE);
        // Exactly one record, marked checked (isCheck 1), whose saved picture is over 5 KB (5 *
        // 1024 = 5120 bytes).
        List<AlarmRecord> records = DataManager.findAlarmRecordByDeviceId(app, AlarmTestSupport.ACCOUNT, AlarmTestSupport.CAMERA);
        assertEquals(1, records.size());
        assertEquals(1, records.get(0).isCheck);
        assertTrue(new File(records.get(0).alarmPictruePath).length() > 5 * 1024);

        AppTestSupport.tap(alarm.findViewById(R.id.bt_close));
        assertFalse(vibrating());
        assertTrue(alarm.isFinishing());
    }

    @Test
    public void doorbellPressOpensTheCallAndViewGoesToTheLiveView() {
        AlarmTestSupport.logIn();
        AlarmTestSupport.cameraAlarmsToAccount();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens of the start
        }
        assertTrue(SimDevices.doorbell(AlarmTestSupport.CAMERA));
        AppTestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        AlarmWithPictrueActivity call = AlarmTestSupport.nextFromApp(AlarmWithPictrueActivity.class);
        assertEquals(app.getString(R.string.guest_coming), ((TextView) call.findViewById(R.id.tx_alarm_type)).getText().toString());
        // A doorbell press is recorded with alarmType 13.
        assertEquals(13, DataManager.findAlarmRecordByDeviceId(app, AlarmTestSupport.ACCOUNT, AlarmTestSupport.CAMERA).get(0).alarmType);

        // bt_check stops the vibration and starts a screen carrying the device's contact.
        AppTestSupport.tap(call.findViewById(R.id.bt_check));
        assertFalse(vibrating());
        assertTrue(shadowOf(call).getNextStartedActivity().getSerializableExtra("contact") != null);
    }

    @Test
    public void alarmFromAPushShowsItsAreaAndChannel() {
        AlarmTestSupport.logIn();
        // the user taps the push of a motion alarm in area 1, channel 3 (gwGroup 1, gwItem 2)
        Intent push = new Intent(app, LogoActivity.class);
        // gwGroup 1 and gwItem 2 are shown as the area name of group 1 and channel 3, so the
        // channel is item + 1; gwAlarmTime is year/month/day/hour/minute/second with a 1-based
        // month, so "2024/1/5" is January 5.
        String[][] payload = {{"gwId", AlarmTestSupport.CAMERA}, {"gwType", "1"}, {"gwOpt", "0"}, {"gwGroup", "1"},
                {"gwItem", "2"}, {"gwAlarmTime", "2024/1/5/10/20/30"}, {"gwCapNum", "0"}, {"gwDevType", "0"}};
        for (String[] field : payload) {
            push.putExtra(field[0], field[1]);
        }
        Robolectric.buildActivity(LogoActivity.class, push).setup();
        Intent[] shown = new Intent[1];
        AppTestSupport.waitFor(() -> {
            // Each poll consumes every started intent and keeps the last one for the alarm screen;
            // the others are dropped.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (AlarmWithPictrueActivity.class.getName().equals(i.getComponent().getClassName())) {
                    shown[0] = i;
                }
            }
            return shown[0] != null;
        });
        AlarmWithPictrueActivity alarm = Robolectric.buildActivity(AlarmWithPictrueActivity.class, shown[0]).setup().get();
        // Expected text is "<area>:<name>" then two spaces and "<channel>:3".
        assertEquals(app.getString(R.string.area) + ":" + Utils.getDefenceAreaByGroup(app, 1) + "  " + app.getString(R.string.channel) + ":3",
                ((TextView) alarm.findViewById(R.id.tx_sensor_name)).getText().toString());
        AlarmRecord record = DataManager.findAlarmRecordByDeviceId(app, AlarmTestSupport.ACCOUNT, AlarmTestSupport.CAMERA).get(0);
        assertEquals(1, record.group);
        assertEquals(2, record.item);
        // the push's alarm time, not the time of the tap
        long pushed = new GregorianCalendar(2024, Calendar.JANUARY, 5, 10, 20, 30).getTimeInMillis();
        // The record keeps the alarm time as milliseconds in decimal, taken from the push.
        assertEquals(String.valueOf(pushed), record.alarmTime);
        assertEquals(Utils.ConvertTimeByLong(pushed), ((TextView) alarm.findViewById(R.id.tx_alarm_time)).getText().toString());
    }

    @Test
    public void alarmsOfUnboundAccountsOrOfMutedDevicesOpenNothing() {
        AlarmTestSupport.logIn();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens of the start
        }
        // not bound to this account: the camera does not send it
        assertFalse(SimDevices.alarm(AlarmTestSupport.CAMERA, 2));

        // the user chose "do not accept alarms" for the camera: its alarms are only recorded
        AlarmTestSupport.cameraAlarmsToAccount();
        // notifyType 1 mutes the camera's alarms; it is set back to 0 at the end because the
        // contact comes from FList.getInstance() and outlives this test.
        FList.getInstance().isContact(AlarmTestSupport.CAMERA).notifyType = 1;
        assertTrue(SimDevices.alarm(AlarmTestSupport.CAMERA, 1));
        // The muted alarm is still recorded, so its record appearing shows the alarm has arrived.
        AppTestSupport.waitFor(() -> !DataManager.findAlarmRecordByDeviceId(app, AlarmTestSupport.ACCOUNT, AlarmTestSupport.CAMERA).isEmpty());
        // After the simulated device's callbacks finish and one more waitFor pass, no screen may
        // have been started.
        SimDevices.awaitCallbacks();
        AppTestSupport.waitFor(() -> true);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        FList.getInstance().isContact(AlarmTestSupport.CAMERA).notifyType = 0;
    }
}
