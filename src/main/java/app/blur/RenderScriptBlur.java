/*
 * Runs RenderScript's intrinsic blur over a bitmap and copies the result back into that same
 * bitmap, which is then returned. A new RenderScript context is made for each call and destroyed
 * in the finally block, so it is released even when a step throws.
 */
package app.blur;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public final class RenderScriptBlur {
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public static Bitmap blurBitmap(final Context context, final Bitmap source, final int radius) throws
			RSRuntimeException {
		RenderScript rs = null;
		try {
			rs = RenderScript.create(context);
			rs.setMessageHandler(new RenderScript.RSMessageHandler());

			final Allocation input = Allocation.createFromBitmap(rs, source, Allocation.MipmapControl.MIPMAP_NONE,
					Allocation.USAGE_SCRIPT);
			final Allocation output = Allocation.createTyped(rs, input.getType());

			// U8_4 means four unsigned bytes per pixel, the layout of an ARGB_8888 bitmap.
			final ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
			blur.setInput(input);

			blur.setRadius(radius);
			blur.forEach(output);
			output.copyTo(source);
		} finally {
			if (rs != null) {
				rs.destroy();
			}
		}

		return source;
	}
}
