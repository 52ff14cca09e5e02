// Stand-in for the XG push SDK's XGPushManager: there is no push server, so no notification ever
// arrives and the callback is never called.
package com.tencent.android.tpush;

import android.app.Activity;

public class XGPushManager {
    public static void setNotifactionCallback(XGPushNotifactionCallback callback) {
    }

    public static void onActivityStarted(Activity activity) {
    }

    public static void onActivityStoped(Activity activity) {
    }
}
