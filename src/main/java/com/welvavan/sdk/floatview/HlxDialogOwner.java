package com.welvavan.sdk.floatview;

import android.content.Context;

import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.notification.CallbackHandler;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.login.HttpMgr;

/**
 * Owner of the account, notice and system-message dialogs, created by the game on its activity and
 * kept. It asks for a notice dialog's first page, hands the dialog each page (events 1297 and 1298)
 * added after the rows already shown, and opens the system messages on 1296 (the account dialog's entry).
 */
public class HlxDialogOwner extends CallbackHandler {
    /**
     * Each request asks for 20 items.
     */
    private static final int PAGE_SIZE = 20;

    private final Context mContext;
    private HlxNoticeDialog mNoticeDialog;

    public HlxDialogOwner(Context context) {
        mContext = context;
        // The owner registers itself. A second add of the same owner is ignored.
        EventNotifyCenter.add(SdkEvent.class, this);
    }

    public void showUser() {
        new HlxUserDialog(mContext, HResources.style("Dialog")).show();
    }

    public void showNotice() {
        showNoticeDialog(HlxNoticeDialog.TYPE_NOTICE);
    }

    public void showSysMsg() {
        showNoticeDialog(HlxNoticeDialog.TYPE_SYSMSG);
    }

    private void showNoticeDialog(int type) {
        // A new dialog replaces the earlier one. Pages meant for the earlier dialog are then
        // dropped in onPage.
        mNoticeDialog = new HlxNoticeDialog(mContext, HResources.style("Dialog"), type);
        mNoticeDialog.show();
        if (mNoticeDialog.isNotice()) {
            // The first page starts at offset 0.
            HttpMgr.getInstance().getNoticeList(0, PAGE_SIZE);
        } else {
            HttpMgr.getInstance().getSysMsgList(0, PAGE_SIZE);
        }
    }

    @EventNotifyCenter.MessageHandler(message = 1296)
    public void onOpenSysMsg() {
        showSysMsg();
    }

    @EventNotifyCenter.MessageHandler(message = 1297)
    public void onNoticePage(boolean ok, NoticeList page) {
        onPage(true, ok, page);
    }

    @EventNotifyCenter.MessageHandler(message = 1298)
    public void onSysMsgPage(boolean ok, NoticeList page) {
        onPage(false, ok, page);
    }

    /** A failed later page only ends the load, so that the next scroll to the end asks again. */
    private void onPage(boolean notice, boolean ok, NoticeList page) {
        HlxNoticeDialog dialog = mNoticeDialog;
        // Drops the page when no dialog is open, or when the page kind differs from the dialog's.
        if (dialog == null || !dialog.isShowing() || dialog.isNotice() != notice) {
            return;
        }
        // A null list counts as no data, like a failed page.
        if (ok && page.list != null) {
            if (dialog.getData() != null) {
                // Earlier rows go in front, so the page becomes the full list. Its start and more
                // then describe the next page.
                page.list.addAll(0, dialog.getData().list);
            }
            dialog.setData(page);
        }
        // The tip appears only when no rows are held. A failed later page keeps the rows already
        // shown.
        if (dialog.getData() == null || dialog.getData().list.isEmpty()) {
            dialog.setEmptyTip(!ok ? "加载失败" : notice ? "暂无公告" : "暂无系统消息");
        } else {
            dialog.hideEmptyTip();
        }
        // Always ends the load, even after a failure.
        dialog.onLoadComplete();
    }
}
