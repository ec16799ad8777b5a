/*
 * Takes the account to recover, asks AccountMgr to look it up, and waits for message 1043 through
 * a handler that is registered on EventNotifyCenter from onCreate to onDestroy. The submit view
 * stays disabled while a lookup is pending, and the reply re-enables it. A good reply moves the
 * host FindPwdActivity to page 1, and a failed one toasts the backend's message.
 */
package com.welvavan.sdk.login.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.UIHelper;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.notification.CallbackHandler;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.framework.base.utils.UtilsFunction;
import com.welvavan.sdk.framework.base.widget.pager.PagerFragment;
import com.welvavan.sdk.login.AccountMgr;

/** First recovery page: the account, whose bound phone the backend looks up. */
public class FindPwdFirstStepFragment extends PagerFragment {
    private EditText mAccount;
    private View mSubmit;

    /**
     * Stays registered for the fragment's whole life, so replies arrive even while another page of
     * the pager is shown.
     */
    private CallbackHandler mCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 1043)
        public void onQuery(boolean ok, String msg) {
            // Re-enabled before the outcome is checked, so a failed lookup can be retried at once.
            mSubmit.setEnabled(true);
            if (ok) {
                ((FindPwdActivity) getActivity()).showChild(1);
            } else {
                UIHelper.toast(getActivity(), msg);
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
        View view = inflater.inflate(HResources.layout("hlx_fragment_password_step_1"), container, false);
        mAccount = view.findViewById(HResources.id("tv_account"));
        mSubmit = view.findViewById(HResources.id("tv_submit"));
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = mAccount.getText().toString().trim();
                // The text is trimmed first, so an entry of only spaces counts as empty and sends
                // no request.
                if (UtilsFunction.empty(account)) {
                    UIHelper.toast(getActivity(), "请输入账号");
                } else {
                    // Disabled until message 1043 comes back, so repeated taps don't send
                    // duplicate lookups.
                    mSubmit.setEnabled(false);
                    AccountMgr.getInstance().findPwdQuery(account);
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(mCallback);
    }
}
