package com.welvavan.sdk.login.utils;

/** The account being recovered and its masked phone, as the backend's lookup gave them. */
public class FindPwdHelper {
    private static final FindPwdHelper sInstance = new FindPwdHelper();

    private String mAccount;
    private String mPhone;

    public static FindPwdHelper getInstance() {
        return sInstance;
    }

    /**
     * Both fields are replaced together, so a new lookup overwrites the previous phone.
     */
    public void set(String account, String phone) {
        mAccount = account;
        mPhone = phone;
    }

    public String getAccount() {
        return mAccount;
    }

    public String getPhone() {
        return mPhone;
    }
}
