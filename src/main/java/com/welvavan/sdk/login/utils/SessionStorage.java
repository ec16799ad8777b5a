/*
 * Keeps this game's login state in the private "hlx_sdk_session" preferences, each kind of value
 * under a fixed key, with the account or uid appended for per-account and per-uid keys. The
 * preferences are looked up from AppConfig's app context on every call, so that context must be
 * set first. Login infos and the saved-account list are stored as JSON, and a stored value that
 * fails to parse is logged and read as null or an empty list. All writes use apply, so they show
 * in memory at once and reach disk later. The saved-account methods are synchronized so that their
 * read-modify-write of the list is not interleaved.
 */
package com.welvavan.sdk.login.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvavan.sdk.AccountStorage;
import com.welvavan.sdk.framework.AppConfig;
import com.welvavan.sdk.framework.base.json.Json;
import com.welvavan.sdk.framework.base.log.HLog;
import com.welvavan.sdk.login.LoginUserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This game's own login data, in its SharedPreferences: tokens and login infos per account, the
 * latest account, saved accounts with password MD5, read notice ids, test mode and real-name flags.
 */
public class SessionStorage {
    private static final String TAG = "SessionStorage";
    private static final String NAME = "hlx_sdk_session";
    private static final String TOKEN = "token_";
    /**
     * Key example: the login info of account "player1" is stored under "info_player1".
     */
    private static final String INFO = "info_";
    private static final String REALNAME = "realname_";
    private static final String LATEST = "latest_account";
    private static final String ACCOUNTS = "accounts";
    /**
     * Used with "global", "agent" or "game" appended, one read id per notice type.
     */
    private static final String READ = "read_notice_";
    private static final String TEST_MODE = "test_mode";
    private static final String PROTOCOL_CHECK = "login_protocol_check";
    private static final SessionStorage sInstance = new SessionStorage();

    public static SessionStorage shareInstance() {
        return sInstance;
    }

    /**
     * Not cached here; within one process Android hands back the same SharedPreferences object for
     * a given name.
     */
    private SharedPreferences prefs() {
        return AppConfig.getInstance().getAppContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public void putToken(String account, String token) {
        prefs().edit().putString(TOKEN + account, token).apply();
    }

    public String getToken(String account) {
        // Null when no token was ever stored for the account, or after removeAccount.
        return prefs().getString(TOKEN + account, null);
    }

    public String getLatestAccount() {
        return prefs().getString(LATEST, null);
    }

    public void setLatestAccount(String account) {
        prefs().edit().putString(LATEST, account).apply();
    }

    public void saveAccount(String account, LoginUserInfo info) {
        prefs().edit().putString(INFO + account, Json.toJson(info)).apply();
    }

    public LoginUserInfo restoreAccount(String account) {
        String json = prefs().getString(INFO + account, null);
        try {
            // A missing key gives null without parsing; unreadable JSON is logged and also gives
            // null, so callers can't tell the two cases apart.
            return json == null ? null : Json.parseJsonObject(json, LoginUserInfo.class);
        } catch (Exception e) {
            HLog.error(TAG, "restoreAccount " + account + ": " + e);
            return null;
        }
    }

    /** The saved accounts, most recent first. */
    public synchronized List<AccountStorage.AccountItem> loadAccount() {
        String json = prefs().getString(ACCOUNTS, null);
        try {
            if (json != null) {
                // Copied out of Arrays.asList, whose list is fixed-size, so the returned list can
                // be resized.
                return new ArrayList<AccountStorage.AccountItem>(
                        Arrays.asList(Json.parseJsonObject(json, AccountStorage.AccountItem[].class)));
            }
        } catch (Exception e) {
            HLog.error(TAG, "loadAccount: " + e);
        }
        // A missing or unreadable list gives an empty, resizable list, never null.
        return new ArrayList<AccountStorage.AccountItem>();
    }

    /** Saves account with its password MD5 as the most recent account. */
    public synchronized void putAccountItem(String account, String pwdMd5) {
        // AccountStorage.update builds the new list from the current one, and the whole list is
        // written back under one key.
        putAccounts(AccountStorage.update(loadAccount(), account, pwdMd5));
    }

    /** Drops the saved account, its token and its login info. */
    public synchronized void removeAccount(String account) {
        // A null password MD5 is passed for removal; the token and info keys are then removed in a
        // separate edit.
        putAccounts(AccountStorage.update(loadAccount(), account, null));
        prefs().edit().remove(TOKEN + account).remove(INFO + account).apply();
    }

    private void putAccounts(List<AccountStorage.AccountItem> list) {
        prefs().edit().putString(ACCOUNTS, Json.toJson(list)).apply();
    }

    public long getReadGlobalNotice() {
        // -1 when no notice of this type has been marked read yet.
        return prefs().getLong(READ + "global", -1);
    }

    public void setReadGlobalNotice(long id) {
        prefs().edit().putLong(READ + "global", id).apply();
    }

    public long getReadAgentNotice() {
        return prefs().getLong(READ + "agent", -1);
    }

    public void setReadAgentNotice(long id) {
        prefs().edit().putLong(READ + "agent", id).apply();
    }

    public long getReadGameNotice() {
        return prefs().getLong(READ + "game", -1);
    }

    public void setReadGameNotice(long id) {
        prefs().edit().putLong(READ + "game", id).apply();
    }

    public boolean isTestMode() {
        return prefs().getBoolean(TEST_MODE, false);
    }

    public void setTestMode(boolean testMode) {
        prefs().edit().putBoolean(TEST_MODE, testMode).apply();
    }

    /** Whether the login screen's agreement box starts checked. */
    public boolean getUserLoginProtocolCheck() {
        // Defaults to checked when nothing has been stored under the key.
        return prefs().getBoolean(PROTOCOL_CHECK, true);
    }

    public boolean isRealNameAuthed(long uid) {
        // Keyed by uid, so the flag belongs to the user id, not to the account name.
        return prefs().getBoolean(REALNAME + uid, false);
    }

    public void setRealNameAuthed(long uid) {
        // Only ever stores true; nothing in this class clears the flag.
        prefs().edit().putBoolean(REALNAME + uid, true).apply();
    }
}
