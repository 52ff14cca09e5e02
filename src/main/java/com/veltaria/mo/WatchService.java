/*
 * Service that keeps the process named in Process_Name alive: in onCreate, onTrimMemory and
 * onDestroy it checks Utils.isProessRunning and, if that process is absent, starts
 * FloatWindowService through the binder's startService. onBind hands out the same binder, so bound
 * clients can start or stop FloatWindowService. START_STICKY asks the system to recreate this
 * service after it is killed.
 */
package com.veltaria.mo;

import com.veltaria.mo.base.MoApplication;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.veltaria.mo.service.FloatWindowService;

public class WatchService extends Service {
	private String Process_Name = "com.veltaria.mo:floatwindowsService";
	private IMyAidlService binder = new IMyAidlService.Stub() {
		@Override
		public void stopService() throws RemoteException {
			Intent ins = new Intent(
					WatchService.this.getBaseContext(),
					FloatWindowService.class);
			WatchService.this.getBaseContext().stopService(ins);
		}

		@Override
		public void startService() throws RemoteException {
			Intent ins = new Intent(
					WatchService.this.getBaseContext(),
					FloatWindowService.class);
			WatchService.this.getBaseContext().startService(ins);
		}
		
	};

	@Override
	public IBinder onBind(Intent intent) {
		return (IBinder) binder;
	}

	@Override
	public void onTrimMemory(int level) {
		// 调用前台服务浮窗界面不消失
		keepFloatService();
	}

	@Override
	public void onCreate() {
		keepFloatService();
	}

	@Override
	public void onDestroy() {
		keepFloatService();
		MoApplication.getTLog().i("WatchService Destory");
	}

	// 浮窗服务进程不在运行时重新启动
	private void keepFloatService() {
		// The check uses the process name, not the service class.
		if (!Utils.isProessRunning(this, Process_Name)) {
			try {
				binder.startService();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}
}
