/*
 * Appends log text to a fixed file under the external storage directory, creating the folders
 * first, and echoes each write to logcat. Nothing is written when storage is not mounted, and
 * write errors are only printed.
 */
package com.veltaria.mo.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 打印日志类
 *
 */
public class TWriterFile {
	private final static String TAG = "wirtelog";
	
	/**
	 * 文件名字
	 */
	private String flieName = "log.txt";
	
	/**
	 * 文件保存路径<br>
	 * 最开始的路径
	 */
	private String fliePath = "/YaoMo/log/";
	
	/**
	 * 写日志
	 * @param log
	 */
	public void wirteLog(String log){
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String sdcardPath = Environment.getExternalStorageDirectory().getPath()+fliePath;
			File dirs = new File(sdcardPath);
			if (!dirs.exists()) {
				dirs.mkdirs();
			}
			//写文件
			try (FileOutputStream fileOutputStream = new FileOutputStream(sdcardPath+flieName, true)) {
				// Uses the platform default charset and adds no line separator between entries.
				fileOutputStream.write(log.getBytes());
				Log.i(TAG, "write"+log);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
