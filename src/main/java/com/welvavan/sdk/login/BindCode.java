/*
 * The result of a phone-binding attempt: a Code plus a message for the user, built only through
 * its factories.
 */
package com.welvavan.sdk.login;

import com.welvavan.sdk.Code;

public class BindCode {
    private Code code;
    private String message;

    private BindCode(Code code, String message) {
        this.code = code;
        this.message = message;
    }

    public static BindCode createSuccCode() {
        return new BindCode(Code.OK, "绑定成功");
    }

    /** Maps a numeric code as LoginCode.createCode does. */
    public static BindCode createCode(int code, String message) {
        Code c = LoginCode.toCode(code);
        // The action word 绑定 puts the fixed error texts in binding terms, for example 绑定服务器错误 for
        // ERR_SERVER.
        return new BindCode(c, LoginCode.message(c, "绑定", message));
    }

    public Code getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSucc() {
        return code == Code.OK;
    }
}
