/*
 * Drives the messages tab of a logged-in app under Robolectric against a local account server,
 * covering the cloud alarm list, its detail screen, deleting one message by long press, clearing
 * the rest, and the offer shown to a user without the service. Each test reloads the simulated
 * devices and starts its own server, which is stopped afterwards. The server records the deleted
 * message ids per account, and the test compares that set after each confirmation. List checks
 * wait on the adapter's item count because the list fills and shrinks asynchronously.
 */
package com.landalia.fragment.message.cloud;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.landalia.AlarmTestSupport;
import com.landalia.activity.MainActivity;
import com.landalia.activity.vas.cloudmsg.CloudMsgDetailActivity;
import com.landalia.activity.vas.cloudservice.ValueAddedWebActivity;
import com.landalia.global.AppConfig;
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

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cloud alarm messages of a cloud-service user: list, open, delete one, clear all. */
@RunWith(RobolectricTestRunner.class)
public class CloudMsgFragTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AccountServer server;

    @Before
    public void setUp() {
        // Reloads the simulated devices before the server starts, so device state from an earlier
        // test does not carry into this one.
        SimDevices.reload();
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        // Pairs with startServer in setUp, so each test runs against its own server.
        server.stop();
    }

    /**
     * A RecyclerView has a holder for a position only after it binds that row, so this polls until
     * one exists; the second lookup relies on that wait having seen the holder.
     */
    private static View row(RecyclerView list, int position) {
        AppTestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Taps yes on whichever dialog was shown last, so it must directly follow the action that
     * opened the confirmation.
     */
    private static void confirm() {
        AppTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tx_yes));
    }

    @Test
    public void cloudMessagesListOpenDeleteOneAndClearAll() {
        // the camera has the cloud alarm service
        MainActivity main = AlarmTestSupport.logIn();
        AppTestSupport.tap(main.findViewById(R.id.tab_message));
        RecyclerView list = (RecyclerView) main.findViewById(R.id.list_allarm);
        // This account has two cloud messages; the wait ends once the adapter holds both.
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);

        // Position 0 is the newest message, whose id is 1002, as the deletion check below shows.
        View newest = row(list, 0);
        assertEquals("Person detected", ((TextView) newest.findViewById(R.id.tv_cloudmsg_type)).getText().toString());
        AppTestSupport.tap(newest.findViewById(R.id.ll_item));
        // The date is filled in after the detail screen opens, so the test waits for it before
        // checking the type.
        CloudMsgDetailActivity detail = AppTestSupport.next(main, CloudMsgDetailActivity.class);
        TextView time = (TextView) detail.findViewById(R.id.tv_cloudmsg_date);
        AppTestSupport.waitFor(() -> "2024-01-05 11:02:10".equals(time.getText().toString()));
        assertEquals("Person detected", ((TextView) detail.findViewById(R.id.tv_cloudmsg_type)).getText().toString());

        // performLongClick returns true only when a listener handled the press, which here starts
        // the delete confirmation.
        assertTrue(newest.findViewById(R.id.ll_item).performLongClick());
        confirm();
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Only the long-pressed message, 1002, has been deleted at the server so far.
        assertEquals(new HashSet<>(Arrays.asList("1002")), server.deletedCloudMessages(AlarmTestSupport.ACCOUNT));

        // Clear removes the remaining message 1001, so the server's set grows to both ids and the
        // empty-state view appears.
        AppTestSupport.tap(main.findViewById(R.id.clear));
        confirm();
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_no_cloud_alarm).getVisibility());
        assertEquals(new HashSet<>(Arrays.asList("1001", "1002")), server.deletedCloudMessages(AlarmTestSupport.ACCOUNT));
    }

    @Test
    public void withoutTheCloudAlarmServiceTheOfferIsShown() {
        // the neighbour's camera has no cloud service
        MainActivity main = AlarmTestSupport.logIn("neighbour@example.com", "Next1234door", "7700002");
        AppTestSupport.tap(main.findViewById(R.id.tab_message));
        // The not-started page takes the place of the cloud alarm page, which stays gone.
        AppTestSupport.waitFor(() -> main.findViewById(R.id.ll_not_start_cloud_alarm).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.rl_cloud_alarm_page).getVisibility());
        // The start button launches the value-added web screen with AppConfig's alarm offer
        // address in its url extra.
        AppTestSupport.tap(main.findViewById(R.id.btn_to_start_cloud_storage));
        Intent offer = shadowOf(main).getNextStartedActivity();
        assertEquals(ValueAddedWebActivity.class.getName(), offer.getComponent().getClassName());
        assertEquals(AppConfig.Relese.KEY_VALUEADDED_ALARM, offer.getStringExtra("url"));
    }
}
