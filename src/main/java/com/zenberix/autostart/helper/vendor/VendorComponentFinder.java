/*
 * Base for per-manufacturer lookups of a settings activity. Subclasses supply maps of
 * "package##activity" strings. findComponentNames passes the primary map to findExportedComponent,
 * which keeps the first exported activity. createAutoStartIntent turns that pair into a launch
 * Intent.
 */
package com.zenberix.autostart.helper.vendor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import java.util.HashMap;

public abstract class VendorComponentFinder {
	public abstract HashMap<String, String> getPrimaryComponents();

	public abstract HashMap<String, String> getSecondaryComponents();

	public Intent createAutoStartIntent(final Context context) {
		final Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		final String[] component = findComponentNames(context);
		intent.setComponent(new ComponentName(component[0], component[1]));

		return intent;
	}

	public final String[] findComponentNames(final Context context) {
		if (context == null) return null;
		// Only the primary map is searched; the secondary map is not read here.
		String[] component = findExportedComponent(context, getPrimaryComponents());
		return component;
	}

	/** Returns the first "package##activity" entry that resolves to an exported activity, or null. */
	public static String[] findExportedComponent(final Context context, final HashMap<String, String> components) {
		String[] splited;
		// HashMap order is not defined, so when several entries resolve, which one returns is not
		// fixed.
		for (final String componentString : components.values()) {
			splited = componentString.split("##");
			final Intent intent = new Intent();
			intent.setComponent(new ComponentName(splited[0], splited[1]));
			final ActivityInfo aInfo = intent.resolveActivityInfo(context.getPackageManager(), intent.getFlags());
			// An activity that is not exported cannot be started by other apps, so it is skipped.
			if (aInfo != null && aInfo.exported) return splited;
		}
		return null;
	}

	public static String joinComponent(final String[] split) {
		return split[0] + "##" + split[1];
	}
}
