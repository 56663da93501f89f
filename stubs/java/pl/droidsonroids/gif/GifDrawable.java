/* Stand-in for android-gif-drawable (not served): GifDrawable under its real name; the behaviour is in b_2,
   the name the decompiled code also uses for it. */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;

public class GifDrawable extends b_2 {

    public GifDrawable(Resources res, int id) {
        super(res, id);
    }

    public GifDrawable(Bitmap frame) {
        super(frame);
    }
}
