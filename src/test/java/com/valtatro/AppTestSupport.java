package com.valtatro;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.cydara.http.HttpMethods;
import com.valtatro.server.AccountServer;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What tests share: the replacement server, the debug hosts pointing at it, following started screens. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /** Starts the replacement server on a free port and points the app at it, as the debug dialog does. */
    public static AccountServer startServer() {
        AccountServer server = AccountServer.start(0);
        String host = "http://127.0.0.1:" + server.getPort() + "/";
        HttpMethods.getInstance().openDebugMode(host);
        HttpMethods.getInstance().openAddedServerDebugMode(host);
        return server;
    }

    /** Builds the activity that {@code from} started last; it must be of class {@code expected}. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Runs the main looper until {@code done} holds (server answers arrive on other threads), at most 10 s. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
