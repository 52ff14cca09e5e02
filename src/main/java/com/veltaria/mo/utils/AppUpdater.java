/*
 * Downloads an APK named in a parameter map to external storage while a progress dialog is shown,
 * then opens the system package installer for it. checkUpdate shows a prompt built from the map's
 * name and description, and confirming it calls startUpdate, which stores the map, builds the
 * progress dialog and starts a background DownloadTask. The download thread writes the shared
 * progress field and posts message 1 for progress or message 2 for completion to the handler,
 * which updates the bar and label or calls installApk. The cancel button sets the shared cancelled
 * flag that the download loop checks after each written chunk.
 */
package com.veltaria.mo.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veltaria.mo.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

/**
 * 版本更新
 * 
 * 
 */
public class AppUpdater {
	
	/**
	 * Percentage label inside the progress dialog, looked up by showProgressDialog and refreshed
	 * on message 1.
	 */
	TextView progressText;
	
	/**
	 * Update parameters; the keys read are "url", "name" and "description". startUpdate sets this
	 * before the download thread reads it.
	 */
	HashMap<String, String> params;
	
	private Dialog dialog;
	
	private ProgressBar progressBar;
	
	/**
	 * Download percentage, written by the download thread and read by the handler when message 1
	 * arrives.
	 */
	private int progress;
	
	/**
	 * Download directory, set by the download thread; installApk rebuilds the APK path from it, so
	 * it has to be set before message 2 is handled.
	 */
	private String savePath;
	
	private boolean cancelled = false;
	
	private Context context;
	
	/**
	 * Handles messages posted from the download thread: 1 refreshes the bar and label, and 2
	 * installs the APK and closes the dialog.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // 更新进度
				progressBar.setProgress(progress);
				progressText.setText(progress + "%");
				break;
			case 2: // 下载完成
				installApk();
				dialog.dismiss();
				break;
			}
		}
	};
	
	/**
	 * Returns the byte count reported by available() for an existing file; for a missing file it
	 * creates an empty one and returns 0.
	 */
	private static long getFileLength(File file) throws IOException {
		long length = 0;
		FileInputStream in = null;
		if (file.exists()) {
			in = new FileInputStream(file);
			try {
				length = in.available();
			} finally {
				in.close();
			}
		} else {
			file.createNewFile();
			Log.e("获取文件大小","文件不存在!");
		}
		return length;
	}
	
	
	public AppUpdater(Context context) {
		this.context = context;
	}
	
	/**
	 * Runs the download on a new thread so the network and file I/O stay off the caller's thread.
	 */
	private void startDownload() {
		new DownloadTask().start();
	}
	
	/**
	 * Downloads the APK unless a complete copy already exists, reporting progress and completion
	 * to the handler.
	 */
	private class DownloadTask extends Thread {
		
		@Override
		public void run() {
			URL url;
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				// When external storage isn't mounted, nothing is downloaded and only the dialog
				// is closed.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {					
					progress = 0;
					String sdPath = Environment.getExternalStorageDirectory() + "/";
					savePath = sdPath + "download";
						
					url = new URL(params.get("url"));
					conn = (HttpURLConnection) url.openConnection();
					// Asks for an uncompressed body so the reported content length matches the
					// bytes actually read.
					conn.setRequestProperty("Accept-Encoding", "identity");
					conn.connect();
					int length = conn.getContentLength();
					
					is = conn.getInputStream();
					File file = new File(savePath);
					if (!file.exists()){
						file.mkdir();
					}
					// When the server gives no length, a fixed fallback keeps the percentage
					// division and the completeness check working with a positive target.
					if(length <= 0) length = 6648287;//apk长度
					// A file at or above the target length counts as finished and goes straight to
					// install; a shorter one is deleted by isDownloadComplete and downloaded
					// again.
					if (isDownloadComplete(savePath, "YaoMo_" + params.get("name") + ".apk", length)) {
						handler.sendEmptyMessage(2);
					} else {
						File ApkFile = new File(savePath, "YaoMo_" + params.get("name") + ".apk");
						fos = new FileOutputStream(ApkFile);
						
						int count = 0;
						byte[] buffer = new byte[1024];
						while (true) {
							int numread = is.read(buffer);
							count += numread;
							// Percentage is bytes so far over the target, e.g. 512000 of 2048000
							// bytes gives 0.25 * 100 = 25.
							progress = (int) (((float) count / length) * 100);
							handler.sendEmptyMessage(1);
							// A read of zero or less ends the stream, and message 2 then installs
							// the file.
							if (numread <= 0) {
								handler.sendEmptyMessage(2);
								break;
							}
							fos.write(buffer, 0 , numread);
							
							// The flag is checked after the write, so one more chunk may land
							// after cancel; no message 2 is sent, so nothing installs.
							if (cancelled){
								break;
							}      
						}
						fos.close();
						is.close();
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Closing again here covers exceptions thrown before the explicit closes.
				CommonUtils.closeQuietly(fos);
				CommonUtils.closeQuietly(is);
				if (conn != null) {
					conn.disconnect();
				}
			}
			// Also reached after a caught I/O error or when storage is not mounted, so the dialog
			// closes in those cases too.
			dialog.dismiss();
		}
	}
	
	/**
	 * Builds a non-cancelable dialog from the softupdate_progress layout and keeps its bar and
	 * label for the handler; the download starts last so those views exist before progress
	 * messages arrive.
	 */
	private void showProgressDialog(UpdateCallback callback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context,
				AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle(R.string.soft_updating);
		
		LayoutInflater infl = LayoutInflater.from(context);
		View view = infl.inflate(R.layout.softupdate_progress, null);
		
		progressBar = (ProgressBar) view.findViewById(R.id.update_progress);
		
		progressText = (TextView) view.findViewById(R.id.update_msg);
		
		builder.setView(view);
		builder.setCancelable(false);
		
		CancelClickListener l = new CancelClickListener(callback, 1);
		builder.setNegativeButton(R.string.soft_update_cancel, l);
		
		dialog = builder.create();
		VdsAgent.showDialog(dialog);
		
		startDownload();
	}
	
	/**
	 * Starts the download directly, skipping the prompt; params must carry "url" and "name".
	 */
	public void startUpdate(HashMap<String, String> params, UpdateCallback callback) {
		this.params = params;
		showProgressDialog(callback);
	}
	
	/**
	 * 提示发现新版本，用户确认后下载
	 */
	public void checkUpdate(final HashMap<String, String> params) {
		// The title is the update title string followed by the version name; the negative button
		// only closes the prompt, and the positive one starts the download with a callback that
		// does nothing on cancel.
		AlertDialog.Builder builder = new AlertDialog.Builder(context,
				AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle(context.getString(R.string.update_title) + params.get("name"));
		builder.setMessage(params.get("description"));
		builder.setNegativeButton(R.string.update_cancel, null);
		builder.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startUpdate(params, new UpdateCallback() {
					@Override
					public void onCancelled() {
					}
				});
			}
		});
		VdsAgent.showDialog(builder.create());
	}
	
	/**
	 * Notified when the user presses cancel in the progress dialog.
	 */
	public interface UpdateCallback {
		
		public void onCancelled();
	}
	
	/**
	 * Cancel-button handler: closes the dialog, raises the flag the download loop reads, then
	 * notifies the callback.
	 */
	private class CancelClickListener implements DialogInterface.OnClickListener {
		
		UpdateCallback callback;
		int buttonId;
		
		public CancelClickListener(UpdateCallback callback, int buttonId) {
			this.callback = callback;
			this.buttonId = buttonId;
		}

		@Override
		@Instrumented
		public void onClick(DialogInterface dialog, int which) {
			// Reports the click to the GrowingIO agent before handling it.
			VdsAgent.onClick(this, dialog, which);
			dialog.dismiss();
			cancelled = true;
			callback.onCancelled();
		}
		
	}
	
	/**
	 * True only when the file exists and its length is at least tragetSize; a shorter file, or one
	 * whose size can't be read, is deleted so the caller writes a fresh copy.
	 */
	private boolean isDownloadComplete(String filePath, String fileName, long tragetSize) {
		
		boolean finished = false;
		File file = new File(filePath + "/" + fileName);
		if (!file.exists()) {
			return finished;
		}
		
		try {
			// 本地文件长度
			long localFilesize = getFileLength(file);
			
			// 本地文件小于总文件大小,直接删除
			if (localFilesize < tragetSize) {
				file.delete();
			} else {
				finished = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			file.delete();
		}
		
		return finished;
	}
	
	private void installApk() {
		File apkfile = new File(savePath, "YaoMo_" + params.get("name") + ".apk");
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		context.startActivity(i);
	}
}
