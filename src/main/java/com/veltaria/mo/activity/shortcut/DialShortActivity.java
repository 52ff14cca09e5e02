package com.veltaria.mo.activity.shortcut;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import com.veltaria.mo.view.DialDialog;

/**
 * Function : 拨号图标
 */
public class DialShortActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A system alert window is not tied to this activity's window, so the dialog stays up
		// after finish(). The type must be set before showing.
		DialDialog.getInstance(getApplicationContext()).getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		DialDialog.getInstance(getApplicationContext()).showAndLoad();
		finish();
	}
	
}
