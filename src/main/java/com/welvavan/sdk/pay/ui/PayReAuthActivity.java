/*
 * Shows a form where the user re-enters a real name and an ID number, checks both locally, and
 * sends them to AccountMgr.reauth when they pass. The result arrives later as event 1293 through
 * EventNotifyCenter to mLoginCallback, which is registered in onCreate and removed in onDestroy.
 * While a request is pending, the submit button is disabled and a progress dialog shows. The
 * callback undoes both, toasts the message and, on success, resets the PayMgr channel info and
 * closes the screen.
 */
package com.welvavan.sdk.pay.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.welvavan.sdk.SdkConfig;
import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.UIHelper;
import com.welvavan.sdk.UtilsInputFilter;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.log.HLog;
import com.welvavan.sdk.framework.base.notification.CallbackHandler;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.framework.base.utils.UtilsFunction;
import com.welvavan.sdk.framework.base.utils.UtilsVersion;
import com.welvavan.sdk.framework.base.widget.dialog.DialogManager;
import com.welvavan.sdk.login.AccountMgr;
import com.welvavan.sdk.pay.PayMgr;

public class PayReAuthActivity extends FragmentActivity implements View.OnClickListener
{
	/**
	 * Intent extra key. A non-empty string stored under it replaces the layout's title text.
	 */
	public static final String EXTRA_TIP = "EXTRA_TIP";

	private int id_back;
	private int id_title;
	private int id_tv_name;
	private int id_tv_num;
	private int id_tv_submit;

	private int id_message_tips;

	private EditText mName;
	private EditText mNum;
	
	private TextView mTitle;
	private TextView mSubmit;
	private TextView mMessageTips;
	
	private Activity mSelf;
	private String tip = null;
	/**
	 * Created in onCreate and again in each onResume. It is nulled in onPause, so any code using
	 * it must check for null.
	 */
	DialogManager mDialog;
	
	/**
	 * Disabling submit while loading stops a second reauth request from being sent before the
	 * first one answers. mLoginCallback calls showLoading(false) to enable it again.
	 */
	private void showLoading(boolean show)
    {
        if (show)
        {
            if (mSubmit != null)
            {
                mSubmit.setEnabled(false);
            }
            if (mDialog != null)
            {
               mDialog.showProgressDialog(mSelf, "正在处理...", false);
            }
        }
        else
        {
            if (mSubmit != null)
            {
                mSubmit.setEnabled(true);
            }
            if (mDialog != null)
            {
                mDialog.hideProgressDialog();
            }
        }
    }
	
	/**
	 * The checks run in order and only the first failure is toasted. For example, a two-character
	 * name with a 17-digit number passes both name checks and stops at the length check. The
	 * request is sent only when every check passes.
	 */
	private void submit()
	{
		String name = mName.getText().toString().trim();
		String num = mNum.getText().toString().trim();
		if(UtilsFunction.empty(name))
		{
			UIHelper.toast(mSelf, "姓名不能为空");
		}
		else if(name.length() > 4)
		{
			UIHelper.toast(mSelf, "姓名不能超过4个字");
		}
		else if(UtilsFunction.empty(num))
		{
			UIHelper.toast(mSelf, "身份证号码不能为空");
		}
		else if(!(num.length() == 15 || num.length() == 18))
		{
			UIHelper.toast(mSelf, "身份证号码长度必须是15或者18位");
		}
		else
		{
			showLoading(true);
			AccountMgr.getInstance().reauth(name, num);
		}
	}

	@Override
	public void onClick(View v)
	{
		int viewId = v.getId();
		if (viewId == id_back)
		{
			mSelf.finish();
		}

		if (viewId == id_tv_submit)
		{
			submit();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mSelf = this;
		mDialog = new DialogManager(mSelf);

		EventNotifyCenter.add(SdkEvent.class, mLoginCallback);

		// FLAG_NOT_TOUCH_MODAL passes touches outside this window to the windows behind it, and
		// FLAG_WATCH_OUTSIDE_TOUCH still reports them here as ACTION_OUTSIDE.
		// setFinishOnTouchOutside(false) below keeps such touches from closing the activity.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		setContentView(HResources.layout("hlx_activity_identify"));
		
		tip = getIntent().getStringExtra(EXTRA_TIP);
		id_back = HResources.id("back");
		id_title = HResources.id("tv_title");
		id_tv_name = HResources.id("tv_name");
		id_tv_num = HResources.id("tv_num");
		id_tv_submit = HResources.id("tv_submit");
		
		id_message_tips = HResources.id("message_tips");
		
		findViewById(id_back).setOnClickListener(this);
		
		mTitle = findViewById(id_title);
		if(tip != null && tip.length() > 0)
		{
			mTitle.setText(tip);
		}
		
		mName = findViewById(id_tv_name);
		UtilsInputFilter.chineseFilter(this, mName, 4);
		mNum = findViewById(id_tv_num);
		
		mSubmit = findViewById(id_tv_submit);
		mSubmit.setOnClickListener(this);
		
		mName.requestFocus();
		UIHelper.showInputMethod(mName, 500L);
		
		mNum.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Reacting only to ACTION_DOWN submits once per Enter press instead of again on
				// key-up. Returning false lets the field handle the key as usual.
				if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
				{
					submit();					
				}
				return false;
			}
		});
		
		mMessageTips = findViewById(id_message_tips);
		// The text tells the user there is only one chance to change the real name and that it
		// must be filled in truthfully.
		mMessageTips.setText("您有且仅有一次修改实名的机会，请按照真实情况填写。");
		
		// setFinishOnTouchOutside exists only from API 11 (Honeycomb), which is why the version is
		// checked first.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			setFinishOnTouchOutside(false);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		EventNotifyCenter.remove(mLoginCallback);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// onResume makes mDialog anew. Until then, showLoading only toggles the submit button.
		if(mDialog != null)
		{
			mDialog.dismissDialog();
			mDialog = null;
		}
		
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		mDialog = new DialogManager(mSelf);
		// Orientation is set only when UtilsVersion.hasOreo() is false. It is landscape when
		// SdkConfig reports landscape and portrait for any other value.
		if (!UtilsVersion.hasOreo())
		{
	            if (SdkConfig.getInstance().getOriention() == SdkConfig.Oriention.ORIENTATION_LANDSCAPE)
	            {
	                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	            }
	            else
	            {
	                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	            }
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return super.onTouchEvent(event);
	}
	
	/**
	 * EventNotifyCenter calls onIdentify for message 1293 with the reauth result. It always clears
	 * the loading state and toasts msg. On failure the form stays open with submit enabled, so the
	 * user can try again.
	 */
	private CallbackHandler mLoginCallback = new CallbackHandler()
	{
		@EventNotifyCenter.MessageHandler(message = 1293)
		public void onIdentify(boolean success, String msg)
		{
			HLog.info(this, "onIdentify result %b, %s", success, msg);
			showLoading(false);
			UIHelper.toast(mSelf, msg);
			if(success)
			{
				PayMgr.getInstance().resetChanelInfos();
				//成功后关闭实名认证窗口
				mSelf.finish();
			}
		}
	};
}
