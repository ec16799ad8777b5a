/*
 * Checks which floating frames the manager shows as its logo is tapped or dragged and its frames
 * are dismissed, reading private fields by reflection. st() joins the isShown flags of logo, gift
 * and customer, in that order, so "100" means only the logo shows. touch() and cancel() idle the
 * main looper, so posted show and hide work is done before st() reads the flags.
 */
package com.welvavan.sdk.login.ui.floatmgr;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.welvavan.sdk.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class HlxUiFloatMainManagerTest {
    private HlxUiFloatMainManager m;

    /**
     * getDeclaredField only finds fields declared on the object's own class, not on superclasses.
     */
    private static Object f(Object o, String n) throws Exception {
        Field x = o.getClass().getDeclaredField(n);
        x.setAccessible(true);
        return x.get(o);
    }

    private String st() throws Exception {
        String s = "";
        for (String n : new String[]{"mMainLogo", "mFloatGift", "mFloatCustomer"}) {
            s += (Boolean) f(f(m, n), "isShown") ? 1 : 0;
        }
        return s;
    }

    private static void touch(Object v, int action, float x) {
        ((View) v).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Press at x 0 and release at x `to`. Distances of 0 and 8 act as taps in this test; 200 moves
     * the logo and opens nothing.
     */
    private void drag(float to) throws Exception {
        Object v = f(f(m, "mMainLogo"), "mLogoView");
        touch(v, ACTION_DOWN, 0);
        touch(v, ACTION_UP, to);
    }

    private void cancel(String frame) throws Exception {
        ((IFloatFrame) ((ViewGroup) f(f(m, frame), "mFrameLayout")).getChildAt(0)).OnCancle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // A logo tap alternates customer and gift; inner touch stays; backdrop, each cancel and a drag
    @Test
    public void tapBackdropCancel() throws Exception {
        SdkTestSupport.startSdk();
        m = new HlxUiFloatMainManager();
        m.showLogo();
        assertEquals("100", st());
        drag(8);
        assertEquals("001", st());
        // A touch inside the frame layout keeps the customer frame open.
        touch(f(f(m, "mFloatCustomer"), "mFrameLayout"), ACTION_DOWN, 5);
        assertEquals("001", st());
        // A touch on the frame view, the backdrop, closes it back to the logo alone.
        touch(f(f(m, "mFloatCustomer"), "mFrameView"), ACTION_DOWN, 5);
        assertEquals("100", st());
        drag(0);
        assertEquals("010", st());
        cancel("mFloatGift");
        assertEquals("100", st());
        drag(0);
        cancel("mFloatCustomer");
        assertEquals("100", st());
        drag(0);
        cancel("mFloatUser");
        assertEquals("100", st());
        drag(200);
        assertEquals("100", st());
    }
}
