/*
 * Starts FloatWindowService on any broadcast this receiver gets, if that service is not already
 * running. On a connectivity change it also starts DowloadService when Wi-Fi is connected,
 * MoApplication.isWifiDown() is true and the download service is not running.
 */
package com.veltaria.mo;

import com.veltaria.mo.base.MoApplication;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veltaria.mo.service.DowloadService;
import com.veltaria.mo.service.FloatWindowService;
import com.veltaria.mo.utils.CommonUtils;
import com.veltaria.mo.utils.ShortCutUtils;

public class FloatWindowsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		MoApplication.getTLog().i("floatWindowsReceiver"+intent.getAction());
		// The running check matches the service by its full class name as a string, so that string
		// must track the class.
		if (!ShortCutUtils.isServiceRunning(context, "com.veltaria.mo.service.FloatWindowService")) {
			Intent 	intentService = new Intent(context, FloatWindowService.class);
			context.startService(intentService);
		}
		String action = intent.getAction();
		if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
			if (CommonUtils.isWifiConnected(context)			//当网络变化的时候 
					&&MoApplication.getInstance().isWifiDown()
					&&!ShortCutUtils.isServiceRunning(context, "com.veltaria.mo.service.DowloadService")) {		//如果网络变化的时候 并且处于wifi状态下 //判断后台下载服务是否在运行 如果没有启动下载服务
				Intent	intentService = new Intent(context,DowloadService.class);		//启动下载服务
				context.startService(intentService);
			}
		}
			
	}


}
