/*
 * Appends text to a fixed log file under external storage and creates the directory the first time
 * it is used. Nothing is written when storage isn't mounted.
 */
package com.veltaria.mo.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class LogWriter {

    private String logDir;
    private String fileName;

    public LogWriter(){
        logDir = "/YaoMo/log/";
        fileName = "log.txt";
    }

    /**
     * Writes content as-is in the platform default charset, so callers add their own line breaks;
     * I/O errors are printed and swallowed.
     */
    public void writeLog(String content){
        // 存儲日志
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            String logPath = Environment.getExternalStorageDirectory()
                    .getPath() + logDir;
            File file = new File(logPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            FileOutputStream fos = null;
            try {
                // true opens the file in append mode, keeping earlier entries.
                fos = new FileOutputStream(logPath
                        + fileName, true);
                fos.write(content.getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
