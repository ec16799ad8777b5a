/*
 * Checks CustomerAdapter directly, without a screen. Rows built by getView show the title and
 * content, and a row's copy button puts that row's content on the system clipboard and shows a
 * toast. A recycled row is rebound in place, and setData replaces the list.
 */
package com.welvavan.sdk.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavan.sdk.SdkTestSupport;
import com.welvavan.sdk.floatview.CustomerBean;
import com.welvavan.sdk.framework.base.HResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomerAdapterTest {
    // Rows show "title: content" (a reused row too); copy puts the content on the clipboard and toasts
    @Test
    public void rowsAndCopy() throws Exception {
        SdkTestSupport.startSdk();
        Context c = RuntimeEnvironment.getApplication();
        ClipboardManager cm = (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
        List<CustomerBean> l = new ArrayList<>();
        for (String[] t : new String[][]{{"QQ", "12345"}, {"电话", "400-800"}}) {
            CustomerBean b = new CustomerBean();
            b.title = t[0];
            b.content = t[1];
            l.add(b);
        }
        CustomerAdapter a = new CustomerAdapter(c);
        a.setData(l);
        ListView lv = new ListView(c);
        // A null convertView makes the adapter inflate a new row for position 1.
        View r = a.getView(1, null, lv);
        assertEquals("电话: 400-800", ((TextView) r.findViewById(HResources.id("tv_content"))).getText().toString());
        r.findViewById(HResources.id("tv_copy")).performClick();
        assertEquals("400-800", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已经复制到粘贴板", ShadowToast.getTextOfLatestToast());
        // Passing the row back as convertView reuses it, rebinding both the text and the copy
        // action to position 0.
        assertSame(r, a.getView(0, r, lv));
        assertEquals("QQ: 12345", ((TextView) r.findViewById(HResources.id("tv_content"))).getText().toString());
        r.findViewById(HResources.id("tv_copy")).performClick();
        assertEquals("12345", cm.getPrimaryClip().getItemAt(0).getText().toString());
        // setData replaces the data rather than appending to it: a one-item sublist gives a count
        // of 1.
        a.setData(l.subList(1, 2));
        assertEquals(1, a.getCount());
    }
}
