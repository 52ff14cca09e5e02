/*
 * Binder stub for the software-move service. A subclass provides version and root checks, app
 * queries and moves, and onTransact maps seven transaction codes onto those methods. asInterface
 * returns the local implementation in the same process, a SoftMoveServiceProxy otherwise, and null
 * for a null binder. Root acquisition, app queries, moves and config updates take a callback
 * binder and reply with only the no-exception marker. Root status, version and permission checks
 * write their answer into the reply.
 */
package com.tencent.tmsecurelite.softwaremove;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.tmsecurelite.commom.TmsCallbackStub;

public abstract class SoftMoveServiceStub extends Binder
  implements ISoftMoveService
{
  public SoftMoveServiceStub()
  {
    attachInterface(this, "com.tencent.tmsecurelite.softwaremove.ISoftMoveService");
  }

  public static ISoftMoveService asInterface(IBinder binder)
  {
    ISoftMoveService service;
    if (binder == null)
    {
      service = null;
    }
    else
    {
      IInterface localInterface = binder.queryLocalInterface("com.tencent.tmsecurelite.softwaremove.ISoftMoveService");
      if ((localInterface != null) && ((localInterface instanceof ISoftMoveService)))
        service = (ISoftMoveService)localInterface;
      else
        service = new SoftMoveServiceProxy(binder);
    }
    return service;
  }

  @Override
  public IBinder asBinder()
  {
    return this;
  }

  @Override
  public boolean checkVersion(int version)
  {
    // Returns true for any version of 2 or below, so a caller sending 3 is told it is unsupported.
    return 2 >= version;
  }

  @Override
  protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    switch (code)
    {
    case 1:
    {
      data.enforceInterface("com.tencent.tmsecurelite.softwaremove.ISoftMoveService");
      boolean supported = checkVersion(data.readInt());
      reply.writeNoException();
      // replies 1 when the version is not supported
      reply.writeInt(!supported ? 1 : 0);
      break;
    }
    case 2:
    {
      data.enforceInterface("com.tencent.tmsecurelite.softwaremove.ISoftMoveService");
      // The root status int is passed back unchanged, with no mapping to a boolean.
      int rootStatus = getRootStatus();
      reply.writeNoException();
      reply.writeInt(rootStatus);
      break;
    }
    case 3:
      data.enforceInterface("com.tencent.tmsecurelite.softwaremove.ISoftMoveService");
      acquireRootAsync(TmsCallbackStub.asInterface(data.readStrongBinder()));
      reply.writeNoException();
      break;
    case 4:
      data.enforceInterface("com.tencent.tmsecurelite.softwaremove.ISoftMoveService");
      queryAppsCanMoveToSdAsync(TmsCallbackStub.asInterface(data.readStrongBinder()));
      reply.writeNoException();
      break;
    case 5:
      data.enforceInterface("com.tencent.tmsecurelite.softwaremove.ISoftMoveService");
      // Arguments are read as string, int, then callback, in that order. The int becomes true only
      // when it is 0, so a caller sending 1 passes false.
      moveAppToExternalAsync(data.readString(), data.readInt() == 0,
          TmsCallbackStub.asInterface(data.readStrongBinder()));
      reply.writeNoException();
      break;
    case 6:
      data.enforceInterface("com.tencent.tmsecurelite.softwaremove.ISoftMoveService");
      updateTmsConfigAsync(TmsCallbackStub.asInterface(data.readStrongBinder()));
      reply.writeNoException();
      break;
    case 7:
    {
      data.enforceInterface("com.tencent.tmsecurelite.softwaremove.ISoftMoveService");
      // The result is sent as 1 when checkPermission returns true and 0 otherwise.
      boolean permitted = checkPermission(data.readString());
      reply.writeNoException();
      reply.writeInt(permitted ? 1 : 0);
      break;
    }
    default:
      return super.onTransact(code, data, reply, flags);
    }
    return true;
  }
}
