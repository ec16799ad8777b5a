package com.welvavan.sdk.framework.base.utils;

import java.util.regex.Pattern;

public class UtilsString {
    /**
     * \w is ASCII letters, digits and underscore here. The last label must be at least two
     * letters.
     */
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");
    /**
     * Exactly 11 ASCII digits with a leading 1, e.g. 13800000000. Spaces, dashes or a country
     * prefix fail.
     */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

    /** True when text is non-empty and all ASCII digits. */
    public static boolean validNumber(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Only ASCII 0 to 9 pass, so full-width digits, signs and decimal points are rejected.
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    public static boolean validEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    /** An 11-digit mainland mobile number starting with 1. */
    public static boolean validPhoneNum(String text) {
        return text != null && PHONE.matcher(text).matches();
    }

    /** text cut to max characters, with "..." when it was longer. */
    public static String getLimitString(String text, int max) {
        // Lengths count UTF-16 chars, so a cut can split a surrogate pair. max must not be
        // negative when text is longer.
        if (text == null || text.length() <= max) {
            return text;
        }
        // The result can be up to max + 3 chars, e.g. ("abcdef", 4) gives "abcd...".
        return text.substring(0, max) + "...";
    }
}
