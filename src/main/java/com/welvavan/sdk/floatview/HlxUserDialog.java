/*
 * Shows the account panel: the account name, VIP state, phone-binding state, real-name status and
 * a dot for unread system messages, plus entries that open other flows and close the dialog. Each
 * constructor registers mLoginCallback with EventNotifyCenter and dismiss removes it, so bind
 * results reach an instance only between its construction and its first dismiss. onCreate reads
 * the latest account from Session, fills the views, then calls setVip, setTvBind and tipNewSysMsg
 * before setting the content. A successful bind event reads the account again and recomputes the
 * bind label through setTvBind.
 */
package com.welvavan.sdk.floatview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.sdk.SdkConfig;
import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.UIHelper;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.log.HLog;
import com.welvavan.sdk.framework.base.notification.CallbackHandler;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.framework.base.utils.UtilsFunction;
import com.welvavan.sdk.framework.base.utils.UtilsString;
import com.welvavan.sdk.login.AccountMgr;
import com.welvavan.sdk.login.BindCode;
import com.welvavan.sdk.login.LoginHelper;
import com.welvavan.sdk.login.LoginUserInfo;
import com.welvavan.sdk.login.Session;
import com.welvavan.sdk.login.ui.floatview.PreferebceManager;

public class HlxUserDialog extends Dialog {

    private Context mContext;
    private TextView tvUser;
    private ImageView ivDot;
    private TextView tvVip;
    private View vVipSplit;
    private TextView tvBind;
    private TextView tvName;
    /**
     * Latest account from Session, read in onCreate and again after a successful bind; setTvBind
     * and the find-password entry test whether it is an email or phone number.
     */
    private String account;
    /**
     * Counts taps on the account name; it is never reset, so it keeps counting for the life of
     * this instance.
     */
    private int mCount = 0;
    private TextView tvVersion;
    private TextView tvIdentify;
    private CallbackHandler mLoginCallback = new CallbackHandler() {
        // Handles event 1029: logs the result code and, only on success, refreshes the name and
        // bind label.
        @EventNotifyCenter.MessageHandler(message = 1029)
        public void onBind(BindCode code, String phone) {
            HLog.info(this, "onBind result %d", code.getCode().Value());

            if(code.isSucc()){
                account = Session.sharedSession().getLatestAccount();
                tvName.setText(String.format("账号: %s", account));
                setTvBind();
            }
        }
    };

    /**
     * Three outcomes: an account that is itself an email or phone number shows as bound and
     * disables the entry; otherwise a non-empty phone in the login info shows as bound with that
     * number, also disabled; otherwise the entry stays enabled. E.g. an account like user123 whose
     * login info holds a phone takes the second branch.
     */
    private void setTvBind(){
        if (UtilsString.validEmail(account)|| UtilsString.validPhoneNum(account)) {
            tvBind.setText("已绑定");
            tvBind.setEnabled(false);
        } else{
            LoginUserInfo loginUserInfo = Session.sharedSession().getLoginUserInfo();

            if(loginUserInfo != null && !UtilsFunction.empty(loginUserInfo.phone)) {
                tvBind.setText("已绑定(手机" + loginUserInfo.phone + ")");
                tvBind.setEnabled(false);
            }else{
                tvBind.setText("绑定手机");
                tvBind.setEnabled(true);

            }

        }
    }

    /**
     * Only a positive vipLevel changes anything, e.g. level 3 puts VIP3 in tvUser and shows the
     * VIP entry and its divider; level 0 or missing login info leaves the layout's defaults.
     */
    private void setVip() {
        LoginUserInfo loginUserInfo = Session.sharedSession().getLoginUserInfo();
        if (loginUserInfo != null && loginUserInfo.vipLevel > 0) {
            tvUser.setText(String.format("VIP%d会员", loginUserInfo.vipLevel));
            tvVip.setVisibility(View.VISIBLE);
            vVipSplit.setVisibility(View.VISIBLE);
        }
    }

    public HlxUserDialog(Context context) {
        super(context);
        this.mContext = context;
        EventNotifyCenter.add(SdkEvent.class, mLoginCallback);
    }

    public HlxUserDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
        EventNotifyCenter.add(SdkEvent.class, mLoginCallback);
    }

    protected HlxUserDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
        EventNotifyCenter.add(SdkEvent.class, mLoginCallback);
    }

    /**
     * Removes the event callback before closing; only the constructors add it, so the same
     * instance shown again gets no bind results.
     */
    @Override
    public void dismiss() {
        EventNotifyCenter.remove(mLoginCallback);
        super.dismiss();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before the views are filled because the name label, bind label and find-password
        // check all use it.
        account = Session.sharedSession().getLatestAccount();
        int layout = HResources.layout("hlx_layout_user");
        int tvUser = HResources.id("tv_user");
        int tvSysMsg = HResources.id("tv_sysmsg");
        int ivDot = HResources.id("iv_dot");
        int vip = HResources.id("tv_vip");
        int vipSplit = HResources.id("v_vip_split");
        int bind = HResources.id("tv_bind");
        int name = HResources.id("tv_name");
        int ivClose = HResources.id("iv_close");
        int tvPwd = HResources.id("tv_change_password");
        int tvFindPwd = HResources.id("tv_find_password");
        int identify = HResources.id("tv_identify");
        int version = HResources.id("tv_version");
        HResources.style("HorizontalExitAnimation");

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View viewContent = inflater.inflate(layout, null, false);
        this.tvUser = viewContent.findViewById(tvUser);
        this.ivDot = viewContent.findViewById(ivDot);
        this.tvVip = viewContent.findViewById(vip);
        this.vVipSplit = viewContent.findViewById(vipSplit);
        this.tvBind = viewContent.findViewById(bind);
        this.tvName = viewContent.findViewById(name);
        this.tvVersion = viewContent.findViewById(version);
        tvVersion.setText("葫芦侠SDK版本：3.23");

        tvName.setText(String.format("账号: %s", account));
        // tapping the account name more than six times turns on developer mode
        tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pre-increment makes the seventh tap the first to switch the mode on; every later
                // tap sets it again and shows the version label.
                if (++mCount > 6) {
                    SdkConfig.getInstance().setDevelopeMod(true);
                    tvVersion.setVisibility(View.VISIBLE);
                }
            }
        });

        tvIdentify = viewContent.findViewById(identify);
        PreferebceManager.getInstance();
        View close = viewContent.findViewById(ivClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        View sysMsg = viewContent.findViewById(tvSysMsg);
        sysMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                EventNotifyCenter.notifyEventUiThread(SdkEvent.class, 1296);
            }
        });

        View changePwd = viewContent.findViewById(tvPwd);
        changePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginHelper.startChangePwd(mContext);
                dismiss();
            }
        });

        View findPwd = viewContent.findViewById(tvFindPwd);
        findPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the account string is tested here, so a phone held only in the login info,
                // which setTvBind shows as bound, still leads to the toast.
                if (UtilsString.validEmail(account) || UtilsString.validPhoneNum(account)) {
                    LoginHelper.startForget(mContext);
                    dismiss();
                } else {
                    UIHelper.toast(mContext, "绑定手机后才能找回密码");
                }

            }
        });

        View bindPhone = viewContent.findViewById(bind);
        bindPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing also unregisters mLoginCallback, so this instance does not receive
                // the bind result of the flow it starts.
                LoginHelper.startBind(mContext);
                dismiss();
            }
        });

        tvVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Closes this panel first, then opens the VIP dialog with the Dialog style.
                new HlxVipDialog(mContext, HResources.style("Dialog")).show();
            }
        });

        // uid stays 0 when not logged in or when login info is missing, and 0 always takes the
        // unverified branch.
        long uid = 0;
        if(AccountMgr.getInstance().isLogin()){
            LoginUserInfo loginUserInfo = Session.sharedSession().getLoginUserInfo();
            if(loginUserInfo != null) {
                uid = loginUserInfo.uid;
            }
        }

        if(uid != 0 && Session.sharedSession().isRealNameAuthed(uid)){
            tvIdentify.setText("已提交实名验证");
        }else{
            tvIdentify.setText("实名验证");
            // This code attaches the click listener only in this branch; the submitted state gets
            // no listener here.
            tvIdentify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginHelper.startIdentify(mContext);
                    dismiss();
                }
            });
        }
        // These use the views found above, so they run after the lookups and before
        // setContentView.
        setVip();
        setTvBind();
        tipNewSysMsg();
        setContentView(viewContent);
    }

    /**
     * Public so the dot can be refreshed while the dialog is open; INVISIBLE keeps the dot's space
     * in the layout. Needs onCreate to have run, since ivDot is found there.
     */
    public void tipNewSysMsg() {
        if(AccountMgr.getInstance().hasNewSysMsg()){
            ivDot.setVisibility(View.VISIBLE);
        }else {
            ivDot.setVisibility(View.INVISIBLE);
        }

    }
}
