package com.welvavan.sdk.floatview;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.sdk.NoticeType;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.login.utils.SessionStorage;

import java.util.ArrayList;

public class  NoticeAdapter extends BaseAdapter{
    private Context mContext;
    private Handler mHandler;
    private ArrayList<NoticeList.NoticeListBean> mNoticeList = new ArrayList<>();
    private NoticeCallback mCallback;
    private long mReadGlobalNoticeId = -1l;
    private long mReadAgentNoticeId = -1l;
    private long mReadGameNoticeId = -1l;
    private int mType;

    interface NoticeCallback {
        public void showDetail(NoticeList.NoticeListBean bean);
    }

    public NoticeAdapter(Context context, Handler handler, NoticeCallback ntCallback, int ntType) {
        this.mContext = context;
        this.mHandler = handler;
        this.mCallback = ntCallback;
        this.mType = ntType;
    }

    private boolean hasNew(NoticeList.NoticeListBean bean) {
        boolean bNewMsg = false;
        if (bean.type == NoticeType.NOTICE_GLOBAL.Value()) {
            bNewMsg = bean.id > mReadGlobalNoticeId;
        } else if (bean.type == NoticeType.NOTICE_AGENT.Value()) {
            bNewMsg = bean.id > mReadAgentNoticeId;
        } else if (bean.type == NoticeType.NOTICE_GAME.Value()) {
            bNewMsg = bean.id > mReadGameNoticeId;
        }
        return bNewMsg;
    }

    private boolean isNotice () {
        return mType == HlxNoticeDialog.TYPE_NOTICE;
    }

    private void setRead(NoticeList.NoticeListBean bean) {
        if (isNotice()) {
            if (bean.type == NoticeType.NOTICE_GLOBAL.Value()) {
                if (bean.id > SessionStorage.shareInstance().getReadGlobalNotice()) {
                    SessionStorage.shareInstance().setReadGlobalNotice(bean.id);
                    mReadGlobalNoticeId = bean.id;
                }
            } else if (bean.type == NoticeType.NOTICE_AGENT.Value()) {
                if (bean.id > SessionStorage.shareInstance().getReadAgentNotice()) {
                    SessionStorage.shareInstance().setReadAgentNotice(bean.id);
                    mReadAgentNoticeId = bean.id;
                }
            } else if (bean.type == NoticeType.NOTICE_GAME.Value()) {
                if (bean.id > SessionStorage.shareInstance().getReadGameNotice()) {
                    SessionStorage.shareInstance().setReadGameNotice(bean.id);
                    mReadGameNoticeId = bean.id;
                }
            }
        }
    }

    @Override
    public int getCount() {
        return mNoticeList.size();
    }

    public void refreshItem(int id) {
        for (int i = 0; i < mNoticeList.size(); i++) {
            if (mNoticeList.get(i).id == id) {
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            int layoutId = HResources.layout("hlx_item_notice");
            convertView = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final NoticeList.NoticeListBean noticeListBean = mNoticeList.get(position);
        holder.tv_title.setText(noticeListBean.title);
        holder.tv_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.showDetail(noticeListBean);
                    setRead(noticeListBean);
                }
            }
        });

        if (isNotice()) {
            holder.iv_dot.setVisibility(hasNew(noticeListBean) ? View.VISIBLE : View.INVISIBLE);
        } else {
            holder.iv_dot.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    private static class ViewHolder {
        View rootView;
        TextView tv_title;
        ImageView iv_dot;

        ViewHolder(View convertView) {
            rootView = convertView;
            int textviewId = HResources.id("tv_title");
            tv_title = rootView.findViewById(textviewId);
            int imageid =  HResources.id("iv_dot");
            iv_dot = rootView.findViewById(imageid);
        }
    }

    public void setData(ArrayList<NoticeList.NoticeListBean> msgs) {
        mNoticeList.clear();
        mNoticeList.addAll(msgs);

        if (isNotice()) {
            mReadGlobalNoticeId = SessionStorage.shareInstance().getReadGlobalNotice();
            mReadAgentNoticeId = SessionStorage.shareInstance().getReadAgentNotice();
            mReadGameNoticeId = SessionStorage.shareInstance().getReadGameNotice();
        }
        notifyDataSetChanged();
    }
}
