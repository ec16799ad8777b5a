/*
 * Supplies list rows for CustomerBean entries, each showing "title: content" with a copy button.
 * Rows are reused through a ViewHolder stored as the row's tag. One shared click listener reads
 * the bean attached to the tapped button, copies its content to the clipboard and shows a toast.
 * setData replaces the backing list.
 */
package com.welvavan.sdk.login.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvavan.sdk.UIHelper;
import com.welvavan.sdk.UtilsAndroid;
import com.welvavan.sdk.floatview.CustomerBean;
import com.welvavan.sdk.framework.base.HResources;

import java.util.ArrayList;
import java.util.List;

public class CustomerAdapter extends BaseAdapter
{
    /**
     * Caches the two text views found in an inflated row, so a recycled row needs no further
     * lookups.
     */
    static class ViewHolder
    {
        TextView tv_content;
        TextView tv_copy;
    }

    private LayoutInflater mInflater;
    private Context mContext;
    private List<CustomerBean> mData = new ArrayList<CustomerBean>();

    /**
     * Shared by every row; the bean comes from the button's tag, which getView rebinds each time,
     * so a recycled button copies its current row's content.
     */
    private View.OnClickListener copyListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if(v.getTag() != null)
            {
                CustomerBean cus = (CustomerBean)v.getTag();
                UtilsAndroid.copyToClipboard(cus.content);
                UIHelper.toast(mContext, "已经复制到粘贴板");
            }
        }
    };

    public CustomerAdapter(Context context)
    {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position)
    {
        // A position outside 0..size-1 throws IndexOutOfBoundsException from the list.
        return mData.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Uses the position as the id, so an id refers to whichever bean holds that slot after
        // setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        // Inflates and looks up ids by name only when there is no recycled row to reuse.
        if (convertView == null)
        {
            int layout = HResources.layout("hlx_adapter_customer");
            HResources.id("tv_title");
            int id_content = HResources.id("tv_content");
            int id_copy = HResources.id("tv_copy");

            convertView = mInflater.inflate(layout, parent, false);
            holder = new ViewHolder();
            holder.tv_content = convertView.findViewById(id_content);
            holder.tv_copy = convertView.findViewById(id_copy);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        CustomerBean cus = (CustomerBean) getItem(position);
        holder.tv_content.setText(cus.title + ": " + cus.content);
        // The tag and listener are set on every bind, because a reused row would otherwise still
        // point at its previous bean.
        holder.tv_copy.setTag(cus);
        holder.tv_copy.setOnClickListener(copyListener);

        return convertView;
    }

    /**
     * Copies the given list's elements into the adapter's own list, so later changes to the
     * caller's list are not seen here; a null list throws from addAll.
     */
    public void setData(List<CustomerBean> list)
    {
        mData.clear();
        mData.addAll(list);
    }
}
