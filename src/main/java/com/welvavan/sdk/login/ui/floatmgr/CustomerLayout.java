/*
 * A FrameLayout that inflates the customer layout into itself and tags itself with
 * TAG_CUSTOMER_LAYOUT. As an IFloatFrame it stores a click listener, and OnCancle hands the cancel
 * on to that listener with itself as the clicked view.
 */
package com.welvavan.sdk.login.ui.floatmgr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.welvavan.sdk.framework.base.HResources;

public class CustomerLayout extends FrameLayout implements IFloatFrame
{
	public final static String TAG_CUSTOMER_LAYOUT = "TAG_CUSTOMER_LAYOUT";

	private Context mContext;
	private View.OnClickListener mLogoClicker=null;
	
	public CustomerLayout(Context context)
	{
		this(context, null);
	}

	public CustomerLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.init(context, attrs);
	}
	
	private void init(Context context, AttributeSet attrs)
	{
		this.mContext = context;

		int layoutId = HResources.layout("hlx_layout_customer");
		// Inflating with this as the parent but attachToRoot false keeps the layout params from
		// the XML; the explicit addView then attaches it.
		View view = LayoutInflater.from(mContext).inflate(layoutId, this, false);
		setTag(TAG_CUSTOMER_LAYOUT);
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
