/*
 * Contract for float frames: cancel handling and a click listener to notify.
 */
package com.welvavan.sdk.login.ui.floatmgr;

import android.view.View;

public interface IFloatFrame {
	public void OnCancle();
	public void setLogoClicker(View.OnClickListener logoClicker);
}
