package com.welvavan.sdk.framework.base.http.toolbox.error;

/**
 * A failed request: wraps the error Volley reported.
 */
public class VolleyError extends Exception {

    public VolleyError(com.android.volley.VolleyError cause) {
        // Volley's error stays as the cause, and its toString becomes the message.
        super(cause.toString(), cause);
    }
}
