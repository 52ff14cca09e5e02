/*
 * Opens HomeActivity in a new task with the extra "Capture_result" set to true, then finishes
 * itself at once.
 */
package com.veltaria.mo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class EmptyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(EmptyActivity.this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("Capture_result", true);
        startActivity(intent);
        finish();
    }
}
