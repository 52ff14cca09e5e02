package com.veltaria.mo.activity.shortcut;

import android.app.Activity;
import android.os.Bundle;

import com.veltaria.mo.R;
import com.veltaria.mo.utils.ShortCutUtils;

/**
 * 共享单车快捷图标
 */
public class ShareBikeActivity extends Activity {

    /**
     * Launcher shortcut with an empty layout. It shows the bike dialog and finishes at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_null);
        ShortCutUtils.showShareBikeDialog();
        finish();
    }
}
