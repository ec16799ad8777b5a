/*
 * Checks that WebActivity and RootActivity, each given a fragment class name plus WebFragment URL
 * and title extras, place a WebHeader first in detail_root. The test also checks that the header's
 * WebView loads that URL and that iv_close finishes the activity.
 */
package com.welvavan.sdk.login.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.welvavan.sdk.SdkTestSupport;
import com.welvavan.sdk.framework.base.HResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    // WebActivity and RootActivity host WebFragment, whose WebHeader loads KEY_URL; iv_close finishes.
    @Test
    public void webHosts() throws Exception {
        SdkTestSupport.startSdk();
        for (Class<? extends Activity> c : java.util.Arrays.asList(WebActivity.class, RootActivity.class)) {
            // The URL differs per class, so each host must have loaded its own extra.
            String url = "http://floor.example/page/" + c.getSimpleName();
            Intent i = new Intent(RuntimeEnvironment.getApplication(), c)
                    .putExtra("fragment", WebFragment.class.getName())
                    .putExtra(WebFragment.KEY_URL, url).putExtra(WebFragment.KEY_TITLE, "T");
            Activity a = Robolectric.buildActivity(c, i).setup().get();
            ViewGroup root = a.findViewById(HResources.id("detail_root"));
            // The WebView is expected to be the header's first child.
            WebHeader h = (WebHeader) root.getChildAt(0);
            assertEquals(url, shadowOf((WebView) h.getChildAt(0)).getLastLoadedUrl());
            a.findViewById(HResources.id("iv_close")).performClick();
            assertTrue(a.isFinishing());
        }
    }
}
