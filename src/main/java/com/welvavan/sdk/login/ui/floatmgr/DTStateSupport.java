/*
 * Lazily created process-wide flag that reports the first floating-window boot once.
 */
package com.welvavan.sdk.login.ui.floatmgr;

public class DTStateSupport
{
	private static DTStateSupport instance;
	
	public static synchronized DTStateSupport getInstance()
	{
		if (instance == null)
		{
			instance = new DTStateSupport();
			instance.mFirstBootFloatWindow = true;
		}
		
		return instance;
	}
	
	
	/**
	 * Consumes the flag: the first call after creation returns true, and later calls return false
	 * unless mFirstBootFloatWindow is set true again from outside.
	 */
	public boolean isFirstBootFloatWindow()
	{
		boolean flag = false;
		if (mFirstBootFloatWindow)
		{
			flag = true;
			mFirstBootFloatWindow = false;
		}
		
		return flag;
	}
	
	public boolean mFirstBootFloatWindow = true;
}
