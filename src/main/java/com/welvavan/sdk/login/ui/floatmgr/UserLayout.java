/*
 * Floating user panel that inflates its layout and, on cancel, reports itself to the shared click
 * listener.
 */
package com.welvavan.sdk.login.ui.floatmgr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.welvavan.sdk.framework.base.HResources;

public class UserLayout extends FrameLayout implements IFloatFrame {
	public static final String TAG_USER_LAYOUT = "TAG_USER_LAYOUT";
	private Context mContext = null;
	
	public UserLayout(Context context) {
		this(context, null);
	}
	
	public UserLayout(Context context, AttributeSet attrs){
		super(context, attrs);
		init(context, attrs);
	}
	
	private void init(Context context, AttributeSet attrs){
		this.mContext = context;
		
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		// Passing this frame as parent with attach set to false gives the view layout params from
		// this frame, and addView then attaches it.
		View view = layoutInflater.inflate(HResources.layout("hlx_layout_user"), this, false);
		// The manager's listener matches this tag to return to the entry state.
		setTag(TAG_USER_LAYOUT);
		addView(view);
	}

	@Override
	public void OnCancle() {
		if(mLogoClicker != null){
			mLogoClicker.onClick(this);
		}
	}
	
	private View.OnClickListener mLogoClicker = null;
	@Override
	public void setLogoClicker(View.OnClickListener logoClicker) {
		mLogoClicker = logoClicker;
	}
}
