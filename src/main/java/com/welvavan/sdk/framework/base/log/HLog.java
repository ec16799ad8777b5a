/*
 * Thin static wrapper over android.util.Log at info, debug and error level. It takes the tag from
 * a String, or from the class of any other object, and formats the message only when arguments are
 * given.
 */
package com.welvavan.sdk.framework.base.log;

import android.util.Log;

/**
 * Logging through android.util.Log. The tag is a String, or an object whose class names the tag.
 */
public class HLog {

    public static void info(Object tag, String fmt, Object... args) {
        Log.i(tag(tag), message(fmt, args));
    }

    public static void debug(Object tag, String fmt, Object... args) {
        Log.d(tag(tag), message(fmt, args));
    }

    public static void error(Object tag, String fmt, Object... args) {
        Log.e(tag(tag), message(fmt, args));
    }

    private static String tag(Object tag) {
        if (tag instanceof String) {
            return (String) tag;
        }
        Class<?> c = tag.getClass();
        // Anonymous classes have an empty simple name, so their full name, such as Outer$1, is
        // used instead; a null tag throws here.
        return c.isAnonymousClass() ? c.getName() : c.getSimpleName();
    }

    private static String message(String fmt, Object[] args) {
        // With no arguments fmt is logged as it stands, so a '%' in a message such as a file path
        // is not read as a format.
        return args == null || args.length == 0 ? fmt : String.format(fmt, args);
    }
}
