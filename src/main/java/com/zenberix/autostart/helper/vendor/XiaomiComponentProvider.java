/*
 * Pairs a Background label with a hidden-apps configuration screen and an AutoStar label with an
 * autostart management screen; each array holds a package name then an activity class name, and
 * both getters return newly built maps.
 */
package com.zenberix.autostart.helper.vendor;

import java.util.HashMap;

public final class XiaomiComponentProvider extends VendorComponentFinder {
	private static final String[] powerKeeperComponent = {"com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity"};
	private static final String[] autoStartComponent = {"com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"};

	@Override
	public final HashMap<String, String> getPrimaryComponents() {
		final HashMap<String, String> components = new HashMap<String, String>();
		components.put("Background1", joinComponent(powerKeeperComponent));
		return components;
	}

	@Override
	public final HashMap<String, String> getSecondaryComponents() {
		final HashMap<String, String> components = new HashMap<String, String>();
		components.put("AutoStar1", joinComponent(autoStartComponent));
		return components;
	}
}
