package com.veltaria.mo.activity.shortcut;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import com.veltaria.mo.R;
import com.veltaria.mo.view.ScanDialog;

public class ScanShortActivity extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_null);
        // The system alert type keeps the dialog visible after this activity finishes. It must be
        // set before show().
        ScanDialog.getInstance(getApplicationContext()).getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        ScanDialog.getInstance(getApplicationContext()).show();
        finish();
    }
}
