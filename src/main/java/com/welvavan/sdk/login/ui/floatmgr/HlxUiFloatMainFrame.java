/*
 * Shows a caller-supplied view full screen as a floating frame by taking over a Toast's internal
 * window handler. setUpView wraps the view in the inflated frame layout. On each show, initTN
 * reads the Toast's private mTN object, its show and hide methods and its window params through
 * reflection, sets the window type, size and flags, then invokes show. A touch-down on the outer
 * frame hides the window and reports it to the click listener; isShown keeps show and hide from
 * running twice.
 */
package com.welvavan.sdk.login.ui.floatmgr;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welvavan.sdk.framework.base.HResources;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class HlxUiFloatMainFrame implements View.OnTouchListener
{
	public final static String TAG_FLOAT_MAINFRAME="TAG_FLOAT_MAINFRAME";

	private Context mContext;
	private View.OnClickListener mLogoClicker=null;
	private Toast mToast;
	private View mFrameMenu = null;
	private ViewGroup mFrameView = null;
	private LinearLayout mFrameLayout = null;
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams params;
	private WindowManager.LayoutParams mFrameParams = null;
	private boolean isShown = false;
	private Object mTN;
	private Method show;
	private Method hide;

	/***
	 * 初始化Toast以及相关配置
	 */
	private void initTN()
	{
		// Needs mToast.setView called first, because the toast's current view is copied into
		// mNextView. Any reflection failure is only printed, which leaves mTN, show, hide or
		// params unset.
		try {
			Field tnField = mToast.getClass().getDeclaredField("mTN");
			tnField.setAccessible(true);
			mTN = tnField.get(mToast);
			show = mTN.getClass().getMethod("show");
			hide = mTN.getClass().getMethod("hide");
			Field tnParamsField = mTN.getClass().getDeclaredField("mParams");
			tnParamsField.setAccessible(true);
			params = (WindowManager.LayoutParams) tnParamsField.get(mTN);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				params.type = WindowManager.LayoutParams.TYPE_TOAST; 
			} else
				params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			// Sizes the window to the whole display, using the manager obtained in setUpView; the
			// app-context manager replaces it a few lines later.
			params.width = mWindowManager.getDefaultDisplay().getWidth();
			params.height = mWindowManager.getDefaultDisplay().getHeight();
			// The window may extend past screen limits, lets touches outside it pass to windows
			// behind, and never takes key focus.
			params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			Field nextViewField = mTN.getClass().getDeclaredField("mNextView");
			nextViewField.setAccessible(true);
			nextViewField.set(mTN, mToast.getView());
			mWindowManager = (WindowManager) mContext.getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mToast.setGravity(Gravity.LEFT | Gravity.TOP, 0, 0);
	}
	
	public HlxUiFloatMainFrame(Context context,Handler handler,View.OnClickListener clicker,View dstView)
	{
		mContext=context;
		// mToast is always null in a new instance, so each frame gets its own Toast.
		if(mToast==null)
		{
			mToast = new Toast(mContext);
		}
		setUpView(context, handler, clicker, dstView);
	}
	
	private void setUpView(Context context,Handler handler,View.OnClickListener clicker,View dstView)
	{
		mLogoClicker=clicker;
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); 

		int layoutId = HResources.layout("hlx_layout_float_frame");
		mFrameView = (ViewGroup)LayoutInflater.from(context).inflate(layoutId,null);
		mFrameView.setTag(TAG_FLOAT_MAINFRAME);
		mFrameView.setOnTouchListener(this);
		mFrameParams = new WindowManager.LayoutParams();  
		mFrameParams.gravity = Gravity.CENTER;  
		mFrameParams.format = PixelFormat.RGBA_8888;
		
		int viewId = HResources.id("FloatFrame");
		mFrameLayout = mFrameView.findViewById(viewId);
		mFrameLayout.setOnTouchListener(this);
		// dstView becomes a child of the frame, so it must not already have a parent.
		mFrameLayout.addView(dstView);
	}
	
	public void hide() 
	{
		if (isShown)
		{
			try {
				hide.invoke(mTN);
			} catch (Exception e) {
				e.printStackTrace();
			}
			isShown = false;
		}
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		boolean result = false;
		switch (event.getAction())
		{
	   	case MotionEvent.ACTION_DOWN:
	   		// Touches on the inner FloatFrame layout are consumed there, so only a press on the
	   		// outer area outside it closes the frame.
	   		if(view.equals(mFrameView))
	   		{
		   		hide();
		   		mLogoClicker.onClick(mFrameView);
	   		}
	   		result = true;
	   		break;
		}
		return result;
	}

	
	public void show()
	{
        if (!isShown)
        {
        	// The view must be set before initTN, which copies it into the toast's mNextView.
        	mToast.setView(mFrameView);
            initTN();

			try
			{
				show.invoke(mTN);
			} catch (Exception e)
			{
				e.printStackTrace();
			}

            // Marked shown even when the invoke failed, so a later hide still runs.
            isShown = true;
        }
    }
    

}
