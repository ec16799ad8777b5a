package com.welvavan.sdk.login;

import com.welvavan.sdk.floatview.NoticeList;

/** Pages of notices (event 1297) and of the user's system messages (event 1298), as (boolean ok, NoticeList page). */
public class HttpMgr {
    private static final HttpMgr sInstance = new HttpMgr();

    public static HttpMgr getInstance() {
        return sInstance;
    }

    public void getNoticeList(int start, int count) {
        // start and count are sent as decimal strings. No token is sent.
        load(LoginUri.NOTICE_LIST, 1297, "start", String.valueOf(start), "count", String.valueOf(count));
    }

    /** A successful page marks the system messages fetched, so hasNewSysMsg turns false. */
    public void getSysMsgList(int start, int count) {
        load(LoginUri.SYSMSG_LIST, 1298, "token", Session.sharedSession().getToken(),
                "start", String.valueOf(start), "count", String.valueOf(count));
    }

    private void load(String path, final int event, String... params) {
        AccountMgr.post(path, NoticeList.class, new AccountMgr.Callback<NoticeList>() {
            @Override
            public void onReply(NoticeList page) {
                // A null page, from a network error or a bad reply, counts as failure.
                boolean ok = AccountMgr.ok(page);
                if (ok && event == 1298) {
                    AccountMgr.getInstance().clearNewSysMsg();
                }
                // On failure the page sent is null, so handlers must check ok before using it.
                AccountMgr.send(event, ok, ok ? page : null);
            }
        }, params);
    }
}
