/*
 * Hides or shows the soft keyboard for whichever view currently has focus in an Activity. Both
 * methods cast the Context to Activity, so callers must pass an Activity. Both do nothing when no
 * view is focused or the focused view has no window token.
 */
package com.veltaria.mo.utils;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

//软键盘的管理类
public class SoftKeyboardUtil {

	//隐藏软键盘
	public static void hideSoftKeyboard(Context mContext) { 
	    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);  
	    View view = ((Activity) mContext).getCurrentFocus();  
	    if (view != null) {
	        IBinder binder = ((Activity) mContext).getCurrentFocus().getWindowToken();
	        if (imm != null && binder != null) {
	            // HIDE_NOT_ALWAYS hides the keyboard unless it was opened with SHOW_FORCED.
	            imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
	        }
	    }
	}
	
	//显示软键盘
	public static void showSoftKeyboard(Context mContext){
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = ((Activity) mContext).getCurrentFocus();
		if (view != null) {
			IBinder binder = ((Activity) mContext).getCurrentFocus().getWindowToken();
			if (imm != null && binder != null) {
				// Flag 0 asks for a plain show on the focused view itself; the window token is
				// only checked, not passed.
				imm.showSoftInput(view, 0);
			}
		}
	}
}
