/*
 * Takes the SMS code and the new password, checks the password on the device, and sends the code
 * with the password's MD5 to AccountMgr.resetPwd. A handler registered from onCreate to onDestroy
 * toasts the reply to the SMS request (1027) and to the reset (1044), and closes the whole
 * activity when the reset succeeds. The phone label is filled from FindPwdHelper only when
 * FindPwdActivity selects this page, so the first page's lookup must already have stored it.
 */
package com.welvavan.sdk.login.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.UIHelper;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.notification.CallbackHandler;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.framework.base.utils.UtilsFunction;
import com.welvavan.sdk.framework.base.utils.UtilsMD5;
import com.welvavan.sdk.framework.base.utils.UtilsString;
import com.welvavan.sdk.framework.base.widget.pager.PagerFragment;
import com.welvavan.sdk.login.AccountMgr;
import com.welvavan.sdk.login.utils.FindPwdHelper;

/** Last recovery page: the SMS code sent to the bound phone and the new password. */
public class FindPwdThirdStepFragment extends PagerFragment implements View.OnClickListener {
    private TextView mPhone;
    private EditText mCode;
    private EditText mNewPwd;
    private View mSubmit;
    /**
     * Resource id of the get-code button, set in onCreateView, so that the shared onClick can tell
     * that button from submit.
     */
    private int id_get_code;

    private CallbackHandler mCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 1027)
        public void onSms(boolean ok, String msg) {
            // ok is ignored: both outcomes just show the backend's message.
            UIHelper.toast(getActivity(), msg);
        }

        @EventNotifyCenter.MessageHandler(message = 1044)
        public void onReset(boolean ok, String msg) {
            // Undoes the disable set in onClick, whatever the result.
            mSubmit.setEnabled(true);
            UIHelper.toast(getActivity(), msg);
            if (ok) {
                // Finishing the activity closes all three pages, not only this one.
                getActivity().finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventNotifyCenter.add(SdkEvent.class, mCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(HResources.layout("hlx_fragment_password_step_3"), container, false);
        id_get_code = HResources.id("tv_get_code");
        mPhone = view.findViewById(HResources.id("tv_phone"));
        mCode = view.findViewById(HResources.id("tv_code"));
        mNewPwd = view.findViewById(HResources.id("tv_new"));
        mSubmit = view.findViewById(HResources.id("tv_submit"));
        mSubmit.setOnClickListener(this);
        view.findViewById(id_get_code).setOnClickListener(this);
        return view;
    }

    @Override
    public void onSelected(int position) {
        super.onSelected(position);
        mPhone.setText(FindPwdHelper.getInstance().getPhone());
    }

    @Override
    public void onClick(View v) {
        // Both fields are read on every click, including get-code, which uses neither of them.
        String code = mCode.getText().toString().trim();
        String pwd = mNewPwd.getText().toString().trim();
        // Get-code runs no checks; the request takes no field from this page.
        if (v.getId() == id_get_code) {
            AccountMgr.getInstance().getFindPwdSms();
        } else if (UtilsFunction.empty(code)) {
            UIHelper.toast(getActivity(), "请输入验证码");
        } else if (pwd.length() < 6) {
            UIHelper.toast(getActivity(), "密码必须大于等于六位");
        } else if (UtilsString.validNumber(pwd)) {
            UIHelper.toast(getActivity(), "密码太简单，再想想吧");
        } else {
            mSubmit.setEnabled(false);
            // Only the MD5 of the trimmed password is sent; submit stays disabled until message
            // 1044 arrives.
            AccountMgr.getInstance().resetPwd(code, UtilsMD5.getMD5String(pwd));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(mCallback);
    }
}
