/*
 * Shows a paged list of either notices or system messages in a dialog, chosen by the type passed
 * to the constructor, with a detail pane the user can open and close. onCreate inflates the
 * layout, builds the adapter and an endless-scroll listener, and replaces the title and logo for
 * the system-message type. When scrolling reaches the end, HttpMgr is asked for the next page,
 * starting at the offset kept from the last page given to setData. onLoadComplete clears the
 * scroll listener's loading state. The adapter calls showDetail to switch the ViewSwitcher to its
 * detail child, and tapping the title row switches back. Every method that touches views needs
 * onCreate to have run first, which isInit reports.
 */
package com.welvavan.sdk.floatview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.UtilsEndlessListScrollListener;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.framework.base.utils.UtilsText;
import com.welvavan.sdk.login.HttpMgr;

public class HlxNoticeDialog extends Dialog implements NoticeAdapter.NoticeCallback {

    public static final int TYPE_NOTICE = 0;
    public static final int TYPE_SYSMSG = 1;

    /**
     * Page length sent with every list request; setData also compares a page's start with it.
     */
    private static final int PAGE_SIZE = 20;

    private ListView mListView;
    private Context mContext;
    /**
     * Handed to the adapter only once, in initListView during onCreate, so setHandler must be
     * called before the dialog is first shown for the adapter to receive it.
     */
    private Handler mHandler;
    private UtilsEndlessListScrollListener mEndlessListener;
    private NoticeAdapter mNoticeAdapter;

    private NoticeList mData;
    private ViewSwitcher mSwNotice;
    private View mRlNoticeTitle;
    private TextView mNoticeTitle;
    private TextView mNoticeTime;
    private TextView mNoticeText;
    private TextView mTvEmptyTip;

    /**
     * Decor view width, updated only when the window gains focus; 0 until then.
     */
    private int mWidth;
    private int mType = TYPE_NOTICE;
    private View mSplitBlock;
    private boolean mIsInit = false;

    public HlxNoticeDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public HlxNoticeDialog(Context context, int theme, int type) {
        super(context, theme);
        this.mContext = context;
        this.mType = type;
    }

    protected HlxNoticeDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }

    /**
     * Called from onCreate once mListView has been found; the adapter is built here with the
     * current mHandler and type.
     */
    private void initListView() {
        mNoticeAdapter = new NoticeAdapter(mContext, mHandler, this, mType);
        mEndlessListener = new UtilsEndlessListScrollListener(mListView);
        mListView.setAdapter(mNoticeAdapter);
        mEndlessListener.setListener(new UtilsEndlessListScrollListener.EndlessListener() {
            @Override
            public void onLoadData() {
                // The next request starts at the stored page's start, or at 0 before any page has
                // arrived; e.g. a stored start of 20 sends start 20 with size 20.
                int start;
                if (mData == null) {
                    start = 0;
                } else {
                    start = mData.start;
                }

                if(isNotice()){
                    HttpMgr.getInstance().getNoticeList(start, PAGE_SIZE);
                }else{
                    HttpMgr.getInstance().getSysMsgList(start, PAGE_SIZE);
                }
            }

            @Override
            public boolean shouldLoadData() {
                // Until setData has stored a page, scrolling never fetches and only clears the
                // listener's loading state; after that, loading goes on while more is positive.
                boolean result = false;
                if (mData == null) {
                    mEndlessListener.onLoadComplete();
                } else {
                    result = mData.more > 0;
                }
                return result;
            }
        });
        mListView.setOnScrollListener(mEndlessListener);
    }

    public NoticeList getData() {
        return mData;
    }

    public int getWidth() {
        return mWidth;
    }

    public void hideEmptyTip() {
        mTvEmptyTip.setVisibility(View.GONE);
    }

    public boolean isInit() {
        return mIsInit;
    }

    public boolean isNotice() {
        return mType == TYPE_NOTICE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layout = HResources.layout("hlx_layout_notice");
        int tvEmptyTip = HResources.id("tv_empty_tip");
        int splitBlock = HResources.id("split_block");
        int ivClose = HResources.id("iv_close");
        int listView = HResources.id("list_view");
        int windowAnim = HResources.style("HorizontalExitAnimation");
        int swNotice = HResources.id("sw_notice");
        int rlNoticeTitle = HResources.id("rl_notice_title");
        int tvNoticeTitle = HResources.id("tv_notice_title");
        int tvNoticeTime = HResources.id("tv_notice_time");
        int tvNoticeText = HResources.id("tv_notice_text");

        int tvTitle = HResources.id("tv_title");
        int ivGiftLogo = HResources.id("iv_gift_logo");

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View viewContent = inflater.inflate(layout, null, false);


        mTvEmptyTip = viewContent.findViewById(tvEmptyTip);
        mSplitBlock = viewContent.findViewById(splitBlock);

        View close = viewContent.findViewById(ivClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Only the notice type posts this event after closing; the system-message type
                // just dismisses.
                if (isNotice()) {
                    EventNotifyCenter.notifyEventUiThread(SdkEvent.class, 1294);
                }
            }
        });
        mListView = viewContent.findViewById(listView);
        initListView();

        mSwNotice = viewContent.findViewById(swNotice);
        mRlNoticeTitle = viewContent.findViewById(rlNoticeTitle);
        mNoticeTitle = viewContent.findViewById(tvNoticeTitle);
        mNoticeTime = viewContent.findViewById(tvNoticeTime);
        mNoticeText = viewContent.findViewById(tvNoticeText);

        mRlNoticeTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns from the detail child opened by showDetail to child 0, then redraws the
                // adapter's rows.
                mSwNotice.setDisplayedChild(0);
                mNoticeAdapter.notifyDataSetChanged();
            }
        });

        // The layout is shared by both types, so the system-message type overwrites its title text
        // and logo.
        if(!isNotice()){
            TextView tvSysTitle = viewContent.findViewById(tvTitle);
            ImageView ivLogo = viewContent.findViewById(ivGiftLogo);
            tvSysTitle.setText("系统消息");
            ivLogo.setImageResource(HResources.drawable("hlx_sysmsg_logo"));
        }

        getWindow().setWindowAnimations(windowAnim);
        setContentView(viewContent);
        mIsInit = true;
    }

    public void onLoadComplete() {
        mEndlessListener.onLoadComplete();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && getWindow() != null && getWindow().getDecorView() != null) {
            mWidth = getWindow().getDecorView().getWidth();
        }
    }

    /**
     * Replaces the stored page and the adapter's items with data.list; needs onCreate to have run,
     * since it uses the adapter and list view.
     */
    public void setData(NoticeList data) {
        mData = data;
        mNoticeAdapter.setData(data.list);
        // Runs only when start equals PAGE_SIZE: start 20 switches stack-from-bottom on and back
        // off, ending false, while start 40 skips the toggle.
        if (data.start == PAGE_SIZE) {
            if (!mListView.isStackFromBottom()) {
                mListView.setStackFromBottom(true);
            }
            mListView.setStackFromBottom(false);
        }
    }

    public void setEmptyTip(String text) {
        mTvEmptyTip.setVisibility(View.VISIBLE);
        mTvEmptyTip.setText(text);
    }

    public void setGiftData(int id){
        mNoticeAdapter.refreshItem(id);
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void setSplitBlockVisibility(int visibility) {
        mSplitBlock.setVisibility(visibility);
    }

    @Override
    public void showDetail(NoticeList.NoticeListBean data) {
        mNoticeTitle.setText(data.title);
        // Notices show the update time and system messages the creation time, both formatted by
        // UtilsText.smartTime.
        mNoticeTime.setText(isNotice() ? UtilsText.smartTime(data.updateTime) : UtilsText.smartTime(data.createTime));
        mNoticeText.setText(data.content);

        mSwNotice.setDisplayedChild(1);
    }
}
