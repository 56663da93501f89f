/*
 * Chooses which screen an Intent opens for a device, by setting the Intent's target class in place
 * from flags on the Contact. Panorama contacts go to the panorama screens only when
 * ByteUtils.isPanoramaSupported() also holds. For live view, other contacts are routed by bit 9 of
 * the config function, while playback has no such split. A null context, contact or intent leaves
 * the Intent unchanged, and one shared instance comes from a lazily loaded holder class.
 */
package com.landalia.utils;

import android.content.Context;
import android.content.Intent;

import com.landalia.ApModeMonitorActivity;
import com.landalia.ApModePanoramaActivity;
import com.landalia.MonitorActivity;
import com.landalia.PanoramaActivity;
import com.landalia.PanormaPlayBackActivity;
import com.landalia.PlayBackActivity;
import com.landalia.activity.ChangeFocusZoomActivity;
import com.landalia.data.Contact;
import com.p2p.core.utils.ByteUtils;

public class IntentUtils {
    private IntentUtils() {
    }

    public static final IntentUtils getInstance() {
        return IntentUtilsHolder.INSTANCE;
    }

    public void changeMoniterIntent(Context context, Contact contact, Intent intent) {
        if (context != null && contact != null && intent != null) {
            if (contact.isPanorama() && ByteUtils.isPanoramaSupported()) {
                intent.setClass(context, PanoramaActivity.class);
            } else {
                int cfc = contact.getConfigFunction();
                // A negative value is skipped even when bit 9 is set. Example: cfc = 512 gives
                // (512 >> 9) & 1 = 1, so the focus/zoom screen; cfc = 511 gives 0, so the plain
                // monitor.
                if (cfc >= 0 && 1 == ((cfc >> 9) & 1)) {
                    intent.setClass(context, ChangeFocusZoomActivity.class);
                } else {
                    intent.setClass(context, MonitorActivity.class);
                }

            }
        }
    }

    public void changeApModeMoniterIntent(Context context, Contact contact, Intent intent) {
        if (context != null && contact != null && intent != null) {
            if (contact.isPanorama() && ByteUtils.isPanoramaSupported()) {
                intent.setClass(context, ApModePanoramaActivity.class);
            } else {

                int cfc = contact.getConfigFunction();
                if (cfc >= 0 && 1 == ((cfc >> 9) & 1)) {
                    intent.setClass(context, ChangeFocusZoomActivity.class);
                } else {
                    intent.setClass(context, ApModeMonitorActivity.class);
                }

            }
        }
    }

    public void changePlaybackIntent(Context context, Contact contact, Intent intent) {
        if (context != null && contact != null && intent != null) {
            if (contact.isPanorama() && ByteUtils.isPanoramaSupported()) {
                intent.setClass(context, PanormaPlayBackActivity.class);
            } else {
                intent.setClass(context, PlayBackActivity.class);
            }

        }
    }

    /**
     * This class is loaded on the first getInstance call, so the single instance is built then,
     * once, under the JVM's class-initialization locking.
     */
    private static class IntentUtilsHolder {
        private static final IntentUtils INSTANCE = new IntentUtils();
    }
}
