package com.welvavan.sdk.framework.base.http.toolbox.image;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An ImageView that loads its picture from a URL (Volley's NetworkImageView), usable in layouts.
 */
public class NetworkImageView extends com.android.volley.toolbox.NetworkImageView {

    public NetworkImageView(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls the (Context, AttributeSet) constructor.
     */
    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
