/*
 * Wraps a single JavaScript-enabled WebView that fills the frame, and forwards load, pause and
 * resume to it. Each link the page follows loads in the same view. recycle detaches and destroys
 * the view, so it must be the last call made on this object.
 */
package com.welvavan.sdk.login.ui;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * A frame holding the WebView of WebFragment; links open inside it.
 */
public class WebHeader extends FrameLayout {

    private WebView mWebView;

    public WebHeader(Context context) {
        super(context);
        mWebView = new WebView(context);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true marks the URL as handled, and the loadUrl just before it keeps
                // the navigation inside this view.
                view.loadUrl(url);
                return true;
            }
        });
        addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    public void pause() {
        mWebView.onPause();
    }

    public void resume() {
        mWebView.onResume();
    }

    public void recycle() {
        removeView(mWebView);
        mWebView.destroy();
    }
}
