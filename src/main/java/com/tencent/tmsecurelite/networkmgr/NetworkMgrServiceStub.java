/*
 * Server-side Binder base for a network-management service, whose subclasses supply the
 * INetworkMgrService methods. onTransact unpacks each transaction code, checks the interface
 * token, calls the matching method and writes the reply. asInterface hands callers the local
 * object when it lives in the same process, and otherwise a NetworkMgrServiceProxy. Codes 2, 3, 4
 * and 6 take a callback binder and return nothing, while 1, 5 and 7 write a boolean as an int.
 */
package com.tencent.tmsecurelite.networkmgr;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.tmsecurelite.commom.TmsCallbackStub;

public abstract class NetworkMgrServiceStub extends Binder implements
		INetworkMgrService {
	public NetworkMgrServiceStub() {
		// Registering under this descriptor lets queryLocalInterface return this object to
		// same-process callers.
		attachInterface(this, "com.tencent.tmsecurelite.networkmgr.INetworkMgrService");
	}

	public static INetworkMgrService asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iin = (IInterface) obj
				.queryLocalInterface("com.tencent.tmsecurelite.networkmgr.INetworkMgrService");
		// If no local object is registered under the descriptor, the caller is remote and gets a
		// proxy that marshals calls.
		if (((iin != null) && (iin instanceof INetworkMgrService))) {
			return (INetworkMgrService) iin;
		}
		return new NetworkMgrServiceProxy(obj);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
		case 3:{ // queryAllFlow
			// enforceInterface throws SecurityException when the caller's token differs from this
			// descriptor.
			data.enforceInterface("com.tencent.tmsecurelite.networkmgr.INetworkMgrService");
			// The strong binder is wrapped as a callback, so results can be delivered to the
			// client later rather than in this reply.
			this.queryAllFlow(TmsCallbackStub.asInterface(data.readStrongBinder()));
			reply.writeNoException();
			return true;
		}
		case 2:{ // queryAppFlow
			data.enforceInterface("com.tencent.tmsecurelite.networkmgr.INetworkMgrService");
			String _arg0;
			// The string is read before the callback binder because the caller writes them in that
			// order.
			_arg0 = data.readString();
			this.queryAppFlow(_arg0, TmsCallbackStub.asInterface(data.readStrongBinder()));
			reply.writeNoException();
			return true;
		}
		case 1:{ // isSupportNetwokDual
			data.enforceInterface("com.tencent.tmsecurelite.networkmgr.INetworkMgrService");
			boolean _result = this.isSupportNetwokDual();
			reply.writeNoException();
			// the reply carries the inverted flag
			reply.writeInt(_result ? 0 : 1);
			return true;
		}
		case 4:{ // queryFlowBookUrl
			data.enforceInterface("com.tencent.tmsecurelite.networkmgr.INetworkMgrService");
			this.queryFlowBookUrl(TmsCallbackStub.asInterface(data.readStrongBinder()));
			reply.writeNoException();
			return true;
		}
		case 6:{ // updateTmsConfigAsync
			data.enforceInterface("com.tencent.tmsecurelite.networkmgr.INetworkMgrService");
			this.updateTmsConfigAsync(TmsCallbackStub.asInterface(data.readStrongBinder()));
			reply.writeNoException();
			return true;
		}
		case 5:{ // checkVersion
			data.enforceInterface("com.tencent.tmsecurelite.networkmgr.INetworkMgrService");
			int _arg0;
			_arg0 = data.readInt();
			boolean _result = this.checkVersion(_arg0);
			reply.writeNoException();
			reply.writeInt(_result ? 1 : 0);
			return true;
		}
		case 7:{ // checkPermission
			data.enforceInterface("com.tencent.tmsecurelite.networkmgr.INetworkMgrService");
			String _arg0;
			_arg0 = data.readString();
			boolean _result = this.checkPermission(_arg0);
			reply.writeNoException();
			reply.writeInt(_result ? 1 : 0);
			return true;
		}

		default:
			// Codes this switch does not handle go to Binder's own handling.
			return super.onTransact(code, data, reply, flags);
		}
	}

	@Override
	public boolean checkVersion(int version) {
		// Any version up to 2 is accepted. For example, 2 returns true and 3 returns false.
		if (2 >= version) {
			return true;
		}
		return false;
	}
}
