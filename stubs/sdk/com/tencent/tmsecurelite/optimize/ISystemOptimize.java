// Stand-in for TMS-lite's optimizer service interface; only the Tencent manager app implements it.
package com.tencent.tmsecurelite.optimize;

import android.os.IInterface;
import android.os.RemoteException;

import com.tencent.tmsecurelite.commom.ITmsCallback;

import java.util.List;

public interface ISystemOptimize extends IInterface {
    int startScanRubbishWithPath(IRubbishScanListenerEx listener) throws RemoteException;

    void cleanRubbishWithProgressSafely(IRubbishCleanObserver observer, List<String> paths, int flags)
            throws RemoteException;

    void getAllRuningTaskAsync(boolean withSystem, ITmsCallback callback) throws RemoteException;

    void killTasksAsync(List<String> packageNames, ITmsCallback callback) throws RemoteException;

    void clearAppsCacheAsync(ITmsCallback callback) throws RemoteException;
}
