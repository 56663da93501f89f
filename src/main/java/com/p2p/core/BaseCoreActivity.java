package com.p2p.core;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Root of the app's screens. Counts the started screens so that subclasses hear when the whole app
 * goes to the background (onGoBack) and comes back (onGoFront), and when the last screen is gone (onExit).
 */
public abstract class BaseCoreActivity extends FragmentActivity {
    private static int startedCount = 0;
    private static int createdCount = 0;

    /** Screen id of the subclass; subclasses override it. */
    public int getActivityInfoId() {
        return 0;
    }

    protected abstract void onGoBack();

    protected abstract void onGoFront();

    protected abstract void onExit();

    /** Called when the account has logged in on another phone. */
    protected abstract int onPreFinshByLoginAnother();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createdCount++;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (startedCount++ == 0) {
            onGoFront();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (--startedCount == 0) {
            onGoBack();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (--createdCount == 0) {
            onExit();
        }
    }
}
