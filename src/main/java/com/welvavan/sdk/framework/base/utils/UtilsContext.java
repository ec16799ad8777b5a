/*
 * Static helpers built on the app context held by AppConfig: the display density, and a short
 * toast posted to the main looper so it can be called from any thread.
 */
package com.welvavan.sdk.framework.base.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.welvavan.sdk.framework.AppConfig;

public class UtilsContext {

    public static float getDensity() {
        return AppConfig.getInstance().getAppContext().getResources().getDisplayMetrics().density;
    }

    /** Shows a short toast from any thread, on the main looper. */
    public static void showToastUI(final String msg) {
        // The toast appears only after the main thread's current work, and uses the app context,
        // so it needs no activity.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppConfig.getInstance().getAppContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
