/*
 * Starts the SDK's account screens from a caller's Activity, Fragment or plain context. The
 * Activity overloads that take a request code return a result to the caller. The Context overloads
 * go through start, which adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity.
 */
package com.welvavan.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.welvavan.sdk.framework.AppConfig;
import com.welvavan.sdk.login.ui.BindPhoneActivity;
import com.welvavan.sdk.login.ui.ChangePwdActivity;
import com.welvavan.sdk.login.ui.FindPwdActivity;
import com.welvavan.sdk.login.ui.QuickRegisterActivity;
import com.welvavan.sdk.login.ui.WebActivity;
import com.welvavan.sdk.login.ui.WebFragment;
import com.welvavan.sdk.pay.ui.PayReAuthActivity;

/**
 * Opens the SDK's screens. A context that is not an Activity starts them in a new task.
 */
public class LoginHelper {

    public static void startBind(Activity activity, int requestCode) {
        // BindPhoneActivity sets result 3851 when binding succeeds, and that result reaches the
        // caller's onActivityResult with this request code.
        activity.startActivityForResult(new Intent(activity, BindPhoneActivity.class), requestCode);
    }

    public static void startBind(Context context) {
        start(context, new Intent(context, BindPhoneActivity.class));
    }

    public static void startIdentify(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, PayReAuthActivity.class), requestCode);
    }

    public static void startIdentify(Context context) {
        start(context, new Intent(context, PayReAuthActivity.class));
    }

    public static void startChangePwd(Context context) {
        start(context, new Intent(context, ChangePwdActivity.class));
    }

    public static void startForget(Context context) {
        start(context, new Intent(context, FindPwdActivity.class));
    }

    public static void startQuickReg(Fragment fragment) {
        // Uses the fragment's own startActivity, so the fragment must be attached for getActivity
        // to supply the intent's context.
        fragment.startActivity(new Intent(fragment.getActivity(), QuickRegisterActivity.class));
    }

    public static void startWebActivity(String url, String title) {
        // Takes the context from AppConfig so callers need none; start adds a new task unless that
        // context is an Activity.
        Context context = AppConfig.getInstance().getAppContext();
        Intent intent = new Intent(context, WebActivity.class);
        // WebActivity receives the WebFragment class name under the key fragment, along with the
        // url and title.
        intent.putExtra("fragment", WebFragment.class.getName());
        intent.putExtra(WebFragment.KEY_URL, url);
        intent.putExtra(WebFragment.KEY_TITLE, title);
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            // Android needs a new task to start an activity from a context that is not an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
