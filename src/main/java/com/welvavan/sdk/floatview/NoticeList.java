package com.welvavan.sdk.floatview;

import com.welvavan.sdk.module.BaseInfo;

import java.util.ArrayList;

/** One page of notices or system messages: start is the next page's offset, more the items after it. */
public class NoticeList extends BaseInfo {
    public int start;
    public int more;
    /**
     * May be null. onPage then keeps the rows it already holds.
     */
    public ArrayList<NoticeListBean> list;

    public static class NoticeListBean {
        public long id;
        public int type;
        public String title;
        public String content;
        public long createTime;
        public long updateTime;
    }
}
