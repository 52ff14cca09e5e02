package com.veltaria.mo;

import android.os.Binder;
import android.os.RemoteException;

/**
 * WatchService 的绑定接口：启动/停止悬浮窗服务。
 * 只在本进程内使用，Stub 就是一个普通的 Binder，不做跨进程编组。
 */
public interface IMyAidlService {

	void startService() throws RemoteException;

	void stopService() throws RemoteException;

	abstract class Stub extends Binder implements IMyAidlService {
	}
}
