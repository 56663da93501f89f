/*
 * Tests that a system language change finishes the open login screen, starts KillProgressActivity
 * in a cleared task, kills the process only once that activity is destroyed, and that a fresh
 * launch then uses the new locale. Each test runs against its own AccountServer. The shadow's
 * record of killed processes is cleared first, so a kill from an earlier test cannot satisfy the
 * final check.
 */
package com.landalia.activity;

import android.content.Intent;
import android.os.Process;

import com.valtatro.AppTestSupport;
import com.valtatro.server.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A change of the system language restarts the app through KillProgressActivity. */
@RunWith(RobolectricTestRunner.class)
public class KillProgressActivityTest {
    private AccountServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
        // ShadowProcess keeps its killed-process record across tests, so without this reset the
        // assertFalse after setup could fail because of a previous run.
        ShadowProcess.clearKilledProcesses();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aLanguageChangeEndsTheProcessAndTheNextStartRunsAgain() {
        LoginActivity login = LoginActivityTest.openLogin();
        // Pulls off every activity the login screen has already started, so the intent read after
        // the broadcast is the one the language change caused.
        while (shadowOf(login).getNextStartedActivity() != null) {
            // the login screen's own requests
        }

        // Switching the qualifiers to "fr" changes the configuration itself; the later check on
        // LogoActivity's locale depends on it, not on the broadcast.
        RuntimeEnvironment.setQualifiers("fr");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        AppTestSupport.waitFor(login::isFinishing);
        Intent kill = shadowOf(login).getNextStartedActivity();
        assertEquals(KillProgressActivity.class.getName(), kill.getComponent().getClassName());
        assertTrue((kill.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        ActivityController<KillProgressActivity> killer = Robolectric.buildActivity(KillProgressActivity.class, kill).setup();
        assertTrue(killer.get().isFinishing());
        // Finishing alone must not end the process; the kill is only recorded after destroy, as
        // the next assertion shows.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        killer.pause().stop().destroy();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // the launcher starts the app again, now in the new language
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        assertEquals("fr", logo.getResources().getConfiguration().getLocales().get(0).getLanguage());
        AppTestSupport.next(logo, MainActivity.class);
    }
}
