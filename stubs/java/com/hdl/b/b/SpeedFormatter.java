/* Stand-in for the hdl downloader library (not served): a byte count as B, KB, MB or GB. */
package com.hdl.b.b;

import java.text.DecimalFormat;

public class SpeedFormatter {
    private static final String[] UNITS = {"B", "KB", "MB", "GB"};
    private static DecimalFormat format;

    public static void init() {
        if (format == null) {
            format = new DecimalFormat("0.##");
        }
    }

    public static String format(long bytes) {
        init();
        double v = bytes;
        int unit = 0;
        while (v >= 1024 && unit < UNITS.length - 1) {
            v /= 1024;
            unit++;
        }
        return format.format(v) + UNITS[unit];
    }
}
