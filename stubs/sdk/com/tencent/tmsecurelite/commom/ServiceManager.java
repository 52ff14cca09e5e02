// Stand-in for TMS-lite's ServiceManager: names the Tencent manager's service, which only that app
// can serve, and returns the service interface only when the bound binder itself carries one.
package com.tencent.tmsecurelite.commom;

import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;

public class ServiceManager {
    private static final String MANAGER = "com.tencent.qqpimsecure";

    public static Intent getIntent(int type) {
        return new Intent("com.tencent.tmsecurelite.SERVICE_" + type).setPackage(MANAGER);
    }

    public static IInterface getInterface(int type, IBinder binder) {
        return binder == null ? null : binder.queryLocalInterface("com.tencent.tmsecurelite.SERVICE_" + type);
    }
}
