/*
 * Maps one Background label to the background-app manager screen and one AutoStar label to the
 * autoboot manager screen, both in the same package; each getter builds a new map per call, so a
 * caller can change it without affecting later calls.
 */
package com.zenberix.autostart.helper.vendor;

import java.util.HashMap;

public final class LetvComponentProvider extends VendorComponentFinder {
	private static final String[] backgroundComponent = {"com.letv.android.letvsafe", "com.letv.android.letvsafe.BackgroundAppManageActivity"};
	private static final String[] autobootComponent = {"com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"};

	@Override
	public final HashMap<String, String> getPrimaryComponents() {
		final HashMap<String, String> components = new HashMap<String, String>();
		components.put("Background1", joinComponent(backgroundComponent));
		return components;
	}

	@Override
	public final HashMap<String, String> getSecondaryComponents() {
		final HashMap<String, String> components = new HashMap<String, String>();
		components.put("AutoStar1", joinComponent(autobootComponent));
		return components;
	}
}
