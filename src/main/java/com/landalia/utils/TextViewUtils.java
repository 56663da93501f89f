package com.landalia.utils;

import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Fonts from the app's assets.
 */
public class TextViewUtils {

    /** the font file from assets, or the view's current font when there is no such file */
    public static Typeface setTypeFont(TextView textView, String fontFile) {
        try {
            return Typeface.createFromAsset(textView.getContext().getAssets(), fontFile);
        } catch (RuntimeException e) {
            return textView.getTypeface();
        }
    }
}
