/*
 * Creates one instance on the first getInstance call, holding the private "hlx_sdk" preferences
 * opened from AppConfig's app context. getInstance is synchronized, so concurrent first calls
 * build only one instance; the app context must be set in AppConfig before that call.
 */
package com.welvavan.sdk.login.ui.floatview;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvavan.sdk.framework.AppConfig;

/**
 * Holds the SDK's SharedPreferences, opened from the app context on first use.
 */
public class PreferebceManager {
    private static PreferebceManager sInstance;

    private final SharedPreferences mPreferences;

    private PreferebceManager(Context context) {
        mPreferences = context.getSharedPreferences("hlx_sdk", Context.MODE_PRIVATE);
    }

    public static synchronized PreferebceManager getInstance() {
        if (sInstance == null) {
            sInstance = new PreferebceManager(AppConfig.getInstance().getAppContext());
        }
        return sInstance;
    }
}
