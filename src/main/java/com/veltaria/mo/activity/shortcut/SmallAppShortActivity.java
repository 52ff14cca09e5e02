package com.veltaria.mo.activity.shortcut;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.veltaria.mo.R;
import com.veltaria.mo.activity.SmallAppActivity;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.utils.ShortCutUtils;

public class SmallAppShortActivity extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_null);
        // The application context needs FLAG_ACTIVITY_NEW_TASK to start an activity outside an
        // activity task.
        final Intent intent = new Intent(this.getApplicationContext(), SmallAppActivity.class);
        boolean showState = MoApplication.getInstance().ifAppShow();
        intent.putExtra("isShow", showState);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT replaces the extras of any existing PendingIntent with request code
        // 6 for this component, so "isShow" is always current.
        PendingIntent pIntent = PendingIntent.getActivity(MoApplication.getInstance(), 6, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        try {
            pIntent.send();
        } catch (Exception e) {
            // Fall back to starting the activity directly
            startActivity(intent);
            long remainTime = ShortCutUtils.getRemainingCooldown(getApplicationContext());
            if (remainTime != 0) {
                ShortCutUtils.showDelayedDialog(getApplicationContext(), ShortCutUtils.getRemainingCooldown(getApplicationContext()));
            }
        }

        finish();
    }
}
