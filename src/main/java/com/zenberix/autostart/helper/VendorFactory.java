/*
 * Picks the auto-start component provider that matches Build.MANUFACTURER, compared without regard
 * to case. Each call builds a new provider object. For a manufacturer outside the seven listed it
 * returns null, which callers must check before using the result.
 */
package com.zenberix.autostart.helper;

import android.os.Build;

import com.zenberix.autostart.helper.vendor.HuaweiComponentProvider;
import com.zenberix.autostart.helper.vendor.LetvComponentProvider;
import com.zenberix.autostart.helper.vendor.MeizuComponentProvider;
import com.zenberix.autostart.helper.vendor.OppoComponentProvider;
import com.zenberix.autostart.helper.vendor.SamsungComponentProvider;
import com.zenberix.autostart.helper.vendor.VivoComponentProvider;
import com.zenberix.autostart.helper.vendor.VendorComponentFinder;
import com.zenberix.autostart.helper.vendor.XiaomiComponentProvider;

public abstract class VendorFactory {
	public static VendorComponentFinder createProvider() {
		// The checks run in order, and the first match returns.
		if (Build.MANUFACTURER.equalsIgnoreCase("XIAOMI")) return new XiaomiComponentProvider();
		if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) return new HuaweiComponentProvider();
		if (Build.MANUFACTURER.equalsIgnoreCase("Letv")) return new LetvComponentProvider();
		if (Build.MANUFACTURER.equalsIgnoreCase("Meizu")) return new MeizuComponentProvider();
		if (Build.MANUFACTURER.equalsIgnoreCase("OPPO")) return new OppoComponentProvider();
		if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) return new SamsungComponentProvider();
		if (Build.MANUFACTURER.equalsIgnoreCase("vivo")) return new VivoComponentProvider();
		// Any other manufacturer, or a spelling not listed, gets no provider.
		return null;
	}

	/** The provider for this phone's manufacturer, made on each call; null as createProvider. */
	public static VendorComponentFinder getInstance() {
		return createProvider();
	}
}
