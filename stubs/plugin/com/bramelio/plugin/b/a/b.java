// Stand-in for the payment plugin's missing class com.bramelio.plugin.b.a.b (a small working replacement).
package com.bramelio.plugin.b.a;

/**
 * A plugin setting whose code the holder com.bramelio.plugin.b.b.a stores; the caller hands it in.
 */
public interface b {
    String getCode();
}
