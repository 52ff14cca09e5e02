package com.veltaria.mo.activity.shortcut;

import android.app.Activity;
import android.os.Bundle;

import com.veltaria.mo.utils.RecordUtils;

/**
 * 开始或停止录音Activity
 */
public class RecordActivity extends Activity {

    /**
     * Toggles recording using the application context, so the recording is not tied to this
     * activity, and finishes at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecordUtils.toggleRecording(this.getApplicationContext(), 0);
        finish();
    }
}
