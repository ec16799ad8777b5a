/*
 * Hosts a WebView in a dialog and loads a page with the session token and apk id added to its
 * query string. onCreate inflates the layout, wires the close button and configures the WebView.
 * loadUrl reads the current token at call time and builds the final URL. Because loadUrl uses the
 * WebView created in onCreate, callers can check isInit before loading.
 */
package com.welvavan.sdk.floatview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvavan.sdk.SdkConfig;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.login.Session;

import java.util.Locale;

public class HlxRebateDialog extends Dialog {

    private WebView mWebView;

    private Context mContext;
    private boolean mIsInit = false;

    public HlxRebateDialog(@NonNull Context context) {
        super(context);
        this.mContext = context;
    }

    public HlxRebateDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    protected HlxRebateDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }

    /**
     * Called from onCreate once mWebView has been found, so these settings are in place before any
     * page is loaded.
     */
    private void initWebView() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.getSettings().setBlockNetworkImage(false);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {
            // Returning false lets this WebView load the clicked URL itself instead of handing it
            // to another app.
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                return false;
            }
        });
    }

    public boolean isInit(){
        return mIsInit;
    }

    /**
     * Token and apk id are read on each call, so a page loaded after a new login carries the new
     * token; needs onCreate to have run.
     */
    public void loadUrl(@NonNull String pageUrl){
        String token = Session.sharedSession().getToken();
        String apkId = SdkConfig.getInstance().getApkId();
        String url;
        // If pageUrl already has a query, the session values are appended with '&'; otherwise a
        // query is started with '?'. For example, "page?a=1" gives "page?a=1&token=T&apk_id=A",
        // and "page" gives "page?token=T&apk_id=A".
        if (pageUrl.contains("?")){
            url = String.format(Locale.getDefault(), "%s&token=%s&apk_id=%s", pageUrl, token, apkId);
        }else{
            url = String.format(Locale.getDefault(), "%s?token=%s&apk_id=%s", pageUrl, token, apkId);
        }
        mWebView.loadUrl(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int layout = HResources.layout("hlx_layout_rebate");
        int ivClose = HResources.id("iv_close");
        int wvRebate = HResources.id("wv_rebate_list");

        View viewContent = LayoutInflater.from(mContext).inflate(layout, null);
        mWebView = viewContent.findViewById(wvRebate);
        viewContent.findViewById(ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        initWebView();
        setContentView(viewContent);
        // Set last, after the WebView exists, so a true isInit means loadUrl can be called.
        mIsInit = true;
    }

}
