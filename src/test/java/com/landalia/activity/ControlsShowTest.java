/*
 * Walks a new user's path on a 360 by 800 dp portrait screen, from logo to login to home to the
 * settings hub to a live view. At each screen it runs check over the whole view tree from the
 * window's decor view. Hidden views are skipped with their children. Clickable images must draw
 * something, have a size and carry a LabelImageView word that fits at 7sp. Text views must not
 * read as their own id and must have room for their text, and any other clickable leaf fails. The
 * AccountServer and the simulated devices are reset around each test.
 */
package com.landalia.activity;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.landalia.LiveViewSupport;
import com.landalia.data.Contact;
import com.landalia.widget.LabelImageView;
import com.landalia.widget.devicecontrol.DeviceControlView;
import com.p2p.core.P2PView;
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
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** On a phone-sized portrait screen, as a new user sees them, the login screen, the home screen, a live view and the settings hub show each control with its word, none cut to 0 px. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class ControlsShowTest {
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

    @Test
    public void everyShownControlHasAPictureOrAWord() {
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        // The logo screen leads to home, and home, with no one logged in, leads to login.
        LoginActivity login = AppTestSupport.next(AppTestSupport.next(logo, MainActivity.class), LoginActivity.class);
        check(login);
        View logoView = login.findViewById(R.id.iv_logo);
        // The logo is checked on its own for being shown with a width.
        assertTrue("the logo tapped for the debug dialog shows", logoView.isShown() && logoView.getWidth() > 0);

        ((EditText) login.findViewById(R.id.et_account)).setText("demo@example.com");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("Demo1234pass");
        // Drains the intents the login screen started, so the next one read is the home screen
        // that the login opens.
        while (shadowOf(login).getNextStartedActivity() != null) {
            // the permission request of the login screen
        }
        AppTestSupport.tap(login.findViewById(R.id.btn_login));
        // The login answers later than the tap, so the test waits for the started intent.
        AppTestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        MainActivity home = AppTestSupport.next(login, MainActivity.class);
        Contact camera = LiveViewSupport.device("7700001", "123456", 1);
        ListView list = (ListView) home.findViewById(R.id.lv_contact);
        // The row views exist only once the list has laid out its first child.
        AppTestSupport.waitFor(() -> list.getChildCount() > 0);
        check(home);

        // the settings hub, as the device row's settings button opens it
        DeviceControlView control = (DeviceControlView) list.getChildAt(0).findViewById(R.id.device_control);
        // Each child of the row's control bar carries its function as an Integer tag; the one
        // tagged DEVICE_SET is the settings button.
        for (int i = 0; i < control.getChildCount(); i++) {
            if ((Integer) control.getChildAt(i).getTag() == DeviceControlView.Function.DEVICE_SET) {
                AppTestSupport.tap(control.getChildAt(i));
            }
        }
        AppTestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        MainControlActivity hub = AppTestSupport.next(home, MainControlActivity.class);
        LiveViewSupport.idle();
        check(hub);

        ChangeFocusZoomActivity live = LiveViewSupport.watch(home, camera, ChangeFocusZoomActivity.class);
        P2PView video = (P2PView) live.findViewById(R.id.pView);
        // The live view is checked only once a frame is drawn.
        AppTestSupport.waitFor(() -> video.getFrame() != null);
        LiveViewSupport.idle();
        check(live);
    }

    /** each shown button picture has a drawable and a size; each shown word is not its view's id */
    private static void check(Activity screen) {
        AppTestSupport.waitFor(() -> true);
        View root = screen.getWindow().getDecorView();
        // The window must be laid out, or every size check below would fail on 0.
        assertTrue(screen.getClass().getSimpleName() + " is laid out", root.getWidth() > 0);
        check(root);
    }

    private static void check(View v) {
        // isShown is false when the view or any parent is not visible, so a hidden panel's
        // children are skipped with it.
        if (!v.isShown()) {
            return;
        }
        // The resource entry name labels the messages; a view without an id gets an empty name,
        // which also turns off the id test below.
        String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        if (v instanceof ImageView) {
            // An image that cannot be tapped is not checked.
            if (!v.isClickable()) {
                return;
            }
            ImageView iv = (ImageView) v;
            // A background counts as the picture when no drawable is set.
            assertNotNull(name + " has a picture", iv.getDrawable() != null ? iv.getDrawable() : iv.getBackground());
            int[] at = new int[2];
            iv.getLocationInWindow(at);
            assertTrue(name + " has a size on the screen, at y " + at[1], iv.getWidth() > 0 && iv.getHeight() > 0);
            // its word is written on it, in letters of 7sp at least
            CharSequence word = iv.getContentDescription();
            // The word must be the content description of a LabelImageView; a plain ImageView
            // fails even with a description.
            assertTrue(name + " shows a word", iv instanceof LabelImageView && word != null && word.length() > 0);
            Paint paint = new Paint();
            // 7sp in pixels: with a scaled density of 2 the size is 14 px.
            paint.setTextSize(7 * v.getResources().getDisplayMetrics().scaledDensity);
            // Each space-separated word must fit the button's width and one line of text its
            // height, so a label may wrap between words but not inside one.
            for (String part : word.toString().split(" ")) {
                assertTrue(name + " has room for " + part, paint.measureText(part) <= iv.getWidth()
                        && paint.getFontSpacing() <= iv.getHeight());
            }
        } else if (v instanceof TextView) {
            TextView tv = (TextView) v;
            // An empty field with a hint is judged by its hint.
            CharSequence shown = tv.getText().length() > 0 || tv.getHint() == null ? tv.getText() : tv.getHint();
            // Fails when the text equals the id with underscores as spaces, ignoring case: an id
            // tx_save reading Tx save fails.
            assertFalse(name + " reads as its id: " + shown, !name.isEmpty()
                    && shown.toString().equalsIgnoreCase(name.replace('_', ' ')));
            // Any text shown needs a non-zero size.
            assertTrue(name + " shows its words \"" + shown + "\"", shown.length() == 0
                    || tv.getWidth() > 0 && tv.getHeight() > 0);
            if (tv.isClickable()) {
                // A clickable text with no words passes only with a left compound drawable.
                assertTrue(name + " has a word", shown.length() > 0 || tv.getCompoundDrawables()[0] != null);
            }
        } else if (v.isClickable() && !(v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 0)) {
            // A clickable view that is neither an image nor a text passes only as a group with
            // children, which are then checked in turn.
            throw new AssertionError(name + " is tapped but shows nothing");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                check(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
