package com.welvavan.sdk;

/**
 * Result codes shared with the backend: the reply field {@code code} carries these numbers.
 */
public enum Code {
    /**
     * Value() is the number sent as code. The declaration order does not give it.
     */
    OK(0), ERR_UNKNOWN(-1), ERR_DEFINE(1), ERR_PARA(2), ERR_CLIENT(3), ERR_SERVER(4),
    ERR_PATCH_NULL(5), ERR_PATCH_ERROR(6), ERR_TOKEN_OUTDATE(7), ERR_STATUS_OUTDATE(8), ERR_USER_CANCLE(9);

    private int m_val;

    Code(int val) {
        m_val = val;
    }

    public int Value() {
        return m_val;
    }
}
