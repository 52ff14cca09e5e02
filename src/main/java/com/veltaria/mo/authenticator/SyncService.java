/*
 * Builds a SyncAdapter in onCreate while holding a shared lock and returns its binder from onBind.
 * The adapter field is static, so each new onCreate replaces the instance that all binds return.
 */
package com.veltaria.mo.authenticator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SyncService extends Service {
    private final static Object lock = new Object();
    private static SyncAdapter syncAdapter = null;

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (lock) {
            syncAdapter = new SyncAdapter(getApplicationContext(), true);
        }
    }
}
