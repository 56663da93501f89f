/*
 * Checks the phone's own alarm history on the messages tab. An alarm with a picture from the
 * simulated camera becomes one record, and its picture opens full screen. Clearing removes the
 * records, the picture file and the clear button. A doorbell record without a picture opens
 * nothing, and clearing an empty list only shows a toast. Records are read back through
 * DataManager for the test account. Simulated devices are reloaded both before and after each
 * test, around a server that is started per test.
 */
package com.landalia.fragment.message.local;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.landalia.AlarmTestSupport;
import com.landalia.activity.AlarmPictrueActivity;
import com.landalia.activity.AlarmWithPictrueActivity;
import com.landalia.activity.MainActivity;
import com.landalia.data.AlarmRecord;
import com.landalia.data.DataManager;
import com.landalia.service.LoadImageService;
import com.landalia.widget.ConfirmOrCancelDialog;
import com.landalia.widget.SwitchButton;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The alarm history on the phone, with the alarm pictures. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardFragTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AccountServer server;

    @Before
    public void setUp() {
        SimDevices.reload();
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        // Reloading again after the test leaves the simulated devices reset for whatever runs
        // next.
        SimDevices.reload();
    }

    /** The messages tab, switched to the phone's own alarm records. */
    private static ListView localMessages(MainActivity main) {
        AppTestSupport.tap(main.findViewById(R.id.tab_message));
        // Child 1 of this switch is the local side; child 0 stays on the cloud messages.
        SwitchButton cloudOrLocal = (SwitchButton) main.findViewById(R.id.sbtn_msg_local_cloud);
        AppTestSupport.tap(cloudOrLocal.getChildAt(1));
        AppTestSupport.waitFor(() -> true);
        return (ListView) main.findViewById(R.id.lv_alarm_record);
    }

    private static void confirm() {
        // The cast fails with ClassCastException if the latest dialog is not a
        // ConfirmOrCancelDialog, so the call must follow a tap that opens one.
        ConfirmOrCancelDialog dialog = (ConfirmOrCancelDialog) ShadowDialog.getLatestDialog();
        AppTestSupport.tap(dialog.findViewById(R.id.tx_yes));
    }

    @Test
    public void alarmIsListedWithItsPictureWhichOpensAndClearingEmptiesTheList() {
        MainActivity main = AlarmTestSupport.logIn();
        AlarmTestSupport.cameraAlarmsToAccount();
        // Drains every activity started during login, so the next started activity the test sees
        // is the alarm screen.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens of the start
        }
        // Alarm type 2, which the list row later shows as the allarm_type2 text.
        SimDevices.alarm(AlarmTestSupport.CAMERA, 2);
        AppTestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        AlarmWithPictrueActivity alarm = AlarmTestSupport.nextFromApp(AlarmWithPictrueActivity.class);
        // The picture service is run here, and the record must be marked checked (isCheck 1)
        // before the alarm screen is closed.
        AlarmTestSupport.runStartedService(LoadImageService.class);
        AppTestSupport.waitFor(() -> DataManager.findAlarmRecordByActiveUser(app, AlarmTestSupport.ACCOUNT).get(0).isCheck == 1);
        AppTestSupport.tap(alarm.findViewById(R.id.bt_close));

        ListView list = localMessages(main);
        // Exactly one record, the alarm just raised.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals(app.getString(R.string.allarm_type2), ((TextView) row.findViewById(R.id.allarm_type)).getText().toString());
        AlarmRecord record = (AlarmRecord) list.getAdapter().getItem(0);
        // The row's picture loads in the background; tapping before isLoad is true would leave the
        // picture screen without a bitmap to check.
        AppTestSupport.waitFor(() -> record.isLoad);
        AppTestSupport.tap(row);
        AlarmPictrueActivity picture = AppTestSupport.next(main, AlarmPictrueActivity.class);
        assertTrue(((ImageView) picture.findViewById(R.id.iv_alarm_pictrue)).getDrawable() instanceof BitmapDrawable);

        // Clearing and confirming empties the adapter, deletes the account's records and the file
        // at alarmPictruePath, and hides the clear button.
        AppTestSupport.tap(main.findViewById(R.id.clear));
        confirm();
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(DataManager.findAlarmRecordByActiveUser(app, AlarmTestSupport.ACCOUNT).isEmpty());
        assertFalse(new File(record.alarmPictruePath).exists());
        assertEquals(View.GONE, main.findViewById(R.id.clear).getVisibility());
    }

    @Test
    public void recordWithoutPictureOpensNothingAndAnEmptyListHasNothingToClear() {
        MainActivity main = AlarmTestSupport.logIn();
        AlarmTestSupport.cameraAlarmsToAccount();
        SimDevices.doorbell(AlarmTestSupport.CAMERA);
        // A one-element array lets the lambda set the flag; once any drained intent has targeted
        // the alarm screen, it stays true.
        boolean[] called = {false};
        AppTestSupport.waitFor(() -> {
            // the call screen, started after the record is saved, and those of the start
            for (android.content.Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                called[0] |= AlarmWithPictrueActivity.class.getName().equals(i.getComponent().getClassName());
            }
            return called[0];
        });

        ListView list = localMessages(main);
        View row = list.getChildAt(0);
        // The doorbell record shows the guest_coming text.
        assertEquals(app.getString(R.string.guest_coming), ((TextView) row.findViewById(R.id.allarm_type)).getText().toString());
        AppTestSupport.tap(row);
        // A record without a picture starts no activity when tapped.
        assertNull(shadowOf(app).getNextStartedActivity());

        AppTestSupport.tap(main.findViewById(R.id.clear));
        confirm();
        // The first clear has emptied the list; resetting toasts makes the second tap's toast the
        // only one, and it reports that there is no alarm record.
        ShadowToast.reset();
        AppTestSupport.tap(main.findViewById(R.id.clear));
        assertEquals(app.getString(R.string.no_alarm_record), ShadowToast.getTextOfLatestToast());
    }
}
