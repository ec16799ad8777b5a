/*
 * Hosts LoginFragment in a layout without a title bar and turns outcomes into SdkEvent message
 * 1025. Cancelling with the back key or an outside touch sends a user-cancel code. Returns for
 * request codes 3850 and 3851 send a success code, set result 3843 and finish. A return for 3849
 * with result 3851 moves the fragment back to its login view and restores the account list. The
 * PARA_FINISHONTOUCHOUTSIDE extra decides whether an outside touch or the back key can dismiss the
 * screen.
 */
package com.welvavan.sdk.login.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.welvavan.sdk.Code;
import com.welvavan.sdk.SdkConfig;
import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.UIHelper;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.framework.base.utils.UtilsVersion;
import com.welvavan.sdk.login.LoginCode;

public class LoginActivity extends FragmentActivity
{
    private static final String TAG = "LoginActivity";
    public static final String EMAIL = "email";
    public static final String ENCRYPT_PWD = "password";
    public static final String AUTO_LOGIN = "autologin";
    public static final String OPENID = "openid";
    public static final String PARA_NAME = "name";

    /**
     * 触摸窗口外是否关闭窗口
     */
    public static final String PARA_FINISHONTOUCHOUTSIDE = "FINISHONTOUCHOUTSIDE";

    private static int REQCODE = 0x1;

    private LoginActivity mSelf;
    private LoginFragment mLoginFragment;

    /**
     * Read once in onCreate from the PARA_FINISHONTOUCHOUTSIDE extra; it defaults to false when
     * the extra is missing.
     */
    private boolean finishOnTouchOutside = false;

    /**
     * Posts message 1025 with a code built from Code.ERR_USER_CANCLE, so listeners learn that the
     * login was abandoned.
     */
    private void notifyCancel()
    {
        EventNotifyCenter.notifyEventUiThread(
                SdkEvent.class,
                1025,
                LoginCode.createCode(Code.ERR_USER_CANCLE.Value(), "用户取消登录"),
                true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // A 3849 return with any result other than 3851 does nothing.
        if (requestCode == 3849)
        {
            if (resultCode == 3851)
            {
                if (mLoginFragment != null)
                {
                    mLoginFragment.showLogin(1);
                    mLoginFragment.restoreAccountList();
                }
            }
        }
        else if (requestCode == 3850)
        {
            UIHelper.toast(mSelf, "登录成功");
            EventNotifyCenter.notifyEventUiThread(
                    SdkEvent.class,
                    1025,
                    LoginCode.createSuccCode(),
                    true);
            mSelf.setResult(3843);
            mSelf.finish();
        }
        else if (requestCode == 3851)
        {
            UIHelper.toast(mSelf, "登录成功");
            EventNotifyCenter.notifyEventUiThread(
                    SdkEvent.class,
                    1025,
                    LoginCode.createSuccCode(),
                    true);
            mSelf.setResult(3843);
            mSelf.finish();
        }
    }

    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        mSelf = this;

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        int layout = HResources.layout("hlx_activity_no_title_bar");
        int id_content = HResources.id("content");
        finishOnTouchOutside = this.getIntent().getBooleanExtra(PARA_FINISHONTOUCHOUTSIDE, false);
        this.setContentView(layout);

        mLoginFragment = LoginFragment.getInstance();
        // commitAllowingStateLoss commits even after state has been saved, which avoids
        // IllegalStateException; the cost is that the transaction may be lost on restore.
        getSupportFragmentManager().beginTransaction().replace(id_content, mLoginFragment).commitAllowingStateLoss();

        // setFinishOnTouchOutside exists from API 11. It is turned off only when the extra is
        // false; otherwise the platform default applies.
        if (!finishOnTouchOutside && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            this.setFinishOnTouchOutside(false);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // With the extra false and the keyboard hidden, back is consumed and nothing happens. With
        // the extra true, back is also consumed while the fragment shows the bind-phone tip and
        // the keyboard is hidden. In every other case, including back while the keyboard is open,
        // cancel is notified and default handling follows.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (!finishOnTouchOutside && mLoginFragment != null && !mLoginFragment
                    .isKeyboardShown())
            {
                return true;
            }
            else if (mLoginFragment != null && mLoginFragment.isTipBindPhone() && !mLoginFragment
                    .isKeyboardShown())
            {
                return true;
            }
            else
            {
                notifyCancel();
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        /**
         * android 8.0及以上不在此设置屏幕方向
         */
        if (!UtilsVersion.hasOreo())
        {
            // Any configured orientation other than landscape results in portrait.
            if (SdkConfig.getInstance().getOriention() == SdkConfig.Oriention.ORIENTATION_LANDSCAPE)
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            else
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        // ACTION_OUTSIDE arrives because of the WATCH_OUTSIDE_TOUCH flag set in onCreate; it
        // cancels and closes the screen only when the extra enabled that.
        if (finishOnTouchOutside && MotionEvent.ACTION_OUTSIDE == event.getAction())
        {
            notifyCancel();
            finish();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
