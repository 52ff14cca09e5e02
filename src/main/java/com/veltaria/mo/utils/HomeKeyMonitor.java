package com.veltaria.mo.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听 Home 键、最近任务键和锁屏（系统关闭对话框广播的 reason）
 */
public class HomeKeyMonitor {

    public interface HomeKeyCallback {
        void onHomePressed();

        void onRecentAppsPressed();

        void onKeyguardRequested();
    }

    private final Context context;
    private HomeKeyCallback callback;
    private BroadcastReceiver receiver;

    public HomeKeyMonitor(Context context) {
        this.context = context;
    }

    public void setCallback(HomeKeyCallback homeKeyCallback) {
        callback = homeKeyCallback;
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    String reason = intent.getStringExtra("reason");
                    if (callback == null || reason == null) {
                        return;
                    }
                    if (reason.equals("homekey")) {
                        callback.onHomePressed();
                    } else if (reason.equals("recentapps")) {
                        callback.onRecentAppsPressed();
                    } else if (reason.equals("lock")) {
                        callback.onKeyguardRequested();
                    }
                }
            };
            context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
    }

    public void stop() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
