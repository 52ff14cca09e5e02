/*
 * Process-wide holder for a MediaProjectionManager, an Intent and an int result. Plain accessors
 * set and read them, so separate components can share them through getInstance.
 */
package com.veltaria.mo.activity;

import android.app.Application;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;

public class ShotApplication extends Application {
    private static ShotApplication instance = null;
    private MediaProjectionManager mMediaProjectionManager; // 截屏
    private Intent intent;
    private int result;

    /**
     * Synchronized lazy creation: the first call makes the instance and every later call returns
     * that same object.
     */
    public synchronized static ShotApplication getInstance() {
        if (null == instance) {
            instance = new ShotApplication();
        }
        return instance;
    }

    public MediaProjectionManager getMediaProjectionManager() {
        return mMediaProjectionManager;
    }

    public void setMediaProjectionManager(MediaProjectionManager mMediaProjectionManager) {
        this.mMediaProjectionManager = mMediaProjectionManager;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

}
