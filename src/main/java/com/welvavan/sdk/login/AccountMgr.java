/*
 * Sends the account requests (login, token login, captchas, registration, password change and
 * reset, real-name check and phone binding) and turns each reply into an SdkEvent that the screens
 * listen for. Every request goes through post, which builds a form from name/value pairs and calls
 * back once with a parsed reply or null. ok, code and msg then read that reply, where null stands
 * for a network or parse failure. A successful login is written to SessionStorage, AccountStorage
 * and Session. The password-reset calls rely on findPwdQuery having put the account into
 * FindPwdHelper first.
 */
package com.welvavan.sdk.login;

import com.welvavan.sdk.AccountStorage;
import com.welvavan.sdk.Code;
import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.SdkHttp;
import com.welvavan.sdk.framework.base.http.io.Response;
import com.welvavan.sdk.framework.base.http.toolbox.error.VolleyError;
import com.welvavan.sdk.framework.base.json.Json;
import com.welvavan.sdk.framework.base.log.HLog;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.login.utils.FindPwdHelper;
import com.welvavan.sdk.login.utils.SessionStorage;
import com.welvavan.sdk.module.BaseInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The account requests to the backend (paths in LoginUri). Each result is sent as an SdkEvent that
 * the screens wait for; a network error is sent as that event's failure.
 */
public class AccountMgr {
    private static final String TAG = "AccountMgr";
    private static final String NET_ERROR = "网络错误";
    private static final AccountMgr sInstance = new AccountMgr();

    /** This process's device id, the key of its registration captchas. */
    private final String mDevice = UUID.randomUUID().toString();
    /**
     * Set only by a successful login in this process; isLogin reads it, so a registration or a
     * stored session alone does not count as logged in.
     */
    private LoginUserInfo mUserInfo;
    /**
     * New system-message count from the last login reply; HttpMgr zeroes it through clearNewSysMsg
     * after a successful page.
     */
    private int mNewSysMsg;

    /** Gets a parsed reply, or null after a network error or a reply that is not JSON. */
    interface Callback<T> {
        void onReply(T reply);
    }

    /**
     * One shape for every account reply; each endpoint fills only the fields it uses, such as url
     * for a captcha or phone for an account lookup.
     */
    private static class Reply extends BaseInfo {
        String token;
        LoginUserInfo user;
        boolean tipBind;
        boolean tipIdentity;
        int newSysMsg;
        String url;
        String phone;
    }

    public static AccountMgr getInstance() {
        return sInstance;
    }

    public boolean isLogin() {
        return mUserInfo != null;
    }

    public LoginUserInfo getLoginUserInfo() {
        return mUserInfo;
    }

    public boolean hasNewSysMsg() {
        return mNewSysMsg > 0;
    }

    void clearNewSysMsg() {
        mNewSysMsg = 0;
    }

    public void login(String account, String pwdMd5, Object unused, String patcha, int type) {
        // The MD5 is passed on so that a successful reply also stores it as the account's
        // password; the result is event 1026.
        post(LoginUri.LOGIN, Reply.class, loginResult(pwdMd5), "account", account, "password", pwdMd5, "patcha", patcha);
    }

    public void autoLogin(boolean unused) {
        // Passes a null password so the stored one is left unchanged; the token is the in-memory
        // one, else the latest account's stored token.
        post(LoginUri.LOGIN_TOKEN, Reply.class, loginResult(null), "token", Session.sharedSession().getToken());
    }

    public void getLoginPatcha(String account, boolean refresh) {
        // Login captchas are keyed per account and registration captchas per device id; the reply
        // is event 1041, carrying the captcha url, or null on failure.
        patcha("login:" + account);
    }

    public void getRegPatcha(boolean refresh) {
        // quickRegister sends this same mDevice as its device field.
        patcha("reg:" + mDevice);
    }

    /**
     * Stores the new account and its token like a login, and makes it the session's latest account
     * (so that the login screen greets it), without logging this process in.
     */
    public void quickRegister(final String pwdMd5, String patcha) {
        post(LoginUri.REG, Reply.class, new Callback<Reply>() {
            @Override
            public void onReply(Reply reply) {
                if (ok(reply)) {
                    // setLatestAccount clears the in-memory token and reloads the account's info
                    // from storage, where store has just written it.
                    Session.sharedSession().setLatestAccount(store(reply, pwdMd5).account);
                }
                // Event 1024 carries a RegCode: success, or the reply's code and message; when
                // nothing was parsed these are the client-error code and 网络错误.
                send(1024, ok(reply) ? RegCode.createSuccCode() : RegCode.createCode(code(reply), msg(reply)));
            }
        }, "password", pwdMd5, "patcha", patcha, "device", mDevice);
    }

    public void changePwd(String oldPwdMd5, String newPwdMd5) {
        // The account is read when the request is sent, so the new MD5 is saved under whichever
        // account was latest at that moment.
        String account = Session.sharedSession().getLatestAccount();
        request(LoginUri.PWD_CHANGE, 1045, savePwdOnOk(account, newPwdMd5),
                "token", Session.sharedSession().getToken(), "old", oldPwdMd5, "new", newPwdMd5);
    }

    public void reauth(String name, String idNumber) {
        request(LoginUri.REALNAME, 1293, new Callback<Reply>() {
            @Override
            public void onReply(Reply reply) {
                // With no session user nothing is stored, but event 1293 still reports success.
                LoginUserInfo info = Session.sharedSession().getLoginUserInfo();
                if (info != null) {
                    SessionStorage.shareInstance().setRealNameAuthed(info.uid);
                }
            }
        }, "token", Session.sharedSession().getToken(), "name", name, "id_number", idNumber);
    }

    public void getBindSms(String phone) {
        // There is no onOk here: event 1027 only reports whether the SMS request succeeded, along
        // with the message.
        request(LoginUri.SMS, 1027, null, "type", "bind", "phone", phone);
    }

    public void bindPhone(final String phone, String smsCode) {
        post(LoginUri.BIND, Reply.class, new Callback<Reply>() {
            @Override
            public void onReply(Reply reply) {
                // On success the bound phone is written into the session user, and that account is
                // saved again.
                LoginUserInfo info = Session.sharedSession().getLoginUserInfo();
                if (ok(reply) && info != null) {
                    info.phone = phone;
                    SessionStorage.shareInstance().saveAccount(info.account, info);
                }
                // The phone is included in event 1029 so the screen knows which number was bound.
                send(1029, ok(reply) ? BindCode.createSuccCode() : BindCode.createCode(code(reply), msg(reply)), phone);
            }
        }, "token", Session.sharedSession().getToken(), "phone", phone, "code", smsCode);
    }

    /** Looks up the account's bound phone, kept with the account in FindPwdHelper. */
    public void findPwdQuery(final String account) {
        request(LoginUri.FIND, 1043, new Callback<Reply>() {
            @Override
            public void onReply(Reply reply) {
                // Runs only on success, so a failed lookup leaves FindPwdHelper's previous account
                // in place; getFindPwdSms and resetPwd read that account.
                FindPwdHelper.getInstance().set(account, reply.phone);
            }
        }, "account", account);
    }

    public void getFindPwdSms() {
        request(LoginUri.SMS, 1027, null, "type", "find", "account", FindPwdHelper.getInstance().getAccount());
    }

    public void resetPwd(String smsCode, String newPwdMd5) {
        // This is the same account that getFindPwdSms used, so both calls depend on an earlier
        // successful findPwdQuery.
        String account = FindPwdHelper.getInstance().getAccount();
        request(LoginUri.PWD_RESET, 1044, savePwdOnOk(account, newPwdMd5),
                "account", account, "code", smsCode, "password", newPwdMd5);
    }

    private Callback<Reply> loginResult(final String pwdMd5) {
        return new Callback<Reply>() {
            @Override
            public void onReply(Reply reply) {
                if (ok(reply)) {
                    // store puts the token on the user before Session.setLogin copies the user and
                    // token into the session.
                    mUserInfo = store(reply, pwdMd5);
                    mNewSysMsg = reply.newSysMsg;
                    Session.sharedSession().setLogin(mUserInfo);
                    // When the reply sets no identity tip, the uid is recorded locally as
                    // real-name authed.
                    if (!reply.tipIdentity) {
                        SessionStorage.shareInstance().setRealNameAuthed(mUserInfo.uid);
                    }
                    // Event 1026 args are the LoginCode followed by the reply's tipBind and
                    // tipIdentity flags; on failure both flags are false.
                    send(1026, LoginCode.createSuccCode(), reply.tipBind, reply.tipIdentity);
                } else {
                    send(1026, LoginCode.createCode(code(reply), msg(reply)), false, false);
                }
            }
        };
    }

    private void patcha(String key) {
        post(LoginUri.PATCHA, Reply.class, new Callback<Reply>() {
            @Override
            public void onReply(Reply reply) {
                if (ok(reply)) {
                    send(1041, LoginCode.createSuccCode(), reply.url);
                } else {
                    send(1041, LoginCode.createCode(code(reply), msg(reply)), null);
                }
            }
        }, "key", key);
    }

    /** Saves the account and token of a login or registration reply in both storages; returns its login info. */
    private static LoginUserInfo store(Reply reply, String pwdMd5) {
        // reply.user is changed in place and returned, so the caller's LoginUserInfo carries the
        // token.
        LoginUserInfo info = reply.user;
        info.token = reply.token;
        SessionStorage storage = SessionStorage.shareInstance();
        storage.putToken(info.account, info.token);
        storage.saveAccount(info.account, info);
        storage.setLatestAccount(info.account);
        AccountStorage.shareInstance().saveSessionData(info.account, info.token);
        // Null for token logins, so an already stored password is kept.
        if (pwdMd5 != null) {
            savePwd(info.account, pwdMd5);
        }
        return info;
    }

    private static void savePwd(String account, String pwdMd5) {
        SessionStorage.shareInstance().putAccountItem(account, pwdMd5);
        AccountStorage.shareInstance().saveAccount(account, pwdMd5);
    }

    /** The onOk of a password change or reset: saves the account's new MD5. */
    private static Callback<Reply> savePwdOnOk(final String account, final String pwdMd5) {
        return new Callback<Reply>() {
            @Override
            public void onReply(Reply reply) {
                savePwd(account, pwdMd5);
            }
        };
    }

    /** Posts a request whose result event is (boolean ok, String msg); onOk runs first on success. */
    private static void request(String path, final int event, final Callback<Reply> onOk, String... params) {
        post(path, Reply.class, new Callback<Reply>() {
            @Override
            public void onReply(Reply reply) {
                // onOk runs before the event is sent, so listeners already see its storage
                // changes.
                if (ok(reply) && onOk != null) {
                    onOk.onReply(reply);
                }
                // On failure msg is the server's message, or 网络错误 when nothing was parsed.
                send(event, ok(reply), msg(reply));
            }
        }, params);
    }

    /** Posts the form params (name, value, name, value...) to the backend path and parses the reply as type. */
    static <T extends BaseInfo> void post(String path, final Class<T> type, final Callback<T> callback, String... params) {
        final String url = LoginUri.url(path);
        Map<String, String> form = new HashMap<String, String>();
        // Reads params in pairs: a trailing name with no value is dropped, a null value becomes an
        // empty string, and a repeated name keeps its last value. For example, (a, 1, b, null, c)
        // gives {a=1, b=}.
        for (int i = 0; i + 1 < params.length; i += 2) {
            form.put(params[i], params[i + 1] == null ? "" : params[i + 1]);
        }
        SdkHttp.getInstance().performStringRequest(url, form, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                T reply = null;
                try {
                    // Any parse failure leaves reply null, so callbacks treat a malformed body the
                    // same as a network error.
                    reply = Json.parseJsonObject(response, type);
                } catch (Exception e) {
                    HLog.error(TAG, "bad reply from " + url + ": " + response);
                }
                callback.onReply(reply);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                HLog.error(TAG, url + " failed: " + error);
                // Both listeners end in callback.onReply, so a caller gets either a reply or null.
                callback.onReply(null);
            }
        }, true);
    }

    static boolean ok(BaseInfo reply) {
        // Status 1 means success; a null reply is never ok.
        return reply != null && reply.status == 1;
    }

    private static int code(BaseInfo reply) {
        // A null reply means nothing was parsed and is reported as the client-error code.
        return reply == null ? Code.ERR_CLIENT.Value() : reply.code;
    }

    private static String msg(BaseInfo reply) {
        return reply == null ? NET_ERROR : reply.msg;
    }

    static void send(int event, Object... args) {
        // Screens receive these args through handlers registered for the event number, as
        // BindPhoneActivity does for 1027 and 1029.
        EventNotifyCenter.notifyEvent(SdkEvent.class, event, args);
    }
}
