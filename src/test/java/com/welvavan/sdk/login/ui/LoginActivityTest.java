/*
 * Drives LoginActivity under Robolectric against a BackendServer started once for the class, and
 * checks toasts, ViewSwitcher pages, activity results and the event codes recorded by Events.
 * Before each test, start() empties OPEN and calls restart(), which starts the SDK again and
 * installs a fresh Events recorder. Tests also call restart() partway through to begin a new
 * session, and saved accounts and sessions survive it. Views are looked up by resource name
 * through HResources. result(n) and loginAs() wait for the asynchronous login to report before any
 * assertion runs.
 */
package com.welvavan.sdk.login.ui;

import static com.welvavan.sdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import backend.BackendServer;

import com.welvavan.sdk.AccountStorage;
import com.welvavan.sdk.Code;
import com.welvavan.sdk.SdkConfig;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.utils.UtilsMD5;
import com.welvavan.sdk.login.AccountMgr;
import com.welvavan.sdk.login.LoginCode;
import com.welvavan.sdk.login.utils.SessionStorage;
import com.welvavan.sdk.pay.ui.PayReAuthActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Shared by every test in the class; it is started in up() and stopped in down().
     */
    static BackendServer sB;
    /**
     * Holds the controllers of activities opened through open(), in opening order. It is cleared
     * before each test, so savedAccounts can use index 0 for its first activity and closeAll()
     * only touches this test's activities.
     */
    static final List<ActivityController<?>> OPEN = new ArrayList<>();
    /**
     * Replaced on every restart(), so event counts start again from zero after a restart.
     */
    Events ev;

    @BeforeClass public static void up() { sB = startBackend(); }
    @AfterClass public static void down() { sB.stop(); }

    @Before public void start() throws Exception {
        OPEN.clear();
        restart();
    }

    void restart() throws Exception {
        startSdk();
        ev = new Events();
    }

    static <T extends Activity> T open(Class<T> c, Intent i) {
        // setup() takes the activity through create, start and resume, so its view tree exists
        // when it is returned.
        ActivityController<T> ac = Robolectric.buildActivity(c, i).setup();
        OPEN.add(ac);
        return ac.get();
    }

    /**
     * Passes a null intent.
     */
    static <T extends Activity> T open(Class<T> c) { return open(c, null); }

    static void closeAll() {
        // Runs the full pause, stop and destroy sequence, so an activity opened afterwards starts
        // from the state left after leaving the screen.
        for (ActivityController<?> c : OPEN) c.pause().stop().destroy();
        OPEN.clear();
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T v(Object o, String id) {
        // Accepts an Activity, searched from its decor view, or any View, searched in its own
        // subtree. This lets the same helpers work on popup content and list rows.
        View r = o instanceof Activity ? ((Activity) o).getWindow().getDecorView() : (View) o;
        return (T) r.findViewById(HResources.id(id));
    }

    static void type(Object o, String id, String s) { ((TextView) v(o, id)).setText(s); }
    static void click(Object o, String id) { v(o, id).performClick(); }
    static String text(Object o, String id) { return ((TextView) v(o, id)).getText().toString(); }
    static String toast() { return ShadowToast.getTextOfLatestToast(); }
    /**
     * Returns the index of the page the ViewSwitcher shows; the tests only see 0 or 1.
     */
    static int shown(Object o, String id) { return ((ViewSwitcher) v(o, id)).getDisplayedChild(); }

    static LoginCode loginAs(Events ev, String acc, String pwd) throws Exception {
        // Takes the count before the call, so the wait below needs a new 1026 event and not one
        // left over from an earlier login.
        int n = ev.count(1026);
        // login receives the MD5 of the password, not the plain text.
        AccountMgr.getInstance().login(acc, UtilsMD5.getMD5String(pwd), null, "", 0);
        waitFor(() -> ev.count(1026) > n);
        return (LoginCode) ev.await(1026)[0];
    }

    LoginCode result(int n) throws Exception {
        // Waits for at least n events and then requires exactly n. An extra 1025 event, such as a
        // duplicate report, therefore fails the test.
        waitFor(() -> ev.count(1025) >= n);
        assertEquals(n, ev.count(1025));
        return (LoginCode) ev.await(1025)[0];
    }

    /**
     * Opens the screen and fills in both fields without submitting.
     */
    LoginActivity form(String acc, String pwd) {
        LoginActivity a = open(LoginActivity.class);
        type(a, "uin_edit_text", acc);
        type(a, "blackberry_edit_text", pwd);
        return a;
    }

    @Test // Password login; empty fields and a wrong password refused
    public void passwordLogin() throws Exception {
        // Empty account, then an account without a password: both are refused with a toast, and no
        // event arrives. Only the wrong password reaches the server.
        LoginActivity a = form("", "");
        click(a, "tv_login");
        assertEquals("账号不合法", toast());
        type(a, "uin_edit_text", "player1");
        click(a, "tv_login");
        assertEquals("密码不能为空", toast());
        type(a, "blackberry_edit_text", "wrong123");
        click(a, "tv_login");
        // The server's refusal is the first 1025 event. The activity stays open so the user can
        // retry.
        assertEquals(Code.ERR_DEFINE, result(1).getCode());
        assertEquals("密码错误", toast());
        assertFalse(a.isFinishing());
        // With the protocol box unchecked, login is refused with a toast before any request is
        // sent. So result(2) below counts the successful attempt.
        type(a, "blackberry_edit_text", "abc12345");
        ((CheckBox) v(a, "cb_login_protocol")).setChecked(false);
        click(a, "tv_login");
        assertEquals("您必须同意青柠游戏许可及服务协议才能登录", toast());
        ((CheckBox) v(a, "cb_login_protocol")).setChecked(true);
        click(a, "tv_login");
        assertTrue(result(2).isSucc());
        assertTrue(a.isFinishing());
        // A successful login finishes the activity with result code 3843.
        assertEquals(3843, shadowOf(a).getResultCode());
    }

    @Test // Captcha after two failures; a wrong code brings a new one, the right one logs in
    public void loginCaptcha() throws Exception {
        LoginActivity a = form("player1", "bad12345");
        // The first two failures keep the captcha switcher on page 0.
        for (int i = 1; i <= 2; i++) {
            click(a, "tv_login");
            result(i);
            assertEquals(0, shown(a, "sw_patcha"));
        }
        // The third attempt returns ERR_PATCH_NULL, flips to captcha page 1 and raises a 1041
        // event whose second element is non-null.
        click(a, "tv_login");
        assertEquals(Code.ERR_PATCH_NULL, result(3).getCode());
        assertEquals(1, shown(a, "sw_patcha"));
        assertNotNull(ev.await(1041)[1]);
        // Each check advances the main looper by 100 ms. The ratio test accepts any size in the
        // 100:40 proportion; for example, 250x100 passes because 250*2 == 100*5.
        waitFor(() -> { // the fetched image, 100x40 scaled into the view; Volley delivers it 100 ms later
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Drawable img = ((ImageView) v(a, "iv_patcha")).getDrawable();
            Bitmap b = img instanceof BitmapDrawable ? ((BitmapDrawable) img).getBitmap() : null;
            return b != null && b.getWidth() * 2 == b.getHeight() * 5;
        });
        type(a, "blackberry_edit_text", "abc12345");
        type(a, "tv_patcha", "x");
        click(a, "tv_submit_patch");
        assertEquals(Code.ERR_PATCH_ERROR, result(4).getCode());
        // A wrong code fetches a second captcha (a second 1041 event) and clears the entry field.
        waitFor(() -> ev.count(1041) == 2);
        assertEquals("", text(a, "tv_patcha"));
        // lastCaptcha returns the code the server issued under the key "login:player1".
        type(a, "tv_patcha", sB.lastCaptcha("login:player1"));
        click(a, "tv_submit_patch");
        assertTrue(result(5).isSucc());
        assertTrue(a.isFinishing());
    }

    @Test // Welcome back, token login, other account; an outdated token shows the form
    public void welcomeBack() throws Exception {
        click(form("player1", "abc12345"), "tv_login");
        result(1);
        // After a restart with a saved session, the screen opens on welcome page 0, greeting the
        // last account.
        restart();
        LoginActivity a = open(LoginActivity.class);
        assertEquals(0, shown(a, "sw_login"));
        assertTrue(text(a, "tv_welcome_word").startsWith("player1,"));
        click(a, "tv_welcome_login");
        assertTrue(result(1).isSucc());
        assertTrue(a.isFinishing());
        LoginActivity b = open(LoginActivity.class);
        assertEquals(0, shown(b, "sw_login"));
        click(b, "tv_welcome_other");
        assertEquals(1, shown(b, "sw_login"));
        // Overwriting the saved session with "stale" makes the token login after restart fail with
        // ERR_TOKEN_OUTDATE and switches to the form page.
        AccountStorage.shareInstance().saveSessionData("player1", "stale");
        restart();
        LoginActivity c = open(LoginActivity.class);
        click(c, "tv_welcome_login");
        assertEquals(Code.ERR_TOKEN_OUTDATE, result(1).getCode());
        assertEquals("登录已过期，请重新登录", toast());
        assertEquals(1, shown(c, "sw_login"));
    }

    /**
     * ic_arrow opens a popup window; the saved-account ListView is looked up inside that popup's
     * content view.
     */
    static ListView dropDown(LoginActivity a) {
        click(a, "ic_arrow");
        return v(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "menulist");
    }

    @Test // Saved accounts: delete one after confirming (still gone after a resume), pick another and log in with its saved MD5
    public void savedAccounts() throws Exception {
        // Two logins leave two saved accounts. After the restart, the later one, player3, fills
        // the account field.
        loginAs(ev, "player1", "abc12345");
        loginAs(ev, "player3", "zxc12345");
        restart();
        LoginActivity a = open(LoginActivity.class);
        waitFor(() -> "player3".equals(text(a, "uin_edit_text")));
        click(a, "tv_welcome_other");
        ListView lv = dropDown(a);
        assertEquals(2, lv.getCount());
        // Row 0 is player3, as the dialog message shows, so the most recent account is listed
        // first.
        click(lv.getAdapter().getView(0, null, lv), "iv_delete");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(d).getMessage().toString().endsWith("\nplayer3"));
        // Confirming removes the account from both SessionStorage and AccountStorage, leaving
        // player1 alone.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, lv.getCount());
        assertEquals("player1", SessionStorage.shareInstance().loadAccount().get(0).account);
        assertEquals(1, SessionStorage.shareInstance().loadAccount().size());
        assertEquals(1, AccountStorage.shareInstance().loadAccount().size());
        lv.performItemClick(null, 0, 0);
        // Runs AsyncTasks inline, so the reload on resume finishes before the looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // OPEN.get(0) is activity a. After pause and resume, the list still has one entry, so the
        // deletion persisted.
        OPEN.get(0).pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, dropDown(a).getCount());
        assertEquals("player1", text(a, "uin_edit_text"));
        // The password field shows the placeholder "12345678" rather than the saved MD5. Login
        // sends the saved MD5, so it succeeds.
        assertEquals("12345678", text(a, "blackberry_edit_text"));
        click(a, "tv_login");
        assertTrue(result(1).isSucc());
    }

    @Test // Editing the placeholder password drops the saved MD5, so the typed password is used
    public void editedPlaceholder() throws Exception {
        // Seeds player1 with the hash of a wrong password.
        SessionStorage.shareInstance().putAccountItem("player1", UtilsMD5.getMD5String("old12345"));
        LoginActivity a = open(LoginActivity.class);
        waitFor(() -> "12345678".equals(text(a, "blackberry_edit_text")));
        // Deleting one character from the placeholder clears the whole field. The saved MD5 is
        // dropped, so the typed password is sent.
        type(a, "blackberry_edit_text", "1234567");
        assertEquals("", text(a, "blackberry_edit_text"));
        type(a, "blackberry_edit_text", "abc12345");
        click(a, "tv_login");
        assertTrue(result(1).isSucc());
        // The successful login saved player1's correct MD5. Closing all activities lets the next
        // open start fresh.
        closeAll();
        LoginActivity b = open(LoginActivity.class); // player1's right MD5 is saved now; a character added to the placeholder drops it
        click(b, "tv_welcome_other");
        waitFor(() -> "12345678".equals(text(b, "blackberry_edit_text")));
        // Adding a character to the placeholder also drops the saved MD5, so "123456789" is sent
        // as typed and refused.
        type(b, "blackberry_edit_text", "123456789");
        click(b, "tv_login");
        assertEquals(Code.ERR_DEFINE, result(2).getCode());
    }

    @Test // Real-name tip, then bind tip (back key ignored there); each leads to its screen, ignore/close end the login
    public void tipsAfterLogin() throws Exception {
        // player2's login shows the real-name tip and hides the login switcher. No 1025 event
        // arrives until the tip is dismissed.
        LoginActivity a = form("player2", "qwe12345");
        click(a, "tv_login");
        waitFor(() -> v(a, "ll_identify").getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, v(a, "sw_login").getVisibility());
        assertEquals(0, ev.count(1025));
        click(a, "tv_identify");
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        // tv_identify starts PayReAuthActivity for result with request code 3851. tv_ignore then
        // completes the login.
        assertEquals(3851, r.requestCode);
        assertEquals(PayReAuthActivity.class.getName(), r.intent.getComponent().getClassName());
        click(a, "tv_ignore");
        assertTrue(result(1).isSucc());
        assertEquals(3843, shadowOf(a).getResultCode());
        restart();
        // After the real-name check completes (event 1293), player2's welcome login shows the bind
        // tip instead of the real-name tip.
        AccountMgr.getInstance().reauth("张三", "110101199001011234");
        ev.await(1293);
        LoginActivity b = open(LoginActivity.class, new Intent().putExtra(LoginActivity.PARA_FINISHONTOUCHOUTSIDE, true));
        click(b, "tv_welcome_login");
        waitFor(() -> v(b, "ll_bind").getVisibility() == View.VISIBLE);
        assertTrue(text(b, "tv_tip_account").startsWith("10002"));
        // Back is consumed on the bind tip without ending the login; result(1) below still sees
        // exactly one event.
        assertTrue(b.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        click(b, "tv_bind");
        r = shadowOf(b).getNextStartedActivityForResult();
        assertEquals(3850, r.requestCode);
        assertEquals(BindPhoneActivity.class.getName(), r.intent.getComponent().getClassName());
        click(b, "tv_close");
        assertTrue(result(1).isSucc());
        assertTrue(b.isFinishing());
    }

    @Test // Back key and outside touch cancel only when the game allows closing
    public void backKeyCancels() throws Exception {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // Without PARA_FINISHONTOUCHOUTSIDE, back is consumed and nothing is reported. With it,
        // back reports ERR_USER_CANCLE.
        assertTrue(open(LoginActivity.class).onKeyUp(KeyEvent.KEYCODE_BACK, back));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ev.count(1025));
        Intent i = new Intent().putExtra(LoginActivity.PARA_FINISHONTOUCHOUTSIDE, true);
        open(LoginActivity.class, i).onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertEquals(Code.ERR_USER_CANCLE, result(1).getCode());
        // An ACTION_OUTSIDE touch finishes the screen only when PARA_FINISHONTOUCHOUTSIDE is true.
        MotionEvent out = MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0);
        LoginActivity a = open(LoginActivity.class);
        a.onTouchEvent(out);
        assertFalse(a.isFinishing());
        a = open(LoginActivity.class, i);
        a.onTouchEvent(out);
        assertEquals(Code.ERR_USER_CANCLE, result(2).getCode());
        assertTrue(a.isFinishing());
    }

    @Test // Four title taps switch the test server, only for apk id 1000
    public void testServerSwitch() throws Exception {
        LoginActivity a = open(LoginActivity.class);
        // Under the default apk id, four taps neither switch servers nor show a toast.
        for (int i = 0; i < 4; i++) click(a, "tv_title");
        assertFalse(SessionStorage.shareInstance().isTestMode());
        assertNull(toast());
        SdkConfig.getInstance().setApkId("1000");
        LoginActivity b = open(LoginActivity.class);
        // With apk id "1000", the fourth tap toggles test mode, and four more taps toggle it back.
        for (int i = 0; i < 3; i++) click(b, "tv_title");
        assertFalse(SessionStorage.shareInstance().isTestMode());
        click(b, "tv_title");
        assertTrue(SessionStorage.shareInstance().isTestMode());
        assertEquals("您已经切换到测试服", toast());
        for (int i = 0; i < 4; i++) click(b, "tv_title");
        assertFalse(SessionStorage.shareInstance().isTestMode());
        assertEquals("您已经切换到正式服", toast());
    }
}
