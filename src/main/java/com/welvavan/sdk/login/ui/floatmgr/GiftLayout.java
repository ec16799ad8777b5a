/*
 * A FrameLayout that inflates the gift layout into itself and tags itself with TAG_GIFT_LAYOUT. As
 * an IFloatFrame it keeps one click listener, and OnCancle passes the cancel to that listener with
 * this view as the clicked view.
 */
package com.welvavan.sdk.login.ui.floatmgr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.welvavan.sdk.framework.base.HResources;

public class GiftLayout extends FrameLayout implements IFloatFrame
{
	public final static String TAG_GIFT_LAYOUT = "TAG_GIFT_LAYOUT";

	private Context mContext;
	private View.OnClickListener mLogoClicker=null;
	
	public GiftLayout(Context context)
	{
		this(context, null);
	}

	public GiftLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.init(context, attrs);
	}
	
	private void init(Context context, AttributeSet attrs)
	{
		this.mContext = context;

		int layoutId = HResources.layout("hlx_layout_gift");
		// Inflated against this parent without attaching, so the XML layout params apply when
		// addView attaches it.
		View view = LayoutInflater.from(mContext).inflate(layoutId, this, false);
		setTag(TAG_GIFT_LAYOUT);
		this.addView(view);
	}
	
	@Override
	public void setLogoClicker(View.OnClickListener clicker)
	{
		mLogoClicker=clicker;
	}

	@Override
	public void OnCancle()
	{
		if(mLogoClicker!=null)
		{
			mLogoClicker.onClick(this);
		}
	}
	

}
