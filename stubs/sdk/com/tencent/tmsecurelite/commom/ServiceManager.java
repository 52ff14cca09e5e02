// Stand-in for TMS-lite's ServiceManager: names the Tencent manager's service, which only that app
// can serve, and returns the service interface the bound binder itself carries. A binder from the
// manager's own process speaks a protocol this stand-in cannot: for it, an interface is handed
// back whose scans and queries find nothing, so callers end in their empty-result state.
package com.tencent.tmsecurelite.commom;

import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.tencent.tmsecurelite.optimize.IRubbishCleanObserver;
import com.tencent.tmsecurelite.optimize.IRubbishScanListenerEx;
import com.tencent.tmsecurelite.optimize.ISystemOptimize;

import java.util.ArrayList;
import java.util.List;

public class ServiceManager {
    private static final String MANAGER = "com.tencent.qqpimsecure";

    public static Intent getIntent(int type) {
        return new Intent("com.tencent.tmsecurelite.SERVICE_" + type).setPackage(MANAGER);
    }

    public static IInterface getInterface(int type, IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface("com.tencent.tmsecurelite.SERVICE_" + type);
        return local != null ? local : new NothingFound(binder);
    }

    /** The manager's optimizer as far as this stand-in can reach it: nothing is found, nothing is cleaned. */
    private static class NothingFound implements ISystemOptimize {
        private final IBinder binder;

        NothingFound(IBinder binder) {
            this.binder = binder;
        }

        @Override
        public IBinder asBinder() {
            return binder;
        }

        @Override
        public int startScanRubbishWithPath(IRubbishScanListenerEx listener) throws RemoteException {
            listener.onScanStarted();
            listener.onScanFinished();
            return 0;
        }

        @Override
        public void cleanRubbishWithProgressSafely(IRubbishCleanObserver observer, List<String> paths, int flags) {
            observer.onCleanStart();
            observer.onCleanFinished();
        }

        @Override
        public void getAllRuningTaskAsync(boolean withSystem, ITmsCallback callback) throws RemoteException {
            callback.onArrayResultGot(0, new ArrayList<DataEntity>());
        }

        @Override
        public void killTasksAsync(List<String> packageNames, ITmsCallback callback) throws RemoteException {
            callback.onResultGot(0, new DataEntity());
        }

        @Override
        public void clearAppsCacheAsync(ITmsCallback callback) throws RemoteException {
            callback.onResultGot(0, new DataEntity());
        }
    }
}
