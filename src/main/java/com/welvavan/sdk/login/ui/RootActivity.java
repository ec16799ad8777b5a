/*
 * Hosts one fragment whose class name arrives in the intent extra "fragment", creates it by
 * reflection and shows it in a window sized to 80% of the display in each direction. A close view
 * finishes the activity. Any exception while building or adding the fragment is only printed,
 * which leaves the container empty.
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

public class RootActivity extends FragmentActivity {

    private Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int layout = HResources.layout("hlx_activity_root");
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
        // For example, on a 1080 by 1920 display the window becomes 864 wide and 1536 high, after
        // truncation to int.
        p.height = (int) (d.getHeight() * 0.8);
        p.width = (int) (d.getWidth() * 0.8);
        getWindow().setAttributes(p);
        try {
            String name = getIntent().getStringExtra("fragment");
            // Needs a Fragment subclass with a public no-argument constructor. A missing extra
            // gives a null name, which Class.forName rejects, and that lands in the catch.
            fragment = (Fragment) Class.forName(name).newInstance();
            if (fragment != null) {
                HLog.info("RootActivity", "Fragment is %s", name);
                // The saved-state bundle becomes the fragment's arguments. It is null on a first
                // launch, the only time the fragment is added, so the fragment gets no arguments.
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
