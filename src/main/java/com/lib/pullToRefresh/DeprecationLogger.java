/*
 * Writes a PullToRefresh warning naming a deprecated attribute and the attribute that replaces it.
 */
package com.lib.pullToRefresh;

import android.util.Log;

public final class DeprecationLogger {

	public static void warnDeprecatedAttr(String oldAttr, String newAttr) {
		Log.w("PullToRefresh",
				"You're using the deprecated " + oldAttr + " attr, please switch over to " + newAttr);
	}

}
