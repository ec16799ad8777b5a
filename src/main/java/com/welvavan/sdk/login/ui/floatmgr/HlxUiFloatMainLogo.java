/*
 * Shows a draggable floating logo button by driving a Toast's private window handler through
 * reflection. setUpView inflates the button once. show sets it on the Toast, runs initTN to fetch
 * the handler, its show and hide methods and its window params, then invokes show. onTouch moves
 * the window with the finger on each move and treats a release within 9 dp of the press as a click
 * for the listener. SetShow and the isShown flag make show and hide run only on a change.
 */
package com.welvavan.sdk.login.ui.floatmgr;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.utils.UtilsScreen;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class HlxUiFloatMainLogo implements View.OnTouchListener
{
	public final static String TAG_LOGO="logo_view";

	private Context mContext;
	private View.OnClickListener mClicker=null;
	private View mLogoView = null;
	private Toast mToast;
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams params;
	private boolean isShown = false;
	private Object mTN;
	private Method show;
	private Method hide;
	
	/**
	 * Raw screen point of the last press, compared with the release point to tell a tap from a
	 * drag.
	 */
	private float mDownX;
	private float mDownY;
	private float mRawX;
	private float mRawY;
	/**
	 * Press point inside the logo view, subtracted so the logo keeps the same offset under the
	 * finger while dragged.
	 */
	private float mTouchStartX;
	private float mTouchStartY;
	/**
	 * Screen size in pixels and 50 dp in pixels, used to keep the whole logo on screen.
	 */
	private int maxX, maxY, pix50;
	private boolean mIsLogoShow = false;
	
	public HlxUiFloatMainLogo(Context context,View.OnClickListener clicker)
	{
		mDownX = 0;
		mDownY = 0;
		
		mContext = context;
		if (mToast == null) {
			mToast = new Toast(mContext);
		}
		setUpView();
		
		maxX = UtilsScreen.getScreenWidth(mContext);
		maxY = UtilsScreen.getScreenHeight(mContext);
		// The screen bounds are read once here, so they are not updated if the screen size changes
		// afterwards.
		pix50 = UtilsScreen.dipToPx(mContext, 50);
		
		mClicker=clicker;
	}
	
	/***
	 * 初始化Toast以及相关配置
	 */
	private void initTN()
	{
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
		
		int screenHeight = UtilsScreen.getScreenHeight(mContext);
		// The logo first appears at the left edge, half a screen height down from the top.
		mToast.setGravity(Gravity.LEFT | Gravity.TOP, 0, screenHeight / 2);
	}

	/***
	 * 更新视图的位置
	 */
	private void updateViewPosition() {
		// 更新浮动窗口位置参数
		params.x = (int) (mRawX - mTouchStartX);
		params.y = (int) (mRawY - mTouchStartY);

		Log.d("HlxUiFloatMainLogo", 
				"updateViewPosition params.x is " + params.x + ", params.y is " + params.y 
				+ " maxX is " + maxX + ", maxY is " + maxY);
		
		if (params.x < 0)
		{
			params.x = 0;
		}
		if (params.y < 0)
		{
			params.y = 0;
		}
		// The logo is treated as a 50 dp square; with maxX 1080 and pix50 150 at 3x density, x is
		// capped at 930.
		if (params.x + pix50 > maxX)
		{
			params.x = maxX - pix50;
		}
		if (params.y + pix50 > maxY)
		{
			params.y = maxY - pix50;
		}
		
		// Uses params from initTN, so dragging only works after show has run.
		mWindowManager.updateViewLayout(mToast.getView(), params); // 刷新显示

		Log.d("HlxUiFloatMainLogo", 
				"after updateViewPosition params.x is " + params.x + ", params.y is " + params.y 
				+ " maxX is " + maxX + ", maxY is " + maxY);
	}

	public boolean GetShow()
	{
		return mIsLogoShow;
	}

	public void SetShow(boolean bShowing)
	{
		// Acts only on a change, so repeated calls with the same value do nothing.
		if (mIsLogoShow != bShowing)
		{
			mIsLogoShow = bShowing;
			
			if (!mIsLogoShow)
			{
				hide();
			}
			else
			{
				show();
			}
		}
	}

	public void hide()
	{
		if (isShown) 
		{
			try 
			{
				hide.invoke(mTN);
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
			isShown = false;
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		// 获取相对屏幕的坐标，即以屏幕左上角为原点
		mRawX = event.getRawX();
		mRawY = event.getRawY();
		
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			mDownX = mRawX;
			mDownY = mRawY;
			mTouchStartX = event.getX();
			mTouchStartY = event.getY();
			Log.i("HlxUiFloatMainLogo", 
					"x is " + mRawX + ", y is " + mRawY+ ", mTouchStartX is " + mTouchStartX + ", mTouchStartY is " + mTouchStartY);
			break;
		case MotionEvent.ACTION_MOVE:
			updateViewPosition();
			break;
		case MotionEvent.ACTION_UP:
			// Tap slop is 9 dp; at 2x density that is 18 px, so a 10 px move still counts as a
			// click.
			int distance = UtilsScreen.dipToPx(mContext, 9);
			if ((Math.abs(mRawX - mDownX) > distance) || (Math.abs(mRawY - mDownY) > distance)) 
			{
				break;
			}
			mClicker.onClick(mLogoView);
			break;
		}
		
		// Every event is consumed, so the view's own click listener never fires and taps reach
		// mClicker only through ACTION_UP.
		return true;
	}
	
	public void setUpView() {
		if (mLogoView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			int layout_id = HResources.layout("hxl_layout_mini_button");
			View view = inflater.inflate(layout_id, null);
			// An empty click listener, which makes the view clickable.
			view.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
				}
			});
			view.setTag(TAG_LOGO);
			view.setOnTouchListener(this);
			mLogoView = view;
		}
	}

	public void show() {
        if (!isShown)
        {
	    	// Set before initTN, which copies the toast's view into mNextView.
	    	mToast.setView(mLogoView);
            initTN();

			try
			{
				show.invoke(mTN);
			} catch (Exception e)
			{
				e.printStackTrace();
			}

            isShown = true;
        }
    }
    

}
