package com.welvavan.sdk.login.user;

import com.welvavan.sdk.module.BaseInfo;

/** Reply of the backend's user info request. */
public class UserDetailInfo extends BaseInfo {
    /**
     * Reply fields beyond status, code and msg, which BaseInfo supplies.
     */
    public long uid;
    public String account;
    public String nickname;
    public int vipLevel;
}
