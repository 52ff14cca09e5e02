package com.veltaria.mo.TBase.Utils;

import android.util.Log;

/**
 * 应用日志：以固定标签写入 android.util.Log
 */
public class TLog {

    private static final String TAG = "MO";

    public static TLog tLog() {
        return new TLog();
    }

    public void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
