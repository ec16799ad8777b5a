/*
 * Shows a web page in a WebHeader view added to the fragment's root layout. The URL and title are
 * taken from arguments first, then from the host activity's intent on a first launch, or from
 * saved state on recreation. The fragment forwards pause, resume and view teardown to the
 * WebHeader, and saves only the URL.
 */
package com.welvavan.sdk.login.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.log.HLog;

public class WebFragment extends Fragment {

    private static final String TAG = "WebFragment";
    public static final String KEY_URL = "KEY_URL";
    public static final String KEY_TITLE = "KEY_TITLE";

    private String mUrl;
    private String mTitle;

    public LinearLayout mLayout;
    public WebHeader mWebHeader;

    private WebFragment mSelf;

    /**
     * Sets only KEY_URL, so a fragment made this way has a null title unless set elsewhere.
     */
    public static WebFragment newInstance(String url) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mUrl = bundle.getString(KEY_URL);
            mTitle = bundle.getString(KEY_TITLE);
        }

        mSelf = this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        int id_fragment_web = HResources.layout("hlx_fragment_web");
        int id_detail_root = HResources.id("detail_root");

        View container_view = inflater.inflate(id_fragment_web, container, false);

        setHasOptionsMenu(true);

        // The fallback applies only when the arguments gave no URL. On a first launch it reads the
        // host intent's KEY_URL and KEY_TITLE; on recreation it reads the saved bundle.
        if (mUrl == null) {
            if (savedInstanceState == null) {
                mUrl = getActivity().getIntent().getStringExtra(KEY_URL);
                mTitle = getActivity().getIntent().getStringExtra(KEY_TITLE);
            } else {
                mUrl = savedInstanceState.getString(KEY_URL);
                // onSaveInstanceState stores only KEY_URL, so the title restored here is null.
                mTitle = savedInstanceState.getString(KEY_TITLE);
            }
        }

        HLog.debug(TAG, "mUrl is %s", mUrl);

        mLayout = container_view.findViewById(id_detail_root);

        mWebHeader = new WebHeader(getActivity());
        // The header fills the whole root layout it is added to.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        mLayout.addView(mWebHeader, lp);

        // Loads whatever URL was resolved, null included, since none of the sources above is
        // checked.
        mWebHeader.loadUrl(mUrl);

        return container_view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The WebHeader is created in onCreateView, so it is released with the view rather than in
        // onDestroy.
        mWebHeader.recycle();
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebHeader.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebHeader.resume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the URL survives recreation; onCreateView reads it back when the arguments have
        // none.
        outState.putString(KEY_URL, mUrl);
    }
}
