/*
 * Runs the quick-registration screen, where the user enters only a password, and hands it to
 * AccountMgr as an MD5 hash together with any captcha text. Results come back asynchronously
 * through EventNotifyCenter to mLoginCallback, which is registered in onCreate and removed in
 * onDestroy. The captcha row stays hidden until a registration result reports a captcha error or a
 * missing captcha. At that point the row is shown, Enter stops submitting, and a captcha image is
 * requested. While a request is pending, showLoading disables submit and shows a progress dialog,
 * and every registration result turns it back off.
 */
package com.welvavan.sdk.login.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.sdk.Code;
import com.welvavan.sdk.SdkConfig;
import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.SdkHttp;
import com.welvavan.sdk.UIHelper;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.http.toolbox.image.NetworkImageView;
import com.welvavan.sdk.framework.base.log.HLog;
import com.welvavan.sdk.framework.base.notification.CallbackHandler;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.framework.base.utils.UtilsFunction;
import com.welvavan.sdk.framework.base.utils.UtilsMD5;
import com.welvavan.sdk.framework.base.utils.UtilsString;
import com.welvavan.sdk.framework.base.utils.UtilsVersion;
import com.welvavan.sdk.framework.base.widget.dialog.DialogManager;
import com.welvavan.sdk.login.AccountMgr;
import com.welvavan.sdk.login.LoginCode;
import com.welvavan.sdk.login.RegCode;
import com.welvavan.sdk.login.utils.RegHelper;

/**
 * Handles clicks and checkbox changes itself, so onClick and onCheckedChanged tell views apart
 * only by the runtime ids stored in the id_ fields.
 */
public class QuickRegisterActivity extends FragmentActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private Activity mSelf;
    DialogManager mDialog; //加载提示框

    private EditText mPassword;
    private ImageView mEye;
    private View mRlyPatcha;
    private TextView mTvPatcha;
    private NetworkImageView mIvPatcha;
    private TextView mSubmit;
    private CheckBox mBoxProtocol;

    /**
     * Starts true, so the first tap on the eye icon switches the field to the masked password
     * input type and the closed-eye drawable.
     */
    private boolean isPwdVisible = true;
    /**
     * Becomes true only in onReg's captcha branch and nothing in this class resets it; while true,
     * the Enter key no longer submits.
     */
    private boolean isPatchVisible = false;
    /**
     * Mirrors the protocol checkbox through onCheckedChanged and is the flag submitPassword checks
     * before sending.
     */
    private boolean isAgreeProtocol = false;

    /**
     * Each id is resolved by name through HResources in onCreate, after setContentView, rather
     * than from compile-time R constants.
     */
    private int id_back;
    private int id_tv_pwd;
    private int id_iv_eye;
    private int id_draw_eye_open;
    private int id_draw_eye_close;
    private int id_rly_patcha;
    private int id_iv_patcha;
    private int id_tv_patcha;
    private int id_tv_submit;
    private int id_ll_protocol;
    private int id_tv_agree;
    private int id_tv_protocol;
    private int id_check_box_protocol;

    /**
     * Bundle key under which onSaveInstanceState stores isAgreeProtocol and onCreate reads it
     * back.
     */
    private static final String PARA_AGREE = "PARA_AGREE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelf = this;
        mDialog = new DialogManager(mSelf);
        // Registered before any request can be sent, so no result event can arrive while nothing
        // is listening.
        EventNotifyCenter.add(SdkEvent.class, mLoginCallback);

        if (savedInstanceState != null) {
            isAgreeProtocol = savedInstanceState.getBoolean(PARA_AGREE, false);
        }

        // Under these two window flags, touches outside this window pass to the windows behind it,
        // and the activity is also sent ACTION_OUTSIDE events.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        // The layout must be set before the findViewById calls below, or they find nothing.
        setContentView(HResources.layout("hlx_activity_register"));

        id_back = HResources.id("back");
        id_tv_pwd = HResources.id("tv_pwd");
        id_iv_eye = HResources.id("iv_eye");
        id_draw_eye_open = HResources.drawable("hlx_eye_open");
        id_draw_eye_close = HResources.drawable("hlx_eye_close");
        id_rly_patcha = HResources.id("rly_patcha");
        id_iv_patcha = HResources.id("iv_patcha");
        id_tv_patcha = HResources.id("tv_patcha");
        id_tv_submit = HResources.id("tv_submit");
        id_ll_protocol = HResources.id("ll_protocol");
        id_tv_agree = HResources.id("tv_agree");
        id_tv_protocol = HResources.id("tv_protocol");
        id_check_box_protocol = HResources.id("check_box_protocol");

        findViewById(id_back).setOnClickListener(this);

        mPassword = findViewById(id_tv_pwd);
        mEye = findViewById(id_iv_eye);
        mEye.setOnClickListener(this);
        mRlyPatcha = findViewById(id_rly_patcha);
        mTvPatcha = findViewById(id_tv_patcha);
        mIvPatcha = findViewById(id_iv_patcha);
        mIvPatcha.setOnClickListener(this);
        mSubmit = findViewById(id_tv_submit);
        mSubmit.setOnClickListener(this);

        TextView protocol = findViewById(id_tv_protocol);
        protocol.setText(Html.fromHtml("<a href=\"\"><font color=\"#4da0e7\">星海用户及服务协议</font></a>"));
        protocol.setOnClickListener(this);

        TextView agree = findViewById(id_tv_agree);
        agree.setOnClickListener(this);
        mBoxProtocol = findViewById(id_check_box_protocol);
        mBoxProtocol.setOnCheckedChangeListener(this);

        // Enter submits only on ACTION_DOWN, so one key press sends at most one request. The
        // keyboard is hidden only when submitPassword actually sent the request.
        mPassword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN
                        && !isPatchVisible) {
                    if (submitPassword()) {
                        UIHelper.hideInputMethod(mPassword);
                    }
                }
                // Returning false leaves the key event to the field's default handling as well.
                return false;
            }
        });

        mPassword.requestFocus();
        UIHelper.showInputMethod(mPassword, 500);

        // The keyboard shows a send action and no full-screen extract editor; onReg changes the
        // action to next once the captcha row appears.
        setImeOptions(mPassword, EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_SEND);
    }

    private void setImeOptions(EditText editText, int options) {
        editText.setImeOptions(options);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * The submit button is disabled while a request is pending so it cannot be sent twice. The
     * null checks cover mDialog, which onPause sets to null until onResume.
     */
    private void showLoading(boolean show) {
        if (show) {
            if (mSubmit != null)
                mSubmit.setEnabled(false);

            if (mDialog != null) {
                mDialog.showProgressDialog(mSelf, "正在处理...", false);
            }
        } else {
            if (mSubmit != null)
                mSubmit.setEnabled(true);

            if (mDialog != null) {
                mDialog.hideProgressDialog();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(mLoginCallback);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        int id = compoundButton.getId();
        if (id == id_check_box_protocol) {
            isAgreeProtocol = isChecked;
        }
    }

    @Override
    public void onClick(View view) {
        // The checks are separate if blocks, but each compares against a different view id, so one
        // click runs at most one branch.
        int id = view.getId();
        if (id == id_back) {
            mSelf.finish();
        }

        if (id == id_iv_eye) {
            isPwdVisible = !isPwdVisible;
            if (isPwdVisible) {
                mEye.setImageDrawable(getResources().getDrawable(id_draw_eye_open));
                mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                // Changing the input type can move the cursor, so it is put back at the end of the
                // current text.
                mPassword.setSelection(mPassword.getText().length());
            } else {
                mEye.setImageDrawable(getResources().getDrawable(id_draw_eye_close));
                mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                mPassword.setSelection(mPassword.getText().length());
            }
        }

        if (id == id_tv_submit) {
            submitPassword();
        }

        if (id == id_iv_patcha) {
            // The new captcha URL arrives later in onPatcha, which loads it into mIvPatcha.
            AccountMgr.getInstance().getRegPatcha(true);
        }

        if (id == id_tv_agree) {
            if (mBoxProtocol != null) {
                // Toggling the checkbox fires onCheckedChanged, which updates isAgreeProtocol, so
                // the text and the box share one state.
                mBoxProtocol.setChecked(!isAgreeProtocol);
            }
        }

        if (id == id_tv_protocol) {
            UIHelper.openUrl(mSelf, "http://www.sdk-portal.example/protocol/protocol_users.html");
        }
    }

    /**
     * Runs the checks in order and toasts the first one that fails. For example, "  abc12  " trims
     * to five characters and gets the length message. It returns true only when the request was
     * sent, so the Enter handler hides the keyboard only then.
     */
    private boolean submitPassword() {
        boolean flag = false;
        String password = mPassword.getText().toString().trim();
        // Read even while the captcha row is hidden, and passed as is in that case.
        String patcha = mTvPatcha.getText().toString().trim();

        if (UtilsFunction.empty(password)) {
            UIHelper.toast(mSelf, "请输入密码");
        } else if (password.length() < 6) {
            UIHelper.toast(mSelf, "密码必须大于等于六位");
        } else if (UtilsString.validNumber(password)) {
            UIHelper.toast(mSelf, "密码太简单，再想想吧");
        } else if (!isAgreeProtocol) {
            UIHelper.toast(mSelf, "您必须同意星海用户及服务协议才能注册");
        } else {
            showLoading(true);
            // Only the MD5 hash of the trimmed password is passed to AccountMgr; the result comes
            // back through onReg or onRegClientInvalid.
            AccountMgr.getInstance().quickRegister(UtilsMD5.getMD5String(password), patcha);
            flag = true;
        }
        return flag;
    }

    /**
     * EventNotifyCenter calls these methods by matching the message id in each MessageHandler
     * annotation, for as long as the handler is registered.
     */
    private CallbackHandler mLoginCallback = new CallbackHandler() {
        // captcha image url received
        @EventNotifyCenter.MessageHandler(message = 1041)
        public void onPatcha(LoginCode code, String url) {
            HLog.info(this, "onPatcha result %d", code.getCode().Value());
            if (code.isSucc()) {
                HLog.debug(this, "onPatcha result url %s", url);
                // The image is fetched through the shared loader of SdkHttp; on a failed result
                // the old image stays.
                mIvPatcha.setImageUrl(url, SdkHttp.getInstance().getImageLoader());
            }
        }

        // registration result
        @EventNotifyCenter.MessageHandler(message = 1024)
        public void onReg(RegCode code) {
            HLog.info(this, "register result %d", code.getCode().Value());
            // Clears the loading state before branching, so every outcome re-enables submit.
            showLoading(false);
            if (code.isSucc()) {
                mSelf.finish();
            } else if (code.getCode() == Code.ERR_DEFINE) { //自定义错误
                UIHelper.toast(mSelf, code.getMessage());
            } else if (code.getCode() == Code.ERR_PATCH_ERROR || code.getCode() == Code.ERR_PATCH_NULL) {
                // Shows the captcha row and switches the Enter key from submitting to the next
                // action, then asks for a fresh captcha image. The user must tap submit again.
                mRlyPatcha.setVisibility(View.VISIBLE);
                isPatchVisible = true;
                setImeOptions(mPassword, EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT);

                AccountMgr.getInstance().getRegPatcha(false);
            } else if (code.getCode() == Code.ERR_CLIENT) {
                UIHelper.toast(mSelf, code.getMessage());
            } else if (code.getCode() == Code.ERR_SERVER) {
                UIHelper.toast(mSelf, code.getMessage());
            } else if (code.getCode() == Code.ERR_UNKNOWN) {
                UIHelper.toast(mSelf, code.getMessage());
            } else {
                // Any code not matched above gets this generic retry message instead of the
                // server's text.
                UIHelper.toast(mSelf, "注册失败，请稍后重试");
            }
        }

        // client-side input validation failed
        @EventNotifyCenter.MessageHandler(message = 1030)
        public void onRegClientInvalid(RegHelper.Invalid invalid) {
            // Loading is cleared first, so submit works again even when the value matches none of
            // the cases below and no toast is shown.
            showLoading(false);
            if (invalid == RegHelper.Invalid.NO_ACCOUNT) {
                UIHelper.toast(mSelf, "请输入您的帐号");
            } else if (invalid == RegHelper.Invalid.ACCOUNT_INVALID) {
                UIHelper.toast(mSelf, "帐号输入非法，请输入正确的邮箱");
            } else if (invalid == RegHelper.Invalid.NO_PWD) {
                UIHelper.toast(mSelf, "请输入您的密码");
            } else if (invalid == RegHelper.Invalid.PWD_SIMPLE) {
                UIHelper.toast(mSelf, "密码太简单，再想想吧");
            } else if (invalid == RegHelper.Invalid.PWD_NOT_CONFIRMED) {
                UIHelper.toast(mSelf, "两次输入的密码不一致，请重新输入");
            } else if (invalid == RegHelper.Invalid.PWD_INVALID) {
                UIHelper.toast(mSelf, "密码必须大于等于六位");
            } else if (invalid == RegHelper.Invalid.NO_NICK) {
                UIHelper.toast(mSelf, "您的昵称非法，昵称必须是2-8个字，并且不能包含非法字符");
            }
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the agreement flag is saved here; the captcha row's visibility is not part of the
        // saved state.
        outState.putBoolean(PARA_AGREE, isAgreeProtocol);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog is released on pause and made anew on resume; showLoading checks for null between.
        if (mDialog != null) {
            mDialog.dismissDialog();
            mDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh dialog is made on each resume to pair with the one released in onPause.
        mDialog = new DialogManager(mSelf);
        // The orientation is forced from SdkConfig only when UtilsVersion.hasOreo is false.
        // Landscape config gives landscape, and any other value gives portrait.
        if (!UtilsVersion.hasOreo()) {
            if (SdkConfig.getInstance().getOriention() == SdkConfig.Oriention.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }
}
