/*
 * Treats a click as too fast when it falls within 1500 ms of the last accepted click; rejected
 * clicks don't reset the timer.
 */
package com.landalia.utils;

import android.os.SystemClock;

public class CheckClickUtil {
	
	private static long lastClickTime;
	public static boolean isFastDoubleClick() {
		long time = SystemClock.uptimeMillis();
		if (time - lastClickTime < 1500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
