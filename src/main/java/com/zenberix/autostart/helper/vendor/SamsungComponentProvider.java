/*
 * Offers no Background screen and two AutoStar alternatives that name the same battery activity
 * class under two different packages.
 */
package com.zenberix.autostart.helper.vendor;

import java.util.HashMap;

public final class SamsungComponentProvider extends VendorComponentFinder {
	private static final String[] batteryComponent = {"com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity"};
	private static final String[] smBatteryComponent = {"com.samsung.android.sm", "com.samsung.android.sm.ui.battery.BatteryActivity"};

	@Override
	public final HashMap<String, String> getPrimaryComponents() {
		// An empty map, not null, so a caller iterating the primary entries simply finds none.
		return new HashMap<String, String>();
	}

	@Override
	public final HashMap<String, String> getSecondaryComponents() {
		final HashMap<String, String> components = new HashMap<String, String>();
		components.put("AutoStar1", joinComponent(batteryComponent));
		components.put("AutoStar2", joinComponent(smBatteryComponent));
		return components;
	}
}
