package com.veltaria.mo;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * 闪退检测：未捕获的异常写入外部存储的日志目录，再交给系统默认处理
 */
public class LYCrashHandler implements Thread.UncaughtExceptionHandler {

	private static final LYCrashHandler INSTANCE = new LYCrashHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;
	private File errorDir;

	public static LYCrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context, String errorPath) {
		errorDir = new File(Environment.getExternalStorageDirectory(), errorPath);
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		errorDir.mkdirs();
		try (PrintWriter writer = new PrintWriter(new FileWriter(new File(errorDir, "crash_" + System.currentTimeMillis() + ".log")))) {
			ex.printStackTrace(writer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
