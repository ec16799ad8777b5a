/*
 * Drives AccountMgr against a local BackendServer and checks the events it posts and the state it
 * stores. A backend is started for each test, and restart starts the SDK again with a new Events
 * recorder. The singletons AccountMgr, Session, SessionStorage and AccountStorage are read before
 * and after each call. Calls complete asynchronously, so every request goes through on, which
 * waits for a new event with the given id and returns its arguments; login hashes the password
 * with MD5 first.
 */
package com.welvavan.sdk.login;

import static com.welvavan.sdk.SdkTestSupport.startBackend;
import static com.welvavan.sdk.SdkTestSupport.startSdk;
import static com.welvavan.sdk.SdkTestSupport.waitFor;
import static com.welvavan.sdk.framework.base.utils.UtilsMD5.getMD5String;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import backend.BackendServer;

import com.welvavan.sdk.AccountStorage;
import com.welvavan.sdk.Code;
import com.welvavan.sdk.SdkTestSupport.Events;
import com.welvavan.sdk.floatview.NoticeList;
import com.welvavan.sdk.login.utils.FindPwdHelper;
import com.welvavan.sdk.login.utils.SessionStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountMgrTest {
    /**
     * These fields keep the singletons as returned when the test object was built; restart does
     * not fetch them again.
     */
    private final AccountMgr m = AccountMgr.getInstance();
    private final Session s = Session.sharedSession();
    private final SessionStorage ss = SessionStorage.shareInstance();
    private final AccountStorage as = AccountStorage.shareInstance();
    private BackendServer b;
    private Events ev;

    @Before
    public void setUp() throws Exception {
        // Started before each test and stopped in tearDown, so each test talks to its own server
        // instance.
        b = startBackend();
        restart();
    }

    @After
    public void tearDown() {
        b.stop();
    }

    private void restart() throws Exception {
        // Simulates an app restart: the SDK starts again and a new recorder replaces the old one,
        // so earlier events no longer count.
        startSdk();
        ev = new Events();
    }

    private Object[] on(int id, Runnable r) throws InterruptedException {
        // The count is taken before the call so that an older event with the same id cannot
        // satisfy the wait; only a new one does.
        int n = ev.count(id);
        r.run();
        waitFor(() -> ev.count(id) > n);
        return ev.await(id);
    }

    private Object[] login(String a, String pwd, String patcha) throws InterruptedException {
        // The server receives the MD5 of the password, not the plain text; the third argument is
        // null and the last is 0.
        return on(1026, () -> m.login(a, getMD5String(pwd), null, patcha, 0));
    }

    private static Object[] a(Object... o) {
        return o;
    }

    private static void fails(Object[] e, Code c, String msg) {
        LoginCode l = (LoginCode) e[0];
        // Code and message are joined into one string so that a mismatch shows both.
        assertEquals(c + " " + msg, l.getCode() + " " + l.getMessage());
    }

    private static void succ(Object[] e, boolean tipBind, boolean tipIdentity) {
        assertTrue(((LoginCode) e[0]).isSucc());
        // Positions 1 and 2 of a login event are the tip to bind a phone and the tip to verify
        // identity, in that order.
        assertArrayEquals(a(tipBind, tipIdentity), a(e[1], e[2]));
    }

    // Login: 1026 with the server's message on a wrong password; on success the state the screens read, both storages.
    @Test
    public void passwordLogin() throws Exception {
        // The failure carries ERR_DEFINE together with the server's own message text.
        fails(login("player1", "wrong", null), Code.ERR_DEFINE, "密码错误");
        assertFalse(m.isLogin());
        succ(login("player1", "abc12345", null), false, false);
        LoginUserInfo u = m.getLoginUserInfo();
        assertEquals("player1 3", u.account + " " + u.vipLevel);
        // The session holds the very same object as AccountMgr.
        assertSame(u, s.getLoginUserInfo());
        assertEquals(u.token, s.getToken());
        assertEquals("player1", s.getLatestAccount());
        // Both storages keep the MD5 of the password rather than the password itself.
        assertEquals(getMD5String("abc12345"), ss.loadAccount().get(0).pwd);
        assertEquals(getMD5String("abc12345"), as.loadAccount().get(0).pwd);
        assertEquals("player1 " + u.token, as.loadSessionData().account + " " + as.loadSessionData().token);
        assertTrue(s.isRealNameAuthed(1001));
    }

    // Login captcha: demanded after two failures, a wrong code refused, the right one logs in with both tips.
    @Test
    public void loginCaptcha() throws Exception {
        login("player2", "bad", null);
        login("player2", "bad", null);
        // After two failed logins even the right password is refused until a captcha is sent.
        fails(login("player2", "qwe12345", null), Code.ERR_PATCH_NULL, "请输入验证码");
        // The captcha image URL carries a key query parameter that names both the login and the
        // account.
        Object[] p = on(1041, () -> m.getLoginPatcha("player2", false));
        assertTrue(((LoginCode) p[0]).isSucc());
        assertEquals("login:player2", Uri.parse((String) p[1]).getQueryParameter("key"));
        // A wrong captcha fails with its own code, distinct from the missing-captcha code.
        fails(login("player2", "qwe12345", "x"), Code.ERR_PATCH_ERROR, "验证码错误");
        on(1041, () -> m.getLoginPatcha("player2", true));
        // The login uses the code the backend last issued for that key, after a second captcha
        // request with the flag set to true.
        succ(login("player2", "qwe12345", b.lastCaptcha("login:player2")), true, true);
        assertFalse(s.isRealNameAuthed(1002));
    }

    // Token login after a restart from the stored latest account; an unknown token is ERR_TOKEN_OUTDATE.
    @Test
    public void tokenLogin() throws Exception {
        login("player1", "abc12345", null);
        // Kept so it can be compared with the token after the restart.
        String t = s.getToken();
        restart();
        assertFalse(m.isLogin());
        // With nothing in memory, autoLogin uses the stored latest account and its token, and the
        // token must stay the same.
        succ(on(1026, () -> m.autoLogin(true)), false, false);
        assertEquals("player1 " + t, m.getLoginUserInfo().account + " " + s.getToken());
        // Replacing the stored token with one the server never issued forces the expired-token
        // failure on the next auto login.
        ss.putToken("player1", "gone");
        restart();
        fails(on(1026, () -> m.autoLogin(true)), Code.ERR_TOKEN_OUTDATE, "登录已过期，请重新登录");
        assertFalse(m.isLogin());
    }

    // Quick registration: 1024, the new account and token stored for token login; captcha from the third one.
    @Test
    public void quickRegistration() throws Exception {
        String pwd = getMD5String("reg12345");
        // The first two registrations succeed without a captcha; the second account becomes the
        // stored and latest one.
        for (int i = 0; i < 2; i++) {
            assertTrue(((RegCode) on(1024, () -> m.quickRegister(pwd, null))[0]).isSucc());
        }
        String acc = as.loadSessionData().account;
        assertEquals(acc, s.getLatestAccount());
        // The first SessionStorage entry holds the new account together with the hashed password
        // passed in.
        assertEquals(acc + " " + pwd, ss.loadAccount().get(0).account + " " + ss.loadAccount().get(0).pwd);
        // Registration stores the credentials but does not log in.
        assertFalse(m.isLogin());
        // A freshly registered account gets both tips.
        succ(on(1026, () -> m.autoLogin(true)), true, true);
        assertEquals(acc, m.getLoginUserInfo().account);
        // The third registration needs a captcha and fails with ERR_PATCH_NULL.
        RegCode r = (RegCode) on(1024, () -> m.quickRegister(pwd, null))[0];
        assertEquals(Code.ERR_PATCH_NULL, r.getCode());
        // The registration captcha key is read from the image URL and used to fetch the backend's
        // code.
        String key = Uri.parse((String) on(1041, () -> m.getRegPatcha(false))[1]).getQueryParameter("key");
        assertTrue(((RegCode) on(1024, () -> m.quickRegister(pwd, b.lastCaptcha(key)))[0]).isSucc());
        // A successful registration replaces the stored session account.
        assertNotEquals(acc, as.loadSessionData().account);
    }

    // Password change: 1045; a wrong old password keeps the saved MD5, a right one replaces it in both storages.
    @Test
    public void changePassword() throws Exception {
        login("player3", "zxc12345", null);
        // Event 1045 carries a success flag and a message.
        assertArrayEquals(a(false, "原密码错误"), on(1045, () -> m.changePwd(getMD5String("no"), getMD5String("new12345"))));
        // A failed change leaves the saved hash untouched.
        assertEquals(getMD5String("zxc12345"), ss.loadAccount().get(0).pwd);
        assertArrayEquals(a(true, "密码修改成功"),
                on(1045, () -> m.changePwd(getMD5String("zxc12345"), getMD5String("new12345"))));
        assertEquals(getMD5String("new12345"), ss.loadAccount().get(0).pwd);
        assertEquals(getMD5String("new12345"), as.loadAccount().get(0).pwd);
        // After the change, the login shows no bind tip but does show the identity tip.
        succ(login("player3", "new12345", null), false, true);
    }

    // Real-name check: 1293 marks the user real-named; a second change is refused.
    @Test
    public void realName() throws Exception {
        login("player2", "qwe12345", null);
        assertArrayEquals(a(true, "实名验证成功"), on(1293, () -> m.reauth("张三", "110101199003071234")));
        assertTrue(s.isRealNameAuthed(1002));
        // A second submission is refused even with the same ID number.
        assertArrayEquals(a(false, "实名信息只能提交一次"), on(1293, () -> m.reauth("李四", "110101199003071234")));
    }

    // Binding: 1029 (BindCode, phone); a phone bound elsewhere is refused, the SMS code binds and the info holds it.
    @Test
    public void bindPhone() throws Exception {
        login("player2", "qwe12345", null);
        // This number is already bound elsewhere, so binding fails and the user's phone stays
        // null.
        BindCode c = (BindCode) on(1029, () -> m.bindPhone("13800138000", "1"))[0];
        assertEquals(Code.ERR_DEFINE + " 该手机已被绑定", c.getCode() + " " + c.getMessage());
        assertEquals(null, s.getLoginUserInfo().phone);
        String ph = "13700137000";
        // The backend records the SMS code, and lastSms returns it for the next call.
        assertArrayEquals(a(true, "验证码已发送"), on(1027, () -> m.getBindSms(ph)));
        Object[] e = on(1029, () -> m.bindPhone(ph, b.lastSms(ph)));
        assertTrue(((BindCode) e[0]).isSucc());
        // The second argument of event 1029 echoes the bound number.
        assertEquals(ph, e[1]);
        assertEquals(ph, m.getLoginUserInfo().phone);
        // The binding is also saved in the stored account record.
        assertEquals(ph, ss.restoreAccount("player2").phone);
    }

    // Recovery: 1043 with the masked phone (refused without one), SMS 1027, reset 1044, then the new password logs in.
    @Test
    public void recovery() throws Exception {
        // player2 has no bound phone, so the query fails with a message.
        assertArrayEquals(a(false, "该账号未绑定手机"), on(1043, () -> m.findPwdQuery("player2")));
        assertEquals(true, on(1043, () -> m.findPwdQuery("player3"))[0]);
        // A successful query leaves the account and the masked phone in FindPwdHelper;
        // getFindPwdSms takes no arguments and uses this state, so the query must come first.
        FindPwdHelper h = FindPwdHelper.getInstance();
        assertEquals("player3 139****9000", h.getAccount() + " " + h.getPhone());
        assertEquals(true, on(1027, () -> m.getFindPwdSms())[0]);
        assertArrayEquals(a(true, "密码重置成功"),
                on(1044, () -> m.resetPwd(b.lastSms("13900139000"), getMD5String("new12345"))));
        succ(login("player3", "new12345", null), false, true);
    }

    // Test mode: the URLs switch to the test host (the captcha URL shows the request went there) and back.
    @Test
    public void testModeHost() throws Exception {
        ss.setTestMode(true);
        // In test mode the login URL uses the test host.
        assertEquals("http://test.floor.example/account/login/ANDROID/2.0", LoginUri.url(LoginUri.LOGIN));
        succ(login("player1", "abc12345", null), false, false);
        String url = (String) on(1041, () -> m.getLoginPatcha("player1", false))[1];
        // The captcha URL starts with the test host, which shows the requests went there while
        // test mode was on.
        assertTrue(url, url.startsWith("http://test.floor.example/patcha/image?"));
        // Test mode is switched off again, and the normal URL is checked.
        ss.setTestMode(false);
        assertEquals("http://floor.example/account/login/ANDROID/2.0", LoginUri.url(LoginUri.LOGIN));
    }

    // Notices paged by start/more (1297); a system message page (1298) clears hasNewSysMsg.
    @Test
    public void noticesAndSysMsgs() throws Exception {
        Object[] e = on(1297, () -> HttpMgr.getInstance().getNoticeList(0, 10));
        NoticeList p = (NoticeList) e[1];
        // The first page, from 0 asking for 10, returns 10 items starting at id 1, with next start
        // 10 and 15 still remaining.
        assertEquals("true 10 15 10 1", e[0] + " " + p.start + " " + p.more + " " + p.list.size() + " " + p.list.get(0).id);
        int st = p.start;
        p = (NoticeList) on(1297, () -> HttpMgr.getInstance().getNoticeList(st, 20))[1];
        // From start 10 asking for 20, only 15 remain: the next start is 25 (10 + 15), nothing is
        // left, and the first id is 11.
        assertEquals("25 0 15 11", p.start + " " + p.more + " " + p.list.size() + " " + p.list.get(0).id);
        login("player1", "abc12345", null);
        // Logging in as player1 raises the new-system-message flag, and fetching a page clears it.
        assertTrue(m.hasNewSysMsg());
        e = on(1298, () -> HttpMgr.getInstance().getSysMsgList(0, 10));
        assertEquals("true 3", e[0] + " " + ((NoticeList) e[1]).list.size());
        assertFalse(m.hasNewSysMsg());
    }
}
