package com.welvavan.sdk.login.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.widget.pager.PagerFragment;

/**
 * Password recovery in three pages: the account, its bound phone, then the SMS code and the new
 * password. Pages change only through showChild.
 */
public class FindPwdActivity extends FragmentActivity {
    /**
     * Page order is the flow order: showChild(0..2) indexes this array, so reordering it changes
     * which step each caller opens.
     */
    private final PagerFragment[] mPages = {new FindPwdFirstStepFragment(), FindPwdSecondStepFragment.getInstance(),
            new FindPwdThirdStepFragment()};
    private ViewPager mPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No saved fragments are restored: the pager shows the pages of mPages.
        super.onCreate(null);
        setContentView(HResources.layout("hlx_activity_find_pwd"));
        findViewById(HResources.id("back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mPager = findViewById(HResources.id("view_pager"));
        // With a limit of length - 1 (2 here), all three pages keep their views. onSelected can
        // then touch a page's views before it is first shown, and going back keeps what was typed.
        mPager.setOffscreenPageLimit(mPages.length - 1);
        mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Hands the pager the same instances held in mPages, so showChild's onSelected
                // reaches the fragment actually on screen.
                return mPages[position];
            }

            @Override
            public int getCount() {
                return mPages.length;
            }
        });
    }

    /** Shows page index and tells the page that it is shown. */
    public void showChild(int index) {
        // The page is switched before onSelected runs. Index must be 0..2, or mPages throws
        // ArrayIndexOutOfBoundsException.
        mPager.setCurrentItem(index);
        mPages[index].onSelected(index);
    }
}
