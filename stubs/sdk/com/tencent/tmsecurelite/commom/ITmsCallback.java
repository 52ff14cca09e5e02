// Stand-in for TMS-lite's callback for one result or a list of results.
package com.tencent.tmsecurelite.commom;

import android.os.RemoteException;

import java.util.ArrayList;

public interface ITmsCallback {
    void onResultGot(int errCode, DataEntity data) throws RemoteException;

    void onArrayResultGot(int errCode, ArrayList<DataEntity> data) throws RemoteException;
}
