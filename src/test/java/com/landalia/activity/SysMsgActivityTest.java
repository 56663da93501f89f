/*
 * Checks how a system notice and a share invitation, pushed through the simulated devices after a
 * login, reach the user. With the app in front, a notice pops up as a dialog, and both messages
 * land in the message centre. There, each row opens its own screen: a detail screen for the
 * notice, the bind screen for the invitation. With the app in the background, a notice becomes a
 * system notification whose tap Intent opens the message centre.
 */
package com.landalia.activity;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.landalia.AlarmTestSupport;
import com.message.MessageManager;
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

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** System notices and share invitations reach the message centre and open. */
@RunWith(RobolectricTestRunner.class)
public class SysMsgActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AccountServer server;

    @Before
    public void setUp() {
        // Reloaded so the message counts below start from this test's pushes.
        SimDevices.reload();
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The row of the message centre showing a title. */
    private static View row(RecyclerView list, String title) {
        // Waits until every adapter item has a laid-out child, since the lookup reads children
        // rather than the adapter; returns the first row with that title, or fails.
        AppTestSupport.waitFor(() -> list.getChildCount() == list.getAdapter().getItemCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.tx_title)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void noticeAndShareInvitationReachTheMessageCentreAndOpen() {
        MainActivity main = AlarmTestSupport.logIn();
        SimDevices.systemNotice("Service notice", "Maintenance tonight", "The service stops from 1:00 to 2:00.", "1");
        // in front, the notice pops up
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Service notice", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tx_title)).getText().toString());
        // tx_no closes the pop-up without opening the notice, which stays in the message list.
        AppTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tx_no));

        SimDevices.shareInvite("neighbour", "shares the camera Garden with you", "INVITE7700002");
        // Two messages: the notice and the invitation.
        AppTestSupport.waitFor(() -> MessageManager.getMessages().size() == 2);
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_sys_msg_point).getVisibility());

        AppTestSupport.tap(main.findViewById(R.id.iv_sys_msg));
        SysMsgActivity centre = AppTestSupport.next(main, SysMsgActivity.class);
        RecyclerView list = (RecyclerView) centre.findViewById(R.id.rv_sysmsg);
        assertEquals(2, list.getAdapter().getItemCount());

        AppTestSupport.tap(row(list, "Service notice"));
        NotificationCenterActivity notice = AppTestSupport.next(centre, NotificationCenterActivity.class);
        assertEquals("The service stops from 1:00 to 2:00.", ((TextView) notice.findViewById(R.id.tx_content)).getText().toString());

        // The invitation's row is titled with the sender's name; opening it starts the bind screen
        // with ShareAddType 2 instead of a detail screen.
        AppTestSupport.tap(row(list, "neighbour"));
        Intent share = shadowOf(centre).getNextStartedActivity();
        assertEquals(DeviceBindMasterAndAddVisitorActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(2, share.getIntExtra("ShareAddType", 0));
        // Read again after the tap: once opened, the invitation's new mark is hidden.
        assertEquals(View.INVISIBLE, row(list, "neighbour").findViewById(R.id.iv_new).getVisibility());
    }

    @Test
    public void inTheBackgroundANoticeIsANotificationThatOpensTheMessageCentre() {
        AlarmTestSupport.logIn();
        // A single process entry for the app with cached importance makes the app count as in the
        // background.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));

        // The returned id is used as the notification id, cast to int for the NotificationManager
        // lookup.
        long id = SimDevices.systemNotice("New feature", "Cloud clips", "Clips are kept for 7 days.", "2");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AppTestSupport.waitFor(() -> shadowOf(manager).getNotification((int) id) != null);
        Notification notification = shadowOf(manager).getNotification((int) id);
        assertEquals("New feature", shadowOf(notification).getContentTitle().toString());
        // The notification's PendingIntent holds an Intent for the message centre.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertNotNull(open);
        assertEquals(SysMsgActivity.class.getName(), open.getComponent().getClassName());
    }
}
