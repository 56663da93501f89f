package com.landalia.utils;

import android.content.Context;

import java.util.Locale;

/**
 * The phone's locale.
 */
public class LanguageUtils {

    /** the locale's country (e.g. "CN") or language (e.g. "zh") is the given one */
    public static boolean isLanguage(String code, Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return code.equalsIgnoreCase(locale.getCountry()) || code.equalsIgnoreCase(locale.getLanguage());
    }
}
