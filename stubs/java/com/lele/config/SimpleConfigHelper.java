/* Stand-in for the app vendor's SimpleConfig helper library (not served): holds the one
   SCLibrary (Realtek SimpleConfig stand-in) and its context. */
package com.lele.config;

import android.content.Context;

import com.realtek.simpleconfiglib.SCLibrary;

public class SimpleConfigHelper {
    private static SimpleConfigHelper instance;

    public final Context context;
    public SCLibrary scLibrary = new SCLibrary();

    private SimpleConfigHelper(Context context) {
        this.context = context;
    }

    public static synchronized SimpleConfigHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SimpleConfigHelper(context);
        }
        return instance;
    }

    public void stop() {
        if (scLibrary != null) {
            scLibrary.rtk_sc_stop();
        }
    }
}
