/*
 * Wraps one Volley RequestQueue, created on the first getInstance call from AppConfig's app
 * context, so setAppContext must be called first. performStringRequest turns the SDK's own
 * listener types into a Volley StringRequest: params go as a form body for POST or as an appended
 * query for GET, the body is decoded as UTF-8, nothing is cached, and each request gets one try
 * with a 10-second timeout. Volley errors reach the caller wrapped in the SDK's VolleyError. The
 * ImageLoader shares the same queue and keeps up to 20 bitmaps in memory by URL.
 */
package com.welvavan.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.LruCache;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.welvavan.sdk.framework.AppConfig;
import com.welvavan.sdk.framework.base.http.io.Response;
import com.welvavan.sdk.framework.base.http.toolbox.error.VolleyError;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The SDK's HTTP access: a Volley request queue and an image loader with an in-memory cache.
 * Replies are delivered on the main looper.
 */
public class SdkHttp {
    /**
     * Per-request timeout in milliseconds; with no retries it is the whole wait.
     */
    private static final int TIMEOUT_MS = 10000;
    private static SdkHttp sInstance;

    private final RequestQueue mQueue;
    private final ImageLoader mImageLoader;

    /**
     * synchronized so that two threads making the first call do not create two queues.
     */
    public static synchronized SdkHttp getInstance() {
        if (sInstance == null) {
            sInstance = new SdkHttp(AppConfig.getInstance().getAppContext());
        }
        return sInstance;
    }

    private SdkHttp(Context context) {
        mQueue = Volley.newRequestQueue(context);
        mImageLoader = new ImageLoader(mQueue, new ImageLoader.ImageCache() {
            // sizeOf is not overridden, so the cache counts entries: at most 20 bitmaps whatever
            // their size.
            private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return mCache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                mCache.put(url, bitmap);
            }
        });
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    /**
     * post true: the params go as a POST form; false: as the query of a GET.
     */
    public void performStringRequest(String url, final Map<String, String> params,
                                     final Response.Listener<String> listener,
                                     final Response.ErrorListener errorListener, boolean post) {
        int method = Request.Method.POST;
        if (!post) {
            method = Request.Method.GET;
            Uri.Builder builder = Uri.parse(url).buildUpon();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    builder.appendQueryParameter(e.getKey(), e.getValue());
                }
            }
            url = builder.build().toString();
        }
        StringRequest request = new StringRequest(method, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.onResponse(response);
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                errorListener.onErrorResponse(new VolleyError(error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this for the body only on methods that carry one, such as POST, and
                // form-encodes the map; a null map gives an empty body.
                return params;
            }

            @Override
            protected com.android.volley.Response<String> parseNetworkResponse(NetworkResponse response) {
                // Decodes as UTF-8 whatever charset the reply headers name, unlike Volley's stock
                // StringRequest.
                return com.android.volley.Response.success(new String(response.data, StandardCharsets.UTF_8),
                        HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        // a reply depends on the params, not only on the URL Volley keys its cache by
        request.setShouldCache(false);
        // Zero retries, so a timed-out request is never sent a second time.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Volley delivers both callbacks on the main looper.
        mQueue.add(request);
    }
}
