package com.veltaria.mo.activity.shortcut;

import android.app.Activity;
import android.os.Bundle;

import com.veltaria.mo.R;
import com.veltaria.mo.utils.ShortCutUtils;

/**
 * Function : 乐视视频图标
 */
public class LeVideoActivity extends Activity {

	/**
	 * Launcher shortcut with an empty layout. It triggers the action and finishes at once, so no
	 * screen stays visible.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_null);
		ShortCutUtils.claimLetvReward(getApplicationContext(), 0);
        finish();
	}
}
