/*
 * Runs an Android login screen that switches between a welcome-back view and a credential form,
 * plus a bind tip panel and an identify panel shown after a successful login. Saved accounts are
 * loaded from AccountStorage and SessionStorage by two background tasks and merged into accountMap
 * and accountList, which feed a dropdown and prefill the form. For a remembered account the
 * password field holds a fixed placeholder while the stored hash sits in mPwdMd5. login sends that
 * hash only while the placeholder is untouched; otherwise it hashes the typed text. Login, patcha
 * and profile results arrive through mLoginCallback, registered in onCreate and removed in
 * onDestroy, which updates the switchers, shows toasts and closes the activity on success.
 */
package com.welvavan.sdk.login.ui;

import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.welvavan.sdk.AccountStorage;
import com.welvavan.sdk.Code;
import com.welvavan.sdk.SdkConfig;
import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.SdkHttp;
import com.welvavan.sdk.UIHelper;
import com.welvavan.sdk.framework.AppConfig;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.http.toolbox.image.NetworkImageView;
import com.welvavan.sdk.framework.base.log.HLog;
import com.welvavan.sdk.framework.base.notification.CallbackHandler;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.framework.base.utils.UtilsFunction;
import com.welvavan.sdk.framework.base.utils.UtilsMD5;
import com.welvavan.sdk.framework.base.utils.UtilsNetwork;
import com.welvavan.sdk.framework.base.utils.UtilsString;
import com.welvavan.sdk.framework.base.widget.dialog.DialogManager;
import com.welvavan.sdk.login.AccountMgr;
import com.welvavan.sdk.login.LoginCode;
import com.welvavan.sdk.login.LoginHelper;
import com.welvavan.sdk.login.LoginUserInfo;
import com.welvavan.sdk.login.ProfileInfo;
import com.welvavan.sdk.login.Session;
import com.welvavan.sdk.login.utils.SessionStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginFragment extends Fragment {
    /**
     * Values of mPageIndex; PAGE_BIND and PAGE_IDENTIFY make isTipBindPhone return true.
     */
    private static final int PAGE_LOGIN = 1;
    private static final int PAGE_BIND = 2;
    private static final int PAGE_IDENTIFY = 3;
    /**
     * Bundle keys shared by onSaveInstanceState and onActivityCreated; both sides must use the
     * same key for each value.
     */
    private static final String PARA_ACCOUNT = "PARA_ACCOUNT";
    private static final String PARA_PASSWORD = "PARA_PASSWORD";
    private static final String PARA_PASSWORDMD5 = "PARA_PASSWORDMD5";
    private static final String PARA_PAGEINDEX = "PARA_PAGEINDEX";
    private static final String TAG = "LoginFragment";
    /**
     * Placeholder text put into the password field for a remembered account. login treats this
     * exact text, paired with a matching saved hash, as a request to send the stored hash instead
     * of hashing the text.
     */
    private static final String DEFAULT_PWD = "12345678";

    /**
     * Set in onCreate so listeners and callbacks can reach the hosting activity through
     * mSelf.getActivity().
     */
    private LoginFragment mSelf;
    /**
     * Created in onCreateView and set to null in onDestroyView; showLoading checks for null, so a
     * late result skips the dialog.
     */
    DialogManager mDialog;

    private View mRootView;
    private TextView mTvTitle;

    /**
     * Child 0 is the welcome-back view (showWelcome fills it) and child 1 is the credential form
     * (useOtherAccount shows it).
     */
    private ViewSwitcher mSwLogin;
    /**
     * Child 1 shows the patcha row and child 0 hides it; isPatchVisible is kept in step with it by
     * onLogin.
     */
    private ViewSwitcher mSwPatcha;

    private TextView mWelcomeWord;
    private TextView mWelcomeLogin;
    private TextView mWelcomePwd;
    private TextView mWelcomeOther;

    private View mLyAccount;
    private View mRlyMail;
    private EditText mEmail;
    private ImageView mArrow;

    private EditText mPassword;

    private View mRlyPatcha;
    private NetworkImageView mIvPatcha;
    private EditText mTvPatcha;
    private View mBtnPatch;

    private View mBtnLogin;
    private View mForgetPwd;
    private View mQuickReg;

    private View mLyBind;
    private TextView mTipAccount;
    private TextView mTipBind;
    private TextView mClose;
    private TextView mBind;

    private View mLyIdentify;
    private TextView mTipIdentify;
    private TextView mIgnore;
    private TextView mIdentify;

    private TextView mTvLoginProtocol;
    private CheckBox mCbLoginProtocol;

    /**
     * Popup state is rebuilt each time the arrow opens the dropdown; menuAdapter is the adapter
     * removeAccount updates.
     */
    private PopupWindow popLeft;
    /**
     * Pixel height of one dropdown row, set from 76dp in onCreateView; the popup is always two
     * rows tall.
     */
    private int popItemHeight = 0;
    private View layoutLeft;
    private ListView menulistLeft;
    private PopItemAdapter menuAdapter;

    /**
     * accountMap holds one item per account name, merged from both stores. accountList is the
     * ordered view built from it for the dropdown and prefill, with the first entry of the latest
     * loaded list placed first.
     */
    public List<AccountStorage.AccountItem> accountList = new ArrayList<AccountStorage.AccountItem>();
    public Map<String, AccountStorage.AccountItem> accountMap = new HashMap<String, AccountStorage.AccountItem>();
    /**
     * Stored hash of the remembered account whose placeholder is in the password field; any
     * deletion in that field clears both the field and this value.
     */
    private String mPwdMd5 = null;

    private int mPageIndex = PAGE_LOGIN;

    private int id_tv_title;
    private int id_sw_login;
    private int id_sw_patcha;

    private int id_welcome_word;
    private int id_welcome_login;
    private int id_welcome_other;
    private int id_welcome_pwd;

    private int id_layout_menulist;
    private int id_menulist;
    private int id_ly_account;
    private int id_rly_mail;
    private int id_uin_edit_text;
    private int id_ic_arrow;
    private int id_drawable_arrow_up;
    private int id_drawable_arrow_down;

    private int id_ll_bind;
    private int id_tv_tip_account;
    private int id_tv_tip_bind;
    private int id_tv_close;
    private int id_tv_bind;

    private int id_ll_identify;
    private int id_tv_tip_identify;
    private int id_tv_ignore;
    private int id_tv_identify;

    /**
     * True while the patcha row is shown; it decides whether Enter in the password field or in the
     * patcha field triggers login.
     */
    private boolean isPatchVisible = false;

    /**
     * Counts taps on the title for the switch in setDebug; it is reset after each switch.
     */
    private int mCount = 0;

    /**
     * Each handler is bound by the message number in its annotation. The object is registered in
     * onCreate and removed in onDestroy, so results can arrive while no view exists.
     */
    private CallbackHandler mLoginCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 1026)
        public void onLogin(LoginCode code, boolean isTipBind, boolean isTipIdentity) {
            HLog.info(this, "login result %d", code.getCode().Value());
            // Every login result ends the spinner started by login or autoLogin, whether it
            // succeeded or failed.
            showLoading(false);
            if (code.isSucc()) {
                LoginUserInfo info = AccountMgr.getInstance().getLoginUserInfo();
                // The identify panel takes precedence over the bind tip; with neither requested
                // the activity closes at once. A null user info shows "0" as the account in the
                // bind tip.
                if (isTipIdentity) {
                    showIdentify();
                } else {
                    if (isTipBind) {
                        showTipBind(true, info != null ? String.valueOf(info.number) : "0");
                    } else {
                        finish();
                    }
                }
            } else {
                // A failure is broadcast before any UI handling, under the same message number
                // finish uses for success.
                notifyLoginResult(code);

                // With no network, only the network toast is shown and the code-specific handling
                // below is skipped.
                if (!UtilsNetwork.isNetworkConnected(getActivity())) {
                    UIHelper.toast(getActivity(), getString(HResources.string("hlx_network_error")));
                } else {
                    // Errors other than the patcha ones hide the patcha row and clear
                    // isPatchVisible, so Enter in the password field submits again.
                    if (code.getCode() == Code.ERR_DEFINE) {
                        isPatchVisible = false;
                        mSwPatcha.setDisplayedChild(0);

                        UIHelper.toast(getActivity(), code.getMessage());
                    } else if (code.getCode() == Code.ERR_PATCH_ERROR || code.getCode() == Code.ERR_PATCH_NULL) {
                        isPatchVisible = true;

                        mSwPatcha.setDisplayedChild(1);
                        mTvPatcha.setText("");
                        mTvPatcha.requestFocus();

                        AccountMgr.getInstance().getLoginPatcha(mEmail.getText().toString(), false);

                        UIHelper.toast(getActivity(), code.getMessage());
                    } else if (code.getCode() == Code.ERR_CLIENT) {
                        isPatchVisible = false;
                        mSwPatcha.setDisplayedChild(0);

                        UIHelper.toast(getActivity(), code.getMessage());
                    } else if (code.getCode() == Code.ERR_SERVER) {
                        isPatchVisible = false;
                        mSwPatcha.setDisplayedChild(0);

                        UIHelper.toast(getActivity(), code.getMessage());
                    } else if (code.getCode() == Code.ERR_UNKNOWN) {
                        isPatchVisible = false;
                        mSwPatcha.setDisplayedChild(0);

                        UIHelper.toast(getActivity(), code.getMessage());
                    } else if (code.getCode() == Code.ERR_TOKEN_OUTDATE) {
                        UIHelper.toast(getActivity(), code.getMessage());
                        mSwLogin.setDisplayedChild(1);
                    } else if (code.getCode() == Code.ERR_STATUS_OUTDATE) {
                        UIHelper.toast(getActivity(), code.getMessage());
                        mSwLogin.setDisplayedChild(1);
                    }
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1041)
        public void onPatcha(LoginCode code, String url) {
            HLog.info(this, "onPatcha result %d", code.getCode().Value());
            if (code.isSucc()) {
                mIvPatcha.setImageUrl(url, SdkHttp.getInstance().getImageLoader());
            } else {
                if(code.getCode() == Code.ERR_DEFINE) {
                    UIHelper.toast(AppConfig.getInstance().getAppContext(), code.getMessage());
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1042)
        public void onProfileInfo(boolean success, ProfileInfo info, boolean hasPhone) {
            showLoading(false);

            if (hasPhone) {
                mSwLogin.setDisplayedChild(1);
            } else {
                if (!success) {
                    UIHelper.toast(mSelf.getActivity(), "请求失败，请重试");
                } else {
                    if (info != null && (!UtilsFunction.empty(info.phone) || !UtilsFunction.empty(info.email))) {
                        mSwLogin.setDisplayedChild(1);
                        restoreUserInfo(info);
                    } else {
                        LoginHelper.startBind(mSelf.getActivity(), 3849);
                    }
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1046)
        public void onRestoreAccount() {
            restoreAccountList();
        }
    };

    /**
     * Toggles the saved-account dropdown under the account field; the arrow icon points up while
     * it is open and down after any dismissal.
     */
    private View.OnClickListener popListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == id_ic_arrow) {
                if (popLeft != null && popLeft.isShowing()) {
                    popLeft.dismiss();
                } else {
                    // The list is inflated fresh on each open, and the adapter gets the current
                    // accountList and the typed text.
                    layoutLeft = mSelf.getActivity().getLayoutInflater().inflate(id_layout_menulist, null);
                    menulistLeft = layoutLeft.findViewById(id_menulist);
                    menuAdapter = new PopItemAdapter(mSelf.getActivity(), accountList, mEmail.getText().toString(), popItemCallback);
                    menulistLeft.setAdapter(menuAdapter);
                    mArrow.setImageResource(id_drawable_arrow_up);
                    menulistLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Picking an entry fills the field, the placeholder and the entry's
                            // hash in the same way as onGetAccountList and onResume, so login can
                            // send the stored hash.
                            AccountStorage.AccountItem info = (AccountStorage.AccountItem) menulistLeft.getItemAtPosition(position);
                            if (info != null && !UtilsFunction.empty(info.account)) {
                                mEmail.setText(info.account.trim());
                                mEmail.setSelection(info.account.trim().length());
                                mEmail.requestFocus();

                                mPassword.setText(DEFAULT_PWD);

                                mPwdMd5 = info.pwd;
                            }

                            if (popLeft != null && popLeft.isShowing()) {
                                popLeft.dismiss();
                            }
                        }
                    });

                    // Two rows tall: at 76dp and density 2 a row is 152px, so the popup is 304px
                    // high.
                    int h = 2 * popItemHeight;
                    popLeft = new PopupWindow(layoutLeft, mLyAccount.getWidth(), h);
                    popLeft.update();
                    popLeft.setTouchable(true);
                    popLeft.setOutsideTouchable(true);
                    popLeft.setBackgroundDrawable(new BitmapDrawable());// 响应返回键必须的语句。
                    popLeft.setFocusable(true);
                    // The popup is as wide as mLyAccount but anchored to mRlyMail. Shifting it
                    // left by half the width difference, for example (600 - 500) / 2 = 50px, lines
                    // it up with mLyAccount when mRlyMail sits centered inside it.
                    int dx = (mLyAccount.getWidth() - mRlyMail.getWidth()) / 2;
                    popLeft.showAsDropDown(mRlyMail, -dx, 0);
                    // Runs on every dismissal, including an outside touch or an item pick, so the
                    // arrow never stays pointing up.
                    popLeft.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            mArrow.setImageResource(id_drawable_arrow_down);
                        }
                    });
                }
            }
        }
    };

    /**
     * Called by the adapter's delete action; the record is removed only after the user confirms in
     * the dialog.
     */
    private PopItemAdapter.PopItemCallback popItemCallback = new PopItemAdapter.PopItemCallback() {
        @Override
        public void OnClick(final String delAccount) {
            String msg = "您确定要删除该账号记录吗？\n" + delAccount;
            DialogManager dialogManager = new DialogManager(mSelf.getActivity());
            dialogManager.showOkCancelDialog(msg, true, new DialogManager.OkCancelDialogListener() {
                @Override
                public void onOk() {
                    removeAccount(delAccount);
                }

                @Override
                public void onCancel() {
                }
            });
        }
    };

    /**
     * Catches any shrink of the password text, including deletions that do not arrive as
     * KEYCODE_DEL key events. A shrink while a stored hash is active clears the whole placeholder,
     * so it can never be edited into a typed password.
     */
    public TextWatcher mTextWatcher = new TextWatcher() {
        private int previousLength;
        private boolean backSpace;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Records the length before the edit, so afterTextChanged can tell a deletion from an
            // insertion.
            previousLength = s.length();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Example: the 8-character placeholder loses one character, 7 < 8, so the field and
            // hash are cleared. The setText("") fires this watcher again (7 to 0), but mPwdMd5 is
            // already null, so it stops there.
            backSpace = previousLength > s.length();
            if (backSpace) {
                if (!UtilsFunction.empty(mPwdMd5)) {
                    mPassword.setText("");
                    mPwdMd5 = null;
                }
            }
        }
    };

    /**
     * Without a saved token the form is shown; with one, the spinner starts and the result arrives
     * later in onLogin, which stops it.
     */
    private void autoLogin() {
        if (UtilsFunction.empty(Session.sharedSession().getToken())) {
            mSwLogin.setDisplayedChild(1);
        } else {
            showLoading(true);
            AccountMgr.getInstance().autoLogin(true);
        }
    }

    /**
     * Shared by a successful login and the close and ignore buttons: it broadcasts success under
     * 1025, sets result 3843 and closes the hosting activity.
     */
    private void finish() {
        UIHelper.toast(getActivity(), "登录成功");
        EventNotifyCenter.notifyEventUiThread(SdkEvent.class, 1025, LoginCode.createSuccCode(),
                true);
        getActivity().setResult(3843);
        getActivity().finish();
    }

    /**
     * Creates a fresh fragment with no arguments on each call.
     */
    public static LoginFragment getInstance() {
        return new LoginFragment();
    }

    private void initLoginProtocol() {
        final String postfix = "我已经详细阅读并同意青柠游戏许可及服务协议";
        SpannableString spannable = new SpannableString(postfix);
        // The span runs from index 10 to the end of the text, so only that tail of the sentence
        // opens the protocol page. LinkMovementMethod is needed for the span to receive clicks.
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                UIHelper.openUrl(mSelf.getActivity(), "http://www.protocol-host.example/protocol/protocol_license.html");
            }
        }, 10, postfix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvLoginProtocol.setMovementMethod(LinkMovementMethod.getInstance());
        mTvLoginProtocol.setText(spannable);

        // The checkbox starts from the stored preference; nothing in this class writes the new
        // state back.
        boolean flag = SessionStorage.shareInstance().getUserLoginProtocolCheck();
        mCbLoginProtocol.setChecked(flag);
    }

    private void login() {
        login(mEmail.getText().toString(), mPassword.getText().toString(), mTvPatcha.getText().toString());
    }

    private void notifyLoginResult(LoginCode code) {
        EventNotifyCenter.notifyEventUiThread(SdkEvent.class, 1025, code, true);
    }

    /**
     * Called on the main thread by both loader tasks, in either order. A new name is always added,
     * but an existing one is replaced only by the AccountStorage list (isSD true), so its items
     * win whatever the timing. Example: map {a, b} plus a SessionStorage list [b, c] gives {a, b,
     * c} with b unchanged; accountList becomes b first, then a and c in HashMap order.
     */
    private void onGetAccountList(List<AccountStorage.AccountItem> list, boolean isSD) {
        // A null or empty list returns here, which leaves the earlier merge intact and guarantees
        // the list.get(0) calls below are valid.
        if (accountList == null || accountMap == null || UtilsFunction.empty(list)) {
            return;
        }

        for (AccountStorage.AccountItem info : list) {
            if (!accountMap.containsKey(info.account)) {
                accountMap.put(info.account, info);
            } else {
                if(isSD) {
                    accountMap.put(info.account, info);
                }
            }
        }

        accountList.clear();

        // After the merge above this name is always in accountMap, so the map's version, which may
        // be the AccountStorage one, leads the list.
        AccountStorage.AccountItem curInfo = list.get(0);
        if (accountMap.containsKey(curInfo.account)) {
            accountList.add(accountMap.get(curInfo.account));
        } else {
            accountList.add(list.get(0));
        }

        for (Map.Entry<String, AccountStorage.AccountItem> entry : accountMap.entrySet()) {
            if (!entry.getKey().equals(list.get(0).account)) {
                accountList.add(entry.getValue());
            }
        }

        // Prefills only an empty account field, so text the user has typed is never overwritten.
        if (mEmail.getText().length() == 0 && accountList.size() > 0) {
            AccountStorage.AccountItem info = accountList.get(0);
            if (info != null && !UtilsFunction.empty(info.account)) {
                mEmail.setText(info.account.trim());
                mEmail.setSelection(info.account.trim().length());
                mEmail.requestFocus();

                mPassword.setText(DEFAULT_PWD);
                mPwdMd5 = info.pwd;
            }
        }
    }

    /**
     * Deletes the account from the in-memory list, the popup adapter, the map and both stores.
     * menuAdapter is set here because the only caller is the popup's delete confirmation.
     */
    private void removeAccount(String delAccount) {
        if (accountList != null) {
            for (int i = 0; i < accountList.size(); i++) {
                AccountStorage.AccountItem info = accountList.get(i);
                if(info != null && info.account != null && info.account.equals(delAccount)) {
                    accountList.remove(i);
                    menuAdapter.removeItem(info);
                }
            }
        }

        accountMap.remove(delAccount);
        SessionStorage.shareInstance().removeAccount(delAccount);
        AccountStorage.shareInstance().removeAccount(delAccount);
    }

    /**
     * Copies the profile's phone and email into the stored record of the latest account and saves
     * it; it does nothing if there is no latest account or no stored record for it.
     */
    private void restoreUserInfo(ProfileInfo info) {
        if (info != null) {
            String latestAccount = SessionStorage.shareInstance().getLatestAccount();
            if (!UtilsFunction.empty(latestAccount)) {
                LoginUserInfo userInfo = SessionStorage.shareInstance().restoreAccount(latestAccount);
                if (userInfo != null) {
                    userInfo.phone = info.phone;
                    userInfo.email = info.email;
                    HLog.info(TAG, "[restoreUserInfo(ProfileInfo)] latestAccount :" + latestAccount + "; userInfo :" +
                            userInfo);
                    SessionStorage.shareInstance().saveAccount(latestAccount, userInfo);
                }
            }
        }
    }

    /**
     * Active only when the apk id is "1000": every fourth tap on the title flips test mode in
     * SessionStorage.
     */
    private void setDebug() {
        String apkid = SdkConfig.getInstance().getApkId();
        if ("1000".equals(apkid)) {
            mTvTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCount++;
                    // Taps 1 to 3 only count; the fourth flips the mode and resets the count. The
                    // toast picks its text from the old value, so it names the mode now in effect.
                    if (mCount > 3) {
                        boolean testMode = SessionStorage.shareInstance().isTestMode();
                        SessionStorage.shareInstance().setTestMode(!testMode);
                        UIHelper.toast(getActivity(), String.format("您已经切换到%s", testMode ? "正式服" : "测试服"));
                        mCount = 0;
                    }
                }
            });
        }
    }

    /**
     * Moves the cursor to the end of the account, password or patcha field whenever that field
     * gains focus.
     */
    private void setFocusSelection() {
        mEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mEmail.setSelection(mEmail.getText().length());
                }
            }
        });

        mPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mPassword.setSelection(mPassword.getText().length());
                }
            }
        });

        mTvPatcha.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mTvPatcha.setSelection(mTvPatcha.getText().length());
                }
            }
        });
    }

    /**
     * Hides the login switcher and the bind panel; this is the page isTipBindPhone reports along
     * with PAGE_BIND.
     */
    private void showIdentify() {
        mPageIndex = PAGE_IDENTIFY;
        mTvTitle.setText("温馨提示");
        mSwLogin.setVisibility(View.GONE);
        mLyBind.setVisibility(View.GONE);
        mLyIdentify.setVisibility(View.VISIBLE);
    }

    /**
     * Disables the login button while a request runs, which blocks a second submit. The null
     * checks let a result that arrives after onDestroyView skip the dialog.
     */
    private void showLoading(boolean flag) {
        if (flag) {
            if (mBtnLogin != null) {
                mBtnLogin.setEnabled(false);
            }

            if (mDialog != null) {
                mDialog.showProgressDialog(getActivity(), "正在处理...", false);
            }
        } else {
            if (mDialog != null) {
                mDialog.dismissDialog();
            }

            if (mBtnLogin != null) {
                mBtnLogin.setEnabled(true);
            }
        }
    }

    /**
     * true shows the bind panel with the account underlined and followed by a comma; false
     * restores the login page and its title.
     */
    private void showTipBind(boolean isTip, String account) {
        if (isTip) {
            mPageIndex = PAGE_BIND;
            mTvTitle.setText("温馨提示");
            mTipAccount.setText(Html.fromHtml("<u>" + account + ",</u>"));
            mSwLogin.setVisibility(View.GONE);
            mLyBind.setVisibility(View.VISIBLE);
            mLyIdentify.setVisibility(View.GONE);
        } else {
            mPageIndex = PAGE_LOGIN;
            mTvTitle.setText("账号登录");
            mSwLogin.setVisibility(View.VISIBLE);
            mLyBind.setVisibility(View.GONE);
            mLyIdentify.setVisibility(View.GONE);
        }
    }

    /**
     * If no one is logged in, it tries the AccountStorage session data to seed the latest account
     * and its token; without that data it falls back to the form. A known latest account gets the
     * greeting, passed through UtilsString.getLimitString with 11, on the welcome view.
     */
    private void showWelcome() {
        if (!AccountMgr.getInstance().isLogin()) {
            AccountStorage.SessionData info = AccountStorage.shareInstance().loadSessionData();
            if (info != null) {
                Session.sharedSession().setLatestAccount(info.account);
                SessionStorage.shareInstance().putToken(info.account, info.token);
            } else {
                HLog.info(TAG, "showWelcome fail because token null and sessionData null");
                mSwLogin.setDisplayedChild(1);
                return;
            }
        }

        String account = Session.sharedSession().getLatestAccount();
        if (UtilsFunction.empty(account)) {
            HLog.info(TAG, "showWelcome fail because account empty");
            mSwLogin.setDisplayedChild(1);
        } else {
            String word = "<font color='#41ad3d' >" + UtilsString.getLimitString(account, 11) +
                    ",</font> <font color='#616161' > 欢迎回来！</font>";
            mWelcomeWord.setText(Html.fromHtml(word));
            mSwLogin.setDisplayedChild(0);
        }
    }

    private void useOtherAccount() {
        mSwLogin.setDisplayedChild(1);
    }

    public boolean isKeyboardShown() {
        // 1. Get root view
        View rootView = mRootView;

        // 2. Estimate keyboard height by calculating bottom diff
        Rect r = new Rect();
        // Example: at density 3 the threshold is 300px; a root bottom of 1920 and a visible bottom
        // of 1100 give a diff of 820, so it returns true.
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics metrics = rootView.getResources().getDisplayMetrics();

        // 3. Consider keyboard as shown if height diff more than 100dp
        int diff = rootView.getBottom() - r.bottom;
        return diff > 100 * metrics.density;
    }

    public boolean isTipBindPhone() {
        return (mPageIndex == PAGE_BIND || mPageIndex == PAGE_IDENTIFY);
    }

    /**
     * The checks run in order: account, then password, then the protocol checkbox. Only the first
     * failing check shows its toast, and the spinner starts only when all pass.
     */
    public void login(String account, String password, String patchaCode) {
        if (UtilsFunction.empty(account)) {
            UIHelper.toast(getActivity(), "账号不合法");
        } else if (UtilsFunction.empty(password)) {
            UIHelper.toast(getActivity(), "密码不能为空");
        } else if (!mCbLoginProtocol.isChecked()) {
            UIHelper.toast(getActivity(), "您必须同意青柠游戏许可及服务协议才能登录");
        } else {
            showLoading(true);
            // The saved MD5 stands for the placeholder of the account it was saved with.
            AccountStorage.AccountItem saved = accountMap.get(account);
            // The stored hash is sent only when all four hold. Example: the placeholder is left
            // for a remembered account but the field now names an account whose saved hash
            // differs, so the placeholder text is hashed like any typed password.
            if (!UtilsFunction.empty(mPwdMd5) && DEFAULT_PWD.equals(password) && saved != null && mPwdMd5.equals(saved.pwd)) {
                AccountMgr.getInstance().login(account, mPwdMd5, null, patchaCode, 0);
            } else {
                AccountMgr.getInstance().login(account, UtilsMD5.getMD5String(password), null, patchaCode, 0);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            String account = savedInstanceState.getString(PARA_ACCOUNT);
            String password = savedInstanceState.getString(PARA_PASSWORD);
            mPwdMd5 = savedInstanceState.getString(PARA_PASSWORDMD5);
            mPageIndex = savedInstanceState.getInt(PARA_PAGEINDEX);

            mEmail.setText(account);
            mPassword.setText(password);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventNotifyCenter.add(SdkEvent.class, mLoginCallback);
        mSelf = this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDialog = new DialogManager(getActivity());

        int layout_fragment_login = HResources.layout("hlx_fragment_login");
        id_tv_title = HResources.id("tv_title");
        id_sw_login = HResources.id("sw_login");
        id_sw_patcha = HResources.id("sw_patcha");
        id_welcome_word = HResources.id("tv_welcome_word");
        id_welcome_login = HResources.id("tv_welcome_login");
        id_welcome_pwd = HResources.id("tv_welcome_pwd");
        id_welcome_other = HResources.id("tv_welcome_other");

        id_layout_menulist = HResources.layout("hlx_pop_menulist");
        id_menulist = HResources.id("menulist");
        id_ly_account = HResources.id("ly_account");
        id_rly_mail = HResources.id("rly_mail");
        id_uin_edit_text = HResources.id("uin_edit_text");
        id_ic_arrow = HResources.id("ic_arrow");
        id_drawable_arrow_up = HResources.drawable("hlx_ic_arrow_up");
        id_drawable_arrow_down = HResources.drawable("hlx_ic_arrow_down");

        id_ll_bind = HResources.id("ll_bind");
        id_tv_tip_account = HResources.id("tv_tip_account");
        id_tv_tip_bind = HResources.id("tv_tip_bind");
        id_tv_close = HResources.id("tv_close");
        id_tv_bind = HResources.id("tv_bind");

        id_ll_identify = HResources.id("ll_identify");
        id_tv_tip_identify = HResources.id("tv_tip_identify");
        id_tv_ignore = HResources.id("tv_ignore");
        id_tv_identify = HResources.id("tv_identify");

        int id_rly_patcha = HResources.id("rly_patcha");
        int id_iv_patcha = HResources.id("iv_patcha");
        int id_tv_patcha = HResources.id("tv_patcha");
        int id_tv_submit_patch = HResources.id("tv_submit_patch");
        int id_blackberry_edit_text = HResources.id("blackberry_edit_text");
        int id_tv_login = HResources.id("tv_login");
        int id_tv_forgot_password = HResources.id("tv_forgot_password");
        int id_tv_quickregister = HResources.id("tv_quickregister");

        int[] loginStyle = HResources.styles("hlx_login_style");
        int hlx_login_style_login_btn_bg = HResources.styleable("hlx_login_style_login_btn_bg");

        int cb_login_protocol = HResources.id("cb_login_protocol");
        int tv_login_protocol = HResources.id("tv_login_protocol");

        View root = inflater.inflate(layout_fragment_login, container, false);

        // An inflated view not yet attached to a parent is its own root view, so at this point
        // this stores the inflated layout itself.
        mRootView = root.getRootView();

        mTvTitle = root.findViewById(id_tv_title);
        mSwLogin = root.findViewById(id_sw_login);
        mSwPatcha = root.findViewById(id_sw_patcha);

        mWelcomeWord = root.findViewById(id_welcome_word);
        mWelcomeLogin = root.findViewById(id_welcome_login);
        mWelcomePwd = root.findViewById(id_welcome_pwd);
        mWelcomeOther = root.findViewById(id_welcome_other);
        mWelcomeLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoLogin();
            }
        });
        mWelcomePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginHelper.startChangePwd(mSelf.getActivity());
            }
        });
        mWelcomeOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                useOtherAccount();
            }
        });

        mLyAccount = root.findViewById(id_ly_account);
        mRlyMail = root.findViewById(id_rly_mail);
        mEmail = root.findViewById(id_uin_edit_text);

        mArrow = root.findViewById(id_ic_arrow);
        mArrow.setOnClickListener(popListener);

        mPassword = root.findViewById(id_blackberry_edit_text);
        // Delete on an active stored hash clears the placeholder, the same rule as mTextWatcher.
        // Enter logs in on ACTION_DOWN only while the patcha row is hidden, so one key press
        // triggers one request. Returning false lets the field handle the key normally.
        mPassword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (!UtilsFunction.empty(mPwdMd5)) {
                        mPassword.setText("");
                        mPwdMd5 = null;
                    }
                } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN && !isPatchVisible) {
                        login();
                    }
                }
                return false;
            }
        });
        mPassword.addTextChangedListener(mTextWatcher);

        mRlyPatcha = root.findViewById(id_rly_patcha);
        mIvPatcha = root.findViewById(id_iv_patcha);
        mIvPatcha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountMgr.getInstance().getLoginPatcha(mEmail.getText().toString(), true);
            }
        });

        mTvPatcha = root.findViewById(id_tv_patcha);
        // Enter here logs in only while the patcha row is shown, the counterpart of the password
        // field's rule.
        mTvPatcha.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN && isPatchVisible) {
                        login();
                    }
                }
                return false;
            }
        });

        mBtnPatch = root.findViewById(id_tv_submit_patch);
        mBtnPatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        mBtnLogin = root.findViewById(id_tv_login);
        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        mForgetPwd = root.findViewById(id_tv_forgot_password);
        mForgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginHelper.startForget(getActivity());
            }
        });
        mQuickReg = root.findViewById(id_tv_quickregister);
        mQuickReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginHelper.startQuickReg(LoginFragment.this);
            }
        });

        // The button background is replaced only when the style provides a positive resource id;
        // the -1 default marks a missing attribute. The TypedArray is recycled either way.
        if (loginStyle != null) {
            TypedArray array = getActivity().obtainStyledAttributes(loginStyle);
            int bgRes = array.getResourceId(hlx_login_style_login_btn_bg, -1);
            if (bgRes > 0) {
                mBtnLogin.setBackgroundDrawable(getResources().getDrawable(bgRes));
            }
            array.recycle();
        }

        // Row height for the dropdown; for example, 76dp at density 3 is 228px.
        this.popItemHeight = UIHelper.dipToPx(mSelf.getActivity(), 76);

        mLyBind = root.findViewById(id_ll_bind);
        mTipAccount = root.findViewById(id_tv_tip_account);
        mTipBind = root.findViewById(id_tv_tip_bind);
        mClose = root.findViewById(id_tv_close);
        mBind = root.findViewById(id_tv_bind);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts binding with request code 3850, while the profile callback uses 3849.
                LoginHelper.startBind(mSelf.getActivity(), 3850);
            }
        });

        mLyIdentify = root.findViewById(id_ll_identify);
        mTipIdentify = root.findViewById(id_tv_tip_identify);
        mIgnore = root.findViewById(id_tv_ignore);
        mIdentify = root.findViewById(id_tv_identify);
        mIgnore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Starts the identify flow with request code 3851.
        mIdentify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginHelper.startIdentify(mSelf.getActivity(), 3851);
            }
        });

        mTvLoginProtocol = root.findViewById(tv_login_protocol);
        mCbLoginProtocol = root.findViewById(cb_login_protocol);

        initLoginProtocol();

        setFocusSelection();
        setDebug();

        return root;
    }

    @Override
    public void onDestroy() {
        // Unregistering here ends the event delivery that began in onCreate.
        super.onDestroy();
        EventNotifyCenter.remove(mLoginCallback);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mDialog != null) {
            mDialog.dismissDialog();
            mDialog = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        restoreAccountList();
        showWelcome();

        int current = mSwLogin.getDisplayedChild();
        String email = mEmail.getText().toString();
        String password = mPassword.getText().toString();
        // Traced cases: welcome view or empty account, prefill the first account; account set but
        // password empty on the form, focus the password field; both set on the form, focus the
        // password field with the cursor at the end. The last two call showInputMethod with 500.
        if (UtilsFunction.empty(email) || UtilsFunction.empty(password) || current == 0) {
            if (UtilsFunction.empty(email) || current == 0) {
                if(accountList.size() > 0) {
                    AccountStorage.AccountItem info = accountList.get(0);
                    if (info != null && !UtilsFunction.empty(info.account)) {
                        mEmail.setText(info.account.trim());
                        mEmail.setSelection(info.account.trim().length());
                        mEmail.requestFocus();

                        mPassword.setText(DEFAULT_PWD);
                        mPwdMd5 = info.pwd;
                    }
                }
            } else {
                mPassword.requestFocus();
                UIHelper.showInputMethod(mPassword, 500);
            }
        } else {
            mPassword.requestFocus();
            mPassword.setSelection(password.length());
            UIHelper.showInputMethod(mPassword, 500);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        String account = mEmail.getText().toString();
        String password = mPassword.getText().toString();
        outState.putString(PARA_ACCOUNT, account);
        outState.putString(PARA_PASSWORD, password);
        outState.putString(PARA_PASSWORDMD5, mPwdMd5);
        outState.putInt(PARA_PAGEINDEX, mPageIndex);
    }

    /**
     * Both tasks report to onGetAccountList on the main thread when done; the first entry of
     * whichever list arrives last leads accountList.
     */
    public void restoreAccountList() {
        new GetSDFileAccountTask().execute("");
        new GetSPFileAccountTask().execute("");
    }

    /**
     * A no-op before onCreateView has set mSwLogin; which is the child index, 0 for welcome and 1
     * for the form.
     */
    public void showLogin(int which) {
        if (mSwLogin != null) {
            mSwLogin.setDisplayedChild(which);
        }
    }

    /**
     * Shows an OK/Cancel dialog with both buttons in the same color; both listeners do nothing, so
     * either button just closes it.
     */
    public void showTip(Code code, String msg) {
        int color = HResources.color("hlx_blue_1");
        String title = "提示";
        String ok = "确定";
        String cancel = "取消";
        mDialog.showOkCancelColorDialog(title, msg, ok, getResources().getColor(color), cancel, getResources().getColor(color), true,
                new DialogManager.OkCancelDialogListener() {
                    @Override
                    public void onOk() {
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * Loads the AccountStorage records off the main thread and merges them with isSD true, so they
     * replace same-named entries.
     */
    private class GetSDFileAccountTask extends AsyncTask<String, Integer, List<AccountStorage.AccountItem>> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected List<AccountStorage.AccountItem> doInBackground(String... params) {
            return AccountStorage.shareInstance().loadAccount();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(List<AccountStorage.AccountItem> list) {
            onGetAccountList(list, true);
        }

        @Override
        protected void onCancelled() {

        }
    }

    /**
     * Loads the SessionStorage records off the main thread and merges them with isSD false, so
     * they only add names not already present.
     */
    private class GetSPFileAccountTask extends AsyncTask<String, Integer, List<AccountStorage.AccountItem>> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected List<AccountStorage.AccountItem> doInBackground(String... params) {
            return SessionStorage.shareInstance().loadAccount();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(List<AccountStorage.AccountItem> list) {
            onGetAccountList(list, false);
        }

        @Override
        protected void onCancelled() {

        }
    }
}
