package com.welvavan.sdk.pay;

import java.util.ArrayList;
import java.util.List;

/**
 * Pay state kept across screens: the cached pay channel infos.
 */
public class PayMgr {
    private static final PayMgr sInstance = new PayMgr();

    /**
     * Any access should hold this instance's lock, as resetChanelInfos does.
     */
    private final List<String> mChanelInfos = new ArrayList<String>();

    public static PayMgr getInstance() {
        return sInstance;
    }

    private PayMgr() {
    }

    /** Drops the cached channel infos, so the pay flow fetches them again (e.g. after real-name check). */
    public synchronized void resetChanelInfos() {
        mChanelInfos.clear();
    }
}
