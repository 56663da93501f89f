/*
 * Shows toasts from any thread: every overload ends in show, which maps the duration onto a toast
 * length and posts to the main looper when called from another thread.
 */
package com.landalia.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts. A call from another thread is shown on the main thread.
 */
public class T {
    /**
     * Bound to the main looper, so posted toasts run on the UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void showShort(Context context, CharSequence message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void showShort(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, CharSequence message) {
        show(context, message, Toast.LENGTH_LONG);
    }

    public static void showLong(Context context, int resId) {
        show(context, resId, Toast.LENGTH_LONG);
    }

    /** duration: a Toast length constant or a time in ms (2000 or less is short) */
    public static void show(Context context, int resId, int duration) {
        if (context == null) {
            return;
        }
        show(context, context.getResources().getText(resId), duration);
    }

    public static void show(final Context context, final CharSequence message, int duration) {
        if (context == null || message == null) {
            return;
        }
        // The constants keep their meaning (LENGTH_SHORT is 0, LENGTH_LONG is 1); any other value
        // is read as ms, so 1500 gives short and 3000 gives long.
        final int length = duration == Toast.LENGTH_SHORT || (duration != Toast.LENGTH_LONG && duration <= 2000)
                ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, message, length).show();
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, length).show();
                }
            });
        }
    }
}
