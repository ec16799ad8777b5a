/*
 * Base for child panels shown inside one container view: each panel has an image (resource id or
 * URL) and a name, and swaps its content into the container. The static members are shared by
 * every subclass, so the message handler and current process info set through one panel are seen
 * by all of them.
 */
package com.welvavan.sdk.login.ui.floatmgr;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.welvavan.sdk.login.HlxDefine;

abstract class IChildUiCtrler {
	protected static Handler mMsgHandler = null;
	protected static int mCurrentProcId = 0;
	protected static String mCurrentProcName = null;
	protected static String mCurrentLabelName = null;
	
	protected int mOptStepState = 0;
	private int mItemImgId = 0;
	private String mItemName = null;
	protected boolean mIsPluginWorking = false;
	protected String mImgUrl = null;
	private ViewGroup mLayoutView = null;
	
	/**
	 * Only one of image id or URL is set; the other keeps 0 or null.
	 */
	IChildUiCtrler(int nImgId, String sItemName, ViewGroup viewGroup){
		mItemImgId = nImgId;
		mItemName = sItemName;
		mLayoutView = viewGroup;
	}
	
	IChildUiCtrler(String sImgUrl, String sItemName, ViewGroup viewGroup){
		mImgUrl = sImgUrl;
		mItemName = sItemName;
		mLayoutView = viewGroup;
	}
	
	public abstract boolean OnShowPlugin();
	public abstract void OnResetChildView(boolean bInBeginer);
	public abstract void OnMainFrameShow(boolean bIsShow);
	public abstract void OnRecvHandleMsg(Message msg);
	
	/**
	 * Requires a non-null container view, since the context comes from it.
	 */
	protected Context GetContext(){
		return mLayoutView.getContext();
	}
	
	public boolean IsPluginWork(){
		return mIsPluginWorking;
	}
	
	protected static void ResetProcInfo(int child_id, String proc_name, String label_name){
		mCurrentProcId = child_id;
		mCurrentProcName = proc_name;
		mCurrentLabelName = label_name;
	}
	
	/**
	 * Messages are dropped without error until mMsgHandler is set.
	 */
	protected static void SendMessage(int msgId, int nArg1, int nArg2){
		if(mMsgHandler != null)mMsgHandler.sendMessage(mMsgHandler.obtainMessage(msgId, nArg1, nArg2));
	}
	
	// 发送提示消息, delay 以秒为单位, 0 时默认 2 秒
	protected static void SendMsgTips(String msg, int delay){
		if(mMsgHandler != null){
			Bundle bundle = new Bundle();
			bundle.putString("tips", msg);
			Message message = mMsgHandler.obtainMessage(HlxDefine.MSG_ENTRY_SHOWTIPS);
			int nDelay = (delay == 0)?2:delay;
			message.setData(bundle);
			// arg1 carries milliseconds: delay 0 becomes 2000, and delay 3 becomes 3000.
			message.arg1 = nDelay*1000;
			mMsgHandler.sendMessage(message);
		}
	}
	
	/**
	 * Fills the shared chooser with a no-root notice, and choosing its option asks the handler to
	 * hide the plugin. Always returns true.
	 */
	protected boolean ShowNoRootByPlugin()
	{
		ChildViewChoose.IChooseCallback callback = new ChildViewChoose.IChooseCallback() {
			@Override
			public void OnUserChoose(int nIndex) {
				// 请求重新检查 root 权限
				SendMessage(HlxDefine.MSG_FRAME_HIDEPLUGIN,0,0);
			}
		};
		
		ChildViewChoose.getInstance().SetChooseText("由于您的手机没有Root权限,只能在修改过的游戏中启用此功能",
				null, 
				"重新启动葫芦侠尝试获取root权限",
				callback);
		ChildViewChoose.getInstance().SetChooseButton(null, null, "返回");
		
		showChildView(ChildViewChoose.getInstance().GetView());
		return true;
	}
	
	public int getItemImage(){
		return mItemImgId;
	}
	
	public String getItemImgUrl(){
		return mImgUrl;
	}
	
	public String getItemName(){
		return mItemName;
	}
	
	protected void showChildView(View view){
		// The container is cleared first, and a view that still has a parent is not added, which
		// leaves the container empty.
		mLayoutView.removeAllViews();
		if(view.getParent() == null){
			mLayoutView.addView(view);
		}
	}
}
