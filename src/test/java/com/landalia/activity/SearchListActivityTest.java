/*
 * Checks the country picker reached from the login screen. The test types a search term, finds the
 * visible list rows by name, and picks one. It then checks that the login screen shows the chosen
 * country and the picker finishes. Finally, the register screen must receive that country's code
 * and show the e-mail form instead of the phone form.
 */
package com.landalia.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.landalia.entity.CountryCode;
import com.landalia.utils.Utils;
import com.valtatro.AppTestSupport;
import com.valtatro.R;
import com.valtatro.server.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pick the country code in SearchListActivity; the screens that asked hear ACTION_COUNTRY_CHOOSE. */
@RunWith(RobolectricTestRunner.class)
public class SearchListActivityTest {
    private AccountServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The list's visible rows whose name is {@code name}. */
    private static View row(ExpandableListView list, String name) {
        // The list is measured and laid out at a fixed 1080 by 1920 so it creates child views.
        // Only rows that fit on that screen are searched, and null is returned when none matches.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.name);
            if (label != null && name.contentEquals(label.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void searchAndPickACountryThenRegisterUsesIt() {
        LoginActivity login = LoginActivityTest.openLogin();
        AppTestSupport.waitFor(() -> Utils.isSupportPhoneRegister("1"));
        AppTestSupport.tap(login.findViewById(R.id.tx_country));
        SearchListActivity search = AppTestSupport.next(login, SearchListActivity.class);

        ((EditText) search.findViewById(R.id.et_search)).setText("germ");
        ExpandableListView list = search.findViewById(R.id.elv_country);
        // Typing "germ" filters France out of the list.
        assertNull(row(list, "France"));
        View germany = row(list, "Germany");
        assertNotNull(germany);
        // The code shown for the row is taken from the country list the login awaited.
        assertEquals("49", ((TextView) germany.findViewById(R.id.county_count)).getText().toString());
        germany.performClick();
        // The login screen's country text changes asynchronously after the pick, so it is polled.
        AppTestSupport.waitFor(() -> "Germany".contentEquals(((TextView) login.findViewById(R.id.tx_country)).getText()));
        assertTrue(search.isFinishing());

        // Germany registers by e-mail only (the server's country list): the register screen shows the e-mail form
        AppTestSupport.tap(login.findViewById(R.id.tv_regist));
        RegisterActivity register = AppTestSupport.next(login, RegisterActivity.class);
        // The chosen country travels to the register screen as a serializable extra.
        assertEquals("49", ((CountryCode.CountryCodeBean) register.getIntent().getSerializableExtra("countryCode")).getCountryCode());
        AppTestSupport.waitFor(() -> register.findViewById(R.id.et_email) != null);
        // Only the e-mail form is built, so the phone field does not exist at all.
        assertNull(register.findViewById(R.id.et_phone));
    }
}
