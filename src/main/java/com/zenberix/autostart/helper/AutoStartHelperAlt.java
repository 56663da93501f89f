/*
 * Singleton built in the nested InstanceHolder, shaped like AutoStartHelper, inheriting
 * VendorFactory's static provider lookup.
 */
package com.zenberix.autostart.helper;

import android.content.Context;

public final class AutoStartHelperAlt extends VendorFactory {
	public static Context context;
	private String[] componentCache = null;

	private AutoStartHelperAlt()
	{
	}

	public static final class InstanceHolder {
		public static AutoStartHelperAlt instance = new AutoStartHelperAlt();
	}
}
