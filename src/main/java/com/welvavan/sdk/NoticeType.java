package com.welvavan.sdk;

/**
 * Kinds of notices, matched against the {@code type} of a notice item.
 */
public enum NoticeType {
    /**
     * Value() gives the type number, counted from 1.
     */
    NOTICE_GLOBAL(1), NOTICE_AGENT(2), NOTICE_GAME(3);

    private int m_val;

    NoticeType(int val) {
        m_val = val;
    }

    public int Value() {
        return m_val;
    }
}
