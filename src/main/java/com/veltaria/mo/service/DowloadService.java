/*
 * Checks the server for a newer app version and, when there is one, downloads its APK into a
 * download folder on external storage. onStartCommand queues a Volley version request.
 * versionListener compares the server version code with the installed one, fills updateInfo and
 * starts DownloadThread. The thread calls isDownloadComplete to clear other YaoMo_ packages and to
 * find an already complete copy. It posts message 0 to resultHandler when a copy exists or the
 * download reaches end of stream, and that message stops the service.
 */
package com.veltaria.mo.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.results.CheckVersionResult;
import com.veltaria.mo.utils.CommonUtils;
import com.veltaria.mo.utils.LogUtils;
import com.veltaria.mo.volley.AppRequests;
import com.veltaria.mo.volley.VolleyManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

public class DowloadService extends Service {
    /**
     * Set by DownloadThread to the external-storage download folder before any file work.
     */
    private String downloadDir;
    /**
     * Checked after each buffer write; the copy loop ends as soon as it becomes true.
     */
    private boolean downloadCancelled = false;
    /**
     * Written by versionListener before DownloadThread starts, so the thread sees the filled map.
     */
    HashMap<String, String> updateInfo;
    private Context appContext;


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The base context is cached on the first start only; later starts reuse it for the
        // version comparison.
        if(appContext == null){
            appContext = getBaseContext();
        }
        requestVersionCheck();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Parses the response into CheckVersionResult. Only returnCode 200 is acted on, and any other
     * code leaves the service running with no download.
     */
    Response.Listener<JSONObject> versionListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            CheckVersionResult result = new CheckVersionResult();
            result.parseJsonObject(response);
            switch (result.returnCode) {
                case 200:
                    // 1 is the fallback when the code is missing or not numeric. Spaces are
                    // stripped first, so " 1 2 " parses as 12.
                    int serverVersionCode = 1;
                    try {
                        serverVersionCode = Integer.parseInt(result.getVersion_code().replace(" ", ""));
                    } catch (Exception e) {
                    }
                    int localVersionCode = CommonUtils.getVersionCode(appContext);
                    // Only a strictly greater code downloads, e.g. server 12 against installed 11;
                    // equal codes do nothing.
                    if (serverVersionCode > localVersionCode) {
                        updateInfo = new HashMap<>();
                        updateInfo.put("version", result.getVersion());      //版本
                        updateInfo.put("url", result.getUrl());           //服务端下载路径
                        // The name becomes part of the file name as YaoMo_<name>.apk.
                        updateInfo.put("name", result.name);      //文件名称
                        updateInfo.put("description",result.getDescription());
                        //后台下载新版本
                        new DownloadThread().start();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
        }
    };

    private void requestVersionCheck() {
        // On the listed ROM and the two listed device models no check is sent, so the service
        // starts and does nothing.
        if (!(MoApplication.getInstance().getRom().equals("ZUK")||MoApplication.getInstance().getModel().equals("KOOMII-FOT9")||MoApplication.getInstance().getModel().equals("LL-U5"))) {
            HashMap<String, Object> params = new HashMap<>();
            JsonObjectRequest versionRequest = AppRequests.checkVersionRequest(params, versionListener, errorListener);
            VolleyManager.getInstance(getApplication()).addToRequestQueue(versionRequest);
            LogUtils.debug("devlog","进入下载服务");
        }
        
    }
    /**
     * Message 0 means a complete package is on disk or the stream has ended; either way the
     * service stops itself.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    LogUtils.debug("devlog", "已存在");
                    stopSelf();
                    break;

            }
        }
    };

    /**
     * Does all network and file I/O off the main thread; nothing happens when external storage is
     * not mounted.
     */
    private class DownloadThread extends Thread {
        @Override
        public void run() {
            try {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    String sdpath = android.os.Environment.getExternalStorageDirectory() + "/";
                    downloadDir = sdpath + "download";
                    // Example: a name of 2.1 gives YaoMo_2.1.apk.
                    String apkName = "YaoMo_" + updateInfo.get("name") + ".apk";
                    // Stops before any connection when the name would resolve outside the download
                    // folder, e.g. a name containing "../" segments.
                    if (!isInsideDir(downloadDir, apkName)) {
                        return;
                    }
                    URL url = new URL(updateInfo.get("url"));
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    InputStream is = null;
                    try {
                        // Asking for identity encoding keeps the body uncompressed, so
                        // getContentLength matches the bytes written. It is -1 when the server
                        // sends no length.
                        conn.setRequestProperty("Accept-Encoding", "identity");
                        conn.connect();
                        int length = conn.getContentLength();
                        is = conn.getInputStream();
                        // mkdir creates only the last folder level.
                        File file = new File(downloadDir);
                        if (!file.exists()) {
                            file.mkdir();
                        }
                        // Called before writing, this also deletes stale packages and any
                        // incomplete copy of this one.
                        if (!isDownloadComplete(downloadDir, apkName, length)) {
                            LogUtils.debug("devlog", "开始下载");
                            File apkFile = new File(downloadDir, apkName);
                            // Opening the stream truncates any earlier file with this name.
                            FileOutputStream fos = new FileOutputStream(apkFile);
                            try {
                                int count = 0;
                                byte[] buffer = new byte[1024];
                                do {
                                    int numread = is.read(buffer);
                                    count += numread;
                                    // read returns -1 at end of stream, so this is the normal
                                    // finish.
                                    if (numread <= 0) {
                                        // 下载完成，结束服务
                                        resultHandler.sendEmptyMessage(0);
                                        break;
                                    }
                                    fos.write(buffer, 0, numread);
                                } while (!downloadCancelled); // 取消时停止下载.
                            } finally {
                                // The file is closed even if read or write throws; the IOException
                                // then reaches the outer catch.
                                fos.close();
                            }
                            is.close();
                            LogUtils.debug("devlog", "下载完成");
                        } else {
                            // 已存在对应版本的安装包，跳过下载
                            resultHandler.sendEmptyMessage(0);
                        }
                    } finally {
                        if (is != null) {
                            is.close();
                        }
                        // Releases the connection on every path once it was opened.
                        conn.disconnect();
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cleans the folder, then reports whether a complete copy of downloadFileName already exists
     * by comparing its size with the server's content length.
     */
    private boolean isDownloadComplete(String path, String downloadFileName, long length) {
        File file = new File(path);
        long availableLength = 0;
        //清除downloadFileName以外所有以YaoMo_开头的文件
        File[] files = file.listFiles();
        // listFiles returns null when the folder is missing or unreadable; an empty array lets the
        // loop run zero times.
        if (files == null) {
            files = new File[0];
        }
        for (int i = 0; i < files.length; i++) {
            File fs = files[i];
            // Deletes every file starting with YaoMo_ except the one being checked; other files
            // stay.
            if (!fs.getName().equals(downloadFileName)) {
                if(fs.getName().startsWith("YaoMo_")){
                    fs.delete();
                }else {
                    continue;
                }
            }
        }
        LogUtils.debug("devlog", "删除遗留文件");
        // 翻找apk，判断已下载的长度是否和总长度一致
        File apkFile = new File(path + "/" + downloadFileName);
        if (apkFile.exists()) {
            try {
                availableLength = getAvailableLength(apkFile);
                // An unknown length (-1) never counts as complete. Example: length 5,000,000 with
                // 3,000,000 bytes on disk deletes the partial file and returns false; 5,000,000
                // bytes on disk returns true.
                if (length < 0 || availableLength < length) {
                    apkFile.delete();
                } else {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A read error also discards the file so that it is downloaded again.
                apkFile.delete();
            }
        }
        // 没有指定的文件或者文件没下载完整
        return false;
    }
    /**
     * Compares canonical paths, so ".", ".." and symbolic links are resolved before the check.
     */
    private static boolean isInsideDir(String dir, String fileName) throws IOException {
        String base = new File(dir).getCanonicalPath();
        String target = new File(dir, fileName).getCanonicalPath();
        // The separator suffix stops a sibling such as download2/x from matching the base
        // download. Example: base /sdcard/download with fileName ../x gives /sdcard/x, which
        // fails.
        return target.startsWith(base + File.separator);
    }

    /**
     * Uses FileInputStream.available as the file size; a missing file is created empty and reports
     * 0.
     */
    private static long getAvailableLength(File file) throws  IOException {
        if (file.exists()) {
            FileInputStream fis = new FileInputStream(file);
            try {
                return  fis.available();
            } finally {
                fis.close();
            }
        } else {
            file.createNewFile();
            return  0;
        }
    }
}
