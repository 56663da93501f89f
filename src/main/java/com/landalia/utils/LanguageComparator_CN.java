package com.landalia.utils;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders names as a Chinese reader expects (Chinese characters by their pinyin).
 */
public class LanguageComparator_CN implements Comparator<String> {
    private final Collator collator = Collator.getInstance(Locale.CHINA);

    @Override
    public int compare(String a, String b) {
        return collator.compare(a == null ? "" : a, b == null ? "" : b);
    }
}
