/*
 * Holds one shared default string, "0", in a reassignable static field.
 */
package com.p2p.core.constants;

public final class Defaults {
	public static final class DefaultStrings {
		public static String value = "0";
	}
}
