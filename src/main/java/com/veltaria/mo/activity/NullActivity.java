/*
 * Shows an empty layout and, 20 ms after each resume, closes itself from a background thread.
 * Before closing, it sends its whole task to the back unless the "ifAppShow" extra was true.
 */
package com.veltaria.mo.activity;

import android.app.Activity;
import android.os.Bundle;

import com.veltaria.mo.R;

public class NullActivity extends Activity {
    private boolean isAppShow;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_null);
        isAppShow=getIntent().getBooleanExtra("ifAppShow",false);
    }
    @Override
    protected void onResume() {
        super.onResume();
        new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if(!isAppShow){
                    // Passing true moves the task back even when this activity is not its root.
                    moveTaskToBack(true);
                }
                finish();
            }
        }.start();
    }
}
