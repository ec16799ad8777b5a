package com.welvavan.sdk.login;

import com.welvavan.sdk.login.utils.SessionStorage;

/** The backend's addresses: {@code http://floor.example}, or its test host while test mode is on. */
public class LoginUri {
    /**
     * These two addresses are fixed and do not switch with test mode.
     */
    public static final String VipRights_URL = "http://floor.example/vip/rights.html";
    public static final String MyVip_URL = "http://floor.example/vip/my.html";

    static final String LOGIN = "/account/login";
    static final String LOGIN_TOKEN = "/account/login/token";
    static final String PATCHA = "/account/patcha";
    static final String REG = "/account/reg";
    static final String PWD_CHANGE = "/account/password/change";
    static final String PWD_RESET = "/account/password/reset";
    static final String REALNAME = "/account/realname";
    static final String SMS = "/account/sms";
    static final String BIND = "/account/bind";
    static final String FIND = "/account/find";
    static final String NOTICE_LIST = "/notice/list";
    static final String SYSMSG_LIST = "/sysmsg/list";

    /** The URL of an endpoint path on the current host. */
    static String url(String path) {
        // Test mode is read on every call, so toggling it takes effect on the next request.
        String host = SessionStorage.shareInstance().isTestMode() ? "http://test.floor.example" : "http://floor.example";
        // E.g. LOGIN gives host + "/account/login/ANDROID/2.0".
        return host + path + "/ANDROID/2.0";
    }
}
