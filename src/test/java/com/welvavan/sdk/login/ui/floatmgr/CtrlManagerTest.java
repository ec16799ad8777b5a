/*
 * Exercises the floating plugin panel and its input, choose and loading child views under
 * Robolectric, clicking views found by resource name through k(). Input callbacks append to log,
 * one space-terminated entry per call, so comparing the whole string checks both the order and the
 * values reported. type() turns a key script into keypad clicks, idles the main looper so posted
 * updates apply, and returns the field's text. The child views come from getInstance() and are set
 * up with InitChildView on the application context before use.
 */
package com.welvavan.sdk.login.ui.floatmgr;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvavan.sdk.SdkTestSupport;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.login.HlxDefine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CtrlManagerTest {
    /**
     * Resource name of the single-value input field.
     */
    private static final String S = "ChildSingleInputEditWnd";
    private final StringBuilder log = new StringBuilder();
    /**
     * OnUserInput logs its flag. OnTextChange logs index, lock, text, min and max, separated by
     * commas.
     */
    private final ChildViewInput.IInputCallback cb = new ChildViewInput.IInputCallback() {
        public void OnUserInput(boolean sure) {
            log.append(sure).append(' ');
        }

        public void OnTextChange(int i, boolean lock, String s, String min, String max) {
            log.append(i + "," + lock + "," + s + "," + min + "," + max + " ");
        }
    };
    private Context ctx;
    /**
     * Root that k() searches; each test must set it before calling any helper.
     */
    private View v;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.startSdk();
        ctx = RuntimeEnvironment.getApplication();
    }

    private View k(String n) {
        return v.findViewById(HResources.id(n));
    }

    private String t(String n) {
        return ((TextView) k(n)).getText().toString();
    }

    /**
     * 'd' is delete, '-' minus, '.' point, ';' separator and '=' enter. Any other character c
     * clicks KeyboardNumber<c>Btn.
     */
    private String type(String keys, String field) {
        for (char c : keys.toCharArray()) {
            k(c == 'd' ? "KeyboardOptDelete" : c == '-' ? "KeyboardOptMinus" : c == '.' ? "KeyboardPoint"
                    : c == ';' ? "KeyboardOptSepr" : c == '=' ? "KeyboardOptEnter" : "KeyboardNumber" + c + "Btn").performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return t(field);
    }

    /**
     * Captures the last text drawn while the view draws itself, which here is the percent label.
     * It returns null if nothing is drawn.
     */
    private static String drawn(View pb) {
        String[] s = {null};
        pb.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint p) {
                s[0] = text;
            }
        });
        return s[0];
    }

    // Panel in an activity: 260 at start, the only grid item keeps the grid, back rebinds its marker, reset keeps the grid
    @Test
    public void panel() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        v = a.getLayoutInflater().inflate(HResources.layout("hlx_layout_plugin_panel"), null);
        a.setContentView(v);
        List<Integer> w = new ArrayList<>();
        // The handler records each message's what code. Constructing the manager posts exactly one
        // message, 260, once the looper idles.
        new CtrlManager(v, new Handler(Looper.getMainLooper(), m -> w.add(m.what)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[260]", w.toString());
        GridView g = (GridView) k("MainFrameChildGridView");
        // The grid has one item. Clicking it leaves the grid visible and the child layout
        // invisible.
        View item = g.getChildAt(0);
        assertEquals("更改型号", ((TextView) item.findViewById(HResources.id("ChildPluginItemName"))).getText().toString());
        assertEquals(INVISIBLE, item.findViewById(HResources.id("ChildPluginItemRunning")).getVisibility());
        g.performItemClick(item, 0, 0);
        assertEquals(VISIBLE, g.getVisibility());
        assertEquals(INVISIBLE, k("MainFrameChildLayout").getVisibility());
        assertEquals(GONE, k("MainFrameTitleBackBtn").getVisibility());
        // With IsMockLocation true, the back click marks the item as running. The flag is static,
        // so it is reset straight after.
        HlxDefine.IsMockLocation = true;
        k("MainFrameTitleBackBtn").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        HlxDefine.IsMockLocation = false;
        assertEquals(VISIBLE, g.getChildAt(0).findViewById(HResources.id("ChildPluginItemRunning")).getVisibility());
        k("MainFrameTitleResetBtn").performClick();
        assertEquals(VISIBLE, g.getVisibility());
    }

    // Keypad rules for delete, minus, point and separator; enter; empty input refused; the type menu; the value editor's point key
    @Test
    public void keypad() throws Exception {
        ChildViewInput in = ChildViewInput.getInstance();
        in.InitChildView(ctx);
        v = in.GetView();
        // The field starts with "7", so typed digits append to it.
        in.ShowSingleSearchInit("7", 0, cb);
        assertEquals("712", type("12", S));
        // Minus toggles a leading sign: "712" becomes "-712", then "712" again.
        assertEquals("-712", type("-", S));
        assertEquals("712", type("-", S));
        // Three deletes empty the field. "d-05" then gives "-05", keeping the zero after the sign.
        assertEquals("", type("ddd", S));
        assertEquals("-05", type("d-05", S));
        assertEquals("", type("d", S));
        // A point on an empty field becomes "0."; the second point is ignored, giving "0.5".
        assertEquals("0.5", type(".5.", S));
        assertEquals("", log.toString());
        // Enter reports OnTextChange(0, false, "0.5", "", "") and then OnUserInput(true). The
        // field is then emptied and "-." typed, giving "-0.".
        assertEquals("-0.", type("=ddd-.", S));
        assertEquals("0,false,0.5,, true ", log.toString());
        log.setLength(0);
        // Enter on "-" shows the empty-input toast and calls neither callback.
        assertEquals("-", type("dd-=", S));
        assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals("", log.toString());
        k("ChildInputCurMenuBtn").performClick();
        assertEquals(VISIBLE, k("ChildInputMenuKeyLayout").getVisibility());
        // Union search changes the title, clears the field, shows the separator key, hides minus
        // and disables the point key.
        k("ChildInputMenuUniteBtn").performClick();
        assertEquals(GONE, k("ChildInputMenuKeyLayout").getVisibility());
        assertEquals("联合搜索|输入商店的价格：|", t("ChildInputCurMenuBtn") + "|" + t("ChildInputTitleText") + "|" + t(S));
        assertEquals(VISIBLE, k("KeyboardOptSepr").getVisibility());
        assertEquals(INVISIBLE, k("KeyboardOptMinus").getVisibility());
        assertFalse(k("KeyboardPoint").isEnabled());
        // Leading and doubled separators are ignored, so ";100;;2" becomes "100;2", reported with
        // index 1.
        assertEquals("100;2", type(";100;;2=", S));
        assertEquals("1,false,100;2,, true ", log.toString());
        // The second argument decides whether the point key is enabled.
        in.SetValueNoParentShow("", false, cb);
        assertFalse(k("KeyboardPoint").isEnabled());
        in.SetValueNoParentShow("", true, cb);
        assertTrue(k("KeyboardPoint").isEnabled());
    }

    // Range search: keys go to the touched field, enter reports both; back reports false
    @Test
    public void rangeAndBack() throws Exception {
        ChildViewInput in = ChildViewInput.getInstance();
        in.InitChildView(ctx);
        v = in.GetView();
        // The min field starts with "1", so typing 5 gives "15". Touching the max field sends
        // later keys there.
        in.ShowRangeSearchStyle("1", "", cb);
        assertEquals("15", type("5", "ChildInputRangeMinEdit"));
        k("ChildInputRangeMaxEdit").dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals("9", type("9=", "ChildInputRangeMaxEdit"));
        k("ChildInputBackBtn").performClick();
        // Enter reports an empty text with min "15" and max "9", then true. The back button then
        // adds false.
        assertEquals("0,false,,15,9 true false ", log.toString());
    }

    // Choose panel: text and button visibility rules, enabling, and the three callbacks
    @Test
    public void choose() {
        ChildViewChoose c = ChildViewChoose.getInstance();
        c.InitChildView(ctx);
        v = c.GetView();
        // Left reports 1, right 2 and middle 3 to the listener passed to SetChooseText.
        c.SetChooseText("T", "D", "P", i -> log.append(i));
        // With a null middle label, the left/right button layout shows and the middle button is
        // invisible.
        c.SetChooseButton("L", "R", null);
        assertEquals("T|D|P|L|R", t("ChildChooseTextView") + "|" + t("ChildChooseTextDesc") + "|" + t("ChildChooseTextTips")
                + "|" + t("ChildChooseBtnLeft") + "|" + t("ChildChooseBtnRight"));
        assertEquals(VISIBLE, k("ChildChooseBtnLayout").getVisibility());
        assertEquals(INVISIBLE, k("ChildChooseBtnMiddle").getVisibility());
        k("ChildChooseBtnLeft").performClick();
        k("ChildChooseBtnRight").performClick();
        c.SetChooseText("T2", null, null, i -> log.append("m").append(i));
        // A null title leaves everything unchanged: the title stays "T2", the description and tips
        // stay hidden from the previous call, and the "m" listener stays in place.
        c.SetChooseText(null, "x", "y", i -> log.append("x"));
        // With a null right label, the left/right layout is GONE and only the middle button shows.
        c.SetChooseButton("L", null, "M");
        assertEquals("T2|M", t("ChildChooseTextView") + "|" + t("ChildChooseBtnMiddle"));
        assertEquals(INVISIBLE, k("ChildChooseTextDesc").getVisibility());
        assertEquals(INVISIBLE, k("ChildChooseTextTips").getVisibility());
        assertEquals(GONE, k("ChildChooseBtnLayout").getVisibility());
        assertEquals(VISIBLE, k("ChildChooseBtnMiddle").getVisibility());
        k("ChildChooseBtnMiddle").performClick();
        assertEquals("12m3", log.toString());
        // The boolean overload sets each button's enabled state. A later label call enables the
        // buttons again.
        c.SetChooseButton(false, true, false);
        assertEquals("falsetruefalse", "" + k("ChildChooseBtnLeft").isEnabled() + k("ChildChooseBtnRight").isEnabled() + k("ChildChooseBtnMiddle").isEnabled());
        c.SetChooseButton("a", "b", "c");
        assertTrue(k("ChildChooseBtnLeft").isEnabled() && k("ChildChooseBtnMiddle").isEnabled());
    }

    // Loading view title and tips, the circle's percent (capped at 100, reset by ShowLoadingView)
    @Test
    public void loading() {
        ChildViewLoading l = ChildViewLoading.getInstance();
        l.InitChildView(ctx);
        v = l.GetView();
        View pb = k("ChildLoadingProgressBar");
        // 50 of 200 draws "25%". 300 of 200 is capped at "100%".
        l.SetProgBar(50, 200);
        assertEquals("25%", drawn(pb));
        l.SetProgBar(300, 200);
        assertEquals("100%", drawn(pb));
        // ShowLoadingView resets the percent to 0. Null arguments give the default title and
        // non-empty tips.
        l.ShowLoadingView("T", "tip");
        assertEquals("T|tip|0%", t("ChildLoadingTextTitle") + "|" + t("ChildLoadingTextTips") + "|" + drawn(pb));
        l.ShowLoadingView(null, null);
        assertEquals("正在搜索数据，请稍等...", t("ChildLoadingTextTitle"));
        assertFalse(t("ChildLoadingTextTips").isEmpty());
        // laid out with a match-parent width (layout width -1): the ring follows the real size, 200x80
        pb.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 80));
        // At 200x80, the arc's oval is inset 10 px on every side: (10, 10, 190, 70).
        pb.layout(0, 0, 200, 80);
        RectF[] ring = {null};
        pb.draw(new Canvas() {
            @Override
            public void drawArc(RectF oval, float start, float sweep, boolean center, Paint p) {
                ring[0] = oval;
            }
        });
        assertEquals(new RectF(10, 10, 190, 70), ring[0]);
    }
}
