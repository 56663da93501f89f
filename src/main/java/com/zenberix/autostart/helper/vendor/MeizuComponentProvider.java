/*
 * Supplies Meizu security-app activities as "package##activity" strings for VendorComponentFinder
 * to resolve. It gives no primary entries, and two secondary ones built from the constant arrays
 * with joinComponent.
 */
package com.zenberix.autostart.helper.vendor;

import java.util.HashMap;

public final class MeizuComponentProvider extends VendorComponentFinder {
	private static final String[] nullComponent = {"com.meizu.safe", "null"};
	private static final String[] smartBgComponent = {"com.meizu.safe", "com.meizu.safe.permission.SmartBGActivity"};
	private static final String[] homeComponent = {"com.meizu.safe", "com.meizu.safe.security.HomeActivity"};

	@Override
	public final HashMap<String, String> getPrimaryComponents() {
		return new HashMap<String, String>();
	}

	@Override
	public final HashMap<String, String> getSecondaryComponents() {
		final HashMap<String, String> components = new HashMap<String, String>();
		// Each value is joined with "##" so that findExportedComponent can split it back into
		// package and class.
		components.put("AutoStar1", joinComponent(smartBgComponent));
		components.put("AutoStar2", joinComponent(homeComponent));
		return components;
	}
}
