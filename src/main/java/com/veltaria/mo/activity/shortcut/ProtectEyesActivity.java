package com.veltaria.mo.activity.shortcut;

import android.app.Activity;
import android.os.Bundle;

import com.veltaria.mo.R;
import com.veltaria.mo.utils.ShortCutUtils;

/**
 * Function : 护眼模式图标
 */
public class ProtectEyesActivity extends Activity {

    /**
     * Launcher shortcut with an empty layout. It toggles eye-protection mode and finishes at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_null);
        ShortCutUtils.toggleProtectEyes(getApplicationContext());
        finish();
    }
}
