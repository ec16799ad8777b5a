/*
 * Shows saved accounts from a private copy of the given list, one row each, with the account text
 * coloured when it equals the current account. Each row's delete icon passes that row's account to
 * the callback. The adapter deletes nothing itself: the caller acts on the account and then calls
 * removeItem, which drops the item from the copy and redraws.
 */
package com.welvavan.sdk.login.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvavan.sdk.AccountStorage;
import com.welvavan.sdk.framework.base.HResources;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the saved-accounts drop-down: the account, in the highlight colour when it is the current
 * one, and a delete icon that hands the account to the callback.
 */
public class PopItemAdapter extends BaseAdapter {

    public interface PopItemCallback {
        void OnClick(String account);
    }

    private Context mContext;
    private List<AccountStorage.AccountItem> mItems;
    private String mCurrentAccount;
    private PopItemCallback mCallback;

    public PopItemAdapter(Context context, List<AccountStorage.AccountItem> items, String currentAccount,
                          PopItemCallback callback) {
        mContext = context;
        // A copy, so removeItem leaves the caller's list alone and later changes to the caller's
        // list don't reach the rows.
        mItems = new ArrayList<AccountStorage.AccountItem>(items);
        mCurrentAccount = currentAccount;
        mCallback = callback;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old views; text, colour and delete listener are all set again
        // below for the new position.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(HResources.layout("hlx_item_pop_account"), parent, false);
        }
        final AccountStorage.AccountItem item = mItems.get(position);
        TextView account = convertView.findViewById(HResources.id("tv_account"));
        account.setText(item.account);
        // A null account is never current, and a null mCurrentAccount matches no account, because
        // equals(null) is false.
        boolean current = item.account != null && item.account.equals(mCurrentAccount);
        // HResources.color gives a resource id, which getColor turns into the colour value.
        int color = HResources.color(current ? "hlx_blue_1" : "hlx_text_1");
        account.setTextColor(mContext.getResources().getColor(color));
        // A new listener is set on each bind and captures this row's item, so a recycled row never
        // reports the account it showed before.
        convertView.findViewById(HResources.id("iv_delete")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.OnClick(item.account);
                }
            }
        });
        return convertView;
    }

    public void removeItem(AccountStorage.AccountItem item) {
        // List.remove matches with equals; when nothing matches, the list is unchanged but is
        // still redrawn.
        mItems.remove(item);
        notifyDataSetChanged();
    }
}
