/*
 * Lists one Background screen and three AutoStar alternatives, each joined from a package and
 * activity class pair; two alternatives share a package but differ in class path, and the third
 * lives in another package.
 */
package com.zenberix.autostart.helper.vendor;

import java.util.HashMap;

public final class OppoComponentProvider extends VendorComponentFinder {
	private static final String[] powerUsageComponent = {"com.coloros.oppoguardelf", "com.coloros.powermanager.fuelgaue.PowerUsageModelActivity"};
	private static final String[] safeCenterComponent = {"com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"};
	private static final String[] startupAppComponent = {"com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity"};
	private static final String[] oppoSafeComponent = {"com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"};

	@Override
	public final HashMap<String, String> getPrimaryComponents() {
		final HashMap<String, String> components = new HashMap<String, String>();
		components.put("Background1", joinComponent(powerUsageComponent));
		return components;
	}

	@Override
	public final HashMap<String, String> getSecondaryComponents() {
		// HashMap keeps no insertion order, so the numeric suffix of each key is the only ordering
		// these alternatives carry to a caller.
		final HashMap<String, String> components = new HashMap<String, String>();
		components.put("AutoStar1", joinComponent(safeCenterComponent));
		components.put("AutoStar2", joinComponent(startupAppComponent));
		components.put("AutoStar3", joinComponent(oppoSafeComponent));
		return components;
	}
}
