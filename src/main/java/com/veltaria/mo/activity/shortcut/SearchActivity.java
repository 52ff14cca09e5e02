package com.veltaria.mo.activity.shortcut;

import android.app.Activity;
import android.os.Bundle;

import com.veltaria.mo.R;
import com.veltaria.mo.constants.ApiUrls;
import com.veltaria.mo.utils.ShortCutUtils;

/**
 * Function : 快捷菜单图标
 */
public class SearchActivity extends Activity {

	/**
	 * Launcher shortcut with an empty layout. It opens the shortcut menu with the search URL and
	 * finishes.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_null);
		ShortCutUtils.showShortcutMenu(getApplicationContext(), 1, ApiUrls.searchUrl);
        finish();
	}

}
