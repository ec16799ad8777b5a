package com.welvavan.sdk;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.welvavan.sdk.framework.AppConfig;

public class UtilsAndroid {

    /** Puts the text on the system clipboard, through the app context. */
    public static void copyToClipboard(String text) {
        // Uses the app context, so no activity is needed, but setAppContext must have been called.
        Context context = AppConfig.getInstance().getAppContext();
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // "text" is only the clip's label.
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
