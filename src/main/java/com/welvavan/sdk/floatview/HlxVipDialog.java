/*
 * Shows the VIP panel for the latest account: the account name, the VIP level when it is positive,
 * and two entries that open web pages through LoginHelper. onCreate reads the account and login
 * info from Session once, inflates the layout and wires the close button and both entries.
 */
package com.welvavan.sdk.floatview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welvavan.sdk.SdkConfig;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.login.LoginHelper;
import com.welvavan.sdk.login.LoginUri;
import com.welvavan.sdk.login.LoginUserInfo;
import com.welvavan.sdk.login.Session;

public class HlxVipDialog extends Dialog {

    private Context mContext;
    private TextView tvUser;
    private TextView tvVipRights;
    private View vVipSplit;
    private TextView tvMyVip;
    private TextView tvName;
    private String account;
    private int mCount = 0;

    /**
     * Only a positive vipLevel changes tvUser, e.g. level 2 gives VIP2; otherwise the layout's own
     * text remains.
     */
    private void setVip(LoginUserInfo loginUserInfo) {
        if (loginUserInfo != null && loginUserInfo.vipLevel > 0) {
            tvUser.setText(String.format("VIP%d会员", loginUserInfo.vipLevel));
        }
    }

    public HlxVipDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public HlxVipDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
    }

    protected HlxVipDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read once when the dialog is created, so the name label does not follow later account
        // changes.
        account = Session.sharedSession().getLatestAccount();
        int layout = HResources.layout("hlx_layout_vip");
        int tvUser = HResources.id("tv_user");
        int ivClose = HResources.id("iv_close");
        int tvName = HResources.id("tv_name");
        int tvVipRights = HResources.id("tv_vip_rights");
        int tvMyVip = HResources.id("tv_my_vip");


        LayoutInflater inflater = LayoutInflater.from(mContext);
        View viewContent = inflater.inflate(layout, null, false);
        this.tvUser = viewContent.findViewById(tvUser);
        this.tvName = viewContent.findViewById(tvName);
        this.tvVipRights = viewContent.findViewById(tvVipRights);
        this.tvMyVip = viewContent.findViewById(tvMyVip);


        View close = viewContent.findViewById(ivClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        this.tvName.setText(String.format("账号: %s", account));


        this.tvVipRights.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the rights page without closing this dialog.
                LoginHelper.startWebActivity(LoginUri.VipRights_URL, "VIP特权");
            }
        });

        // Captured once here and used only for the VIP label; the my-VIP click reads Session
        // again.
        final LoginUserInfo loginUserInfo = Session.sharedSession().getLoginUserInfo();
        this.tvMyVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Token and apk id are read at each click, so the link carries the session values
                // current at that moment; they are joined to MyVip_URL with '?'.
                String vip_url = LoginUri.MyVip_URL + "?token=" + Session.sharedSession().getToken() + "&apk_id=" + SdkConfig.getInstance().getApkId();
                LoginHelper.startWebActivity(vip_url, "我的VIP");
            }
        });
        setVip(loginUserInfo);

        setContentView(viewContent);
    }
}
