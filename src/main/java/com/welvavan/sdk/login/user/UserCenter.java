/*
 * Fetches user details over HTTP, caches them by user id and announces results through event
 * notifications. A lookup returns a cached value at once, or null while an asynchronous request
 * starts. The event payload depends on whether the id belongs to the logged-in user. The cache is
 * filled only when a response parses.
 */
package com.welvavan.sdk.login.user;

import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.SdkHttp;
import com.welvavan.sdk.framework.base.http.io.Response;
import com.welvavan.sdk.framework.base.http.toolbox.error.VolleyError;
import com.welvavan.sdk.framework.base.json.Json;
import com.welvavan.sdk.framework.base.log.HLog;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.login.AccountMgr;
import com.welvavan.sdk.login.LoginUserInfo;

import java.util.HashMap;
import java.util.Map;

public class UserCenter {
	private static final String TAG = "UserCenter";
	
	/**
	 * Nothing in this class removes entries, so a later non-forced lookup returns the last parsed
	 * value.
	 */
	private Map<Long, UserDetailInfo> mUserCache = new HashMap<Long, UserDetailInfo>();
	
	public synchronized static UserCenter get() {
		return Singleton.singleton;
	}

	private static class Singleton {
		public static UserCenter singleton = new UserCenter();
	}

	private UserCenter() {

	}

	/** 请求用户信息, 结果通过事件通知 (1032: 自己, 1031: 其他用户) */
	private void requestUserInfo(final long userId) {
		String url = "http://floor.example/user/info/ANDROID/2.0";
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", String.valueOf(userId));
		SdkHttp.getInstance().performStringRequest(url, params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				LoginUserInfo login = AccountMgr.getInstance().getLoginUserInfo();
				try {
					UserDetailInfo userDetailInfo = Json.parseJsonObject(response, UserDetailInfo.class);
					// 缓存用户信息
					mUserCache.put(userId, userDetailInfo);
					// Own-user events carry only the success flag and the info, while other-user
					// events also carry the user id.
					if (null != login && login.uid == userId) {
						EventNotifyCenter.notifyEvent(SdkEvent.class, 1032, true, userDetailInfo);
					} else {
						EventNotifyCenter.notifyEvent(SdkEvent.class, 1031, true, userId, userDetailInfo);
					}
				} catch (Exception e) {
					// 错误处理
					HLog.error(this, "requestUserInfo e = " + e + ", response = " + response);
					// A parse failure reports false with null info, the same as a network error.
					if (null != login && login.uid == userId) {
						EventNotifyCenter.notifyEvent(SdkEvent.class, 1032, false, null);
					} else {
						EventNotifyCenter.notifyEvent(SdkEvent.class, 1031, false, userId, null);
					}
				}
			}
		}, 
		new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error){
				HLog.error(this, "requestUserInfo onErrorResponse e = " + error);
				// The login is read when the error arrives, so the event choice follows the
				// account at that moment.
				LoginUserInfo login = AccountMgr.getInstance().getLoginUserInfo();
				if (null != login && login.uid == userId) {
					EventNotifyCenter.notifyEvent(SdkEvent.class, 1032, false, null);
				} else {
					EventNotifyCenter.notifyEvent(SdkEvent.class, 1031, false, userId, null);
				}
			}
		}, true);
	}
	
	public UserDetailInfo getMyUserInfo(boolean forceRequest) {
		UserDetailInfo result = null;
		// Null is returned when nobody is logged in, and no request is made.
		LoginUserInfo loginUserInfo = AccountMgr.getInstance().getLoginUserInfo();
		if (null != loginUserInfo) {
			result =  getUserInfo(loginUserInfo.uid, forceRequest);
		} else {
			HLog.info(TAG, "get my userinfo but not login");
		}
		return result;
	}
	
	public UserDetailInfo getUserInfo(long userId) {
		UserDetailInfo result = mUserCache.get(userId);
		// 本地缓存没有 则重新请求
		if (null == result) {
			requestUserInfo(userId);
		}
		return result;
	}
	
	/**
	 * A forced call always returns null and relies on the event, and otherwise it behaves like the
	 * cache lookup above.
	 */
	public UserDetailInfo getUserInfo(long userId, boolean forceRequest) {
		UserDetailInfo result = null;
		if (forceRequest) {
			// 会异步通过事件通知界面层
			requestUserInfo(userId);
		} else {
			result = getUserInfo(userId);
		}
		return result;
	}
}
