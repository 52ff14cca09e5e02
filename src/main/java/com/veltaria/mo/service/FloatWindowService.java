/*
 * Keeps floating overlay windows and a floating ball in step with the keyboard, screen
 * orientation, full-screen state and home or recent-apps presses. onStartCommand sets up the
 * windows, eye protection and a 300 ms keyboard poll. It also schedules hourly work and a one-off
 * version check an hour later, registers receivers, and loads the launcher app list. That list is
 * sorted into a game list, first from a server response and then by a local scoring rule. Timer,
 * layout and receiver callbacks reach the ball through two main-thread Handlers, and all share the
 * static context set on first start.
 */
package com.veltaria.mo.service;

import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageStats;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.veltaria.mo.activity.OnePxEmptyActivity;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.constants.AppConstants;
import com.veltaria.mo.database.FeatureKeyProvider;
import com.veltaria.mo.database.ShortCutDao;
import com.veltaria.mo.dto.bean.AppInfoBean;
import com.veltaria.mo.dto.bean.FeatureKey;
import com.veltaria.mo.dto.bean.GameListBean;
import com.veltaria.mo.dto.bean.ShortPackageInfo;
import com.veltaria.mo.results.CheckVersionResult;
import com.veltaria.mo.event.AppListLoadedEvent;
import com.veltaria.mo.event.FlagHolder;
import com.veltaria.mo.event.GameListLoadedEvent;
import com.veltaria.mo.event.GetAppInfoEvent;
import com.veltaria.mo.function.FloatingIconController;
import com.veltaria.mo.function.NotificationRed;
import com.veltaria.mo.utils.CommonUtils;
import com.veltaria.mo.utils.DateUtils;
import com.veltaria.mo.utils.EyeProtectManager;
import com.veltaria.mo.utils.FloatBallManager;
import com.veltaria.mo.utils.FloatWindowManager;
import com.veltaria.mo.utils.HintViewManager;
import com.veltaria.mo.utils.HomeKeyMonitor;
import com.veltaria.mo.utils.LogUtils;
import com.veltaria.mo.utils.ShortCutUtils;
import com.veltaria.mo.utils.SettingsUtils;
import com.veltaria.mo.utils.SpUtils;
import com.veltaria.mo.view.RemindFloatWindow;
import com.veltaria.mo.volley.AppRequests;
import com.veltaria.mo.volley.VolleyManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class FloatWindowService extends Service {
	/**
	 * Set once from the base context on the first onStartCommand and read by receivers, timers and
	 * helper calls, so code running before that start sees null.
	 */
	public static Context context;
	public static boolean started = false;
	private View overlayView;
	private SystemEventReceiver systemEventReceiver;
	private HomeKeyMonitor homeKeyMonitor;
	private RemindFloatWindow tipView;
	private Timer timer;
	private Timer inputMethodMonitorTimer;
	/**
	 * Ball y position captured just before the keyboard moves the ball, restored by
	 * inputMethodHandler message 1.
	 */
	private int savedY;
	private ActionReceiver actionReceiver;
	/**
	 * Last orientation reported to onConfigurationChanged; the overlay layout listener does
	 * full-screen detection only while this is portrait.
	 */
	private int orientation = Configuration.ORIENTATION_PORTRAIT;
	private Handler handler = new Handler();
	/**
	 * Edge flag for the keyboard poll, so a move or restore message is sent once per show or hide
	 * rather than every 300 ms.
	 */
	private boolean inputMethodShown = false;
	private boolean canLoadApps = true;
	/**
	 * An app name containing any of these keywords earns a flat 200 in collectGameList, whether it
	 * matches one keyword or several.
	 */
	String[] keywords = new String[] { "消消", "消灭", "杀", "捕鱼", "战", "斗", "死",
			"棋", "牌", "单机", "三国", "赛车", "麻将", "德州", "作战", "消消乐", "赢", "斗地主",
			"欢乐", "绝地", "争霸", "魔法", "游戏", "疯狂", "找茬", "2048", "大战", "荒岛",
			"摩托", "冒险", "富翁", "江湖", "找茬" };

	/**
	 * Created on the thread that constructs the service, so messages sent from the input-method
	 * Timer thread move the ball on that thread. Message 0 carries the keyboard height in arg1;
	 * message 1 restores savedY.
	 */
	private Handler inputMethodHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:
				if (FloatBallManager.floatBall != null) {
					FloatBallManager.floatBall.setLocation(msg.arg1);
				}
				break;
			case 1:
				if (FloatBallManager.floatBall != null) {
					FloatBallManager.floatBall.setParmsY(savedY);
				}
				break;
			}
		}
	};

	/**
	 * Gson cannot build ArrayList<T> from an erased T, so the JSON array is first read as raw
	 * JsonObjects and each element is then mapped to clazz. Malformed JSON makes Gson throw, which
	 * the caller in loadAppList catches.
	 */
	public static <T> ArrayList<T> parseList(String json, Class<T> clazz) {
		Type jsonType = new TypeToken<ArrayList<JsonObject>>() {
		}.getType();
		ArrayList<T> list;
		list = new ArrayList<T>();
		ArrayList<JsonObject> pairList = new Gson().fromJson(json, jsonType);
		for (JsonObject pairBean : pairList) {
			list.add(new Gson().fromJson(pairBean, clazz));
		}
		return list;
	}

	// 读取app数据
	private void loadAppList() {
		if (canLoadApps) {
			// canLoadApps is cleared before the thread starts, so a second call is skipped until
			// this load finishes.
			canLoadApps = false;
			new Thread() {
				@Override
				public void run() {
					super.run();
					// Everything from here runs on the background thread, including the label and
					// icon loading for every launcher activity.
					final PackageManager pm = getPackageManager();
					Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
					mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					List<ResolveInfo> resolveInfos = pm.queryIntentActivities(
							mainIntent, 0);
					MoApplication.getInstance().mInfoBeanList.clear();
					List<AppInfoBean> mInfoBeanList = new ArrayList<AppInfoBean>();
					for (int i = 0; i < resolveInfos.size(); i++) {
						AppInfoBean bean = new AppInfoBean();
						ResolveInfo ri = resolveInfos.get(i);
						bean.packageName = ri.activityInfo.packageName;
						bean.name = ri.loadLabel(
								MoApplication.getInstance()
										.getPackageManager()).toString();
						bean.icon = ri.loadIcon(pm);
						mInfoBeanList.add(bean);
					}
					// The sorted list replaces the shared application list; collectGameList later
					// iterates this same list.
					MoApplication.getInstance().mInfoBeanList = ShortCutUtils
							.sortAppsByPriority(context, mInfoBeanList);
					// 获取桌面app数据
					StringBuffer packages = new StringBuffer();
					// Builds the package list sent to the server, e.g. two apps give
					// "{,com.a,com.b,}".
					packages.append("{,");
					for (int i = 0; i < MoApplication.getInstance().mInfoBeanList
							.size(); i++) {
						packages.append(MoApplication.getInstance().mInfoBeanList
								.get(i).packageName + ",");
					}
					packages.append("}");
					// Every outcome ends in collectGameList: a parsed response, a parse failure
					// caught below, and a network error. So the local scoring rule is always
					// applied after the server answer or its absence.
					StringRequest stringRequest = AppRequests
							.getWandoujiaRequest(
									new Response.Listener<String>() {
										@Override
										public void onResponse(String response) {
											try {
												ArrayList<GameListBean> beans;
												beans = parseList(
														response,
														GameListBean.class);
												// The game list is cleared only on a successful
												// response; on the error path, entries from earlier
												// loads stay and collectGameList adds to them.
												MoApplication.getInstance().mGameList
														.clear();
												List<String> tags = FeatureKeyProvider
														.getTagNames();
												for (int i = 0; i < beans
														.size(); i++) {
													GameListBean bean = beans
															.get(i);
													// Only entries typed GAME are taken, and a package
													// already in the tag list is never added here.
													if (bean.getAppType() != null
															&& bean.getAppType()
																	.equals("GAME")) {
														if (!tags.contains(bean
																.getPackageName())) {
															MoApplication
																	.getInstance().mGameList
																	.add(bean
																			.getPackageName());
														}
													}
												}
												// 其他判断游戏规则
												collectGameList
														(pm);
											} catch (Exception e) {
												Log.e("TAG", "", e);
												collectGameList(pm);
											}
										}
									}, new Response.ErrorListener() {
										@Override
										public void onErrorResponse(
												VolleyError error) {
											// 其他判断游戏规则
											collectGameList(pm);
										}
									}, packages.toString());
					VolleyManager.getInstance(context).addToRequestQueue(
							stringRequest);
					// Posted as soon as the request is queued, before the server answers;
					// GameListLoadedEvent later marks the game list as ready.
					EventBus.getDefault().post(new AppListLoadedEvent());
					// Restored once the request is queued, not when its response arrives, so
					// another load may start while a response is still pending.
					canLoadApps = true;
				}
			}.start();

		}
	}

	/**
	 * 根据规则进行游戏应用分类，评分在100分以上就收集：名字长度、安装包大小、图标文件大小加减分，
	 * 名字中包含关键字的 +200分；最后再加入配置的游戏包名
	 */
	private void collectGameList(PackageManager pm) {
		// 保存icon
		for (int i = 0; i < MoApplication.getInstance().mInfoBeanList.size(); i++) {
			// First pass: writes each bitmap icon to the files dir as label.png, once per label.
			// The second pass reads these file sizes, so this order is required.
			AppInfoBean bean = MoApplication.getInstance().mInfoBeanList
					.get(i);
			// Only BitmapDrawable icons can be saved this way; others (adaptive icons) get no file.
			if (!(bean.icon instanceof BitmapDrawable)) {
				continue;
			}
			Bitmap bitmap = ((BitmapDrawable) bean.icon).getBitmap();
			String name = bean.name + ".png";
			String path = getFilesDir() + File.separator + name;
			File file = new File(path);
			if (!file.exists()) {
				try {
					OutputStream stream = new FileOutputStream(path);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
					stream.close();
				} catch (Exception e) {
					Log.e("TAG", "", e);
				}
			}
		}
		// fkeys are configured game packages added at the end unconditionally; tags are packages
		// that the scoring pass and the server response must not add.
		List<String> fkeys = FeatureKeyProvider.getPackageNames();
		List<String> tags = FeatureKeyProvider.getTagNames();
		int score = 0;
		for (int i = 0; i < MoApplication.getInstance().mInfoBeanList.size(); i++) {
			score = 0;
			int keywordScore = 0;
			AppInfoBean bean = MoApplication.getInstance().mInfoBeanList
					.get(i);
			String name = bean.name;
			// Name length score: 2 chars gives -50, 3 gives -10, and 4 or more gives 20 +
			// (len-4)*5 capped at 100. For example, 6 chars gives 30, and 20 chars gives 100.
			if (name.length() == 2) {
				score += -50;
			} else if (name.length() == 3) {
				score += -10;
			} else {
				score += 20 + (name.length() - 4) * 5 > 100 ? 100 : 20
						+ (name.length() - 4) * 5;
			}
			PackageInfo systemApp = null;
			try {
				systemApp = pm.getPackageInfo(bean.packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// The package-size, icon and keyword scoring and the threshold check run only for apps
			// that CommonUtils.isSystemApp accepts. A package that cannot be found leaves
			// systemApp null and is skipped.
			if (systemApp != null && CommonUtils.isSystemApp(systemApp.applicationInfo)) {
				// 安装包小于10M扣30分，10~20M扣20分，大于30M按超出的M数加分
				String path = systemApp.applicationInfo.publicSourceDir;
				int length = (int) new File(path).length();
				// Whole megabytes, truncated. Under 10 gives -30, 11 to 19 gives -20, over 30 adds
				// the excess (45 MB adds 15), and any other value adds nothing.
				int size = length / 1024 / 1024;
				if (size < 10) {
					score += -30;
				} else if (size > 10 && size < 20) {
					score += -20;
				} else if (size > 30) {
					score += size - 30;
				}else{
					score += 0;
				}
				// 图标文件小于10K扣50分，大于25K按超出部分加分，最多70分
				String filename = bean.name + ".png";
				String filePath = getFilesDir() + File.separator + filename;
				File file = new File(filePath);
				if(file.exists()){
					// Whole kilobytes of the saved PNG. Over 25 adds twice the excess capped at
					// 70: 40 KB adds 30, and 70 KB would add 90 so it adds 70.
					int filesize = (int) (file.length() / 1024);
					if (filesize < 10) {
						score += -50;
					} else if (filesize > 25) {
						score += (filesize -25) * 2 > 70 ? 70
								: (filesize - 25) * 2;
					}else{
						score += 0;
					}
				}
				for (int j = 0; j < keywords.length; j++) {
					if (name.contains(keywords[j])) {
						keywordScore = 200;
					}
				}
				// Threshold 100. For example, a 6-char name (30) with a 45 MB package (15) and a
				// 40 KB icon (30) scores 75 and is skipped, while a keyword hit adds 200 and
				// passes.
				if (score + keywordScore >= 100) {
					if (!tags.contains(bean.packageName)
							&& !MoApplication.getInstance().mGameList
									.contains(bean.packageName)) {
						MoApplication.getInstance().mGameList
								.add(bean.packageName);
					}
				}
			}
		}
		// Configured packages are added even if they appear in the tag list; duplicates are
		// avoided by the contains check.
		for (int i = 0; i < fkeys.size(); i++) {
			String packageName = fkeys.get(i);
			if (!MoApplication.getInstance().mGameList.contains(packageName)) {
				MoApplication.getInstance().mGameList.add(packageName);
			}
		}
		// Posted from whichever thread called this: the Volley response or error callback.
		EventBus.getDefault().post(new GameListLoadedEvent());
	}

	// 服务端版本高于本地版本时下载
	private void startDownloadIfNeeded() {
		// Reads the new code stored by an earlier checkVersion response. Because that request is
		// asynchronous, the check queued just before this call does not affect this run.
		if (CommonUtils.isWifiConnected(this)
				&& SettingsUtils.getNewCode(this) > CommonUtils
						.getVersionCode(this)) {
			// 在凌晨1~7点下载
			Calendar calendar = Calendar.getInstance();
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			// Minutes since midnight. 60 to 420 covers 01:00 through 07:00 inclusive; for example,
			// 06:59 gives 419 and starts the download.
			int minute = calendar.get(Calendar.MINUTE) + hour * 60;
			if (minute >= 60 && minute <= 420) {
				Intent intent = new Intent(context, DowloadService.class);
				startService(intent);
			}
		}
	}

	/**
	 * 伪装占线开启时重新显示其通知
	 */
	private void applyCamouflage() {
		// Cancelling before showing makes each start leave exactly one notification rather than
		// stacking copies.
		boolean camouflageOpen = (boolean) SpUtils.getPref(
				MoApplication.getInstance(), "camouflags_calling", false);
		if (camouflageOpen) {
			ShortCutUtils
					.cancelCamouflageCallNotification(MoApplication.getInstance());
			ShortCutUtils
					.showCamouflageCallNotification(MoApplication.getInstance());
		}
	}

	private void setupWindowAndTimers() {
		try {
			boolean showingBall = SettingsUtils
					.getFloatToggle(FloatWindowService.this);
			// Ball, windows and overlay are set up only when the app-ops check with code 24
			// passes. A RuntimeException from addOverlayView is caught below, so eye protection
			// and the keyboard poll still run.
			if (ShortCutUtils.checkAppOpsPermission(context, 24)) {
				if (showingBall) {
					FloatBallManager.ensureFloatBall(context);
				} else {
					FloatBallManager.hideFloatBall(context, true);
				}
				if (ShortCutUtils.isActdZero(context)) {
					FloatWindowManager.showFloatWindows(context, false);
				}
				// 做横竖屏检测
				addOverlayView();
			}
		} catch (Exception e) {
			Log.e("TAG", "", e);
		}
		// Eye protection follows its setting on every start: shown and watched when on, stopped
		// when off.
		boolean protectEyesSwitch = SettingsUtils
				.getFloatProtectEyes(FloatWindowService.this);
		EyeProtectManager manager = EyeProtectManager
				.getInstance(MoApplication.getInstance());
		if (protectEyesSwitch) {
			manager.prepareAndShow(FloatWindowService.this);
			manager.startInstallerWatch(FloatWindowService.this);
		} else {
			manager.stopProtect(FloatWindowService.this);
			manager.stopWatch();
		}

		// The old poll is cancelled first, so repeated starts never leave two timers polling at
		// once.
		if (inputMethodMonitorTimer != null) {
			inputMethodMonitorTimer.cancel();
		}
		inputMethodMonitorTimer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				// 如果开启的自动刷新且浮球开启的情况才检测输入法
				if (SettingsUtils.getAvoidKeybroad(context)
						&& SettingsUtils.getFloatToggle(context)) {
					checkInputMethodVisible(getBaseContext());
				}
			}
		};
		// Polls every 300 ms from the start. Each onStartCommand replaces the previous timer, and
		// onDestroy cancels it.
		inputMethodMonitorTimer.schedule(timerTask, 0, 300);
	}

	private void registerReceivers() {
		// 注册系统事件广播接收器
		if (systemEventReceiver == null) {
			// The null checks make registration happen once per service instance, even though
			// onStartCommand calls this on every start.
			systemEventReceiver = new SystemEventReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			filter.addAction(Intent.ACTION_BOOT_COMPLETED);
			filter.addAction(Intent.ACTION_SHUTDOWN);
			filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
			filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
			filter.addAction(Intent.ACTION_HEADSET_PLUG);
			context.registerReceiver(systemEventReceiver, filter);
		}
		// 注册自定义广播接收器
		if (actionReceiver == null) {
			// Handles the three custom actions in ActionReceiver; they are registered without a
			// permission, on the static context.
			actionReceiver = new ActionReceiver();
			IntentFilter intent = new IntentFilter();
			intent.addAction("moping_intent_protect_eyes");
			intent.addAction("moping_intent_camouflag_calling");
			intent.addAction("moping_intent_camouflag_detail");
			context.registerReceiver(actionReceiver, intent);
		}

		// Unlike the receivers, the monitor is rebuilt on each call, stopping the previous one
		// first.
		if (homeKeyMonitor != null) {
			homeKeyMonitor.stop();
		}
		homeKeyMonitor = new HomeKeyMonitor(context);
		homeKeyMonitor.setCallback(new HomeKeyMonitor.HomeKeyCallback() {

			@Override
			public void onRecentAppsPressed() {
				// Recent-apps press redisplays the float windows unless auto-hide is on, then may
				// show a one-time reminder tip.
				if (!SettingsUtils
						.getAutoHide(context)) {
					FloatWindowManager.showFloatWindows(
							context, false);
				}
				String time = SettingsUtils
						.getFirstActiveTime(context);
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				try {
					// Assumes the stored first-active time parses with this pattern; a null or bad
					// value throws and is caught below, skipping the tip.
					Date oldDate = format.parse(time);
					// 只取不足一天部分的小时数
					long diff = System.currentTimeMillis() - oldDate.getTime();
					long days = diff / (1000 * 60 * 60 * 24);
					// Hours left over after whole days. For example, 30 hours since first
					// activation gives days 1 and hours 6, so the value is always 0 to 23.
					long hours = (diff - days * (1000 * 60 * 60 * 24))
							/ (1000 * 60 * 60);
					if (hours >= 1 && hours <= 24
							&& !SettingsUtils.isTipShown(context)) {
						boolean flag = false;
						// Sets flag if any of the first index template slots has neither a feature
						// key (loaded as i+1) nor a stored shortcut (queried as i).
						int index = ShortCutUtils
								.getTemplateType(context);
						for (int i = 0; i < index; i++) {
							FeatureKey key = FeatureKeyProvider
									.loadFeatureKey(i + 1);
							// 获取我们关联的应用
							ShortCutDao dao = new ShortCutDao(
									context);
							ShortPackageInfo info = dao.getShortPackageInfo(i,
									0);
							if (key == null && info == null) {
								flag = true;
							}
						}
						if (flag) {
							// tipView is created and shown at most once per service instance,
							// because it is never reset to null here.
							if (tipView == null) {
								tipView = new RemindFloatWindow(context);
								tipView.show();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onKeyguardRequested() {
				// Starts the one-pixel activity as a new task because it is launched from the
				// application context, not an activity.
				Intent keyguard = new Intent(MoApplication.getInstance(),
						OnePxEmptyActivity.class);
				keyguard.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				MoApplication.getInstance().startActivity(keyguard);
			}

			@Override
			public void onHomePressed() {
				// Home press removes the float windows unless auto-hide is on, then broadcasts
				// "finish" to any listener of that action.
				if (!SettingsUtils
						.getAutoHide(context)) {
					FloatWindowManager.removeAllViews();
				}
				MoApplication.getInstance().sendBroadcast(
						new Intent("finish"));
			}
		});
	}

	private void addOverlayView() {
		// At most one overlay exists. A failed addView resets the field and rethrows, so a later
		// start can try again.
		if (overlayView != null) {
			return;
		}
		overlayView = new View(this);
		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		LayoutParams windowParams = new LayoutParams();
		// A 1x1, non-focusable, non-touchable window at the top-left corner. It only serves to
		// report where the top edge of the screen layout lies.
		windowParams.type = LayoutParams.TYPE_PHONE;
		windowParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
				| LayoutParams.FLAG_NOT_TOUCHABLE
				| LayoutParams.FLAG_NOT_TOUCH_MODAL;
		windowParams.gravity = Gravity.LEFT | Gravity.TOP;
		windowParams.x = 0;
		windowParams.y = 0;
		windowParams.width = 1;
		windowParams.height = 1;
		try {
			windowManager.addView(overlayView, windowParams);
		} catch (RuntimeException e) {
			overlayView = null;
			throw e;
		}
		overlayView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						EyeProtectManager.getInstance(MoApplication.getInstance())
								.updateViewSize();
						try {
							switch (orientation) {
							case Configuration.ORIENTATION_PORTRAIT:
								int[] locations = new int[2];
								overlayView.getLocationOnScreen(locations);
								LogUtils.log("FloatWindowService", "top[1] = " + locations[1]);
								// In portrait, the overlay at screen y 0 is handled as full screen
								// (message 1); any other offset is handled as normal (message 0).
								// Removing pending messages first collapses a burst of layouts
								// into a single update.
								if (locations[1] == 0) {
									windowHandler
											.removeMessages(1);
									windowHandler
											.sendEmptyMessage(1);
								} else {
									windowHandler
											.removeMessages(0);
									windowHandler
											.sendEmptyMessage(0);
								}
								break;

							default:
								break;
							}
						} catch (Exception e) {

						}
					}
				});

	}

	private void checkVersion() {
		Map<String, Object> param = new HashMap<String, Object>();
		JsonObjectRequest objectRequest = AppRequests.checkVersionRequest(
				param, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						CheckVersionResult versionResult = new CheckVersionResult();
						versionResult.parseJsonObject(response);
						switch (versionResult.returnCode) {
						case 200:
							// Falls back to 1 if the version string is missing or not numeric.
							// Spaces are stripped first, so "1 2" parses as 12.
							int code = 1;
							try {
								code = Integer.parseInt(versionResult
										.getVersion_code().replace(" ", ""));
								String name = versionResult.getName();
								SettingsUtils.setNewName(context, name);
							} catch (Exception e) {
							}
							int myCode = CommonUtils.getVersionCode(context);
							// The parsed code is saved even when it is not newer;
							// startDownloadIfNeeded compares this saved code with the installed
							// one.
							SettingsUtils.setNewCode(context, code);
							// Posts a flag telling subscribers whether a newer version exists;
							// responses with a return code other than 200, and network errors,
							// post nothing.
							if (code > myCode) {
								EventBus.getDefault().post(
										new FlagHolder(true));
							} else {
								EventBus.getDefault()
										.post(new FlagHolder(false));
							}
							break;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		VolleyManager.getInstance(context).addToRequestQueue(objectRequest);
	}

	private void stopForegroundIfNeeded() {
		// The foreground state is kept only on the two device models listed, and is dropped on
		// every other model.
		if (!MoApplication.getInstance().getModel().equals("KOOMII-FOT9")
				&& !MoApplication.getInstance().getModel().equals("LL-U5")) {
			stopForeground(true);
		}
	}

	private Handler windowHandler = new Handler() {
		// Keeps its previous value when isFullscreenHide throws, so a failed read reuses the last
		// setting.
		private boolean shown;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			// Leaving full screen: when full-screen hiding is enabled, the ball is restored or
			// hidden to match its toggle. The float windows are then shown in normal mode.
			case 0:
				try {
					shown = SettingsUtils.isFullscreenHide(context);
				} catch (Exception e) {
				}
				if (shown) {
					if (SettingsUtils.getFloatToggle(context)) {
						FloatBallManager.ensureFloatBall(context);
					} else {
						FloatBallManager.hideFloatBall(context, false);
					}
				}
				FloatWindowManager.showFloatWindows(context, false);
				break;
			// Entering full screen: the ball is hidden only when full-screen hiding is enabled,
			// and the windows are shown in full-screen mode.
			case 1:
				try {
					shown = SettingsUtils.isFullscreenHide(context);
				} catch (Exception e) {
				}
				if (shown)
					FloatBallManager.hideFloatBall(context, false);
				FloatWindowManager.showFloatWindows(context, true);
				break;
			}
		}
	};

	/**
	 * Called from the 300 ms timer thread. It only compares the keyboard state with
	 * inputMethodShown and hands any change to inputMethodHandler.
	 */
	public void checkInputMethodVisible(Context context) {
		boolean flag = false;
		int heights = 0;
		String defaultInput = Settings.Secure.getString(
				context.getContentResolver(), "default_input_method");
		// The default IME id has the form package/service, so the package is the text before the
		// slash. A value with no slash or a null value throws, and that stops this timer run.
		String inputPkg = defaultInput.substring(0, defaultInput.indexOf("/"));
		// Up to API 20, the keyboard counts as shown when the IME's process is running at visible
		// importance; no height is known, so arg1 stays 0.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
			// 适用4.4及以下
			ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			boolean keyboardShown = false;
			List<ActivityManager.RunningAppProcessInfo> listProcesses = am
					.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo process : listProcesses) {
				if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
						&& process.processName.equals(inputPkg)) {
					keyboardShown = true;
					break;
				}
			}
			flag = keyboardShown;
		} else {
			// 适用5.0及以上
			try {

				InputMethodManager imm = (InputMethodManager) context
						.getApplicationContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				Class cls = imm.getClass();
				// From API 21, the hidden InputMethodManager method is called by reflection. A
				// height above 100 px counts as shown, and any reflection failure leaves flag
				// false.
				Method method = cls
						.getMethod("getInputMethodWindowVisibleHeight");
				method.setAccessible(true);
				int height = (Integer) method.invoke(imm);
				heights = height;
				Log.v("LOG", "height == " + height);
				if (height > 100) {
					flag = true;
				} else {
					flag = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (flag) {
			// The move is sent only when the ball exists. Otherwise inputMethodShown stays false,
			// and the next poll tries again.
			if (!inputMethodShown) {
				if (FloatBallManager.floatBall != null) {
					// savedY is read before the move message is queued, so it holds the position
					// before the keyboard moved the ball.
					savedY = FloatBallManager.floatBall.getParmsY();
					Message msg = new Message();
					msg.what = 0;
					msg.arg1 = heights;
					inputMethodHandler.sendMessage(msg);
					inputMethodShown = true;
				}
			}
		} else {
			// Restore is sent on the transition to hidden, even if the ball has since been
			// removed; the handler checks for null.
			if (inputMethodShown) {
				Message msg = new Message();
				msg.what = 1;
				inputMethodHandler.sendMessage(msg);
				inputMethodShown = false;
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Updated by onConfigurationChanged: landscape sets it at once, while portrait sets it only
	 * from the second portrait change on.
	 */
	int lastOrientation = -1;
	int portraitCount = 0;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		orientation = newConfig.orientation;
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Portrait work is delayed 200 ms before redisplaying windows and the ball, presumably
			// so the new screen size is in place.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					FloatWindowManager.onOrientationChanged(
							getApplicationContext(),
							Configuration.ORIENTATION_PORTRAIT, -1, false);
					if (SettingsUtils.getFloatToggle(context)) {
						FloatBallManager.ensureFloatBall(context);
					}
				}
			}, 200);
			portraitCount++;
			if (portraitCount >= 2) {
				lastOrientation = Configuration.ORIENTATION_PORTRAIT;
			}
		}
		// Landscape removes all float windows at once and hides the ball only if full-screen
		// hiding is set.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			lastOrientation = Configuration.ORIENTATION_LANDSCAPE;
			FloatWindowManager.removeAllViews();
			try {
				if (SettingsUtils.isFullscreenHide(context))
					FloatBallManager.hideFloatBall(context, false);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Registration here pairs with onGetAppInfoEvent; onDestroy unregisters it.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Tears down everything onStartCommand created: both timers, the overlay window, both
		// receivers and the home-key monitor.
		EventBus.getDefault().unregister(this);
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (inputMethodMonitorTimer != null) {
			inputMethodMonitorTimer.cancel();
			inputMethodMonitorTimer = null;
		}
		if (overlayView != null) {
			((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(overlayView);
			overlayView = null;
		}
		if (systemEventReceiver != null) {
			context.unregisterReceiver(systemEventReceiver);
			systemEventReceiver = null;
		}
		if (actionReceiver != null) {
			context.unregisterReceiver(actionReceiver);
			actionReceiver = null;
		}
		if (homeKeyMonitor != null) {
			homeKeyMonitor.stop();
			homeKeyMonitor = null;
		}
	}

	/**
	 * Runs on the main thread but returns at once, since loadAppList does its work on a new
	 * thread.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onGetAppInfoEvent(GetAppInfoEvent event) {
		loadAppList();
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		// Set only once, so later starts keep the first base context.
		if (context == null)
			context = getBaseContext();
		started = true;

		// Runs on every start; each step below either guards against duplicates itself or replaces
		// what it made before.
		setupWindowAndTimers();
		stopForegroundIfNeeded();
		applyCamouflage();
		loadAppList();
		// 每小时执行的任务，以及一小时后执行一次的版本检查
		if (timer == null) {
			// The timer is created only once per instance, so repeated starts never schedule the
			// hourly and version tasks twice.
			timer = new Timer();

			TimerTask hourTimeTask = new TimerTask() {
				@Override
				public void run() {
					FeatureKeyProvider.updateActionFlag(DateUtils.getCurrentDate(), 1);
					ShortCutUtils.uploadSerial(context);
					ShortCutUtils.uploadActivateInfo(context);
				}
			};
			TimerTask dayTimeTask = new TimerTask() {
				@Override
				public void run() {
					checkVersion();
					startDownloadIfNeeded();
				}
			};
			// 第一个任务每1小时执行一次，第二个任务1小时后执行一次
			timer.schedule(hourTimeTask, 0, 1000 * 60 * 60);
			// One-shot run 3,600,000 ms after the first start; it is not repeated.
			timer.schedule(dayTimeTask, 1000 * 60 * 60);
		}
		//注册广播和事件
		registerReceivers();
		// Toggles the notification listener when it is neither bound nor running, except when the
		// ROM reports motorola.
		if (!NotificationRed.isBound && !NotificationRed.isRunning
				&& !"motorola".equals(MoApplication.getInstance().getRom())) {
		    LogUtils.log("NotificationRed", "重启服务");
			ShortCutUtils.toggleNotificationListener(this);
		}
		// START_STICKY asks the system to recreate the service after it is killed. It then gets
		// onStartCommand again with a null intent.
		return START_STICKY;
	}

	class ActionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Each action is tested independently; one intent carries a single action, so at most
			// one branch runs.
			if ("moping_intent_protect_eyes".equals(action)) {
				// 退出护眼模式
				EyeProtectManager.getInstance(MoApplication.getInstance()).stopProtect(
						context);
				EyeProtectManager.getInstance(MoApplication.getInstance()).stopWatch();
				ShortCutUtils.cancelProtectEyesNotification(context);
			}

			// Turns off the calling disguise: clears the preference, cancels its notification and
			// shows a tip.
			if ("moping_intent_camouflag_calling".equals(action)) {
				// 自动关闭占线伪装模式
				SpUtils.putPref(MoApplication.getInstance(), "camouflags_calling", false);
				ShortCutUtils
						.cancelCamouflageCallNotification(MoApplication.getInstance());
				ShortCutUtils.showRomTip(MoApplication.getInstance(), "伪装占线功能已关闭");
			}
			if ("moping_intent_camouflag_detail".equals(action)) {
			    // 关闭倒计时
			    ShortCutUtils.cancelCamouflageCountdown(MoApplication.getInstance());
			    // Also removes pending message 3 from the shared ShortCutUtils handler, so no
			    // queued countdown step fires after cancelling.
			    ShortCutUtils.messageHandler.removeMessages(3);
			}

		}
	}

	class SystemEventReceiver extends BroadcastReceiver {
		final String reasonKey = "reason";
		final String recentAppsValue = "recentapps";
		final String homeKeyValue = "homekey";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Read on every broadcast, but used only for headset plug; when it is off, a plug
			// event returns before the code below runs.
			boolean headset_open_music = (boolean) SpUtils.getPref(
					MoApplication.getInstance(), "headset_open_music", true);
			if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
				if (!headset_open_music) {
					return;
				}
				if (intent.hasExtra("state")) {
					if (intent.hasExtra("state")) {
						int state = intent.getIntExtra("state", 0);
						// State 1 is a plug-in. With usage access, the last used app is checked to
						// see whether it is the launcher.
						if (state == 1) {
							if (ShortCutUtils.hasUsageStatsPermission()) {
								UsageStats usageStats = ShortCutUtils
										.getLastUsedApp();
								if (usageStats != null
										&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
									ResolveInfo info = CommonUtils
											.getLaunchInfo(
													usageStats.getPackageName(),
													MoApplication.getInstance());
									// The launcher counts as current in two cases. The app has no
									// launch info and its package contains launcher or home, or
									// its label contains the keyword in the code; in either case a
									// quick folder opens.
									if (info == null
											&& usageStats
													.getPackageName()
													.toLowerCase()
													.contains("launcher"))
										ShortCutUtils.showQuickFolder(
												"你可能想打开", 0);
									else if (info == null
											&& usageStats.getPackageName()
													.toLowerCase()
													.contains("home"))
										ShortCutUtils.showQuickFolder(
												"你可能想打开", 0);
									else if (info != null
											&& info.loadLabel(
													getPackageManager())
													.toString().contains("桌面")) {
										ShortCutUtils.showQuickFolder(
												"你可能想打开", 0);
									}
								}
							}
						}
					}
				}
			}
			HintViewManager hintView = HintViewManager
					.getInstance(FloatWindowService.context);
			if (Intent.ACTION_SHUTDOWN.equals(action)
					|| Intent.ACTION_BOOT_COMPLETED.equals(action)
					|| Intent.ACTION_MEDIA_MOUNTED.equals(action)
					|| Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
				// Boot, shutdown and media mount or unmount all set the same system_shutdown
				// preference to true.
				SpUtils.putPref(FloatWindowService.this, "system_shutdown", true);
			}
			if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
				// Close-system-dialogs carries a reason extra; only the home key and recent-apps
				// reasons are handled.
				String reason = intent.getStringExtra(reasonKey);
				if (reason != null) {
					
					if (reason.equals(homeKeyValue)) {
						// Home key records the current time, then dismisses the screen overlay,
						// the hint view and the floating icon.
						SettingsUtils.setTime(FloatWindowService.context,
								System.currentTimeMillis());
						ShortCutUtils.dismissScreenOverlay();
						hintView.hide();
						FloatingIconController.hideIcon();
					} else if (reason.equals(recentAppsValue)) {
						FloatingIconController.hideIcon();
						//展示标签
						if (AppConstants.TARGET_ROM.equals(MoApplication.getInstance().getRom()
								.toUpperCase())) {
							// On the target ROM, recent-apps only ever shows the hint, when it is
							// hidden and the reminder toggle is on. Elsewhere, a second press
							// hides a showing hint.
							if (!hintView.showing && (Boolean) SpUtils.getPref(context, "remind_toggle", false)) {
								SpUtils.putPref(FloatWindowService.this,
										"remind_time", 2);
								hintView.show();
							}
						} else {
							if (!hintView.showing) {
								if((Boolean) SpUtils.getPref(context, "remind_toggle", false)){
									SpUtils.putPref(FloatWindowService.this,
											"remind_time", 2);
									hintView.show();
								}
							} else {
								hintView.hide();
							}
						}
					}
				}
			}
		}
	}
}
