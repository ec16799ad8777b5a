/*
 * The result of a login or captcha request as a Code plus a user-facing message; its toCode and
 * message helpers also serve BindCode.
 */
package com.welvavan.sdk.login;

import com.welvavan.sdk.Code;

public class LoginCode {
    private Code code;
    private String message;

    private LoginCode(Code code, String message) {
        this.code = code;
        this.message = message;
    }

    public static LoginCode createSuccCode() {
        return new LoginCode(Code.OK, "登录成功");
    }

    public static LoginCode createCode(int code, String message) {
        Code c = toCode(code);
        return new LoginCode(c, message(c, "登录", message));
    }

    /** The Code whose value is code; ERR_UNKNOWN when there is none. */
    static Code toCode(int code) {
        // Scans every Code constant in turn; a number that matches none of them becomes
        // ERR_UNKNOWN.
        for (Code c : Code.values()) {
            if (c.Value() == code) {
                return c;
            }
        }
        return Code.ERR_UNKNOWN;
    }

    /** Fixed text for ERR_PARA, ERR_SERVER and ERR_UNKNOWN; every other code keeps the given message. */
    static String message(Code code, String action, String message) {
        // These three codes replace the incoming message: with action 登录, ERR_SERVER gives 登录服务器错误
        // whatever message arrived.
        if (code == Code.ERR_PARA) {
            return "参数不合法";
        } else if (code == Code.ERR_SERVER) {
            return action + "服务器错误";
        } else if (code == Code.ERR_UNKNOWN) {
            return action + "未知错误";
        }
        return message;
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
