package com.welvavan.sdk.framework.base.http.io;

import com.welvavan.sdk.framework.base.http.toolbox.error.VolleyError;

/**
 * Callbacks of an HTTP request made through SdkHttp.
 */
public class Response {

    public interface Listener<T> {
        void onResponse(T response);
    }

    /**
     * Errors arrive wrapped in this package's VolleyError, not Volley's.
     */
    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }
}
