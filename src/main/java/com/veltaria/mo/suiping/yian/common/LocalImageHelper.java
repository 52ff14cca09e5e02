package com.veltaria.mo.suiping.yian.common;

import android.content.Context;

/**
 * 本地图片助手：持有应用上下文
 */
public class LocalImageHelper {

	private static Context appContext;

	public static void init(Context context) {
		appContext = context.getApplicationContext();
	}
}
