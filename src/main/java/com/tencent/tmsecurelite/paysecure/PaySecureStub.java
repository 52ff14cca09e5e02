/*
 * Binder stub for the pay-security interface. onTransact decodes four transaction codes and
 * forwards each to the abstract IPaySecure methods a subclass implements. asInterface returns the
 * in-process object, or a PaySecureProxy for a remote binder, and null for a null binder. The
 * descriptor given to attachInterface must equal the one checked by queryLocalInterface and
 * enforceInterface.
 */
package com.tencent.tmsecurelite.paysecure;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.tmsecurelite.commom.TmsCallbackStub;

public abstract class PaySecureStub extends Binder
  implements IPaySecure
{
  public PaySecureStub()
  {
    attachInterface(this, "com.tencent.tmsecurelite.IPaySecure");
  }

  public static IPaySecure asInterface(IBinder binder)
  {
    IPaySecure secure;
    if (binder == null)
    {
      secure = null;
    }
    else
    {
      IInterface localInterface = binder.queryLocalInterface("com.tencent.tmsecurelite.IPaySecure");
      if ((localInterface != null) && ((localInterface instanceof IPaySecure)))
        secure = (IPaySecure)localInterface;
      else
        secure = new PaySecureProxy(binder);
    }
    return secure;
  }

  @Override
  public IBinder asBinder()
  {
    return this;
  }

  @Override
  public boolean checkVersion(int version)
  {
    // True for versions up to 2, so 1 and 2 pass and 3 fails.
    return 2 >= version;
  }

  @Override
  protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    switch (code)
    {
    case 1:
      data.enforceInterface("com.tencent.tmsecurelite.IPaySecure");
      // The first int is decoded as true only when it is 0, so any nonzero value passes false. The
      // callback binder is read after it, matching the order in which the caller must write them.
      checkPaySecure(data.readInt() == 0, TmsCallbackStub.asInterface(data.readStrongBinder()));
      reply.writeNoException();
      break;
    case 2:
    {
      data.enforceInterface("com.tencent.tmsecurelite.IPaySecure");
      boolean supported = checkVersion(data.readInt());
      reply.writeNoException();
      // replies 1 when the version is not supported
      reply.writeInt(!supported ? 1 : 0);
      break;
    }
    case 3:
      data.enforceInterface("com.tencent.tmsecurelite.IPaySecure");
      // Only the no-exception marker is written back; any outcome of the config update has to
      // reach the caller through the callback.
      updateTmsConfigAsync(TmsCallbackStub.asInterface(data.readStrongBinder()));
      reply.writeNoException();
      break;
    case 4:
    {
      data.enforceInterface("com.tencent.tmsecurelite.IPaySecure");
      boolean permitted = checkPermission(data.readString());
      reply.writeNoException();
      // The permission check's boolean is sent as 1 for true and 0 for false.
      reply.writeInt(permitted ? 1 : 0);
      break;
    }
    default:
      return super.onTransact(code, data, reply, flags);
    }
    return true;
  }
}
