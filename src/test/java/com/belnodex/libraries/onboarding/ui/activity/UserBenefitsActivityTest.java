/*
 * Checks the first-run onboarding under Robolectric, with app requests sent to a local account
 * server. Each test marks the guide as unseen, builds LogoActivity, then builds the onboarding
 * activity from the intent it started and moves its ViewPager to the last page. One test taps the
 * final button and checks that the home screen opens and the mark is cleared for later launches;
 * the other rebuilds the activity on that page.
 */
package com.belnodex.libraries.onboarding.ui.activity;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.landalia.activity.LogoActivity;
import com.landalia.activity.MainActivity;
import com.landalia.data.SharedPreferencesManager;
import com.pixelcan.inkpageindicator.InkPageIndicator;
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
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The onboarding pages of the first run. */
@RunWith(RobolectricTestRunner.class)
public class UserBenefitsActivityTest {
    private AccountServer server;

    @Before
    public void setUp() {
        // A fresh server per test on a free port; AppTestSupport points the app's hosts at it.
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        // Released after each test, since setUp starts a new one.
        server.stop();
    }

    /** the page the pager shows */
    private static View page(UserBenefitsActivity guide, ViewPager pager) {
        for (Fragment f : guide.getSupportFragmentManager().getFragments()) {
            // The pager keeps neighbouring pages attached, so only the fragment that is both a
            // child of this pager and user-visible counts; the result is null until its view is
            // attached, which is why callers wait for it.
            if (f.getView() != null && f.getView().getParent() == pager && f.getUserVisibleHint()) {
                return f.getView();
            }
        }
        return null;
    }

    @Test
    public void firstRunShowsThePagesWhoseLastButtonOpensTheHomeScreenAndASecondRunSkipsThem() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferencesManager.getInstance().putIsShowGuide(app, true);   // a fresh install

        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        UserBenefitsActivity guide = AppTestSupport.next(logo, UserBenefitsActivity.class);
        // next already took the onboarding intent, so null here means LogoActivity has started
        // nothing else yet.
        assertNull("the home screen waits for the pages", shadowOf(logo).getNextStartedActivity());

        ViewPager pager = (ViewPager) guide.findViewById(R.id.userBenefitsPager);
        assertEquals(3, ((InkPageIndicator) guide.findViewById(R.id.indicator)).getPageCount());
        // The start button stays hidden on the first page.
        assertEquals(View.INVISIBLE, page(guide, pager).findViewById(R.id.getStarted).getVisibility());
        guide.onBackPressed();
        assertFalse("back does not leave the pages", guide.isFinishing());

        // Index 2 is the third and last page; false skips the smooth-scroll animation.
        pager.setCurrentItem(2, false);
        AppTestSupport.waitFor(() -> page(guide, pager) != null);
        View last = page(guide, pager);
        assertEquals(2, ((InkPageIndicator) guide.findViewById(R.id.indicator)).getCurrentPage());
        assertEquals(app.getString(R.string.guide_title_3), ((TextView) last.findViewById(R.id.titleText)).getText().toString());
        View start = last.findViewById(R.id.getStarted);
        assertEquals(View.VISIBLE, start.getVisibility());
        AppTestSupport.tap(start);
        // The home screen is started from LogoActivity, not from the guide, so the wait is on
        // LogoActivity finishing.
        AppTestSupport.waitFor(logo::isFinishing);

        assertTrue(guide.isFinishing());
        Intent home = shadowOf(logo).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertFalse(SharedPreferencesManager.getInstance().getIsShowGuide(app));

        // the next start goes straight on
        LogoActivity again = Robolectric.buildActivity(LogoActivity.class).setup().get();
        // With the mark cleared, LogoActivity starts MainActivity during setup, with no onboarding
        // in between.
        Intent next = shadowOf(again).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theLastPageKeepsItsTextAndButtonWhenTheScreenIsRebuilt() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferencesManager.getInstance().putIsShowGuide(app, true);
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        // Built through a controller rather than next, because recreate needs the controller; the
        // intent carries whatever LogoActivity put in it.
        ActivityController<UserBenefitsActivity> controller =
                Robolectric.buildActivity(UserBenefitsActivity.class, shadowOf(logo).getNextStartedActivity()).setup();
        ((ViewPager) controller.get().findViewById(R.id.userBenefitsPager)).setCurrentItem(2, false);

        controller.recreate();   // a rotation
        UserBenefitsActivity guide = controller.get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.userBenefitsPager);
        // recreate swaps the instance, so guide and pager are read again and the new page's
        // fragment is awaited.
        AppTestSupport.waitFor(() -> page(guide, pager) != null);
        View last = page(guide, pager);
        assertEquals(app.getString(R.string.guide_title_3), ((TextView) last.findViewById(R.id.titleText)).getText().toString());
        assertEquals(View.VISIBLE, last.findViewById(R.id.getStarted).getVisibility());
    }
}
