package com.welvavan.sdk.login;

import com.welvavan.sdk.login.utils.SessionStorage;

/** The login state in memory, restored on first use from SessionStorage (the latest account and its info). */
public class Session {
    private static final Session sInstance = new Session();

    /**
     * False until first use. The first read loads the latest account from storage.
     */
    private boolean mLoaded;
    private String mLatestAccount;
    /**
     * Set only by setLogin. setLatestAccount clears it, so getToken then falls back to storage.
     */
    private String mToken;
    private LoginUserInfo mInfo;

    public static Session sharedSession() {
        return sInstance;
    }

    /** The token of this process's login, else the stored token of the latest account. */
    public String getToken() {
        if (mToken != null) {
            return mToken;
        }
        String account = getLatestAccount();
        return account == null ? null : SessionStorage.shareInstance().getToken(account);
    }

    public void setLatestAccount(String account) {
        mLoaded = true;
        mLatestAccount = account;
        mToken = null;
        // Info is restored from storage. A null account leaves no info.
        mInfo = account == null ? null : SessionStorage.shareInstance().restoreAccount(account);
    }

    public String getLatestAccount() {
        if (!mLoaded) {
            setLatestAccount(SessionStorage.shareInstance().getLatestAccount());
        }
        return mLatestAccount;
    }

    public LoginUserInfo getLoginUserInfo() {
        // Forces the lazy load so mInfo is filled before it is returned.
        getLatestAccount();
        return mInfo;
    }

    /** Makes info (with its token) the current login. */
    void setLogin(LoginUserInfo info) {
        // Marks the session loaded so a later read does not replace this login with storage.
        mLoaded = true;
        mLatestAccount = info.account;
        mToken = info.token;
        mInfo = info;
    }

    public boolean isRealNameAuthed(long uid) {
        return SessionStorage.shareInstance().isRealNameAuthed(uid);
    }
}
