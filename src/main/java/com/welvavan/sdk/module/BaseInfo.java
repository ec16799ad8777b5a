package com.welvavan.sdk.module;

/**
 * Common fields of every backend reply: status (1 ok, 0 failed), code (a Code value), msg.
 */
public class BaseInfo {
    /**
     * Only public fields; each reply subclass adds its own, as UserDetailInfo does.
     */
    public int status;
    public int code;
    public String msg;
}
