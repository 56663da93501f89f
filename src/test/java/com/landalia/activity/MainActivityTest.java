/*
 * Drives the device list on the main screen end to end under Robolectric, against the account
 * server that AppTestSupport starts for each test and the camera model in SimDevices. Each test
 * logs in through the real screen chain, acts on rows of the contact list, and checks the result
 * in three places: the rows, the FList cache, and the server. The device-list flag from the
 * server's last answer shows that a request was answered. Logging in again after the local
 * contacts are wiped shows what the server itself kept.
 */
package com.landalia.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.landalia.data.Contact;
import com.landalia.data.DataManager;
import com.landalia.global.AccountPersist;
import com.landalia.global.FList;
import com.landalia.global.NpcCommon;
import com.landalia.utils.DeviceSyncSPUtils;
import com.landalia.widget.EditDialog;
import com.landalia.widget.InputPasswordDialog;
import com.landalia.widget.devicecontrol.DeviceControlView;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device list synced with the account, rename/delete, re-enter a rejected device password. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Application context used by the helpers to reach the database and the sync preferences
     * directly, without going through a screen.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private AccountServer server;

    @Before
    public void setUp() {
        // The camera model is reloaded before the server starts and again after it stops. Changes
        // a test makes, such as unplugging a camera or resetting a device password, then never
        // reach the next test.
        SimDevices.reload();
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        SimDevices.reload();
    }

    /** From the start, logged out: LogoActivity → MainActivity → LoginActivity → log in → MainActivity. */
    private MainActivity logIn() {
        // logIn is called up to three times in one test. Resetting this before LogoActivity is
        // built gives each call the same starting state that the screen chain below expects.
        NpcCommon.mThreeNum = "";
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        // LogoActivity starts MainActivity, which starts LoginActivity. Each next() follows the
        // activity that the previous screen started.
        LoginActivity login = AppTestSupport.next(AppTestSupport.next(logo, MainActivity.class), LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_account)).setText("demo@example.com");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("Demo1234pass");
        // getNextStartedActivity consumes each queued start, so this empty loop drains the login
        // screen's permission request. After the tap, peekNextStartedActivity can then only see
        // what the login itself started.
        while (shadowOf(login).getNextStartedActivity() != null) {
            // the permission request of the login screen
        }
        AppTestSupport.tap(login.findViewById(R.id.btn_login));
        // The login answer comes from the server asynchronously, so the test polls until a new
        // activity has been started.
        AppTestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return AppTestSupport.next(login, MainActivity.class);
    }

    /** A second install: the phone keeps nothing of the account, then logs in again. */
    private MainActivity logInOnNewPhone() {
        // Deletes only the contact rows carrying the same activeUser value that onPhone writes.
        // The next login then shows only the devices the server returns.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(DataManager.DATABASE_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.delete(DataManager.TABLE_CONTACT, "activeUser=?", new String[]{"0600000"});
        db.close();
        // A blank Account replaces the saved one, so the phone no longer holds the account either.
        AccountPersist.getInstance().setActiveAccount(app, new com.landalia.entity.Account());
        return logIn();
    }

    /** A device the phone had before this login (added by ID and password, old style). */
    private void onPhone(String id, String name, String pwd) {
        // Stores a contact locally before login with both password fields set to the same value.
        // The first login's sync has to upload it.
        Contact c = new Contact();
        c.contactId = id;
        c.contactName = name;
        c.contactPassword = pwd;
        c.userPassword = pwd;
        c.activeUser = "0600000";
        c.setModifyTime("1700000000");
        DataManager.insertContact(app, c);
    }

    /** the account's device-list version the server gave with its last answer */
    private int serverFlag() {
        // Tests read this before an action and wait for it to grow, which shows the server
        // answered that action.
        return DeviceSyncSPUtils.build().with(app).getLastUpgradeFlag();
    }

    /**
     * Builds every adapter row afresh, with a null convertView, and returns the first row whose
     * name text matches exactly. It returns null when no row matches.
     */
    private View row(MainActivity main, String name) {
        ListView list = (ListView) main.findViewById(R.id.lv_contact);
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.tx_name)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private String state(MainActivity main, String name) {
        View row = row(main, name);
        return row == null ? null : ((TextView) row.findViewById(R.id.tx_state)).getText().toString();
    }

    private void waitForRow(MainActivity main, String name, int state) {
        // The resource is resolved once. The poll keeps waiting while the row is missing, because
        // state() then returns null, and also while the row shows any other state.
        String text = main.getString(state);
        AppTestSupport.waitFor(() -> text.equals(state(main, name)));
    }

    private void settings(MainActivity main, String name) {
        // Clicks each child of the row's control bar whose tag is DEVICE_SET. The row must exist,
        // because row() returns null for an unknown name.
        DeviceControlView control = (DeviceControlView) row(main, name).findViewById(R.id.device_control);
        for (int i = 0; i < control.getChildCount(); i++) {
            if ((Integer) control.getChildAt(i).getTag() == DeviceControlView.Function.DEVICE_SET) {
                control.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void devicesOfTheAccountShowWithTheirOnlineState() {
        // Garage exists only on this phone, so its presence on the second phone proves that it was
        // uploaded.
        onPhone("7700009", "Garage", "123");
        MainActivity main = logIn();
        waitForRow(main, "Front door", R.string.online);     // the account's device; on in the camera model
        AppTestSupport.waitFor(() -> serverFlag() > 1);      // the phone's device went up with AddDevice
        SimDevices.byId("2000001").online = false;           // the camera is unplugged
        // The broadcast makes the app query device states again. Without it, the unplugged camera
        // would keep its online label.
        app.sendBroadcast(new Intent("com.valtatro.GET_CONTACT_STATUS"));
        waitForRow(main, "Front door", R.string.offline);
        // Checked at once rather than awaited: Garage was already offline before the broadcast.
        assertEquals(main.getString(R.string.offline), state(main, "Garage"));   // unknown to the model

        // Both rows now come from the server alone. Both read offline, because the model camera is
        // still unplugged.
        MainActivity other = logInOnNewPhone();
        waitForRow(other, "Garage", R.string.offline);
        waitForRow(other, "Front door", R.string.offline);
    }

    @Test
    public void renameAndDeleteReachTheServer() {
        MainActivity main = logIn();
        waitForRow(main, "Front door", R.string.online);
        row(main, "Front door").findViewById(R.id.iv_edit).performClick();
        EditDialog edit = (EditDialog) ShadowDialog.getLatestDialog();
        EditText name = (EditText) edit.findViewById(R.id.et_name);
        // Two spaces count as an empty name, so the save button stays unclickable.
        name.setText("  ");
        assertFalse(edit.findViewById(R.id.rl_edit).isClickable());   // an empty name is refused
        name.setText("Porch");
        // Snapshot taken before saving, so the wait below needs a newer answer than any earlier
        // one.
        int flag = serverFlag();
        edit.findViewById(R.id.rl_edit).performClick();
        assertFalse(edit.isShowing());
        assertTrue(row(main, "Porch") != null);
        AppTestSupport.waitFor(() -> serverFlag() > flag);       // ModifyDevice answered

        MainActivity other = logInOnNewPhone();
        waitForRow(other, "Porch", R.string.online);
        // The old name is gone on the second phone, so the server replaced the name rather than
        // adding a device.
        assertNull(row(other, "Front door"));
        int flag2 = serverFlag();
        row(other, "Porch").findViewById(R.id.iv_edit).performClick();
        // Delete is reached from the same edit dialog that renames.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_delete).performClick();
        AppTestSupport.waitFor(() -> row(other, "Porch") == null);
        assertNull(FList.getInstance().isContact("2000001"));
        AppTestSupport.waitFor(() -> serverFlag() > flag2);      // DeleteDevice answered

        MainActivity third = logInOnNewPhone();
        // A flag above 1 shows the third login's device load was answered. An empty list right
        // after it means the server no longer has the device.
        AppTestSupport.waitFor(() -> serverFlag() > 1);          // LoadDeviceInfo answered
        assertNull(FList.getInstance().isContact("2000001"));
        assertEquals(0, ((ListView) third.findViewById(R.id.lv_contact)).getCount());
    }

    @Test
    public void rejectedPasswordIsAskedAgainCheckedAndSaved() {
        // The stored password is wrong for the model camera, so opening settings has to ask for
        // it.
        onPhone("7700001", "Hall", "111111");                // the camera's password is 123456 now
        MainActivity main = logIn();
        waitForRow(main, "Hall", R.string.online);
        settings(main, "Hall");
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof InputPasswordDialog);
        Dialog ask = ShadowDialog.getLatestDialog();
        EditText pwd = (EditText) ask.findViewById(R.id.et_pwd);

        // A second wrong password: the error toast appears, the dialog stays open, and no screen
        // opens.
        pwd.setText("222222");
        ShadowToast.reset();
        ask.findViewById(R.id.tx_ok).performClick();
        AppTestSupport.waitFor(() -> main.getString(R.string.password_error).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ask.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());

        // With the right password, the control screen opens, the dialog closes, the local contact
        // keeps the new password, and ModifyDevice sends it to the server.
        pwd.setText("123456");
        int flag = serverFlag();
        ask.findViewById(R.id.tx_ok).performClick();
        AppTestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        AppTestSupport.next(main, MainControlActivity.class);
        assertFalse(ask.isShowing());
        assertEquals("123456", FList.getInstance().isContact("7700001").contactPassword);
        AppTestSupport.waitFor(() -> serverFlag() > flag);       // ModifyDevice answered

        MainActivity other = logInOnNewPhone();              // the server kept the new password
        waitForRow(other, "Hall", R.string.online);
        // Awaited, because the other phone's contact gets the password from the sync, not from the
        // login itself.
        AppTestSupport.waitFor(() -> "123456".equals(FList.getInstance().isContact("7700001").userPassword));
    }

    @Test
    public void ownedDeviceThatRejectsItsPasswordAsksForAReset() {
        MainActivity main = logIn();
        waitForRow(main, "Front door", R.string.online);
        // This device belongs to the account, so a rejected password raises the reset dialog
        // instead of the password prompt.
        SimDevices.byId("2000001").password = "135790";       // reset on the device itself
        settings(main, "Front door");
        AppTestSupport.waitFor(() -> main.isShowResetDialog());
        // Nothing is started while the reset dialog is showing.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void plusButtonOpensTheAddDeviceMenu() {
        MainActivity main = logIn();
        main.findViewById(R.id.iv_add).performClick();
        assertEquals(ChooseAddDeviceWayActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
