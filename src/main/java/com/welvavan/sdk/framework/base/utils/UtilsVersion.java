package com.welvavan.sdk.framework.base.utils;

import android.os.Build;

public class UtilsVersion {

    /** True from Android 8.0 (API 26) on. */
    public static boolean hasOreo() {
        // SDK_INT is the running device's API level.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
