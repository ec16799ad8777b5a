/*
 * Drives the account screens through their views with helpers from SdkTestSupport and
 * LoginActivityTest: widgets are looked up by resource name, typed into and clicked, and the
 * latest toast is read. One backend serves the whole class, while each test clears OPEN, starts
 * the SDK again and takes a new event recorder. The screens call AccountMgr, so the tests wait on
 * event counts and then check toasts, view visibility and whether the activity is finishing.
 */
package com.welvavan.sdk.login.ui;

import static com.welvavan.sdk.SdkTestSupport.*;
import static com.welvavan.sdk.login.ui.LoginActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;

import backend.BackendServer;

import com.welvavan.sdk.Code;
import com.welvavan.sdk.login.AccountMgr;
import com.welvavan.sdk.login.BindCode;
import com.welvavan.sdk.login.LoginCode;
import com.welvavan.sdk.login.RegCode;
import com.welvavan.sdk.pay.PayMgr;
import com.welvavan.sdk.pay.ui.PayReAuthActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * Static, so one server lives across all tests in the class; it is started in up and stopped
     * in down.
     */
    static BackendServer sB;
    Events ev;

    @BeforeClass public static void up() { sB = startBackend(); }
    @AfterClass public static void down() { sB.stop(); }

    @Before public void start() throws Exception {
        OPEN.clear();
        startSdk();
        ev = new Events();
    }

    /**
     * n is the total number of registration events expected so far in the current test, because
     * the recorder counts from the start of the test.
     */
    QuickRegisterActivity register(int n) throws Exception {
        QuickRegisterActivity a = open(QuickRegisterActivity.class);
        type(a, "tv_pwd", "reg12345");
        click(a, "check_box_protocol");
        click(a, "tv_submit");
        // Waiting for an exact count means this call must produce the next registration event.
        waitFor(() -> ev.count(1024) == n);
        return a;
    }

    RegCode reg() throws Exception { return (RegCode) ev.await(1024)[0]; }

    @Test // Quick registration while logged in; the login screen greets the new account and logs it in; captcha from the third
    public void quickRegistration() throws Exception {
        loginAs(ev, "player1", "abc12345");
        QuickRegisterActivity a = open(QuickRegisterActivity.class);
        click(a, "tv_submit");
        // Each client-side check shows a toast and sends nothing, as the zero count below
        // confirms.
        assertEquals("请输入密码", toast());
        String[][] cases = {{"ab123", "密码必须大于等于六位"}, {"12345678", "密码太简单，再想想吧"},
                {"reg12345", "您必须同意星海用户及服务协议才能注册"}};
        for (String[] c : cases) {
            type(a, "tv_pwd", c[0]);
            click(a, "tv_submit");
            assertEquals(c[1], toast());
        }
        assertEquals(0, ev.count(1024));
        closeAll();
        // A successful registration finishes the screen.
        assertTrue(register(1).isFinishing());
        assertTrue(reg().isSucc());
        LoginActivity l = open(LoginActivity.class);
        // Child 0 of sw_login is the welcome view, which greets the account just registered.
        assertEquals(0, shown(l, "sw_login"));
        assertTrue(text(l, "tv_welcome_word").startsWith("hlx10004,"));
        click(l, "tv_welcome_login");
        // The count is 2 because loginAs produced the first login event.
        waitFor(() -> ev.count(1026) == 2);
        assertEquals("hlx10004", AccountMgr.getInstance().getLoginUserInfo().account);
        closeAll();
        register(2);
        closeAll();
        // The third registration in this test meets the captcha requirement.
        a = register(3);
        assertEquals(Code.ERR_PATCH_NULL, reg().getCode());
        // The captcha row is shown and the screen stays open.
        assertEquals(View.VISIBLE, v(a, "rly_patcha").getVisibility());
        assertFalse(a.isFinishing());
        String url = (String) ev.await(1041)[1];
        // The key is cut out of the captcha URL with a regex and URL-decoded before the backend is
        // asked for its code.
        String key = URLDecoder.decode(url.replaceAll(".*key=([^&]*).*", "$1"), "UTF-8");
        type(a, "tv_patcha", sB.lastCaptcha(key));
        click(a, "tv_submit");
        // The fourth registration, sent with the captcha, succeeds and closes the screen.
        waitFor(() -> ev.count(1024) == 4);
        assertTrue(reg().isSucc());
        assertTrue(a.isFinishing());
    }

    @Test // Change password: each validation, wrong old password, success; the new one logs in
    public void changePassword() throws Exception {
        loginAs(ev, "player1", "abc12345");
        ChangePwdActivity a = open(ChangePwdActivity.class);
        // The cases run in order on one screen: the first six fail local checks and the last two
        // reach the server.
        String[][] cases = {{"", "", "", "请输入原始密码"}, {"abc12345", "", "", "请输入新密码"},
                {"abc12345", "ab123", "", "密码必须大于等于六位"}, {"abc12345", "new12345", "", "请再次输入新密码"},
                {"abc12345", "new12345", "new54321", "新密码两次输入不一致"},
                {"abc12345", "12345678", "12345678", "密码太简单，再想想吧"},
                {"wrong123", "new12345", "new12345", "原密码错误"}, {"abc12345", "new12345", "new12345", "密码修改成功"}};
        for (int i = 0; i < cases.length; i++) {
            String[] c = cases[i];
            assertFalse(a.isFinishing());
            type(a, "tv_cur", c[0]);
            type(a, "tv_new", c[1]);
            type(a, "tv_confirm", c[2]);
            click(a, "tv_submit");
            // n is how many 1045 events should exist: 0 for the six local failures (index up to
            // 5), then 1 and 2.
            int n = i - 5;
            waitFor(() -> ev.count(1045) == Math.max(n, 0));
            assertEquals(c[3], toast());
        }
        // Only the successful change closes the screen.
        assertTrue(a.isFinishing());
        assertTrue(loginAs(ev, "player1", "new12345").isSucc());
    }

    @Test // Password recovery in three pages; an unknown account is refused; the saved account logs in after
    public void passwordRecovery() throws Exception {
        loginAs(ev, "player3", "zxc12345");
        FindPwdActivity a = open(FindPwdActivity.class);
        ViewPager p = v(a, "view_pager");
        View[] pg = new View[3];
        for (int i = 0; i < 3; i++) {
            // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>",
            // which gives direct access to each page's view.
            pg[i] = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + p.getId() + ":" + i).getView();
        }
        click(pg[0], "tv_submit");
        assertEquals("请输入账号", toast());
        type(pg[0], "tv_account", "nobody");
        click(pg[0], "tv_submit");
        waitFor(() -> ev.count(1043) == 1);
        assertEquals("账号不存在", toast());
        // An unknown account leaves the pager on page 0.
        assertEquals(0, p.getCurrentItem());
        type(pg[0], "tv_account", "player3");
        click(pg[0], "tv_submit");
        waitFor(() -> p.getCurrentItem() == 1);
        assertEquals("139****9000", text(pg[1], "tv_phone"));
        click(pg[1], "rly_phone");
        // Tapping the phone row moves to page 2 at once, without waiting for a request.
        assertEquals(2, p.getCurrentItem());
        assertEquals("139****9000", text(pg[2], "tv_phone"));
        click(pg[2], "tv_submit");
        assertEquals("请输入验证码", toast());
        click(pg[2], "tv_get_code");
        waitFor(() -> ev.count(1027) == 1);
        assertEquals("验证码已发送", toast());
        // The backend keeps the SMS code under the unmasked number.
        type(pg[2], "tv_code", sB.lastSms("13900139000"));
        type(pg[2], "tv_new", "new12345");
        click(pg[2], "tv_submit");
        waitFor(a::isFinishing);
        assertEquals("密码重置成功", toast());
        closeAll();
        // Starts the SDK again with a fresh recorder, as at the start of a test.
        start();
        LoginActivity l = open(LoginActivity.class);
        click(l, "tv_welcome_other");
        // The other-account path fills the account field with player3 once it loads.
        waitFor(() -> "player3".equals(text(l, "uin_edit_text")));
        click(l, "tv_login");
        assertTrue(((LoginCode) ev.await(1026)[0]).isSucc());
    }

    @Test // Bind phone: bad phone refused, wrong code refused, right code binds (1029, 3851)
    public void bindPhone() throws Exception {
        loginAs(ev, "player2", "qwe12345");
        BindPhoneActivity a = open(BindPhoneActivity.class);
        click(a, "tv_get_code");
        assertEquals("请输入正确的手机号", toast());
        type(a, "tv_phone", "13700137000");
        click(a, "tv_get_code");
        waitFor(() -> ev.count(1027) == 1);
        String sms = sB.lastSms("13700137000");
        // Picks a code that differs from the one sent, to force a wrong-code failure.
        type(a, "tv_code", sms.equals("000000") ? "111111" : "000000");
        click(a, "tv_submit");
        assertFalse(((BindCode) ev.await(1029)[0]).isSucc());
        assertEquals("验证码错误", toast());
        assertFalse(a.isFinishing());
        type(a, "tv_code", sms);
        click(a, "tv_submit");
        waitFor(a::isFinishing);
        Object[] r = ev.await(1029);
        assertTrue(((BindCode) r[0]).isSucc());
        assertEquals("13700137000", r[1]);
        // On success the screen finishes with result code 3851.
        assertEquals(3851, shadowOf(a).getResultCode());
        assertEquals("13700137000", AccountMgr.getInstance().getLoginUserInfo().phone);
    }

    @SuppressWarnings("unchecked")
    @Test // Real-name check: validations, success (1293, channel infos reset), second one refused
    public void realNameCheck() throws Exception {
        loginAs(ev, "player2", "qwe12345");
        // Reflection reaches PayMgr's private channel list so the test can check that it is
        // cleared after a successful check.
        Field f = PayMgr.class.getDeclaredField("mChanelInfos");
        f.setAccessible(true);
        List<String> infos = (List<String>) f.get(PayMgr.getInstance());
        infos.add("alipay");
        PayReAuthActivity a = open(PayReAuthActivity.class);
        click(a, "tv_submit");
        assertEquals("姓名不能为空", toast());
        type(a, "tv_name", "Li张三李四王");
        // The name field keeps only Chinese characters, up to four.
        assertEquals("张三李四", text(a, "tv_name"));
        click(a, "tv_submit");
        assertEquals("身份证号码不能为空", toast());
        type(a, "tv_num", "11010119900101");
        click(a, "tv_submit");
        // 14 digits are refused; only 15 or 18 pass.
        assertEquals("身份证号码长度必须是15或者18位", toast());
        type(a, "tv_num", "110101199001011234");
        click(a, "tv_submit");
        assertTrue((Boolean) ev.await(1293)[0]);
        assertEquals("实名验证成功", toast());
        assertTrue(a.isFinishing());
        // The channel entry added above has been removed.
        assertTrue(infos.isEmpty());
        closeAll();
        PayReAuthActivity b = open(PayReAuthActivity.class);
        type(b, "tv_name", "张三");
        type(b, "tv_num", "110101199001011234");
        click(b, "tv_submit");
        // The second attempt is refused with a toast, and the screen stays open.
        waitFor(() -> ev.count(1293) == 2);
        assertEquals("实名信息只能提交一次", toast());
        assertFalse(b.isFinishing());
    }
}
