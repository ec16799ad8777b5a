package com.welvavan.sdk;

import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Asks its listener for the next page when the list is scrolled to its last item.
 */
public class UtilsEndlessListScrollListener implements AbsListView.OnScrollListener {

    public interface EndlessListener {
        void onLoadData();

        boolean shouldLoadData();
    }

    private final ListView mListView;
    private EndlessListener mListener;
    /**
     * Keeps a load from being requested twice. Only onLoadComplete clears it.
     */
    private boolean mLoading;

    public UtilsEndlessListScrollListener(ListView listView) {
        mListView = listView;
    }

    public void setListener(EndlessListener listener) {
        mListener = listener;
    }

    /** Ends the current load, so the next scroll to the end may ask again. */
    public void onLoadComplete() {
        mLoading = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            checkEnd(mListView.getLastVisiblePosition(), mListView.getCount());
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: first 10, 5 visible, total 15 gives last 14, which is total - 1, so it is the
        // end.
        checkEnd(firstVisibleItem + visibleItemCount - 1, totalItemCount);
    }

    private void checkEnd(int lastVisible, int total) {
        // An empty list never asks for data.
        if (mListener == null || mLoading || total == 0 || lastVisible < total - 1) {
            return;
        }
        // When shouldLoadData is false, mLoading stays unset, so a later scroll asks again.
        if (mListener.shouldLoadData()) {
            mLoading = true;
            mListener.onLoadData();
        }
    }
}
