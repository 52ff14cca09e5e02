// Stand-in for TMS-lite's rubbish-scan listener.
package com.tencent.tmsecurelite.optimize;

import android.os.RemoteException;

import com.tencent.tmsecurelite.commom.DataEntity;

public interface IRubbishScanListenerEx {
    void onScanStarted() throws RemoteException;

    void onScanProgressChanged(int progress) throws RemoteException;

    void onScanPathChanged(String path) throws RemoteException;

    void onRubbishFound(int type, DataEntity data) throws RemoteException;

    void onScanFinished() throws RemoteException;

    void onScanCanceled() throws RemoteException;
}
