/*
 * Gives the caller two maps of system-manager screens, each value built by joinComponent from a
 * two-string array of package name and activity class name. getPrimaryComponents holds one
 * Background entry, and getSecondaryComponents holds two AutoStar alternatives.
 */
package com.zenberix.autostart.helper.vendor;

import java.util.HashMap;

public final class HuaweiComponentProvider extends VendorComponentFinder {
	private static final String[] protectComponent = {"com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"};
	private static final String[] startupComponent = {"com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"};
	private static final String[] appControlComponent = {"com.huawei.systemmanager", "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity"};

	@Override
	public final HashMap<String, String> getPrimaryComponents() {
		final HashMap<String, String> components = new HashMap<String, String>();
		components.put("Background1", joinComponent(protectComponent));
		return components;
	}

	@Override
	public final HashMap<String, String> getSecondaryComponents() {
		final HashMap<String, String> components = new HashMap<String, String>();
		// Keys must differ: a put with an existing key replaces the earlier value, so a third
		// screen needs AutoStar3 rather than reusing a label.
		components.put("AutoStar1", joinComponent(startupComponent));
		components.put("AutoStar2", joinComponent(appControlComponent));
		return components;
	}
}
