/*
 * Integer event ids for saving, querying and deleting usage records and for updating their end
 * time.
 */
package com.welvavan.sdk.login.usage;

public class UsageDbEvent{
	// 数据库事件
	public static final int SAVE_USAGE_INFO = 22;     //保存使用信息  
	public static final int QUERY_USAGE_INFO = 23;    //查询使用信息
	public static final int DEL_USAGE_INFO = 24;      //删除使用信息
	public static final int UPDATE_USAGE_INFO_ENDTIME= 25;      //更新结束使用信息时间
	
	
}
