package com.welvavan.sdk.framework.base.widget.pager;

import android.support.v4.app.Fragment;

/**
 * A page of a ViewPager host, told by the host when it is shown.
 */
public class PagerFragment extends Fragment {
    protected int mPosition = -1;

    /** Called by the pager host when this page becomes the shown one. */
    public void onSelected(int position) {
        mPosition = position;
    }
}
