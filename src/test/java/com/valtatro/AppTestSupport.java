package com.valtatro;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.cydara.http.HttpMethods;
import com.landalia.utils.CheckClickUtil;
import com.valtatro.server.AccountServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;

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
        AccountServer server;
        try {
            server = AccountServer.start(0);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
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

    /**
     * Clicks a view as a person does, seconds after the last tap: screens ignore taps closer than
     * 1.5 s apart (CheckClickUtil) or 1 s apart on the wall clock (Utils.isFastDoubleClick), and
     * their last-tap times outlive a test while the clock restarts.
     */
    public static void tap(View view) {
        try {
            for (Class<?> c : new Class<?>[]{CheckClickUtil.class, com.landalia.utils.Utils.class}) {
                Field last = c.getDeclaredField("lastClickTime");
                last.setAccessible(true);
                last.setLong(null, 0L);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        assertTrue(view.performClick());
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
