/*
 * Exercises framework utilities under Robolectric after the SDK is started: event dispatch through
 * EventNotifyCenter, name-based resource lookup in HResources, string validators and formatters,
 * and the Chinese-only input filter. Handler calls append to the shared log list, and the resource
 * and view checks use the application context taken from AppConfig in start.
 */
package com.welvavan.sdk.framework;

import static com.welvavan.sdk.framework.base.utils.UtilsString.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import com.welvavan.base.R;
import com.welvavan.sdk.SdkTestSupport;
import com.welvavan.sdk.UtilsInputFilter;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.notification.CallbackHandler;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter.MessageHandler;
import com.welvavan.sdk.framework.base.utils.UtilsMD5;
import com.welvavan.sdk.framework.base.utils.UtilsText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {
    /**
     * Handlers append one entry per call, so the list shows both which overload ran and how many
     * times it ran.
     */
    private final List<String> log = new ArrayList<String>();
    private Context ctx;

    @Before
    public void start() throws Exception {
        // Must run before AppConfig is read, since the context below comes from the started SDK.
        SdkTestSupport.startSdk();
        ctx = AppConfig.getInstance().getAppContext();
    }

    // EventNotifyCenter: dispatch by annotation id over same-named overloads, parameter fitting, UI-thread posting, remove
    @Test
    public void eventDispatch() {
        // Event 2 has two handlers with the same name, so the choice depends on the argument
        // types; the handler for event 3 is package-private.
        CallbackHandler h = new CallbackHandler() {
            @MessageHandler(message = 1)
            public void on(String s, int n) { log.add("1:" + s + n); }

            @MessageHandler(message = 2)
            public void on(boolean b, Object o) { log.add("2:" + b + o); }

            @MessageHandler(message = 2)
            public void on(Long l) { log.add("2L:" + l); }

            @MessageHandler(message = 3)
            void hidden() { log.add("3"); }
        };
        EventNotifyCenter.add(FrameworkTest.class, h);
        // The handler is registered twice, yet each event below logs one entry, so a duplicate
        // registration is not delivered twice.
        EventNotifyCenter.add(FrameworkTest.class, h);
        EventNotifyCenter.notifyEvent(FrameworkTest.class, 1, "a", 5);
        EventNotifyCenter.notifyEvent(FrameworkTest.class, 2, true, null);
        EventNotifyCenter.notifyEvent(FrameworkTest.class, 2, 7L);
        // Integer 7 fits neither on(boolean, Object), which takes two parameters, nor on(Long), so
        // nothing is logged.
        EventNotifyCenter.notifyEvent(FrameworkTest.class, 2, 7);
        // A null fits the String parameter, giving "1:null5"; a null or a Long for the int
        // parameter (the next two calls) is skipped.
        EventNotifyCenter.notifyEvent(FrameworkTest.class, 1, null, 5);
        EventNotifyCenter.notifyEvent(FrameworkTest.class, 1, "b", null);
        EventNotifyCenter.notifyEvent(FrameworkTest.class, 1, "c", 5L);
        // The non-public handler for event 3 is not invoked, and the String.class key below
        // reaches no handler registered under FrameworkTest.class.
        EventNotifyCenter.notifyEvent(FrameworkTest.class, 3);
        EventNotifyCenter.notifyEvent(String.class, 1, "d", 5);
        assertEquals("[1:a5, 2:truenull, 2L:7, 1:null5]", log.toString());
        log.clear();
        // The UI-thread variant only posts; the log stays empty until the main looper is idled.
        EventNotifyCenter.notifyEventUiThread(FrameworkTest.class, 1, "u", 1);
        assertTrue(log.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[1:u1]", log.toString());
        // After removal neither the direct call nor the posted call reaches the handler, so the
        // log keeps only the earlier entry.
        EventNotifyCenter.remove(h);
        EventNotifyCenter.notifyEvent(FrameworkTest.class, 1, "r", 1);
        EventNotifyCenter.notifyEventUiThread(FrameworkTest.class, 1, "r", 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[1:u1]", log.toString());
    }

    // HResources: ids by name (0 when missing), declare-styleable array and index (null / -1 when missing)
    @Test
    public void resources() {
        assertEquals("网络连接失败，请检查网络后重试", ctx.getString(HResources.string("hlx_network_error")));
        assertEquals(R.layout.hlx_fragment_login, HResources.layout("hlx_fragment_login"));
        assertEquals(R.id.tv_login, HResources.id("tv_login"));
        assertEquals(0, HResources.id("no_such_view"));
        // Lookup uses the resource type as well as the name: tv_login exists as an id, not a
        // layout, so the layout lookup gives 0.
        assertEquals(0, HResources.layout("tv_login"));
        assertArrayEquals(new int[]{R.attr.login_btn_bg}, HResources.styles("hlx_login_style"));
        // An index name resolves to the attribute's position in its array; here it is 0 because
        // the style holds a single attribute.
        assertEquals(0, HResources.styleable("hlx_login_style_login_btn_bg"));
        assertEquals(R.styleable.ProgressBarCircle_textSize, HResources.styleable("ProgressBarCircle_textSize"));
        assertNull(HResources.styles("no_such_style"));
        // Array names and index names are not interchangeable: styles on an index name gives null,
        // and styleable on an array name gives -1.
        assertNull(HResources.styles("hlx_login_style_login_btn_bg"));
        assertEquals(-1, HResources.styleable("no_such_style_attr"));
        assertEquals(-1, HResources.styleable("hlx_login_style"));
    }

    // UtilsString rules, UtilsMD5 vectors, UtilsText.smartTime buckets
    @Test
    public void textRules() {
        assertTrue(validPhoneNum("13800138000"));
        // The rejected numbers cover null, empty, 10 and 12 digits, a leading 2 and a letter; only
        // the 11-digit string starting with 1 passes.
        for (String s : new String[]{null, "", "1380013800", "138001380001", "23800138000", "1380013800a"}) {
            assertFalse(s, validPhoneNum(s));
        }
        assertTrue(validEmail("player1@mail.example"));
        assertTrue(validEmail("a.b+c@x-y.example.cn"));
        for (String s : new String[]{null, "", "player1", "a@b", "a@.cn", "@x.cn", "a b@x.cn"}) {
            assertFalse(s, validEmail(s));
        }
        assertTrue(validNumber("12345678"));
        for (String s : new String[]{null, "", "abc12345", "1234 5678", "-123456"}) {
            assertFalse(s, validNumber(s));
        }
        // When the text is longer than the limit, the first 11 characters are kept and "..." is
        // appended; text of exactly 11 characters comes back unchanged.
        assertEquals("player12345...", getLimitString("player123456", 11));
        assertEquals("player12345", getLimitString("player12345", 11));
        assertNull(getLimitString(null, 11));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", UtilsMD5.getMD5String("abc"));
        // Non-ASCII input is hashed too; both digests are 32 lowercase hex characters.
        assertEquals("a7bac2239fcdcb3a067903d8077c4a07", UtilsMD5.getMD5String("中文"));
        long now = System.currentTimeMillis(), min = 60000, hour = 60 * min, day = 24 * hour;
        assertEquals("刚刚", UtilsText.smartTime(now - 5000));
        // Each offset adds an extra second so the elapsed time sits inside its bucket rather than
        // on its edge; 5 minutes and 1 second reads as 5 minutes.
        assertEquals("5分钟前", UtilsText.smartTime(now - 5 * min - 1000));
        assertEquals("3小时前", UtilsText.smartTime(now - 3 * hour - 1000));
        assertEquals("2天前", UtilsText.smartTime(now - 2 * day - 1000));
        assertEquals("29天前", UtilsText.smartTime(now - 29 * day - 1000));
        // Past the day buckets (29 days still counts in days), the result is the yyyy-MM-dd date.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(now - 40 * day),
                UtilsText.smartTime(now - 40 * day));
    }

    // UtilsInputFilter.chineseFilter: only Chinese characters, at most N
    @Test
    public void chineseFilter() {
        EditText e = new EditText(ctx);
        UtilsInputFilter.chineseFilter(ctx, e, 4);
        // Non-Chinese characters are dropped, so "a张1三" becomes "张三".
        e.setText("a张1三");
        assertEquals("张三", e.getText().toString());
        // Appended text is filtered and capped together: "张三" plus the Chinese of "李b四王五" would
        // make six characters, which are cut to the first four.
        e.append("李b四王五");
        assertEquals("张三李四", e.getText().toString());
        // setText replaces the whole content, so the limit applies to the new text alone.
        e.setText("赵钱");
        assertEquals("赵钱", e.getText().toString());
    }
}
