package com.welvavan.sdk.framework;

import android.content.Context;

/**
 * Holds the application context the game hands to the SDK at start.
 */
public class AppConfig {
    private static final AppConfig sInstance = new AppConfig();

    private Context mAppContext;

    public static AppConfig getInstance() {
        return sInstance;
    }

    private AppConfig() {
    }

    public Context getAppContext() {
        return mAppContext;
    }

    public void setAppContext(Context context) {
        // Keeps the application context, not an activity, so this long-lived holder holds no
        // activity. context must not be null.
        mAppContext = context.getApplicationContext();
    }
}
