/*
 * Drives the floating entry UI: a logo view and gift, customer and user frames share one click
 * listener and one Handler. A click is mapped by the view's tag to a show-type message, and the
 * Handler applies it by toggling which view is visible. The Handler binds to the thread that
 * constructs this manager, so that thread needs a Looper.
 */
package com.welvavan.sdk.login.ui.floatmgr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.welvavan.sdk.framework.AppConfig;
import com.welvavan.sdk.login.HlxDefine;

public class HlxUiFloatMainManager {
	private static HlxUiFloatMainManager instance = null;
	/**
	 * Counts logo taps: tap 1 (odd) opens the customer frame, tap 2 (even) opens the gift frame,
	 * and so on.
	 */
	private int logoClickCount = 0;
	public static HlxUiFloatMainManager getInstance(){
		if(instance == null){
			synchronized (HlxUiFloatMainManager.class) {
				if(instance == null){
					instance = new HlxUiFloatMainManager();
				}
			}
		}
		return instance;
	}
	
	private Context mContext = null;
	private HlxUiFloatMainLogo mMainLogo = null;
	private HlxUiFloatMainFrame mFloatGift = null;
	private HlxUiFloatMainFrame mFloatCustomer = null;
	private HlxUiFloatMainFrame mFloatUser = null;
	private int nShowType = -1;
	/**
	 * The field initializers for mHandler and mClickListener run before this body, so the views
	 * built here get non-null references.
	 */
	public HlxUiFloatMainManager(){
		mContext = AppConfig.getInstance().getAppContext();

		mMainLogo = new HlxUiFloatMainLogo(this.mContext, this.mClickListener);

		// Sharing the listener lets each layout's cancel post a click tagged with its own layout
		// tag, which returns to the entry state.
		GiftLayout giftLayout = new GiftLayout(mContext);
		giftLayout.setLogoClicker(this.mClickListener);
		mFloatGift = new HlxUiFloatMainFrame(this.mContext, this.mHandler,this.mClickListener, giftLayout);
		
		CustomerLayout customerLayout = new CustomerLayout(mContext);
		customerLayout.setLogoClicker(this.mClickListener);
		mFloatCustomer = new HlxUiFloatMainFrame(this.mContext, this.mHandler,this.mClickListener, customerLayout);
		
		UserLayout userLayout = new UserLayout(mContext);
		userLayout.setLogoClicker(this.mClickListener);
		mFloatUser = new HlxUiFloatMainFrame(this.mContext, this.mHandler,this.mClickListener, userLayout);
	}
	public void showLogo(){
		if(mMainLogo != null){
			mMainLogo.show();
		}
	}
	
	// 18: 只显示悬浮图标, 16: 全部隐藏, 19: 礼包, 21: 客服
	private void OnSetMainShow(int nShowType){
		// The hide type hides all three views, and the other types leave exactly one visible. The
		// user frame is not touched, and an unknown type changes nothing.
		if(nShowType == HlxDefine.SHOW_TYPE_ENTRY){
			mMainLogo.show();
			mFloatGift.hide();
			mFloatCustomer.hide();
		}else if(nShowType == HlxDefine.SHOW_TYPE_HIDE){
			mMainLogo.hide();
			mFloatGift.hide();
			mFloatCustomer.hide();
		}else if(nShowType == HlxDefine.SHOW_TYPE_GIFT){
			mMainLogo.hide();
			mFloatGift.show();
			mFloatCustomer.hide();
		}else if(nShowType == HlxDefine.SHOW_TYPE_CUSTOMER){
			mMainLogo.hide();
			mFloatGift.hide();
			mFloatCustomer.show();
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 0 : OnCheckTopActivity();
						 break;
				// 切换显示的悬浮界面, arg1 为显示类型
				case HlxDefine.MSG_ENTRY_SHOWVIEW : OnSetMainShow(msg.arg1);
						   break;
			}
		}
	};

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dispatch is by tag, and equals runs on the constants, so an untagged view is
			// ignored.
			Object tag = v.getTag();
			if(HlxUiFloatMainLogo.TAG_LOGO.equals(tag)){
				logoClickCount++;
				if(logoClickCount%2 == 0){
					// arg1 carries the show type that OnSetMainShow reads.
					mHandler.sendMessage(mHandler.obtainMessage(HlxDefine.MSG_ENTRY_SHOWVIEW,HlxDefine.SHOW_TYPE_GIFT,HlxDefine.SHOW_TYPE_GIFT));
				}else{
					mHandler.sendMessage(mHandler.obtainMessage(HlxDefine.MSG_ENTRY_SHOWVIEW,HlxDefine.SHOW_TYPE_CUSTOMER,HlxDefine.SHOW_TYPE_CUSTOMER));
				}
			}else if(HlxUiFloatMainFrame.TAG_FLOAT_MAINFRAME.equals(tag)){
				mHandler.sendMessage(mHandler.obtainMessage(HlxDefine.MSG_ENTRY_SHOWVIEW,HlxDefine.SHOW_TYPE_ENTRY,HlxDefine.SHOW_TYPE_ENTRY));
			}else if(GiftLayout.TAG_GIFT_LAYOUT.equals(tag) 
					|| CustomerLayout.TAG_CUSTOMER_LAYOUT.equals(tag)
					|| UserLayout.TAG_USER_LAYOUT.equals(tag)){
				mHandler.sendMessage(mHandler.obtainMessage(HlxDefine.MSG_ENTRY_SHOWVIEW,HlxDefine.SHOW_TYPE_ENTRY,HlxDefine.SHOW_TYPE_ENTRY));
			}
		}
	};
	
	private void OnCheckTopActivity(){
		// The entry view is posted only on the first float-window boot reported by DTStateSupport.
		nShowType = HlxDefine.SHOW_TYPE_ENTRY;
		if(DTStateSupport.getInstance().isFirstBootFloatWindow()){
			mHandler.sendMessage(mHandler.obtainMessage(HlxDefine.MSG_ENTRY_SHOWVIEW,nShowType,nShowType));
		}
	}
}
