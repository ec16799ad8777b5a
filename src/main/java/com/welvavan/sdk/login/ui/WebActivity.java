/*
 * Works like the root host activity but uses the web layout. It reflectively creates the fragment
 * named in the "fragment" extra and shows it in a window 95% of the display wide and 80% high,
 * with a close view that finishes it. Exceptions during setup are only printed.
 */
package com.welvavan.sdk.login.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.log.HLog;

public class WebActivity extends FragmentActivity {

    private Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int layout = HResources.layout("hlx_activity_web");
        int id_container = HResources.id("container");

        setContentView(layout);
        findViewById(HResources.id("iv_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.height = (int) (d.getHeight() * 0.8);
        // For example, a 1080 by 1920 display gives a window 1026 wide and 1536 high.
        p.width = (int) (d.getWidth() * 0.95);
        getWindow().setAttributes(p);
        try {
            String name = getIntent().getStringExtra("fragment");
            // A null or unknown class name throws here and skips the transaction entirely.
            fragment = (Fragment) Class.forName(name).newInstance();
            if (fragment != null) {
                HLog.info("RootActivity", "Fragment is %s", name);
                // Arguments come from the saved-state bundle, which is null on a first launch, the
                // only time the fragment is added.
                fragment.setArguments(savedInstanceState);
            }

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // A recreated activity keeps the fragment that the fragment manager restored.
            if (savedInstanceState == null) {
                fragmentTransaction.replace(id_container, fragment);
            }
            fragmentTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
