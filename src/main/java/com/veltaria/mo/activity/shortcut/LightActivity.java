package com.veltaria.mo.activity.shortcut;

import android.app.Activity;
import android.os.Bundle;

import com.veltaria.mo.R;
import com.veltaria.mo.utils.ShortCutUtils;

/**
 * Function : 手电筒
 */
public class LightActivity extends Activity {

    /**
     * Launcher shortcut with an empty layout. It toggles the flashlight and finishes at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_null);
        ShortCutUtils.toggleFlashlight(getApplicationContext());
        finish();
    }
}
