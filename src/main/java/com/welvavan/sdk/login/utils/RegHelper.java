package com.welvavan.sdk.login.utils;

/**
 * Holds just the Invalid reasons; no form checks live here.
 */
public class RegHelper {
    /** Reasons a registration form is refused before it is sent. */
    public enum Invalid {
        NO_ACCOUNT, ACCOUNT_INVALID, NO_PWD, PWD_SIMPLE, PWD_NOT_CONFIRMED, PWD_INVALID, NO_NICK
    }
}
