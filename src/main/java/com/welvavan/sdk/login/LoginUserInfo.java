package com.welvavan.sdk.login;

/** The logged-in user as the backend's login reply gives it (its {@code user} object plus the token). */
public class LoginUserInfo {
    public long uid;
    public String account;
    public String token;
    public int vipLevel;
    public String phone;
    public String email;
    public long number;

    @Override
    public String toString() {
        // The token is left out, so logging the info does not print it.
        return "LoginUserInfo{uid=" + uid + ", account=" + account + ", vipLevel=" + vipLevel + ", phone=" + phone
                + ", email=" + email + ", number=" + number + "}";
    }
}
