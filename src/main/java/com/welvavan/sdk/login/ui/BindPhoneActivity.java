/*
 * Lets the user enter a phone number and an SMS code, asks AccountMgr to send the code and then to
 * bind the number, and closes with result 3851 once binding succeeds. Replies arrive as SdkEvent
 * 1027 and 1029 through a handler that is registered in onCreate and removed in onDestroy.
 */
package com.welvavan.sdk.login.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.UIHelper;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.notification.CallbackHandler;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.framework.base.utils.UtilsFunction;
import com.welvavan.sdk.framework.base.utils.UtilsString;
import com.welvavan.sdk.login.AccountMgr;
import com.welvavan.sdk.login.BindCode;

/** Binds a phone to the logged-in account with an SMS code; on success the result is 3851. */
public class BindPhoneActivity extends FragmentActivity implements View.OnClickListener {
    private EditText mPhone;
    private EditText mCode;
    private View mSubmit;
    private int id_back;
    private int id_get_code;

    /**
     * Each handler's parameters match the args AccountMgr sends for its event: (ok, msg) for 1027
     * and (BindCode, phone) for 1029.
     */
    private CallbackHandler mCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 1027)
        public void onSms(boolean ok, String msg) {
            // Event 1027 is also sent for the find-password SMS, so any such reply that arrives
            // while this screen is registered is toasted here.
            UIHelper.toast(BindPhoneActivity.this, msg);
        }

        @EventNotifyCenter.MessageHandler(message = 1029)
        public void onBind(BindCode code, String phone) {
            // Re-enabled on every reply, failed or not, because AccountMgr sends 1029 even after a
            // network error.
            mSubmit.setEnabled(true);
            UIHelper.toast(BindPhoneActivity.this, code.getMessage());
            if (code.isSucc()) {
                setResult(3851);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any request can be made, so no reply is missed; onDestroy removes it,
        // and the two calls must stay paired.
        EventNotifyCenter.add(SdkEvent.class, mCallback);
        setContentView(HResources.layout("hlx_activity_bind"));
        id_back = HResources.id("back");
        id_get_code = HResources.id("tv_get_code");
        mPhone = findViewById(HResources.id("tv_phone"));
        mCode = findViewById(HResources.id("tv_code"));
        mSubmit = findViewById(HResources.id("tv_submit"));
        mSubmit.setOnClickListener(this);
        findViewById(id_back).setOnClickListener(this);
        findViewById(id_get_code).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String phone = mPhone.getText().toString().trim();
        String code = mCode.getText().toString().trim();
        // Back is checked first so it works even with empty fields; the phone is checked for both
        // other buttons, and the code only for submit.
        if (v.getId() == id_back) {
            finish();
        } else if (!UtilsString.validPhoneNum(phone)) {
            UIHelper.toast(this, "请输入正确的手机号");
        } else if (v.getId() == id_get_code) {
            AccountMgr.getInstance().getBindSms(phone);
        } else if (UtilsFunction.empty(code)) {
            UIHelper.toast(this, "请输入验证码");
        } else {
            // Stays disabled so a second submit cannot be sent until onBind answers.
            mSubmit.setEnabled(false);
            AccountMgr.getInstance().bindPhone(phone, code);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(mCallback);
    }
}
