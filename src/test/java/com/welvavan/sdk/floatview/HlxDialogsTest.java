/*
 * Drives the floating dialogs through HlxDialogOwner under Robolectric, against a test backend
 * started anew for each test. setUp starts the backend, clears the SDK singletons, registers an
 * Events recorder and builds a bare Activity to own the dialogs. Tests log in through AccountMgr
 * and wait for recorded messages before checking views, toasts and started intents. The asserted
 * texts follow the backend's fixed data: player1 as a bound VIP account, player2 as an unbound
 * one, and platform notices sent as a page of 20 followed by a page of 5.
 */
package com.welvavan.sdk.floatview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.welvavan.sdk.SdkTestSupport;
import com.welvavan.sdk.SdkTestSupport.Events;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.utils.UtilsMD5;
import com.welvavan.sdk.login.AccountMgr;
import com.welvavan.sdk.login.LoginCode;
import com.welvavan.sdk.login.LoginUri;
import com.welvavan.sdk.login.Session;
import com.welvavan.sdk.login.ui.BindPhoneActivity;
import com.welvavan.sdk.login.ui.ChangePwdActivity;
import com.welvavan.sdk.login.ui.FindPwdActivity;
import com.welvavan.sdk.login.ui.WebActivity;
import com.welvavan.sdk.login.ui.WebFragment;
import com.welvavan.sdk.login.utils.SessionStorage;
import com.welvavan.sdk.pay.ui.PayReAuthActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HlxDialogsTest {
    /**
     * A new server for each test, stopped in tearDown, so state such as sent SMS codes doesn't
     * carry over between tests.
     */
    private BackendServer server;
    private Events ev;
    private Activity act;
    private HlxDialogOwner owner;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startBackend();
        SdkTestSupport.startSdk();
        // Created after startSdk, because startSdk clears EventNotifyCenter's handler map and
        // would drop it.
        ev = new Events();
        // setup() brings the activity to resumed, so dialogs can be shown over it.
        act = Robolectric.buildActivity(Activity.class).setup().get();
        owner = new HlxDialogOwner(act);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void login(String a, String p) throws Exception {
        // Sends the password as its MD5, then waits for message 1026 and requires its LoginCode to
        // report success.
        AccountMgr.getInstance().login(a, UtilsMD5.getMD5String(p), null, null, 0);
        assertTrue(((LoginCode) ev.await(1026)[0]).isSucc());
    }

    private static <T extends View> T v(Dialog d, String id) {
        return d.findViewById(HResources.id(id));
    }

    private static String text(Dialog d, String id) {
        return ((TextView) v(d, id)).getText().toString();
    }

    private static void click(Dialog d, String id) {
        v(d, id).performClick();
    }

    private static String next() {
        // Each call takes the next started intent off the queue, so null means nothing was started
        // since the last call.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    private HlxUserDialog user() {
        owner.showUser();
        // ShadowDialog's latest dialog is the one showUser just opened.
        return (HlxUserDialog) ShadowDialog.getLatestDialog();
    }

    /** The notices through the owner, once their first page has arrived. */
    private HlxNoticeDialog notices() throws Exception {
        // The count is taken before showNotice, so the wait ends only on a new 1297 and not on one
        // from an earlier dialog.
        int n = ev.count(1297);
        owner.showNotice();
        SdkTestSupport.waitFor(() -> ev.count(1297) > n);
        return (HlxNoticeDialog) ShadowDialog.getLatestDialog();
    }

    private static String title(Dialog d, int i) {
        return ((TextView) row(d, i).findViewById(HResources.id("tv_title"))).getText().toString();
    }

    private static View row(Dialog d, int i) {
        // Idles first so the ListView lays out rows for data that has just arrived.
        shadowOf(Looper.getMainLooper()).idle();
        ListView l = v(d, "list_view");
        // getChildAt counts visible rows only, so the adapter position is shifted by the first
        // visible one; for example, position 24 with row 15 first on screen is child 9.
        return l.getChildAt(i - l.getFirstVisiblePosition());
    }

    private static int dot(Dialog d, int i) {
        return row(d, i).findViewById(HResources.id("iv_dot")).getVisibility();
    }

    // Account dialog of a bound VIP account: labels, dot, developer mode, entries.
    @Test
    public void accountDialog() throws Exception {
        login("player1", "abc12345");
        HlxUserDialog d = user();
        assertEquals("账号: player1", text(d, "tv_name"));
        assertEquals("已绑定(手机13800138000)", text(d, "tv_bind"));
        assertFalse(v(d, "tv_bind").isEnabled());
        assertEquals("VIP3会员", text(d, "tv_user"));
        assertEquals(View.VISIBLE, v(d, "tv_vip").getVisibility());
        assertEquals(View.VISIBLE, v(d, "iv_dot").getVisibility());
        assertEquals("已提交实名验证", text(d, "tv_identify"));
        // Six taps on the name leave the version hidden; the seventh shows it.
        for (int i = 0; i < 6; i++) {
            click(d, "tv_name");
        }
        assertEquals(View.GONE, v(d, "tv_version").getVisibility());
        click(d, "tv_name");
        assertEquals(View.VISIBLE, v(d, "tv_version").getVisibility());
        click(d, "tv_find_password");
        // For player1 this entry only toasts and starts nothing; the phone-named account at the
        // end of accountDialogBindRules gets FindPwdActivity instead.
        assertEquals("绑定手机后才能找回密码", ShadowToast.getTextOfLatestToast());
        assertNull(next());
        click(d, "tv_change_password");
        // Starting the activity also dismisses the account dialog, so a fresh one is opened next.
        assertEquals(ChangePwdActivity.class.getName(), next());
        assertFalse(d.isShowing());
        d = user();
        click(d, "tv_vip");
        assertFalse(d.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof HlxVipDialog);
    }

    // Unbound account's entries, bind label after 1029, phone-named account.
    @Test
    public void accountDialogBindRules() throws Exception {
        login("player2", "qwe12345");
        HlxUserDialog d = user();
        assertEquals("绑定手机", text(d, "tv_bind"));
        assertTrue(v(d, "tv_bind").isEnabled());
        assertEquals(View.GONE, v(d, "tv_vip").getVisibility());
        click(d, "tv_identify");
        assertEquals(PayReAuthActivity.class.getName(), next());
        d = user();
        click(d, "tv_bind");
        assertEquals(BindPhoneActivity.class.getName(), next());
        d = user();
        String phone = "13700137000";
        // The bind runs through AccountMgr while the dialog stays open; the code is read back from
        // the server, and the open dialog updates its label when 1029 arrives.
        AccountMgr.getInstance().getBindSms(phone);
        ev.await(1027);
        AccountMgr.getInstance().bindPhone(phone, server.lastSms(phone));
        ev.await(1029);
        assertEquals("已绑定(手机13700137000)", text(d, "tv_bind"));
        assertFalse(v(d, "tv_bind").isEnabled());
        d.dismiss();
        // With a phone number as the latest account, the label shows no number and find password
        // opens FindPwdActivity.
        Session.sharedSession().setLatestAccount("13900139000");
        d = user();
        assertEquals("已绑定", text(d, "tv_bind"));
        click(d, "tv_find_password");
        assertEquals(FindPwdActivity.class.getName(), next());
    }

    // VIP dialog opens the rights page and the own VIP page with token and apk id.
    @Test
    public void vipDialog() throws Exception {
        login("player1", "abc12345");
        click(user(), "tv_vip");
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("VIP3会员", text(d, "tv_user"));
        click(d, "tv_vip_rights");
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(WebFragment.class.getName(), i.getStringExtra("fragment"));
        assertEquals(LoginUri.VipRights_URL, i.getStringExtra(WebFragment.KEY_URL));
        assertEquals("VIP特权", i.getStringExtra(WebFragment.KEY_TITLE));
        click(d, "tv_my_vip");
        i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String token = AccountMgr.getInstance().getLoginUserInfo().token;
        assertNotNull(token);
        // The own-VIP URL carries the session token and the apk id set in startSdk.
        assertEquals(LoginUri.MyVip_URL + "?token=" + token + "&apk_id=1001", i.getStringExtra(WebFragment.KEY_URL));
        assertEquals("我的VIP", i.getStringExtra(WebFragment.KEY_TITLE));
    }

    // The owner's notices: first page, detail and back, read dot, 1294 on close.
    @Test
    public void noticeDialog() throws Exception {
        HlxNoticeDialog d = notices();
        assertEquals("平台公告第1期", title(d, 0));
        assertEquals(View.GONE, v(d, "tv_empty_tip").getVisibility());
        // Before anything is opened, the first notice shows its unread dot.
        assertEquals(View.VISIBLE, dot(d, 0));
        // Clicking a row's title switches the ViewSwitcher to its detail child 1; clicking the
        // detail title switches back to 0.
        row(d, 0).findViewById(HResources.id("tv_title")).performClick();
        assertEquals(1, ((android.widget.ViewSwitcher) v(d, "sw_notice")).getDisplayedChild());
        assertEquals("平台公告第1期", text(d, "tv_notice_title"));
        assertTrue(text(d, "tv_notice_text").startsWith("平台将于本周四"));
        click(d, "rl_notice_title");
        assertEquals(0, ((android.widget.ViewSwitcher) v(d, "sw_notice")).getDisplayedChild());
        // Opening row 0 hides its dot, while row 3 keeps its own.
        assertEquals(View.INVISIBLE, dot(d, 0));
        assertEquals(View.VISIBLE, dot(d, 3));
        click(d, "iv_close");
        ev.await(1294);
        assertFalse(d.isShowing());
    }

    // Read dots: per notice type, up to the highest id read (never lowered), kept in SessionStorage for a new dialog.
    @Test
    public void noticeReadDots() throws Exception {
        HlxNoticeDialog d = notices();
        // Row 3 is opened first and row 0 after it: the stored global id is 4 afterwards, the
        // agent id stays -1, and a new dialog shows dots only on rows 1 and 2.
        row(d, 3).findViewById(HResources.id("tv_title")).performClick();
        click(d, "rl_notice_title");
        assertEquals(View.INVISIBLE, dot(d, 0));
        row(d, 0).findViewById(HResources.id("tv_title")).performClick();
        assertEquals(4, SessionStorage.shareInstance().getReadGlobalNotice());
        assertEquals(-1, SessionStorage.shareInstance().getReadAgentNotice());
        d.dismiss();
        d = notices();
        assertEquals(View.INVISIBLE, dot(d, 0));
        assertEquals(View.VISIBLE, dot(d, 1));
        assertEquals(View.VISIBLE, dot(d, 2));
        assertEquals(View.INVISIBLE, dot(d, 3));
    }

    // Paging: scrolling to the end asks for the next page while `more` > 0, added after the rows shown; then stops.
    @Test
    public void noticePaging() throws Exception {
        HlxNoticeDialog d = notices();
        ListView l = v(d, "list_view");
        row(d, 0);
        // The first page of 20 reaches past the screen, so no second request has been made yet.
        assertTrue(l.getLastVisiblePosition() < 19);
        assertEquals(20, l.getCount());
        assertEquals(1, ev.count(1297));
        // Selecting the last row scrolls to the end, which asks for the next page.
        l.setSelection(19);
        SdkTestSupport.waitFor(() -> ev.count(1297) == 2);
        assertEquals(25, l.getCount());
        // start counts the rows loaded so far, 20 then 5.
        assertEquals(25, d.getData().start);
        l.setSelection(24);
        assertEquals("平台公告第25期", title(d, 24));
        // After waiting at the end again there is still no third request, since the second page
        // left nothing more.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ev.count(1297));
    }

    // System messages from the account dialog's entry (1296, 1298): no dots, own title, no 1294; the dot goes.
    // Logged out, the refused first page shows the empty tip.
    @Test
    public void sysMsgDialog() throws Exception {
        // Logged out, the first page is refused and the empty tip shows the failure text.
        owner.showSysMsg();
        SdkTestSupport.waitFor(() -> ev.count(1298) == 1);
        assertEquals("加载失败", text(ShadowDialog.getLatestDialog(), "tv_empty_tip"));
        ShadowDialog.getLatestDialog().dismiss();
        login("player1", "abc12345");
        HlxUserDialog u = user();
        click(u, "tv_sysmsg");
        SdkTestSupport.waitFor(() -> ev.count(1298) == 2);
        assertFalse(u.isShowing());
        HlxNoticeDialog d = (HlxNoticeDialog) ShadowDialog.getLatestDialog();
        assertFalse(d.isNotice());
        assertEquals(View.GONE, v(d, "tv_empty_tip").getVisibility());
        assertEquals("系统消息", text(d, "tv_title"));
        assertEquals(View.INVISIBLE, dot(d, 0));
        row(d, 0).findViewById(HResources.id("tv_title")).performClick();
        assertEquals("欢迎加入", text(d, "tv_notice_title"));
        // Opening a system message leaves the global notice read id at -1.
        assertEquals(-1, SessionStorage.shareInstance().getReadGlobalNotice());
        click(d, "iv_close");
        assertFalse(d.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        // Closing system messages sends no 1294, unlike closing notices.
        assertEquals(0, ev.count(1294));
        // After system messages have been viewed, the account dialog hides its dot.
        assertEquals(View.INVISIBLE, v(user(), "iv_dot").getVisibility());
    }

    // Rebate page URL gets token and apk id with '?' or '&'.
    @Test
    public void rebateDialog() throws Exception {
        login("player1", "abc12345");
        HlxRebateDialog d = new HlxRebateDialog(act);
        d.show();
        String t = Session.sharedSession().getToken();
        assertNotNull(t);
        WebView w = v(d, "wv_rebate_list");
        // With no query string the token and apk id follow '?'; with one, as in the next call,
        // they follow '&'.
        d.loadUrl("http://floor.example/rebate");
        assertEquals("http://floor.example/rebate?token=" + t + "&apk_id=1001", shadowOf(w).getLastLoadedUrl());
        d.loadUrl("http://floor.example/rebate?a=1");
        assertEquals("http://floor.example/rebate?a=1&token=" + t + "&apk_id=1001", shadowOf(w).getLastLoadedUrl());
    }
}
