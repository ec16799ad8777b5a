/*
 * Holds the game's SDK settings in one eager singleton: apk id, null until set; orientation,
 * portrait by default; and a developer flag that can be set but has no getter here.
 */
package com.welvavan.sdk;

/**
 * Settings the game hands to the SDK at start: apk id, screen orientation, developer mode.
 */
public class SdkConfig {
    public enum Oriention {
        ORIENTATION_PORTRAIT, ORIENTATION_LANDSCAPE
    }

    private static final SdkConfig sInstance = new SdkConfig();

    private String mApkId;
    /**
     * Portrait holds until the game calls setOriention.
     */
    private Oriention mOriention = Oriention.ORIENTATION_PORTRAIT;
    private boolean mDevelopeMod;

    public static SdkConfig getInstance() {
        return sInstance;
    }

    private SdkConfig() {
    }

    public String getApkId() {
        return mApkId;
    }

    public void setApkId(String apkId) {
        mApkId = apkId;
    }

    public Oriention getOriention() {
        return mOriention;
    }

    public void setOriention(Oriention oriention) {
        mOriention = oriention;
    }

    public void setDevelopeMod(boolean developeMod) {
        mDevelopeMod = developeMod;
    }
}
