/*
 * Walks the app's start screen by screen without assertions and prints each screen's visible
 * texts. It starts AccountServer on a free port and points both HttpMethods debug hosts at it.
 * Then, beginning at LogoActivity, it builds each activity from the intent the one before started.
 * The walk stops after 8 screens, when no screen was started, or when an intent names no
 * component, and the server is stopped in finally whichever way it ends.
 */
package com.valtatro;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydara.http.HttpMethods;
import com.landalia.activity.LogoActivity;
import com.valtatro.server.AccountServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start: runs the replacement server, points the app at it as the login
 * screen's debug dialog does, launches the launcher activity and follows each started screen.
 * Run with: mvn -B test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        AccountServer server = AccountServer.start(0);
        try {
            String host = "http://127.0.0.1:" + server.getPort() + "/";
            HttpMethods.getInstance().openDebugMode(host);
            HttpMethods.getInstance().openAddedServerDebugMode(host);
            Class<? extends Activity> next = LogoActivity.class;
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), next);
            for (int step = 0; step < 8 && intent != null; step++) {
                // An intent without a component has no class to build, so it is printed as leaving
                // the app and the walk ends.
                if (intent.getComponent() == null) {
                    System.out.println("screen " + step + " leaves the app: " + intent);
                    break;
                }
                Class<? extends Activity> cls =
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
                // Two seconds of main-looper time let delayed starts of the next screen happen
                // before it is read.
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
                System.out.println("screen " + step + ": " + cls.getSimpleName() + " " + texts(activity.getWindow().getDecorView()));
                // A null here ends the loop at its condition.
                intent = shadowOf(activity).getNextStartedActivity();
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Collects the text of every visible, non-empty TextView, Buttons included, depth first, each
     * in brackets, e.g. "[Log in][Register]". Only each view's own visibility is checked, so a
     * visible TextView inside a GONE parent is still printed.
     */
    private static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            sb.append('[').append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
