/*
 * Shows a change-password form with current, new and confirmation fields. Submitting checks the
 * input locally, then hashes both passwords with UtilsMD5 and passes them to AccountMgr.changePwd
 * while a progress dialog is shown and the submit button is disabled. The result comes back later
 * as message 1045 to mLoginCallback, which is registered with EventNotifyCenter in onCreate and
 * removed in onDestroy; it clears the loading state, toasts the message and closes the screen on
 * success. The DialogManager is discarded in onPause and rebuilt in onResume, so every use of it
 * checks for null.
 */
package com.welvavan.sdk.login.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.welvavan.sdk.SdkConfig;
import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.UIHelper;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.notification.CallbackHandler;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.framework.base.utils.UtilsFunction;
import com.welvavan.sdk.framework.base.utils.UtilsMD5;
import com.welvavan.sdk.framework.base.utils.UtilsString;
import com.welvavan.sdk.framework.base.utils.UtilsVersion;
import com.welvavan.sdk.framework.base.widget.dialog.DialogManager;
import com.welvavan.sdk.login.AccountMgr;

public class ChangePwdActivity extends FragmentActivity implements View.OnClickListener
{
    /**
     * Holds this activity so that the anonymous callback and listeners can use it as the context
     * for toasts and dialogs and to finish the screen.
     */
    private Activity mSelf;
    /**
     * Set to null in onPause and recreated in onResume, so it can be null while the activity is
     * paused.
     */
    DialogManager mDialog = null;

    /**
     * Resource ids are looked up by name through HResources in onCreate; onClick compares clicked
     * view ids against these, so they must be set before any click can arrive.
     */
    private int id_back;
    private int id_tv_cur;
    private int id_tv_new;
    private int id_tv_confirm;
    private int id_tv_submit;

    private EditText mCurPwd;
    private EditText mNewPwd;
    private EditText mConfirmPwd;
    private TextView mSubmit;

    /**
     * Registered for SdkEvent messages; the annotated method receives message 1045 with a success
     * flag and a text to show.
     */
    private CallbackHandler mLoginCallback = new CallbackHandler()
    {
        @EventNotifyCenter.MessageHandler(message = 1045)
        public void onResult(boolean isSuccess, String msg)
        {
            // Clearing the loading state first re-enables submit, so after a failure the user can
            // correct the fields and try again.
            showLoading(false);
            UIHelper.toast(mSelf, msg);

            if (isSuccess)
            {
                mSelf.finish();
            }
        }
    };

    /**
     * Passing true disables submit so a second request cannot start while one is pending; passing
     * false undoes both steps. The null checks make it a no-op while mDialog is cleared between
     * onPause and onResume.
     */
    private void showLoading(boolean show)
    {
        if (show)
        {
            if (mSubmit != null)
            {
                mSubmit.setEnabled(false);
            }
            if (mDialog != null)
            {
                mDialog.showProgressDialog(mSelf, "正在处理...", false);
            }
        }
        else
        {
            if (mSubmit != null)
            {
                mSubmit.setEnabled(true);
            }
            if (mDialog != null)
            {
                mDialog.hideProgressDialog();
            }
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure; that field is focused and the
     * keyboard opens after 500 ms. Fields are trimmed first, so surrounding spaces do not count.
     * Example: current "abc", new "12345": the first two checks pass, then length 5 < 6 fails, so
     * the length toast is shown and the new-password field is focused.
     */
    private void submit()
    {
        String cur = mCurPwd.getText().toString().trim();
        String newP = mNewPwd.getText().toString().trim();
        String confirm = mConfirmPwd.getText().toString().trim();
        if (UtilsFunction.empty(cur))
        {
            UIHelper.toast(mSelf, "请输入原始密码");
            mCurPwd.requestFocus();
            UIHelper.showInputMethod(mCurPwd, 500L);
        }
        else if (UtilsFunction.empty(newP))
        {
            UIHelper.toast(mSelf, "请输入新密码");
            mNewPwd.requestFocus();
            UIHelper.showInputMethod(mNewPwd, 500L);
        }
        else if (newP.length() < 6)
        {
            UIHelper.toast(mSelf, "密码必须大于等于六位");
            mNewPwd.requestFocus();
            UIHelper.showInputMethod(mNewPwd, 500L);
        }
        else if (UtilsFunction.empty(confirm))
        {
            UIHelper.toast(mSelf, "请再次输入新密码");
            mConfirmPwd.requestFocus();
            UIHelper.showInputMethod(mConfirmPwd, 500L);
        }
        else if (!newP.equals(confirm))
        {
            UIHelper.toast(mSelf, "新密码两次输入不一致");
            mConfirmPwd.requestFocus();
            UIHelper.showInputMethod(mConfirmPwd, 500L);
        }
        else if(UtilsString.validNumber(newP))
        {
            UIHelper.toast(mSelf, "密码太简单，再想想吧");
            mNewPwd.requestFocus();
            UIHelper.showInputMethod(mNewPwd, 500L);
        }
        else
        {
            // Reached only when every check passes; the loading state lasts until the 1045
            // callback calls showLoading(false).
            showLoading(true);
            // Only the UtilsMD5 digests of the trimmed current and new passwords are passed on,
            // never the typed text.
            AccountMgr.getInstance().changePwd(UtilsMD5.getMD5String(cur),
                    UtilsMD5.getMD5String(newP));
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == id_back)
        {
            mSelf.finish();
        }
        if (id == id_tv_submit)
        {
            submit();
        }
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mSelf = this;
        mDialog = new DialogManager(mSelf);
        // Registered before the form can be submitted, so the result message cannot arrive before
        // the handler is listening; onDestroy removes it.
        EventNotifyCenter.add(SdkEvent.class, mLoginCallback);

        // NOT_TOUCH_MODAL lets touches outside this window reach the windows behind it, and
        // WATCH_OUTSIDE_TOUCH delivers an ACTION_OUTSIDE event for them; using the flag as its own
        // mask sets only that bit.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        setContentView(HResources.layout("hlx_activity_change_pwd"));

        id_back = HResources.id("back");
        id_tv_cur = HResources.id("tv_cur");
        id_tv_new = HResources.id("tv_new");
        id_tv_confirm = HResources.id("tv_confirm");
        id_tv_submit = HResources.id("tv_submit");

        findViewById(id_back).setOnClickListener(this);

        mCurPwd = findViewById(id_tv_cur);
        // The visible-password variation applies no masking, so typed characters stay readable in
        // all three fields.
        mCurPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        mNewPwd = findViewById(id_tv_new);
        mNewPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        mConfirmPwd = findViewById(id_tv_confirm);
        mConfirmPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        mSubmit = findViewById(id_tv_submit);
        mSubmit.setOnClickListener(this);

        mCurPwd.requestFocus();
        UIHelper.showInputMethod(mCurPwd, 500L);

        // Pressing Enter in the confirmation field submits. Only ACTION_DOWN triggers it, so one
        // key press submits once, and returning false leaves the key event to normal handling.
        mConfirmPwd.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    submit();
                }
                return false;
            }
        });
    }

    public void onDestroy()
    {
        super.onDestroy();
        // Unregistering stops result messages from reaching this activity after it is destroyed.
        EventNotifyCenter.remove(mLoginCallback);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The dialog is dismissed and dropped here; onResume creates a new one.
        if (mDialog != null)
        {
            mDialog.dismissDialog();
            mDialog = null;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // A fresh manager is needed because onPause discarded the previous one.
        mDialog = new DialogManager(mSelf);
        /*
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

    /**
     * Only delegates; this class does not consume any touch here.
     */
    public boolean onTouchEvent(MotionEvent event)
    {
        return super.onTouchEvent(event);
    }
}
