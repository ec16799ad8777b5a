package com.welvavan.sdk.login;

public enum AccountType {
    /**
     * NORMAL carries -1 and QUICK carries 1, which Value returns.
     */
    NORMAL(-1), QUICK(1);
    private int m_val;

    AccountType(int val) {
        m_val = val;
    }

    public int Value() {
        return m_val;
    }
}
