/*
 * Runs the app's startup screen. After a one-second splash it activates the device with the
 * server, fetches a remote config, checks for a newer version and then opens the home screen, or
 * shows the scan screen when activation fails. Each server call goes through Volley with a
 * ResponseHandler and a VolleyErrorHandler that share a mode number (0 activate, 1 config, 2
 * version), so each reply picks the next step in that chain. On every resume it also starts
 * background tasks that scan media folders on external storage, group files by date, write JSON
 * lists into the cache directory and report completion through preference flags and local
 * broadcasts. Home-page pictures and hot tags are fetched into preferences, and hot emoji URLs are
 * cached at most once an hour.
 */
package com.veltaria.mo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.veltaria.mo.R;
import com.veltaria.mo.base.BaseActivity;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.constants.AppConstants;
import com.veltaria.mo.database.FeatureKeyProvider;
import com.veltaria.mo.dto.bean.EmojiBean;
import com.veltaria.mo.dto.bean.HotEmojiBean;
import com.veltaria.mo.dto.bean.MobileBean;
import com.veltaria.mo.dto.bean.NinePicBean;
import com.veltaria.mo.dto.bean.NineSfsBean;
import com.veltaria.mo.dto.bean.NineVideoBean;
import com.veltaria.mo.dto.bean.NoActionBean;
import com.veltaria.mo.dto.bean.SosoEmojiBean;
import com.veltaria.mo.dto.bean.TResultBean;
import com.veltaria.mo.results.ActivateSerialResult;
import com.veltaria.mo.results.CheckVersionResult;
import com.veltaria.mo.dto.result.TParasJson;
import com.veltaria.mo.utils.AppUpdater;
import com.veltaria.mo.utils.CommonUtils;
import com.veltaria.mo.utils.DateUtils;
import com.veltaria.mo.utils.FileScanner;
import com.veltaria.mo.utils.LogUtils;
import com.veltaria.mo.utils.MediaFileFinder;
import com.veltaria.mo.utils.NetworkUtils;
import com.veltaria.mo.utils.SettingsUtils;
import com.veltaria.mo.utils.ShortCutUtils;
import com.veltaria.mo.utils.SosoEmojiParser;
import com.veltaria.mo.utils.SpUtils;
import com.veltaria.mo.utils.ThreadPools;
import com.veltaria.mo.view.ConfirmDialog;
import com.veltaria.mo.view.PermissionDialog;
import com.veltaria.mo.volley.AppRequests;
import com.veltaria.mo.volley.ErrorMessages;
import com.veltaria.mo.volley.VolleyManager;
import com.google.gson.Gson;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;

public class ScanActivity extends BaseActivity {
	private RelativeLayout startupBg;
	private LinearLayout scanContent;
	private TextView questionView;
	private Button scanButton;
	/**
	 * Screen mode from the launching intent's "mode" extra, default 1. Mode 1 shows the startup
	 * background and runs the splash and activation chain on each resume, 2 shows the scan content
	 * directly, and any other value leaves the layout as inflated.
	 */
	int mode;
	/**
	 * Created in initListeners and read by the request callbacks and by the background cache
	 * tasks, so it must be assigned before any of them runs; the cache tasks call toJson from pool
	 * threads.
	 */
	private Gson gson; // 用于json转对象

	/**
	 * Update prompt shared by checkVersion, which fills and shows it, and UpdateClickListener,
	 * which dismisses it.
	 */
	private PermissionDialog updateDialog;
	/**
	 * Set when the user answers the update prompt; the next onResume then goes straight to the
	 * home screen, for example after coming back from the update flow started by the OK button.
	 */
	private boolean returnedFromUpdate = false;
	private LinearLayout motoLogo;
	private LinearLayout coolpadLogo;

	@Override
	protected void initData() {
		// Inflates the scan layout into the base activity's content and hides the back control,
		// then looks up the views that the other methods show and hide.
		addContentView(R.layout.activity_scan);
		setBackVisibility(View.GONE);
		setTitle2(getResources().getString(R.string.app_name));
		startupBg = (RelativeLayout) findViewById(R.id.startup_bg);
		scanContent = (LinearLayout) findViewById(R.id.scan_content);
		questionView = (TextView) findViewById(R.id.tv_question);
		scanButton = (Button) findViewById(R.id.btn_scan);
		motoLogo = (LinearLayout) findViewById(R.id.ll_moto_logo);
		coolpadLogo = (LinearLayout) findViewById(R.id.ll_coolpad_logo);

		// Exact string matches on the device model decide which extra logo block is shown; any
		// other model shows neither, and at most one block becomes visible.
		if (model.equals("XT1650-05") || model.equals("XT1650") || model.equals("Moto G (4)") || model.equals("XT1635-03")) {
			motoLogo.setVisibility(View.VISIBLE);
		} else if (model.equals("C105") || model.equals("C105-6") || model.equals("C105-8")) {
			coolpadLogo.setVisibility(View.VISIBLE);
		}

		if ("http://www.app.example/".endsWith(".66/")) {
			CommonUtils.showToastOnUiThread("当前是测试版本");
		}
	}

	@Override
	protected void initListeners() {
		// A launch that only brought an existing task to the front finishes this instance at once
		// and skips all setup below, including the home-picture and hot-tag requests; any
		// exception while reading the intent is ignored and setup continues.
		try {
			if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
				finish();
				return;
			}
		} catch (Exception e) {
		}

		updateDialog = new PermissionDialog(this);
		setTitleBarVisibility(View.GONE);
		mode = getIntent().getIntExtra("mode", 1);
		gson = new Gson();

		/** 加载首页背景图片 */
		loadHomePics();
		/** 加载展示的热门标签 */
		loadHotEmojiTags();

	}

	@Override
	protected void afterInit() {
		// Both views route to onClick, which dispatches on the view id.
		questionView.setOnClickListener(this);
		scanButton.setOnClickListener(this);
	}

	/**
	 * Starts the version check, the last step of the startup chain; a few listed ROM and model
	 * strings skip it and open the home screen directly. The request carries an empty parameter
	 * map, and its reply goes to ResponseHandler(2) while its failure goes to
	 * VolleyErrorHandler(2), which also opens the home screen.
	 */
	public void initViews() {
		if (rom.equals("ZUK") || model.equals("KOOMII-FOT9") || model.equals("LL-U5") || model.equals("Y-518")
				|| model.equals("TETC-F7")) {
			openHomeActivity();
			return;
		}

		Map<String, Object> params = new HashMap<String, Object>();

		JsonObjectRequest jsonRequest = AppRequests.checkVersionRequest(params, new ResponseHandler(2),
				new VolleyErrorHandler(2));

		VolleyManager.getInstance(ScanActivity.this).addToRequestQueue(jsonRequest);
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		// Scanning opens the capture screen and finishes this one, so back navigation does not
		// return here; the question link keeps this screen on the stack.
		case R.id.btn_scan:
			Intent it = new Intent(ScanActivity.this, CaptureActivity.class);
			startActivity(it);
			finish();
			break;

		case R.id.tv_question:
			startActivity(new Intent(ScanActivity.this, QuestionActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Switches between the startup background (state 1) and the scan content with the title bar
	 * (state 2); other values are ignored, so an unexpected mode leaves the current visibility in
	 * place.
	 */
	private void setLayoutState(int state) {
		switch (state) {
		case 1:
			startupBg.setVisibility(View.VISIBLE);
			scanContent.setVisibility(View.GONE);
			setTitleBarVisibility(View.GONE);
			break;

		case 2:
			startupBg.setVisibility(View.GONE);
			scanContent.setVisibility(View.VISIBLE);
			setTitleBarVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Runs on every resume, not only the first: with mode 1 a new SplashTask restarts the
	 * activation chain, and the five media scans below start whatever the mode.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (mode == 1) {
			new SplashTask().execute();
		}
		setLayoutState(mode);
		// Set by either update prompt button; coming back after that skips straight to the home
		// screen.
		if(returnedFromUpdate){
			openHomeActivity();
		}

		/** 缓存朋友圈图片 */
		try {
			// Exceptions from starting the scans or reading the timestamp are swallowed so
			// resuming cannot fail here; exceptions inside the pooled tasks are thrown on other
			// threads and are not caught by this block.
			cacheMediaFiles();
			/** 缓存QQ图片 */
			cacheQQMedia();
			/** 每隔1个小时缓存一次 */
			long save_emoji_time = (Long) SpUtils.getPref(ScanActivity.this, "delay_save_emoji", Long.valueOf(0L));
			// Hot emoji are refreshed only when more than 3,600,000 ms (one hour) have passed
			// since "delay_save_emoji", which cacheHotEmoji stamps only after keeping at least one
			// URL. With the default 0 the first resume always refreshes; a stamp set at 10:00
			// blocks refreshes until just after 11:00.
			if (System.currentTimeMillis() - save_emoji_time > 60 * 60 * 1000) {
				cacheHotEmoji();
				LogUtils.info("hlb", "表情预加载:");
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Waits one second on a background thread, then on the main thread chooses the next step from
	 * connectivity and the activation state.
	 */
	class SplashTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object[] params) {
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {

			// Online always goes to activation. Offline with isActdZero true goes straight home;
			// otherwise checkNetworkAndActivate runs, finds no network and shows the settings
			// dialog.
			if (NetworkUtils.isNetworkConnected(ScanActivity.this)) { // 网络已连接
				// 检查是否已激活
				checkNetworkAndActivate();
			} else {
				if (ShortCutUtils.isActdZero(ScanActivity.this)) {
					// 跳转到首页
					openHomeActivity();
				} else {
					// 检查是否已激活
					checkNetworkAndActivate();
				}

			}
		}
	}

	/**
	 * Checks connectivity again because it is also reached from the offline branch of SplashTask.
	 * Without network it shows a dialog whose first button opens system settings and whose second
	 * finishes the activity; neither retries, so a retry depends on a later onResume starting
	 * SplashTask again. With network it posts the activation request, answered by
	 * ResponseHandler(0) or VolleyErrorHandler(0).
	 */
	private void checkNetworkAndActivate() {
		if (!NetworkUtils.isNetworkConnected(ScanActivity.this)) {
			final ConfirmDialog dialog = new ConfirmDialog(ScanActivity.this);
			dialog.show();
			dialog.setContent(getResources().getString(R.string.tips), getResources().getString(R.string.net_msg),
					getResources().getString(R.string.net_setting), getResources().getString(R.string.net_cancle),
					new View.OnClickListener() {

						@Override
						@Instrumented
						public void onClick(View v) {
							VdsAgent.onClick(this, v);
							dialog.dismiss();
							startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
						}
					}, new View.OnClickListener() {

						@Override
						@Instrumented
						public void onClick(View v) {
							VdsAgent.onClick(this, v);
							dialog.dismiss();
							finish();
						}
					});
		} else {

			Map<String, Object> params = new HashMap<String, Object>();
			// 请求参数
			params.put("imei", MoApplication.getInstance().getIMEI());
			params.put("model", MoApplication.getInstance().getModel());
			if (!ShortCutUtils.isActdZero(getApplicationContext())) {
				String serial = ShortCutUtils.getChannelSerial(getApplicationContext());
				if (!TextUtils.isEmpty(serial) && !serial.equals("apk")) {
					params.put("serial", serial);
				}
			}

			JsonObjectRequest jsonRequest = AppRequests.getActivateRequest(params, new ResponseHandler(0),
					new VolleyErrorHandler(0));
			VolleyManager.getInstance(ScanActivity.this).addToRequestQueue(jsonRequest);
		}
	}

	/**
	 * 跳转到首页
	 */
	private void openHomeActivity() {
		// Passes "Capture_result" true to the home screen and finishes this activity so it leaves
		// the back stack; most ends of the startup chain come through here.
		Intent it = new Intent(ScanActivity.this, HomeActivity.class);
		it.putExtra("Capture_result", true);
		startActivity(it);
		finish();
	}

	/**
	 * Second step after a successful activation: its reply goes to handleMobileConfig, and a
	 * failure skips ahead to initViews.
	 */
	private void requestConfig() {
		JsonObjectRequest jsonRequest = AppRequests.getSerialRequest(new ResponseHandler(1), new VolleyErrorHandler(1));
		VolleyManager.getInstance(this).addToRequestQueue(jsonRequest);
	}

	/**
	 * Reports the error to analytics and offers retry or exit. It also stores today's date as the
	 * last update-prompt date, so a checkVersion later the same day will not show the update
	 * dialog. Retry rebuilds the same parameters as checkNetworkAndActivate and resends without
	 * checking connectivity; a new failure comes back here with another dialog.
	 */
	private void showActivateError(String error) {
		TCAgent.onEvent(getApplicationContext(), "激活时出错", error);
		final PermissionDialog dialog = new PermissionDialog(ScanActivity.this);
		dialog.showAtBottom();
		SettingsUtils.setCheckVersionShowTime(ScanActivity.this, DateUtils.getCurrentDate());
		// The error text is followed by a fixed note about network or server trouble.
		dialog.setTexts("出错了", error + "。" + "当前网络不稳定或服务器异常，请检查网络或稍后重试", "重试", "退出应用");
		dialog.setButtonListeners(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);

				if (dialog != null) {
					dialog.dismiss();
				}

				Map<String, Object> params = new HashMap<String, Object>();
				// 请求参数
				params.put("imei", MoApplication.getInstance().getIMEI());
				params.put("model", MoApplication.getInstance().getModel());
				if (!ShortCutUtils.isActdZero(getApplicationContext())) {
					String serial = ShortCutUtils.getChannelSerial(getApplicationContext());
					if (!TextUtils.isEmpty(serial) && !serial.equals("apk")) {
						params.put("serial", serial);
					}
				}

				JsonObjectRequest jsonRequest = AppRequests.getActivateRequest(params, new ResponseHandler(0),
						new VolleyErrorHandler(0));
				VolleyManager.getInstance(ScanActivity.this).addToRequestQueue(jsonRequest);

			}
		}, new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);

				if (dialog != null) {
					dialog.dismiss();
				}

				finish();

			}
		});
	}

	/**
	 * 缓存系统媒体文件
	 */
	private void cacheMediaFiles() {

		/** 缓存系统图片 */
		ThreadPools.getHeavyPool().execute(new Runnable() {

			// Image scan of the MicroMsg tree. "scan_cache_pic" is false for the whole run and
			// becomes true only after picCache.txt has been rewritten, and the shared
			// grideItemList is emptied first.
			@Override
			public void run() {
				SpUtils.putPref(ScanActivity.this, "scan_cache_pic", Boolean.valueOf(false));
				MoApplication.getInstance().grideItemList.clear();
				// 扫描包含图片的目录
				List<File> imgDirs = MediaFileFinder
						.findImageDirs(new File(Environment.getExternalStorageDirectory() + "/Tencent/MicroMsg"));

				// Images from every directory found are merged into one list before sorting and
				// grouping.
				List<File> files = new ArrayList<File>();
				// 遍历这些目录获取目录下的所有图片
				for (File file : imgDirs) {
					files.addAll(MediaFileFinder.listImageFiles(file.getAbsolutePath()));
				}

				/** 快搜图片，判断如果数量大于200，则缓存快搜图片 */
				if (files.size() > 200) {
					// Sorting a copy leaves files in listing order for the full pass below.
					List<File> files2 = new ArrayList<File>(files);
					// 调用系统Api进行排序
					Collections.sort(files2, new Comparator<File>() {
						// Newest first: returns -1 when file1 was modified later, so times 5000
						// and 3000 give -1 and file1 comes before file2.
						public int compare(File file1, File file2) {
							long time1 = file1.lastModified();
							long time2 = file2.lastModified();
							return time2 < time1 ? -1 : (time2 == time1 ? 0 : 1);
						}
					});
					// The branch requires more than 200 entries, so taking the first 150 stays in
					// range.
					files2 = files2.subList(0, 150);
					// 将排序好的文件按照时间来进行分组
					TreeMap<String, List<String>> tasks1 = new TreeMap<>(new Comparator<String>() {
						public int compare(String s1, String s2) {
							return s2.compareTo(s1);
						}
					});
					// Files are appended in sorted order, so each label's list stays newest first.
					for (File file : files2) {
						String ftime = DateUtils.formatChineseDate(file.lastModified());
						if (tasks1.containsKey(ftime)) {
							List<String> list = tasks1.get(ftime);
							list.add(file.getAbsolutePath());
							tasks1.put(ftime, list);
						} else {
							List<String> list = new ArrayList<String>();
							list.add(file.getAbsolutePath());
							tasks1.put(ftime, list);
						}
					}
					Set<String> vals1 = tasks1.keySet();
					Iterator<String> itEntry1 = vals1.iterator();
					while (itEntry1.hasNext()) {
						String key1 = itEntry1.next();
						LogUtils.debug("hlb", "时间集合:" + key1);
					}
					for (String s : vals1) {

						if (tasks1.get(s).size() > 700) {
							List<String> lst = tasks1.get(s).subList(0, 700);
							NinePicBean bean = new NinePicBean(s, lst);
							AppConstants.QUICK_PIC_LIST.add(bean);
						} else {
							NinePicBean bean = new NinePicBean(s, tasks1.get(s));
							AppConstants.QUICK_PIC_LIST.add(bean);
						}
					}
					Intent intent1 = new Intent();
					intent1.setAction("local_broadcast_quick_pic");
					LocalBroadcastManager.getInstance(ScanActivity.this).sendBroadcast(intent1);

				}
				/** 快搜图片 end */

				// 调用系统Api进行排序
				Collections.sort(files, new Comparator<File>() {
					public int compare(File file1, File file2) {
						long time1 = file1.lastModified();
						long time2 = file2.lastModified();
						return time2 < time1 ? -1 : (time2 == time1 ? 0 : 1);
					}
				});
				// 将排序好的文件按照时间来进行分组
				TreeMap<String, List<String>> tasks = new TreeMap<>(new Comparator<String>() {
					public int compare(String s1, String s2) {
						return s2.compareTo(s1);
					}
				});
				for (File file : files) {
					String ftime = DateUtils.formatChineseDate(file.lastModified());
					if (tasks.containsKey(ftime)) {
						List<String> list = tasks.get(ftime);
						list.add(file.getAbsolutePath());
						tasks.put(ftime, list);
					} else {
						List<String> list = new ArrayList<String>();
						list.add(file.getAbsolutePath());
						tasks.put(ftime, list);
					}
				}

				List<NinePicBean> nineList = new ArrayList<NinePicBean>();
				Set<String> vals = tasks.keySet();
				Iterator<String> itEntry = vals.iterator();
				while (itEntry.hasNext()) {
					String key = itEntry.next();
					LogUtils.debug("hlb", "时间集合:" + key);
				}
				for (String s : vals) {

					// Each date group keeps at most 756 paths: a day with 800 images stores its
					// 756 newest, and groups of 756 or fewer are stored whole.
					if (tasks.get(s).size() > 756) {
						List<String> lst = tasks.get(s).subList(0, 756);
						nineList.add(new NinePicBean(s, lst));
					} else {
						nineList.add(new NinePicBean(s, tasks.get(s)));
					}

				}

				// The grouped list becomes JSON and replaces picCache.txt in the app cache
				// directory. Because the old file is deleted before writing, a failed write leaves
				// an empty or partial file rather than the previous contents.
				String str = gson.toJson(nineList);
				File file = new File(getCacheDir(), "picCache.txt");
				if (file.exists()) {
					file.delete();
				}
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				byte str_a[] = str.getBytes();
				try {
					FileOutputStream fileOut = new FileOutputStream(file);
					try {
						fileOut.write(str_a, 0, str_a.length);
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						CommonUtils.closeQuietly(fileOut);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

				// Completion is signalled both by the preference flag and by the
				// "local_broadcast_pic" broadcast, and both happen even when writing the file
				// threw.
				SpUtils.putPref(ScanActivity.this, "scan_cache_pic", Boolean.valueOf(true));
				Intent intent = new Intent();
				intent.setAction("local_broadcast_pic");
				LocalBroadcastManager.getInstance(ScanActivity.this).sendBroadcast(intent);

			}
		});

		/** 缓存系统视频 */
		ThreadPools.getHeavyPool().execute(new Runnable() {

			// Video scan of the MicroMsg tree. It works like the image scan but has no sort, no
			// quick preview and no cap per group, so paths inside a date group follow listing
			// order. Every group carries the same fixed label, and the result goes to
			// videoCache.txt under flag "scan_cache_video" and broadcast "local_broadcast_video".
			@Override
			public void run() {
				MoApplication.getInstance().grideVideoItemList.clear();
				SpUtils.putPref(ScanActivity.this, "scan_cache_video", Boolean.valueOf(false));
				List<NineVideoBean> nineVideoList = new ArrayList<NineVideoBean>();
				File root = new File(Environment.getExternalStorageDirectory() + "/Tencent/MicroMsg");
				List<File> videoDirs = MediaFileFinder.findVideoDirs(root);

				List<File> vFiles = new ArrayList<File>();
				for (File vDir : videoDirs) {
					vFiles.addAll(MediaFileFinder.listVideoFiles(vDir.getAbsolutePath()));
				}
				TreeMap<String, List<String>> tasks = new TreeMap<>(new Comparator<String>() {
					public int compare(String s1, String s2) {
						return s2.compareTo(s1);
					}
				});
				for (File file : vFiles) {
					String ftime = DateUtils.formatChineseDate(file.lastModified());
					if (tasks.containsKey(ftime)) {
						List<String> list = tasks.get(ftime);
						list.add(file.getAbsolutePath());
						tasks.put(ftime, list);
					} else {
						List<String> list = new ArrayList<String>();
						list.add(file.getAbsolutePath());
						tasks.put(ftime, list);
					}
				}
				Set<String> vals = tasks.keySet();
				Iterator<String> itEntry = vals.iterator();
				while (itEntry.hasNext()) {
					String key = itEntry.next();
					nineVideoList.add(new NineVideoBean(key, tasks.get(key), "微信接收到的视屏"));
				}
				String str = gson.toJson(nineVideoList);
				File file = new File(getCacheDir(), "videoCache.txt");
				if (file.exists()) {
					file.delete();
				}
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				byte str_a[] = str.getBytes();
				try {
					FileOutputStream fileOut = new FileOutputStream(file);
					try {
						fileOut.write(str_a, 0, str_a.length);
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						CommonUtils.closeQuietly(fileOut);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

				SpUtils.putPref(ScanActivity.this, "scan_cache_video", Boolean.valueOf(true));
				Intent intent = new Intent();
				intent.setAction("local_broadcast_video");
				LocalBroadcastManager.getInstance(ScanActivity.this).sendBroadcast(intent);

			}
		});

		/** 缓存系统朋友圈 */
		ThreadPools.getHeavyPool().execute(new Runnable() {
			// Sfs scan: gathers files from findSfsDirs through listSnsbFiles and from findSnsDirs
			// through listSnsbFilesExcludingSight, sorts them newest first and groups them by
			// date. It writes sfsCache.txt, then builds video thumbnails, and only after that sets
			// "scan_cache_sfs" and sends "local_broadcast_sfs".
			@Override
			public void run() {

				MoApplication.getInstance().grideSfsItemList.clear();
				SpUtils.putPref(ScanActivity.this, "scan_cache_sfs", Boolean.valueOf(false));
				List<NineSfsBean> nineSfsList = new ArrayList<NineSfsBean>();
				File root = new File(Environment.getExternalStorageDirectory() + "/Tencent/MicroMsg");

				List<File> sfsDirs = MediaFileFinder.findSfsDirs(root);

				List<File> sfsFiles = new ArrayList<File>();
				for (File sfsFile : sfsDirs) {
					sfsFiles.addAll(MediaFileFinder.listSnsbFiles(sfsFile.getAbsolutePath()));
				}

				List<File> sfsAllDirs = MediaFileFinder.findSnsDirs(root);

				List<File> sfsSightFiles = new ArrayList<File>();
				for (File sfsSightFile : sfsAllDirs) {
					sfsFiles.addAll(MediaFileFinder.listSnsbFilesExcludingSight(sfsSightFile.getAbsolutePath()));
				}

				Collections.sort(sfsFiles, new Comparator<File>() {
					public int compare(File file1, File file2) {
						long time1 = file1.lastModified();
						long time2 = file2.lastModified();
						return time2 < time1 ? -1 : (time2 == time1 ? 0 : 1);
					}
				});

				// Filled after the sort, so these Sight files are never sorted.
				for (File sfsAllFile : sfsAllDirs) {
					sfsSightFiles.addAll(MediaFileFinder.listSightFiles(sfsAllFile.getAbsolutePath()));
				}

				TreeMap<String, List<String>> tasks = new TreeMap<>(new Comparator<String>() {
					public int compare(String s1, String s2) {
						return s2.compareTo(s1);
					}
				});
				// The sorted files are grouped first, so in each date group they come before the
				// Sight files added by the next loop.
				for (File file : sfsFiles) {
					String ftime = DateUtils.formatChineseDate(file.lastModified());
					if (tasks.containsKey(ftime)) {
						List<String> list = tasks.get(ftime);
						list.add(file.getAbsolutePath());
						tasks.put(ftime, list);
					} else {
						List<String> list = new ArrayList<String>();
						list.add(file.getAbsolutePath());
						tasks.put(ftime, list);
					}
				}

				for (File file : sfsSightFiles) {
					String ftime = DateUtils.formatChineseDate(file.lastModified());
					if (tasks.containsKey(ftime)) {
						List<String> list = tasks.get(ftime);
						list.add(file.getAbsolutePath());
						tasks.put(ftime, list);
					} else {
						List<String> list = new ArrayList<String>();
						list.add(file.getAbsolutePath());
						tasks.put(ftime, list);
					}
				}

				Set<String> vals = tasks.keySet();
				Iterator<String> itEntry = vals.iterator();
				while (itEntry.hasNext()) {
					String key = itEntry.next();
					nineSfsList.add(new NineSfsBean(key, tasks.get(key)));
				}
				String str = gson.toJson(nineSfsList);
				File file = new File(getCacheDir(), "sfsCache.txt");
				if (file.exists()) {
					file.delete();
				}
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				byte str_a[] = str.getBytes();
				try {
					FileOutputStream fileOut = new FileOutputStream(file);
					try {
						fileOut.write(str_a, 0, str_a.length);
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						CommonUtils.closeQuietly(fileOut);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

				// Each Sight file gets a thumbnail in the cache directory named after its file
				// name up to the first dot: ".../abc.mp4" maps to "abc" and "x.y.mp4" to "x". An
				// existing file with that name is reused without being regenerated, so files with
				// the same prefix share one thumbnail.
				Bitmap videoBit;
				Map<String, String> paths = new HashMap<String, String>();
				// 获取视频的缩略图
				for (File file1 : sfsSightFiles) {

					String[] pathSplit = file1.getAbsolutePath().split("\\/");
					String nameSplit = pathSplit[pathSplit.length - 1];
					String thumblistName = nameSplit.split("\\.")[0];
					File thumbFile = new File(getCacheDir(), thumblistName);
					if (!thumbFile.exists()) {
						// New thumbnails are MINI_KIND frames saved as JPEG at quality 100; on any
						// exception the partly written file is deleted, so the next scan tries
						// again.
						videoBit = ThumbnailUtils.createVideoThumbnail(file1.getAbsolutePath(),
								MediaStore.Images.Thumbnails.MINI_KIND);
						OutputStream os = null;
						try {
							os = new FileOutputStream(thumbFile);
							videoBit.compress(Bitmap.CompressFormat.JPEG, 100, os);

							os.flush();
						} catch (Exception e) {
							e.printStackTrace();
							thumbFile.delete();
						} finally {
							CommonUtils.closeQuietly(os);
						}
						paths.put(file1.getAbsolutePath(), thumbFile.getAbsolutePath());
					} else {
						paths.put(file1.getAbsolutePath(), thumbFile.getAbsolutePath());
					}

				}

				LogUtils.debug("hlb", "朋友圈视频:" + paths.size());

				// The map from video path to thumbnail path is stored as JSON in "sys_video_path"
				// before the completion flag and broadcast.
				String thumbPath = gson.toJson(paths);

				SpUtils.putPref(ScanActivity.this, "sys_video_path", thumbPath);

				SpUtils.putPref(ScanActivity.this, "scan_cache_sfs", Boolean.valueOf(true));
				Intent intent = new Intent();
				intent.setAction("local_broadcast_sfs");
				LocalBroadcastManager.getInstance(ScanActivity.this).sendBroadcast(intent);
			}
		});
	}

	/** 缓存QQ图片和视频 */
	private void cacheQQMedia() {
		/**
		 * 缓存QQ图片
		 * */
		ThreadPools.getHeavyPool().execute(new Runnable() {

			// Image scan of the files FileScanner.listLargeFiles returns from the MobileQQ
			// diskcache directory, in the same two stages as the MicroMsg image scan. It uses flag
			// "scan_QQ_cache_pic", AppConstants.QQ_QUICK_PIC_LIST and
			// "local_broadcast_qq_quick_pic" for the preview, and qq_picCache.txt with
			// "local_broadcast_qq_pic" for the full list.
			@Override
			public void run() {
				SpUtils.putPref(ScanActivity.this, "scan_QQ_cache_pic", Boolean.valueOf(false));
				MoApplication.getInstance().grideQQPicItemList.clear();
				List<File> imgDirs = FileScanner
						.listLargeFiles(new File(Environment.getExternalStorageDirectory() + "/Tencent/MobileQQ/diskcache")
								.getAbsolutePath());

				/** QQ快搜图片start */
				if (imgDirs.size() > 200) {
					List<File> files2 = new ArrayList<File>(imgDirs);
					// 调用系统Api进行排序
					Collections.sort(files2, new Comparator<File>() {
						public int compare(File file1, File file2) {
							long time1 = file1.lastModified();
							long time2 = file2.lastModified();
							return time2 < time1 ? -1 : (time2 == time1 ? 0 : 1);
						}
					});
					files2 = files2.subList(0, 150);
					// 将排序好的文件按照时间来进行分组
					TreeMap<String, List<String>> tasks1 = new TreeMap<>(new Comparator<String>() {
						public int compare(String s1, String s2) {
							return s2.compareTo(s1);
						}
					});
					for (File file : files2) {
						String ftime = DateUtils.formatChineseDate(file.lastModified());
						if (tasks1.containsKey(ftime)) {
							List<String> list = tasks1.get(ftime);
							list.add(file.getAbsolutePath());
							tasks1.put(ftime, list);
						} else {
							List<String> list = new ArrayList<String>();
							list.add(file.getAbsolutePath());
							tasks1.put(ftime, list);
						}
					}
					Set<String> vals1 = tasks1.keySet();
					Iterator<String> itEntry1 = vals1.iterator();
					while (itEntry1.hasNext()) {
						String key1 = itEntry1.next();
						LogUtils.debug("hlb", "时间集合:" + key1);
					}
					for (String s : vals1) {
						if (tasks1.get(s).size() > 700) {
							List<String> lst = tasks1.get(s).subList(0, 700);
							NinePicBean bean = new NinePicBean(s, lst);
							AppConstants.QQ_QUICK_PIC_LIST.add(bean);
						} else {
							NinePicBean bean = new NinePicBean(s, tasks1.get(s));
							AppConstants.QQ_QUICK_PIC_LIST.add(bean);
						}
					}
					Intent intent1 = new Intent();
					intent1.setAction("local_broadcast_qq_quick_pic");
					LocalBroadcastManager.getInstance(ScanActivity.this).sendBroadcast(intent1);
				}
				/** 快搜图片end */

				// 调用系统Api进行排序
				Collections.sort(imgDirs, new Comparator<File>() {
					public int compare(File file1, File file2) {
						long time1 = file1.lastModified();
						long time2 = file2.lastModified();
						return time2 < time1 ? -1 : (time2 == time1 ? 0 : 1);
					}
				});
				// 将排序好的文件按照时间来进行分组
				TreeMap<String, List<String>> tasks = new TreeMap<>(new Comparator<String>() {
					public int compare(String s1, String s2) {
						return s2.compareTo(s1);
					}
				});
				for (File file : imgDirs) {
					String ftime = DateUtils.formatChineseDate(file.lastModified());
					if (tasks.containsKey(ftime)) {
						List<String> list = tasks.get(ftime);
						list.add(file.getAbsolutePath());
						tasks.put(ftime, list);
					} else {
						List<String> list = new ArrayList<String>();
						list.add(file.getAbsolutePath());
						tasks.put(ftime, list);
					}
				}
				List<NinePicBean> nineList = new ArrayList<NinePicBean>();
				Set<String> vals = tasks.keySet();
				Iterator<String> itEntry = vals.iterator();
				while (itEntry.hasNext()) {
					String key = itEntry.next();
					LogUtils.debug("hlb", "时间集合:" + key);
				}
				for (String s : vals) {

					// Full groups are capped at 756 paths, the same as for picCache.txt.
					if (tasks.get(s).size() > 756) {
						List<String> lst = tasks.get(s).subList(0, 756);
						nineList.add(new NinePicBean(s, lst));
					} else {
						nineList.add(new NinePicBean(s, tasks.get(s)));
					}

				}
				String str = gson.toJson(nineList);
				File file = new File(getCacheDir(), "qq_picCache.txt");
				if (file.exists()) {
					file.delete();
				}
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				byte str_a[] = str.getBytes();
				try {
					FileOutputStream fileOut = new FileOutputStream(file);
					try {
						fileOut.write(str_a, 0, str_a.length);
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						CommonUtils.closeQuietly(fileOut);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				SpUtils.putPref(ScanActivity.this, "scan_QQ_cache_pic", Boolean.valueOf(true));
				Intent intent = new Intent();
				intent.setAction("local_broadcast_qq_pic");
				LocalBroadcastManager.getInstance(ScanActivity.this).sendBroadcast(intent);

			}
		});

		/** 缓存QQ视频 */
		ThreadPools.getHeavyPool().execute(new Runnable() {

			// Video scan of the shortvideo and QQfile_recv directories, joined in that order with
			// no sort and no cap. Groups are stored as NinePicBean in qq_videoCache.txt under flag
			// "scan_QQ_cache_video" and broadcast "local_broadcast_qq_video".
			@Override
			public void run() {
				MoApplication.getInstance().grideQQVideoItemList.clear();
				SpUtils.putPref(ScanActivity.this, "scan_QQ_cache_video", Boolean.valueOf(false));
				List<File> videos = FileScanner
						.listVideoFiles(new File(Environment.getExternalStorageDirectory() + "/Tencent/MobileQQ/shortvideo")
								.getAbsolutePath());
				List<File> videos1 = FileScanner.listVideoFiles(
						new File(Environment.getExternalStorageDirectory() + "/Tencent/QQfile_recv").getAbsolutePath());
				// The first list must accept additions, since the second is appended to it.
				videos.addAll(videos1);
				TreeMap<String, List<String>> tasks = new TreeMap<>(new Comparator<String>() {
					public int compare(String s1, String s2) {
						return s2.compareTo(s1);
					}
				});
				for (File file : videos) {
					String ftime = DateUtils.formatChineseDate(file.lastModified());
					if (tasks.containsKey(ftime)) {
						List<String> list = tasks.get(ftime);
						list.add(file.getAbsolutePath());
						tasks.put(ftime, list);
					} else {
						List<String> list = new ArrayList<String>();
						list.add(file.getAbsolutePath());
						tasks.put(ftime, list);
					}
				}
				List<NinePicBean> nineList = new ArrayList<NinePicBean>();
				Set<String> vals = tasks.keySet();
				Iterator<String> itEntry = vals.iterator();
				while (itEntry.hasNext()) {
					String key = itEntry.next();
					LogUtils.debug("hlb", "时间集合:" + key);
				}
				for (String s : vals) {
					nineList.add(new NinePicBean(s, tasks.get(s)));
				}
				String str = gson.toJson(nineList);
				File file = new File(getCacheDir(), "qq_videoCache.txt");
				if (file.exists()) {
					file.delete();
				}
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				byte str_a[] = str.getBytes();
				try {
					FileOutputStream fileOut = new FileOutputStream(file);
					try {
						fileOut.write(str_a, 0, str_a.length);
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						CommonUtils.closeQuietly(fileOut);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				SpUtils.putPref(ScanActivity.this, "scan_QQ_cache_video", Boolean.valueOf(true));
				Intent intent = new Intent();
				intent.setAction("local_broadcast_qq_video");
				LocalBroadcastManager.getInstance(ScanActivity.this).sendBroadcast(intent);
			}
		});

	}

	/**
	 * 获取首页要显示的图片地址
	 */
	private void loadHomePics() {
		// Fetches home-page picture URLs and stores them in "home_pic_url", with "@hlb@" after
		// each entry: ["a","b"] becomes "a@hlb@b@hlb@". Only the first message's content list is
		// used.
		StringRequest strRequest = AppRequests.getEmojiSearchRequest(new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				handleHomePics(response);
			}

			private void handleHomePics(String response) {
				LogUtils.debug("hlb", "数据:" + response);
				try {
					EmojiBean emojiBeans = gson.fromJson(response, EmojiBean.class);
					// A null or empty message list leaves the stored value untouched, while an
					// empty content list, a blank or single-space first URL, or any parse
					// exception clears it to "".
					if (emojiBeans.message == null || emojiBeans.message.size() == 0) {

					} else {
						List<String> urlList = emojiBeans.message.get(0).content;
						if (urlList.size() == 0) {
							SpUtils.putPref(ScanActivity.this, "home_pic_url", "");
						} else {
							String urls = "";
							for (String url : urlList) {
								urls += url + "@hlb@";
							}
							if (TextUtils.isEmpty(urlList.get(0)) || " ".equals(urlList.get(0))) {
								SpUtils.putPref(ScanActivity.this, "home_pic_url", "");
							} else {
								SpUtils.putPref(ScanActivity.this, "home_pic_url", urls);
							}
						}
					}
				} catch (Exception e) {
					SpUtils.putPref(ScanActivity.this, "home_pic_url", "");
				}
			}
		}, new Response.ErrorListener() {

			// Network failures are ignored and keep whatever value was stored before.
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});

		VolleyManager.getInstance(this).addToRequestQueue(strRequest);
	}

	private void loadHotEmojiTags() {
		StringRequest strRequest = AppRequests.getHotWordRequest(new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				handleHotEmojiTags(response);
			}

			private void handleHotEmojiTags(String response) {
				LogUtils.debug("hlb", "数据:" + response);
				try {
					EmojiBean emojiBeans = gson.fromJson(response, EmojiBean.class);
					if (emojiBeans.message == null || emojiBeans.message.size() == 0) {

					} else {
						List<String> urlList = emojiBeans.message.get(0).content;
						if (urlList.size() == 0) {
						} else {
							String urls = "";
							for (String url : urlList) {
								urls += url + "@hlb@";
							}
							SpUtils.putPref(ScanActivity.this, "hot_moji_tag", urls);
						}
					}
				} catch (Exception e) {
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});

		VolleyManager.getInstance(this).addToRequestQueue(strRequest);
	}

	/**
	 * 缓存热门表情
	 */
	private void cacheHotEmoji() {
		// Collects hot emoji image URLs on the light pool and writes them as JSON to
		// hot_emoji.txt. "save_emoji_now" is true while the task runs and set back to false on
		// each normal exit. "delay_save_emoji" is stamped only when at least one URL is kept, so
		// an empty result lets the next resume try again.
		final SosoEmojiParser emojiParser = new SosoEmojiParser();
		final ArrayList<String> emojiUrls = new ArrayList<>();
		final ArrayList<String> removeUrls = new ArrayList<>();
		ThreadPools.getLightPool().execute(new Runnable() {

			@Override
			public void run() {
				SpUtils.putPref(MoApplication.getInstance(), "save_emoji_now", Boolean.valueOf(true));
				emojiParser.setHtml("http://pic.sogou.com/pic/emo/classify.jsp?id=154&from=emoclassify_tab");
				List<SosoEmojiBean> bean = emojiParser.parseEmoticonLinks(0);

				// For each link, a new page is set when parser is null and loadUrl is used
				// otherwise; the image URLs from each page are appended in order.
				for (SosoEmojiBean emojiBean : bean) {
					if (emojiParser.parser == null) {
						emojiParser.setHtml(emojiBean.getUrl());
					} else {
						emojiParser.loadUrl(emojiBean.getUrl());
					}
					emojiUrls.addAll(emojiParser.getLayerImageUrls());
				}

				/** 处理三个一对称的问题 */
				if (emojiUrls.size() % 3 == 1) {

					removeUrls.add(emojiUrls.get(emojiUrls.size() - 1));
					emojiUrls.remove(emojiUrls.size() - 1);

				} else if (emojiUrls.size() % 3 == 2) {

					removeUrls.add(emojiUrls.get(emojiUrls.size() - 1));
					emojiUrls.remove(emojiUrls.size() - 1);

					removeUrls.add(emojiUrls.get(emojiUrls.size() - 1));
					emojiUrls.remove(emojiUrls.size() - 1);

				}

				// removeList carries the trimmed URLs next to the kept ones under the tag
				// "hot_emoji".
				HotEmojiBean hotEmojiBean = new HotEmojiBean();
				hotEmojiBean.emojiList = emojiUrls;
				hotEmojiBean.emojiTag = "hot_emoji";
				hotEmojiBean.removeList = removeUrls;
				// With no URLs left after trimming, for example 2 found and both moved, nothing is
				// written and only the running flag is cleared.
				if (emojiUrls.size() > 0) {

					SpUtils.putPref(MoApplication.getInstance(), "delay_save_emoji", Long.valueOf(System.currentTimeMillis()));
					Gson gson = new Gson();
					String jsonStr = gson.toJson(hotEmojiBean);
					File file = new File(MoApplication.getInstance().getCacheDir(), "hot_emoji.txt");
					if (file.exists()) {
						file.delete();
					}

					if (emojiUrls.size() > 0) {
						SpUtils.putPref(MoApplication.getInstance(), "delay_save_emoji", Long.valueOf(System.currentTimeMillis()));
						try {
							file.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
						byte str_a[] = jsonStr.getBytes();
						try {
							FileOutputStream fileOut = new FileOutputStream(file);
							try {
								fileOut.write(str_a, 0, str_a.length);
							} catch (IOException e) {
								e.printStackTrace();
							} finally {
								CommonUtils.closeQuietly(fileOut);
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
						SpUtils.putPref(MoApplication.getInstance(), "save_emoji_now", Boolean.valueOf(false));
					} else {
						SpUtils.putPref(MoApplication.getInstance(), "save_emoji_now", Boolean.valueOf(false));
					}
				} else {
					SpUtils.putPref(MoApplication.getInstance(), "save_emoji_now", Boolean.valueOf(false));
				}

			}
		});
	}

	/**
	 * Volley success handler whose mode picks the step: 0 activation, 1 remote config, 2 version
	 * check. VolleyErrorHandler uses the same numbers, so each request is created with a matching
	 * pair.
	 */
	private class ResponseHandler implements Response.Listener<JSONObject> {

		/**
		 * This handler's own mode, separate from the activity field of the same name.
		 */
		int mode;

		public ResponseHandler(int mode) {
			this.mode = mode;
		}

		@Override
		public void onResponse(JSONObject response) {
			dispatch(response);
		}

		public void dispatch(JSONObject response) {
			if (mode == 0) {
				handleActivateResponse(response);
			} else if (mode == 1) {
				handleMobileConfig(response);
			} else if (mode == 2) {
				// For these two models the version reply is ignored and the home screen opens; the
				// model is upper-cased first, so "y-518" also matches.
				if (MoApplication.getInstance().getModel().toUpperCase().equals("Y-518")
						|| MoApplication.getInstance().getModel().toUpperCase().equals("TETC-F7")) {
					openHomeActivity();
				} else {
					checkVersion(response);
				}
			}
		}

		/**
		 * On return code 200 the chain continues with requestConfig, then the local activation
		 * state is recorded. isActdZero is read before markActd, so updateActionFlag runs only
		 * when the device was already marked before this reply, and the first activation time is
		 * written only once. Any other code goes on to the version check when isActdZero is true;
		 * otherwise it reports the event and shows the scan content.
		 */
		private void handleActivateResponse(JSONObject response) {
			ActivateSerialResult result = new ActivateSerialResult();
			result.parseJsonObject(response);

			switch (result.returnCode) {
			case 200: {
				requestConfig();
				if (!ShortCutUtils.isActdZero(ScanActivity.this)) {
					FeatureKeyProvider.updateActionFlag(DateUtils.getCurrentDate(), 2);
				}
				if (SettingsUtils.getFirstActiveTime(ScanActivity.this) == null) {
					SettingsUtils.setFirstActiveTime(ScanActivity.this, DateUtils.getCurrentDateTime());
				}
				ShortCutUtils.markActd(ScanActivity.this);
				try {
					// save returned serial 保存返回的序列号
					ShortCutUtils.saveActivateSerial(ScanActivity.this, result.getActivateSerialDTO());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
				break;

			default:
				if (ShortCutUtils.isActdZero(getApplicationContext())) {
					initViews();
				} else {
					TCAgent.onEvent(getApplicationContext(), "激活时出错", "APP未激活");
					setLayoutState(2);
				}
				break;
			}

		}

		/**
		 * Applies the remote config and always goes on to initViews, including when the reply is
		 * empty, yields no result or has a code other than 200. With code 200 and a non-empty
		 * floats string, that string is parsed as NoActionBean and passed to FeatureKeyProvider,
		 * floats first and then feature keys.
		 */
		private void handleMobileConfig(JSONObject response) {
			if (TextUtils.isEmpty(response.toString())) {
				initViews();
				return;
			}
			TResultBean result = TParasJson.getResult(response);

			if (result != null) {
				switch (result.code) {
				case 200:

					MobileBean mobileBean = TParasJson.getMobileBean(result.data);
					if (!TextUtils.isEmpty(mobileBean.floats)) {
						NoActionBean no = (NoActionBean) TParasJson.getObjectByJson(mobileBean.floats,
								NoActionBean.class);
						if (no != null) {
							FeatureKeyProvider.syncFloats(no);
							FeatureKeyProvider.syncFeatureKeys(no);
						}
					}
					break;
				default:
					break;
				}

			}
			initViews();
		}

		/**
		 * Decides whether to offer an update. The server version code is parsed with spaces
		 * removed, and the last character of the version name must be an even digit: code 12
		 * against an installed 10 with a name ending in "4" prompts, while a name ending in "3"
		 * goes home. If the code cannot be parsed, both values stay 1; if only the name fails, the
		 * code is kept but the digit stays 1, so no prompt appears.
		 */
		private void checkVersion(JSONObject response) {

			int nameDigit = 1;
			CheckVersionResult result = new CheckVersionResult();
			result.parseJsonObject(response);

			switch (result.returnCode) {
			case 200: {

				int serverVersionCode = 1;
				try {
					serverVersionCode = Integer.parseInt(result.getVersion_code().replace(" ", ""));
					String nameWords = result.getName();
					// 服务器的版本名称
					SettingsUtils.setNewName(ScanActivity.this, nameWords);
					String name = nameWords.substring(nameWords.length() - 1, nameWords.length());
					nameDigit = Integer.parseInt(name);
				} catch (Exception e) {
				}

				int oldVersion = CommonUtils.getVersionCode(ScanActivity.this);
				// The server code is stored even when no prompt follows, including the fallback 1
				// after a parse failure.
				SettingsUtils.setNewCode(ScanActivity.this, serverVersionCode); // 记录服务器最新版本号
				if (serverVersionCode > oldVersion && nameDigit % 2 == 0) { // 有新版本

					if (updateDialog != null) {

						Map<String, String> map = new HashMap<String, String>();
						map.put("version", result.getVersion());
						map.put("url", result.getUrl());
						map.put("name", result.getName());
						map.put("description", result.getDescription());

						// At most one prompt per calendar day: a date stored here or by
						// showActivateError suppresses it, and a finishing activity skips it.
						// These paths, no new version and a non-200 reply all end at the home
						// screen, while a shown prompt pauses the chain until a button is pressed.
						String date = SettingsUtils.getCheckVersionShowTime(ScanActivity.this); // 获取上一次提醒弹出框的日期
						if (!DateUtils.getCurrentDate().equals(date)) { // 如果今天还未弹出提醒更新的弹出框
							if (!isFinishing()) {
								updateDialog.showAtBottom();
								SettingsUtils.setCheckVersionShowTime(ScanActivity.this, DateUtils.getCurrentDate());
								String title = getResources().getString(R.string.update_title);
								String cancelText = getResources().getString(R.string.update_cancel);
								String okText = getResources().getString(R.string.update_now);
								updateDialog.setTexts(title + result.getName(), result.getDescription(), okText,
										cancelText);
								// One listener type serves both buttons and tells them apart by
								// view id.
								updateDialog.setButtonListeners(new UpdateClickListener(result.getUrl(), result),
										new UpdateClickListener(result.getUrl(), result));
							} else {
								openHomeActivity();
							}

						} else { // 今天已经弹出提醒更新的弹出框
							openHomeActivity();
						}
					} else {
						openHomeActivity();
					}
				} else {
					openHomeActivity();
				}

			}
				break;

			default:
				openHomeActivity();
				break;
			}

		}

	}

	/**
	 * 更新
	 */
	private class UpdateClickListener implements View.OnClickListener {

		String url;
		CheckVersionResult versionInfo;

		public UpdateClickListener(String url, CheckVersionResult versionInfo) {
			this.url = url;
			this.versionInfo = versionInfo;
		}

		/**
		 * OK starts AppUpdater with version, url, name and description from the reply; the home
		 * screen opens from its onCancelled callback, and otherwise returnedFromUpdate makes the
		 * next onResume open it. Cancel sets returnedFromUpdate and goes home at once.
		 */
		@Override
		@Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);

			switch (v.getId()) {
			case R.id.btn_ok:

				if (updateDialog != null) {
					updateDialog.dismiss();
				}

				returnedFromUpdate = true;
				AppUpdater updater = new AppUpdater(ScanActivity.this);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("version", versionInfo.getVersion());
				map.put("url", versionInfo.getUrl());
				map.put("name", versionInfo.getName());
				map.put("description", versionInfo.getDescription());

				updater.startUpdate(map, new AppUpdater.UpdateCallback() {

					@Override
					public void onCancelled() {
						openHomeActivity();

					}
				});
				break;
			case R.id.btn_cancel:
				if (updateDialog != null) {
					updateDialog.dismiss();
				}
				returnedFromUpdate = true;
				openHomeActivity();
				break;

			default:
				break;
			}

		}
	}

	/**
	 * Failure handler using the same mode numbers as ResponseHandler. A failed activation goes on
	 * to the version check when isActdZero is true and otherwise shows the retry dialog with a
	 * message from ErrorMessages; a failed config request still runs the version check; a failed
	 * version check opens the home screen. Other modes do nothing.
	 */
	private class VolleyErrorHandler implements Response.ErrorListener {

		int mode;

		public VolleyErrorHandler(int mode) {
			this.mode = mode;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			if (mode == 0) { // activate response
				if (ShortCutUtils.isActdZero(getApplicationContext())) {
					initViews();
				} else {
					showActivateError(ErrorMessages.getErrorMessage(error, ScanActivity.this));
				}
			} else if (mode == 1) {
				initViews();
			} else if (mode == 2) {
				openHomeActivity();
			}
		}
	}

}
