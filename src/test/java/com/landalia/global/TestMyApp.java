package com.landalia.global;

import com.landalia.data.SharedPreferencesManager;

/**
 * The app as the tests run it (robolectric.properties): a phone that has seen the first-run onboarding
 * pages once, so LogoActivity goes straight on. Tests of the first run clear the mark.
 */
public class TestMyApp extends MyApp {
    @Override
    public void onCreate() {
        super.onCreate();
        // commit, not apply: a pending apply() from here holds back the prefs later tests write
        getSharedPreferences(SharedPreferencesManager.SP_FILE_GWELL, MODE_PRIVATE).edit()
                .putBoolean(SharedPreferencesManager.KEY_IS_SHOW_GUIDE, false).commit();
    }
}
