/* Stand-in for the camera's video encoder (not served): paints the plain test picture a simulated
   camera sends (colour bars, the device id and the time, a bar that moves every frame, a cross at
   the PTZ position) and writes pictures as BMP files, which Android's BitmapFactory reads. */
package com.p2p.core.sim;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TestPicture {
    private static final int[] BARS = {0xFFC0C0C0, 0xFFC0C000, 0xFF00C0C0, 0xFF00C000,
            0xFFC000C0, 0xFFC00000, 0xFF0000C0, 0xFF101010};
    // 3x5 glyphs, one row per 3 bits, for digits, ':', '-', '/', ' '
    private static final String GLYPHS = "0123456789:-/ ";
    private static final int[][] FONT = {
            {7, 5, 5, 5, 7}, {2, 6, 2, 2, 7}, {7, 1, 7, 4, 7}, {7, 1, 7, 1, 7}, {5, 5, 7, 1, 1},
            {7, 4, 7, 1, 7}, {7, 4, 7, 5, 7}, {7, 1, 1, 1, 1}, {7, 5, 7, 5, 7}, {7, 5, 7, 1, 7},
            {0, 2, 0, 2, 0}, {0, 0, 7, 0, 0}, {1, 1, 2, 4, 4}, {0, 0, 0, 0, 0}};

    private TestPicture() {
    }

    /** ARGB pixels of frame number frame of device id at time millis; pan/tilt in -100..100 */
    public static int[] paint(int w, int h, String id, long millis, long frame, int pan, int tilt) {
        int[] px = new int[w * h];
        int barW = Math.max(1, w / BARS.length);
        int barsH = h * 2 / 3;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c;
                if (y < barsH) {
                    c = BARS[Math.min(BARS.length - 1, x / barW)];
                } else {
                    int g = 255 * x / Math.max(1, w - 1);
                    c = 0xFF000000 | (g << 16) | (g << 8) | g;
                }
                px[y * w + x] = c;
            }
        }
        // moving bar: one step per frame
        int bx = (int) Math.floorMod(frame * 8, (long) Math.max(1, w));
        fill(px, w, h, bx, barsH - h / 12, Math.max(2, w / 40), h / 12, 0xFFFFFFFF);
        // PTZ cross
        int cx = w / 2 + pan * (w / 2 - 10) / 100;
        int cy = h / 2 + tilt * (h / 2 - 10) / 100;
        fill(px, w, h, cx - 10, cy - 1, 21, 3, 0xFFFF0000);
        fill(px, w, h, cx - 1, cy - 10, 3, 21, 0xFFFF0000);
        int scale = Math.max(1, h / 90);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
        text(px, w, h, id == null ? "" : id, 8 * scale, 8 * scale, scale);
        text(px, w, h, time, 8 * scale, 16 * scale, scale);
        return px;
    }

    private static void fill(int[] px, int w, int h, int x0, int y0, int fw, int fh, int c) {
        for (int y = Math.max(0, y0); y < Math.min(h, y0 + fh); y++) {
            for (int x = Math.max(0, x0); x < Math.min(w, x0 + fw); x++) {
                px[y * w + x] = c;
            }
        }
    }

    private static void text(int[] px, int w, int h, String s, int x0, int y0, int scale) {
        fill(px, w, h, x0 - scale, y0 - scale, (s.length() * 4 + 1) * scale, 7 * scale, 0xFF000000);
        for (int i = 0; i < s.length(); i++) {
            int g = GLYPHS.indexOf(s.charAt(i));
            if (g < 0) {
                continue;
            }
            for (int row = 0; row < 5; row++) {
                for (int col = 0; col < 3; col++) {
                    if ((FONT[g][row] & (4 >> col)) != 0) {
                        fill(px, w, h, x0 + (i * 4 + col) * scale, y0 + row * scale, scale, scale, 0xFFFFFFFF);
                    }
                }
            }
        }
    }

    /** writes the pixels as a 24-bit BMP file, creating missing folders */
    public static void writeBmp(File file, int[] px, int w, int h) throws IOException {
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.isDirectory()) {
            dir.mkdirs();
        }
        int rowBytes = (w * 3 + 3) & ~3;
        int size = 54 + rowBytes * h;
        byte[] b = new byte[size];
        b[0] = 'B';
        b[1] = 'M';
        le(b, 2, size);
        le(b, 10, 54);
        le(b, 14, 40);
        le(b, 18, w);
        le(b, 22, h);
        b[26] = 1;
        b[28] = 24;
        le(b, 34, rowBytes * h);
        for (int y = 0; y < h; y++) {
            int o = 54 + (h - 1 - y) * rowBytes;
            for (int x = 0; x < w; x++) {
                int c = px[y * w + x];
                b[o++] = (byte) c;
                b[o++] = (byte) (c >> 8);
                b[o++] = (byte) (c >> 16);
            }
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(b);
        }
    }

    private static void le(byte[] b, int o, int v) {
        b[o] = (byte) v;
        b[o + 1] = (byte) (v >> 8);
        b[o + 2] = (byte) (v >> 16);
        b[o + 3] = (byte) (v >> 24);
    }
}
