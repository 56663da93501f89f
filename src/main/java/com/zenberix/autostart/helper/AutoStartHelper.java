/*
 * Singleton built in the nested InstanceHolder; it inherits VendorFactory's static provider
 * lookup.
 */
package com.zenberix.autostart.helper;

import android.content.Context;

public final class AutoStartHelper extends VendorFactory {
	public static Context context;
	private String[] componentCache = null;

	private AutoStartHelper()
	{
	}

	public static final class InstanceHolder {
		public static AutoStartHelper instance = new AutoStartHelper();
	}
}
