/*
 * Blurs in two passes. The first splits each row into red, green and blue arrays and blurs them
 * across the row. The second blurs those arrays down each column and writes the result over the
 * original pixels. Each pass keeps a ring of radius*2+1 samples and updates a triangle-weighted
 * sum for each pixel by adding an incoming half and subtracting an outgoing half.
 */
package app.blur;

import android.graphics.Bitmap;

/**
 * Stack blur done on the CPU. Blurs the given bitmap in place and returns it,
 * or returns null when the radius is not positive.
 */
public final class SoftwareBlur {
	public static Bitmap blurBitmap(final Bitmap srcBitmap, final int radius) {
		if (radius <= 0) return null;

		final int width = srcBitmap.getWidth(), height = srcBitmap.getHeight();
		final int[] pixels = new int[width * height];
		srcBitmap.getPixels(pixels, 0, width, 0, 0, width, height);

		final int xpixelCount = width - 1, ypixelCount = height - 1;
		final int pixelCount = width * height, blurCorrection = radius + radius + 1;
		final int[] red = new int[pixelCount], green = new int[pixelCount], blue = new int[pixelCount];
		final int[] vmin = new int[Math.max(width, height)];
		// Both shifts give radius+1, so divisor is (radius+1)^2, the total of the triangle
		// weights; for radius 2 the weights 1,2,3,2,1 sum to 9.
		final int divisor = (blurCorrection + 1 >> 1) * (blurCorrection + 1 >> 1);
		// Maps a weighted sum to its average; the largest sum is 255*divisor, so divisor*256
		// entries cover every index.
		final int[] dv = new int[divisor * 256];

		for (int i = 0; i < divisor * 256; i++) {
			dv[i] = i / divisor;
		}

		final int[][] stack = new int[blurCorrection][3];
		int xspan, yspan, rowStart, pixelsIndex, rsum, gsum, bsum, stackpointer, stackstart, rin, gin, bin,
				rout, gout, bout;
		int[] stackin, stackout;
		int x, y, i, rbs;
		xspan = 0;
		rowStart = 0;

		final int radiusCorrection = radius + 1;

		// Horizontal pass: split each row into its channels and blur them.
		for (y = 0; y < height; y++) {
			rin = bin = gin = rout = gout = bout = rsum = bsum = gsum = 0;

			for (i = -radius; i <= radius; i++) {
				// Clamps to the row, so positions before column 0 repeat the first pixel and
				// positions past the end repeat the last.
				pixelsIndex = pixels[Math.min(xpixelCount, Math.max(i, 0)) + xspan];
				stack[i + radius][0] = (0x00FF0000 & pixelsIndex) >> 16;
				stack[i + radius][1] = (0x0000FF00 & pixelsIndex) >> 8;
				stack[i + radius][2] = 0x000000FF & pixelsIndex;
				rbs = radiusCorrection - Math.abs(i);
				rsum += stack[i + radius][0] * rbs;
				gsum += stack[i + radius][1] * rbs;
				bsum += stack[i + radius][2] * rbs;
				// rin holds samples right of centre, which gain weight as the window slides; rout
				// holds the centre and those left of it, which lose weight.
				if (i > 0) {
					rin += stack[i + radius][0];
					gin += stack[i + radius][1];
					bin += stack[i + radius][2];
				} else {
					rout += stack[i + radius][0];
					gout += stack[i + radius][1];
					bout += stack[i + radius][2];
				}
			}
			stackpointer = radius;

			x = 0;
			while (x < width) {
				red[xspan] = dv[rsum];
				green[xspan] = dv[gsum];
				blue[xspan] = dv[bsum];
				rsum -= rout;
				gsum -= gout;
				bsum -= bout;

				// Adding blurCorrection keeps the index non-negative before the modulo; this slot
				// holds the leftmost sample, which is dropped and refilled with the entering
				// pixel.
				stackstart = stackpointer - radius + blurCorrection;
				stackin = stack[stackstart % blurCorrection];

				rout -= stackin[0];
				gout -= stackin[1];
				bout -= stackin[2];

				// The clamped entering column depends only on x, so it is computed in the first
				// row and reused.
				if (y == 0) vmin[x] = Math.min(x + radius + 1, xpixelCount);

				pixelsIndex = pixels[vmin[x] + rowStart];

				stackin[0] = (0x00FF0000 & pixelsIndex) >> 16;
				stackin[1] = (0x0000FF00 & pixelsIndex) >> 8;
				stackin[2] = 0x000000FF & pixelsIndex;

				rin += stackin[0];
				gin += stackin[1];
				bin += stackin[2];

				rsum += rin;
				gsum += gin;
				bsum += bin;

				stackpointer = ++stackpointer % blurCorrection;

				stackout = stack[(stackpointer) % blurCorrection];

				rout += stackout[0];
				gout += stackout[1];
				bout += stackout[2];

				rin -= stackout[0];
				gin -= stackout[1];
				bin -= stackout[2];

				++xspan;
				++x;
			}
			rowStart += width;
		}
		// Vertical pass: blur the columns and write them back, keeping each pixel's alpha.
		for (x = 0; x < width; x++) {
			rin = bin = gin = rout = gout = bout = rsum = bsum = gsum = 0;
			// k starts radius rows above the top; Math.max clamps those rows to row 0.
			int k = -radius * width;

			for (i = -radius; i <= radius; i++) {
				yspan = Math.max(0, k) + x;

				stack[i + radius][0] = red[yspan];
				stack[i + radius][1] = green[yspan];
				stack[i + radius][2] = blue[yspan];

				rbs = radiusCorrection - Math.abs(i);

				rsum += red[yspan] * rbs;
				gsum += green[yspan] * rbs;
				bsum += blue[yspan] * rbs;

				if (i > 0) {
					rin += stack[i + radius][0];
					gin += stack[i + radius][1];
					bin += stack[i + radius][2];
				} else {
					rout += stack[i + radius][0];
					gout += stack[i + radius][1];
					bout += stack[i + radius][2];
				}

				// k stops growing at the last row, so positions below the image repeat it.
				if (i < ypixelCount) k += width;
			}

			yspan = x;
			stackpointer = radius;

			y = 0;
			while (y < height) {
				// Keeps each pixel's alpha and replaces only the colour channels.
				pixels[yspan] = 0xff000000 & pixels[yspan] | dv[rsum] << 16 | dv[gsum] << 8 | dv[bsum];
				rsum -= rout;
				gsum -= gout;
				bsum -= bout;

				stackstart = stackpointer - radius + blurCorrection;
				stackin = stack[stackstart % blurCorrection];

				rout -= stackin[0];
				gout -= stackin[1];
				bout -= stackin[2];

				// vmin is rebuilt as row offsets, overwriting the horizontal values; its length
				// max(width, height) fits both uses.
				if (x == 0) vmin[y] = Math.min(y + radiusCorrection, ypixelCount) * width;

				pixelsIndex = x + vmin[y];

				stackin[0] = red[pixelsIndex];
				stackin[1] = green[pixelsIndex];
				stackin[2] = blue[pixelsIndex];

				rin += stackin[0];
				gin += stackin[1];
				bin += stackin[2];

				rsum += rin;
				gsum += gin;
				bsum += bin;

				stackpointer = ++stackpointer % blurCorrection;

				stackout = stack[stackpointer];

				rout += stackout[0];
				gout += stackout[1];
				bout += stackout[2];

				rin -= stackout[0];
				gin -= stackout[1];
				bin -= stackout[2];

				yspan += width;
				++y;
			}
		}
		// Writes over the source, so the bitmap must be mutable.
		srcBitmap.setPixels(pixels, 0, width, 0, 0, width, height);

		return srcBitmap;
	}
}
