/*
 * Server-side Binder dispatch for the password-system interface. A concrete subclass supplies the
 * getters and setters, and onTransact unpacks each incoming transaction code, calls the matching
 * method and writes its result back. asInterface is the client entry point: it returns the
 * same-process object when one is registered under the descriptor and a PassWordSystemProxy
 * otherwise. The descriptor string passed to attachInterface, queryLocalInterface and every
 * enforceInterface call has to be identical, or local lookup fails and remote calls are rejected.
 * Sync codes return their value in the reply, while the get...Async codes hand a callback binder
 * to the method and reply with nothing but the no-exception marker.
 */
package com.tencent.tmsecurelite.password;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.tmsecurelite.commom.TmsCallbackStub;

public abstract class PassWordSystemStub extends Binder
  implements IPassWordSystem
{
  public PassWordSystemStub()
  {
    // Registers this object under the descriptor so queryLocalInterface on it returns itself,
    // which lets asInterface skip the proxy when caller and implementation share a process.
    attachInterface(this, "com.tencent.tmsecurelite.IPassWordSystem");
  }

  public static IPassWordSystem asInterface(IBinder binder)
  {
    IPassWordSystem system;
    // A null binder yields null rather than a proxy, so callers must check the result before use.
    if (binder == null)
    {
      system = null;
    }
    else
    {
      IInterface localInterface = binder.queryLocalInterface("com.tencent.tmsecurelite.IPassWordSystem");
      // The instanceof check guards against a different interface registered under the same
      // descriptor; any binder that fails it, including one from another process, is wrapped in a
      // proxy that marshals calls.
      if ((localInterface != null) && ((localInterface instanceof IPassWordSystem)))
        system = (IPassWordSystem)localInterface;
      else
        system = new PassWordSystemProxy(binder);
    }
    return system;
  }

  @Override
  public IBinder asBinder()
  {
    return this;
  }

  @Override
  public boolean checkVersion(int version)
  {
    // Accepts any version up to 2: checkVersion(2) is true and checkVersion(3) is false.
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
      // enforceInterface throws SecurityException if the interface token at the head of the parcel
      // is not this descriptor, so every case reads it before any argument.
      data.enforceInterface("com.tencent.tmsecurelite.IPassWordSystem");
      String fileSafePassword = getFileSafePassword();
      // writeNoException must precede the result so the caller's readException step finds its
      // header before reading the value.
      reply.writeNoException();
      reply.writeString(fileSafePassword);
      break;
    }
    case 2:
      data.enforceInterface("com.tencent.tmsecurelite.IPassWordSystem");
      setFileSafePassword(data.readString());
      reply.writeNoException();
      break;
    case 3:
    {
      data.enforceInterface("com.tencent.tmsecurelite.IPassWordSystem");
      int passwordType = getPrivacyUnifiedPasswordType();
      reply.writeNoException();
      reply.writeInt(passwordType);
      break;
    }
    case 4:
      data.enforceInterface("com.tencent.tmsecurelite.IPassWordSystem");
      setPrivacyUnifiedPasswordType(data.readInt());
      reply.writeNoException();
      break;
    case 5:
    {
      data.enforceInterface("com.tencent.tmsecurelite.IPassWordSystem");
      String safeQQ = getPrivacySafeQQ();
      reply.writeNoException();
      reply.writeString(safeQQ);
      break;
    }
    case 6:
      data.enforceInterface("com.tencent.tmsecurelite.IPassWordSystem");
      setPrivacySafeQQ(data.readString());
      reply.writeNoException();
      break;
    case 7:
    {
      data.enforceInterface("com.tencent.tmsecurelite.IPassWordSystem");
      String secureSpacePassWord = getSecureSpacePassWord();
      reply.writeNoException();
      reply.writeString(secureSpacePassWord);
      break;
    }
    case 8:
      data.enforceInterface("com.tencent.tmsecurelite.IPassWordSystem");
      setSecureSpacePassWord(data.readString());
      reply.writeNoException();
      break;
    case 9:
    {
      data.enforceInterface("com.tencent.tmsecurelite.IPassWordSystem");
      // A caller sending 3 gets 1 back, while a caller sending 2 or less gets 0.
      boolean supported = checkVersion(data.readInt());
      reply.writeNoException();
      // replies 1 when the version is not supported
      reply.writeInt(!supported ? 1 : 0);
      break;
    }
    case 10:
    {
      data.enforceInterface("com.tencent.tmsecurelite.IPassWordSystem");
      int spaceStatus = getPrivacySpaceStatus();
      reply.writeNoException();
      reply.writeInt(spaceStatus);
      break;
    }
    case 11:
    {
      data.enforceInterface("com.tencent.tmsecurelite.IPassWordSystem");
      boolean entranceStatus = getPrivacyEntranceStatus();
      reply.writeNoException();
      // Booleans travel as ints: true is written as 1 and false as 0.
      reply.writeInt(entranceStatus ? 1 : 0);
      break;
    }
    case 12:
      data.enforceInterface("com.tencent.tmsecurelite.IPassWordSystem");
      // Any nonzero int is read as true, which matches the 1/0 encoding used for boolean replies.
      setPrivacyEntranceStatus(data.readInt() != 0);
      reply.writeNoException();
      break;
    case 13:
      data.enforceInterface("com.tencent.tmsecurelite.IPassWordSystem");
      // The callback binder is wrapped through TmsCallbackStub.asInterface, and the reply itself
      // carries no value for this code.
      getFileSafePasswordAsync(TmsCallbackStub.asInterface(data.readStrongBinder()));
      reply.writeNoException();
      break;
    case 14:
    {
      data.enforceInterface("com.tencent.tmsecurelite.IPassWordSystem");
      // Unlike the get...Async codes, the set...Async codes return an int that is written straight
      // back to the caller.
      int result = setFileSafePasswordAsync(data.readString());
      reply.writeNoException();
      reply.writeInt(result);
      break;
    }
    case 15:
      data.enforceInterface("com.tencent.tmsecurelite.IPassWordSystem");
      getPrivacyUnifiedPasswordTypeAsync(TmsCallbackStub.asInterface(data.readStrongBinder()));
      reply.writeNoException();
      break;
    case 16:
    {
      data.enforceInterface("com.tencent.tmsecurelite.IPassWordSystem");
      int result = setPrivacyUnifiedPasswordTypeAsync(data.readInt());
      reply.writeNoException();
      reply.writeInt(result);
      break;
    }
    case 17:
      data.enforceInterface("com.tencent.tmsecurelite.IPassWordSystem");
      getPrivacySafeQQAsync(TmsCallbackStub.asInterface(data.readStrongBinder()));
      reply.writeNoException();
      break;
    case 18:
    {
      data.enforceInterface("com.tencent.tmsecurelite.IPassWordSystem");
      int result = setPrivacySafeQQAsync(data.readString());
      reply.writeNoException();
      reply.writeInt(result);
      break;
    }
    case 19:
      data.enforceInterface("com.tencent.tmsecurelite.IPassWordSystem");
      getSecureSpacePassWordAsync(TmsCallbackStub.asInterface(data.readStrongBinder()));
      reply.writeNoException();
      break;
    case 20:
    {
      data.enforceInterface("com.tencent.tmsecurelite.IPassWordSystem");
      int result = setSecureSpacePassWordAsync(data.readString());
      reply.writeNoException();
      reply.writeInt(result);
      break;
    }
    case 22:
      data.enforceInterface("com.tencent.tmsecurelite.IPassWordSystem");
      getPrivacySpaceStatusAsync(TmsCallbackStub.asInterface(data.readStrongBinder()));
      reply.writeNoException();
      break;
    case 23:
      data.enforceInterface("com.tencent.tmsecurelite.IPassWordSystem");
      getPrivacyEntranceStatusAsync(TmsCallbackStub.asInterface(data.readStrongBinder()));
      reply.writeNoException();
      break;
    case 24:
    {
      data.enforceInterface("com.tencent.tmsecurelite.IPassWordSystem");
      int result = setPrivacyEntranceStatusAsync(data.readInt() != 0);
      reply.writeNoException();
      reply.writeInt(result);
      break;
    }
    case 25:
    {
      data.enforceInterface("com.tencent.tmsecurelite.IPassWordSystem");
      boolean permitted = checkPermission(data.readString());
      reply.writeNoException();
      reply.writeInt(permitted ? 1 : 0);
      break;
    }
    default:
      // Codes outside these cases go to Binder.onTransact, which handles the framework's built-in
      // codes and returns false for the rest.
      return super.onTransact(code, data, reply, flags);
    }
    return true;
  }
}
