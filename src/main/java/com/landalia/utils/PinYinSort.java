/*
 * Builds a grouped index of countries for a sectioned list. Each country goes under the upper-case
 * first letter of its name; a non-ASCII first character is transliterated to ASCII first, and a
 * name without a letter goes under "?". HashList keeps two parallel lists, the keys and their
 * groups, in the same order. A new key is inserted at its sorted place, and a group is sorted
 * again with the Chinese collator on every add.
 */
package com.landalia.utils;

import android.icu.text.Transliterator;
import android.text.TextUtils;

import com.landalia.entity.CountryCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Groups countries by the first letter of their name (the pinyin initial for a Chinese name),
 * groups A-Z with "?" last, and the names of a group in reading order.
 */
public class PinYinSort {
    private static final String OTHER = "?";
    /**
     * Shared transliterator, built on first use inside the synchronized latin method.
     */
    private static Transliterator toLatin;

    private final HashList hashList = new HashList();
    private final LanguageComparator_CN nameOrder = new LanguageComparator_CN();

    public HashList getHashList() {
        return hashList;
    }

    /** "A" to "Z", or "?" when the name does not start with a letter */
    public String getFirstChar(String name) {
        if (TextUtils.isEmpty(name)) {
            return OTHER;
        }
        String first = name.substring(0, 1);
        char c = first.charAt(0);
        // Above ASCII: a Han character becomes its pinyin and that first letter is used; a failed
        // or empty transliteration gives "?".
        if (c > 0x7F) {
            first = latin(first);
            if (first.isEmpty()) {
                return OTHER;
            }
            c = first.charAt(0);
        }
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            return String.valueOf(c).toUpperCase(Locale.US);
        }
        return OTHER;
    }

    private static synchronized String latin(String text) {
        try {
            if (toLatin == null) {
                toLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
            }
            return toLatin.transliterate(text).trim();
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** the groups, each a key and its countries */
    public class HashList {
        /**
         * keys.get(i) is the key of values.get(i); add changes both lists at the same index.
         */
        private final List<String> keys = new ArrayList<>();
        private final List<List<CountryCode.CountryCodeBean>> values = new ArrayList<>();

        public void add(CountryCode.CountryCodeBean bean) {
            String key = getFirstChar(bean.getCountryName());
            int index = keys.indexOf(key);
            if (index < 0) {
                // Linear scan to the first key that sorts after the new one, which keeps A-Z order
                // with "?" at the end.
                index = insertionPoint(key);
                keys.add(index, key);
                values.add(index, new ArrayList<CountryCode.CountryCodeBean>());
            }
            List<CountryCode.CountryCodeBean> group = values.get(index);
            group.add(bean);
            // The whole group is sorted again, so it stays in collator order after every add.
            Collections.sort(group, new Comparator<CountryCode.CountryCodeBean>() {
                @Override
                public int compare(CountryCode.CountryCodeBean a, CountryCode.CountryCodeBean b) {
                    return nameOrder.compare(a.getCountryName(), b.getCountryName());
                }
            });
        }

        private int insertionPoint(String key) {
            int i = 0;
            while (i < keys.size() && compareKeys(keys.get(i), key) < 0) {
                i++;
            }
            return i;
        }

        private int compareKeys(String a, String b) {
            if (a.equals(b)) {
                return 0;
            }
            // "?" sorts after every letter key, whichever side it is on.
            if (OTHER.equals(a)) {
                return 1;
            }
            if (OTHER.equals(b)) {
                return -1;
            }
            return a.compareTo(b);
        }

        public int size() {
            return keys.size();
        }

        public List<CountryCode.CountryCodeBean> getValueListIndex(int index) {
            return values.get(index);
        }

        public CountryCode.CountryCodeBean getValueIndex(int group, int child) {
            return values.get(group).get(child);
        }
    }
}
