/*
 * Provides one Background entry for a whitelist screen and two AutoStar entries for
 * background-startup managers in two packages; the whitelist screen and the second startup screen
 * share a package.
 */
package com.zenberix.autostart.helper.vendor;

import java.util.HashMap;

public final class VivoComponentProvider extends VendorComponentFinder {
	private static final String[] whiteListComponent = {"com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"};
	private static final String[] bgStartUpComponent = {"com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"};
	private static final String[] iqooStartUpComponent = {"com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager"};

	@Override
	public final HashMap<String, String> getPrimaryComponents() {
		final HashMap<String, String> components = new HashMap<String, String>();
		components.put("Background1", joinComponent(whiteListComponent));
		return components;
	}

	@Override
	public final HashMap<String, String> getSecondaryComponents() {
		final HashMap<String, String> components = new HashMap<String, String>();
		// Each getter allocates a fresh map per call, so changes a caller makes to it never reach
		// the next call.
		components.put("AutoStar1", joinComponent(bgStartUpComponent));
		components.put("AutoStar2", joinComponent(iqooStartUpComponent));
		return components;
	}
}
