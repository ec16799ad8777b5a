/*
 * Second page of the password-recovery pager, hosted by FindPwdActivity. Each time the page is
 * selected, it shows a phone row containing the number held by the FindPwdHelper singleton, or
 * hides the row when that number is empty. Tapping the row asks the host activity to show child 2.
 * A DialogManager is created with the view for showLoading and dismissed and cleared in
 * onDestroyView.
 */
package com.welvavan.sdk.login.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.utils.UtilsFunction;
import com.welvavan.sdk.framework.base.widget.dialog.DialogManager;
import com.welvavan.sdk.framework.base.widget.pager.PagerFragment;
import com.welvavan.sdk.login.utils.FindPwdHelper;

public class FindPwdSecondStepFragment extends PagerFragment
{
    private static final String TAG = "FindPwdSecondStepFragment";

    /**
     * Returns a new fragment with no arguments on each call.
     */
    public static FindPwdSecondStepFragment getInstance()
    {
        return new FindPwdSecondStepFragment();
    }

    private FindPwdSecondStepFragment mSelf;

    DialogManager mDialog;
    /**
     * Set in onCreate by casting the host; any host other than FindPwdActivity throws
     * ClassCastException.
     */
    private FindPwdActivity mActivity;

    private View mRlyPhone;
    private TextView mPhone;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mSelf = this;
        mActivity = (FindPwdActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Created together with each view and dismissed in onDestroyView, so every view has its
        // own dialog manager.
        mDialog = new DialogManager(getActivity());

        int layout = HResources.layout("hlx_fragment_password_step_2");
        int id_rly_phone = HResources.id("rly_phone");
        int id_phone = HResources.id("tv_phone");

        View view = inflater.inflate(layout, container, false);

        mPhone = view.findViewById(id_phone);
        mRlyPhone = view.findViewById(id_rly_phone);

        mRlyPhone.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                submitPhone();
            }
        });

        return view;
    }

    private void submitPhone()
    {
        // Switches the host's pager to child index 2.
        mActivity.showChild(2);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if (mDialog != null)
        {
            mDialog.dismissDialog();
            mDialog = null;
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSelected(int position)
    {
        // The phone is read each time the page is selected, not when the view is built, so a
        // number stored later in FindPwdHelper still appears. mRlyPhone and mPhone are used
        // without null checks, so onCreateView must already have run.
        super.onSelected(position);

        if (UtilsFunction.empty(FindPwdHelper.getInstance().getPhone()))
        {
            mRlyPhone.setVisibility(View.GONE);
        } else
        {
            mPhone.setText(FindPwdHelper.getInstance().getPhone());
            mRlyPhone.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows or dismisses the progress dialog; after onDestroyView clears mDialog, calls have no
     * effect.
     */
    public void showLoading(boolean show)
    {
        if (show)
        {
            if (mDialog != null)
            {
                mDialog.showProgressDialog(getActivity(), "正在处理...", false);
            }
        } else
        {
            if (mDialog != null)
            {
                mDialog.dismissDialog();
            }
        }
    }
}
