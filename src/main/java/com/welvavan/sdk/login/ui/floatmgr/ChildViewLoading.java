/*
 * Keeps one shared loading panel, made of a title, a tip line and a circular progress bar, that
 * other code embeds through GetView. InitChildView inflates the layout and looks up its children,
 * and ShowLoadingView then resets the bar and fills both texts. SetProgBar updates the bar through
 * ProgressBarCircle's UI-thread setter.
 */
package com.welvavan.sdk.login.ui.floatmgr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.widget.progressbar.ProgressBarCircle;

/**
 * Process-wide singleton that holds one inflated loading view. InitChildView must run before any other
 * method, because every view field and the tips array stay null until then.
 */
public class ChildViewLoading
{
	private static ChildViewLoading mInstance=null;
	private View mSelfView;
	private TextView mTipsText;
	private TextView mTitleText;
	private ProgressBarCircle progressBar;
	/**
	 * Tips shown at random when ShowLoadingView gets no tips text; the random pick relies on this
	 * array being non-empty.
	 */
	private String[] mLoadTipsText;
	
	public static synchronized ChildViewLoading getInstance()
	{
		if(mInstance==null)
		{
			mInstance=new ChildViewLoading();
		}
		return mInstance;
	}
	
	public View GetView()
	{
		return mSelfView;
	}
	
	public void SetProgBar(int prog,int max)
	{
		progressBar.setProgressAtUiThread(prog,max);
	}
	
	public void ShowLoadingView(String title,String tips)
	{
		// Each new loading display starts from an empty bar at 0 of 0, before any SetProgBar call.
		progressBar.setProgressAtUiThread(0,0);
		if(title==null)
		{
			title="正在搜索数据，请稍等...";
		}
		mTitleText.setText(title);
		if(tips!=null)
		{
			mTipsText.setText(tips);
		}
		else
		{
			// Math.random() lies in [0,1), and the cast truncates, so the index is always 0 to
			// length-1; with 5 tips, 0.73 gives 3.65, which becomes index 3.
			int idx=(int)(Math.random()*mLoadTipsText.length);
			mTipsText.setText(mLoadTipsText[idx]);
		}
	}
	
	public void InitChildView(Context ctx)
	{
		int layoutId=HResources.layout("hlx_layout_childloading");
		int tipsTextId=HResources.id("ChildLoadingTextTips");
		int titleTextId=HResources.id("ChildLoadingTextTitle");
		int progressBarId=HResources.id("ChildLoadingProgressBar");
		// Inflated with no parent, so the caller that takes GetView must attach the view itself.
		mSelfView=LayoutInflater.from(ctx).inflate(layoutId,null);
		
		mTipsText=mSelfView.findViewById(tipsTextId);
		mTitleText=mSelfView.findViewById(titleTextId);
		progressBar = mSelfView.findViewById(progressBarId);

		mLoadTipsText=new String[]{
			"联合搜索可以改商店里的价格",
			"葫芦侠3楼有更多最新的攻略信息",
			"普通搜索搜不到的时候可以开启反加密",
			"看最新教程和新鲜事请关注葫芦侠3楼",
			"遇到问题可以到QQ交流群反馈哦"
		};
	}

	
}
