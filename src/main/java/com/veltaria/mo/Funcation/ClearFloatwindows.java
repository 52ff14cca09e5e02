/*
 * A dialog that runs an external system-optimizer service through a bind, scan and clean sequence
 * and shows its progress as a leaf progress bar, a percentage and a status line. Startshow, or a
 * click on the install prompt, binds the service; once it is connected, a MSG_getruning message
 * starts a rubbish scan. The scan listener collects suggested paths into mSuggestRubbishList and
 * per-category sizes into holder. When the scan ends, MSG_clean_suggest starts cleaning those
 * paths on a worker thread, and the finish message shows the summed size and dismisses the dialog
 * two seconds later. Service callbacks hand every view change to mHandler as a message, and
 * cleanstatus lets MSG_getruning start a scan only from the init or start state.
 */
package com.veltaria.mo.Funcation;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.MyProgress.LeafLoadingView;
import com.veltaria.mo.R;
import com.veltaria.mo.utils.CommonUtils;
import com.veltaria.mo.utils.RotateAnimationFactory;
import com.tencent.tmsecurelite.commom.DataEntity;
import com.tencent.tmsecurelite.commom.ITmsCallback;
import com.tencent.tmsecurelite.commom.ServiceManager;
import com.tencent.tmsecurelite.commom.TmsCallbackStub;
import com.tencent.tmsecurelite.optimize.IRubbishCleanObserver;
import com.tencent.tmsecurelite.optimize.IRubbishScanListenerEx;
import com.tencent.tmsecurelite.optimize.ISystemOptimize;
import com.tencent.tmsecurelite.optimize.RubbishScanListenerExStub;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ClearFloatwindows extends Dialog implements View.OnClickListener,
		DialogInterface.OnShowListener {

	/**
	 * Message codes for MyHandler; the scan-progress code (7) is declared further down with the
	 * fields.
	 */
	private static final int MSG_REFRESH = 1;
	private static final int MSG_HAS_ROOT = 2;
	private static final int MSG_getruning = 3;
	private static final int MSG_clean = 4;
	private static final int MSG_close = 5;
	private static final int MSG_clean_suggest = 6;
	private static final int MSG_PROGreSS_CLEAN = 8;
	private static final int MSG_PROGreSS_CLEAN_Finish = 9;
	private static final int MSG_SERVICE_FAIL = 10;
	//
	private static final int initstatus = 0;
	/**
	 * States held in cleanstatus: a scan may start only from initstatus or startstatus, and both
	 * finishing and failing return to initstatus.
	 */
	private static final int startstatus = 1;
	private static final int scanstatus = 2;
	private static final int cleaningstatus = 3;
	private static final int cleanfinishstatus = 4;
	/**
	 * 相应service连接
	 */
	private ISystemOptimize mService;
	/**
	 * Paths of every suggested rubbish entry found by the current scan; onRubbishFound fills it,
	 * the clean call gets the whole list, and it is emptied when a scan starts or cleaning
	 * finishes.
	 */
	private ArrayList<String> mSuggestRubbishList;
	private static final String TAG = "ClearFloatwindows";
	private Context mContext;
	/**
	 * Text log of scan and clean events that the callbacks append to; it is emptied for each bind
	 * attempt and when a scan starts.
	 */
	private StringBuilder sb;
	private int cleanstatus;
	private TextView tvinfo;
	private static final int MSG_PROGRESS_SCAN = 7;
	/**
	 * Wall-clock time the scan started, used only to log how long the scan took.
	 */
	long start;
	private String url;

	/**
	 * Binary size units for transformShortType: 1024 bytes per KB, so ONE_GB is 1024 cubed.
	 */
	static public final long ONE_KB = 1024;// byte
	static public final long ONE_MB = ONE_KB * ONE_KB;
	static public final long ONE_GB = ONE_KB * ONE_MB;
	static public final long ONE_TB = ONE_KB * ONE_GB;

	/**
	 * Starts in initstatus with an empty path list and log; url is the page opened from the
	 * install prompt, with a built-in address used when it is empty.
	 */
	public ClearFloatwindows(Context context, String url) {
		super(context, R.style.myDialog);
		mSuggestRubbishList = new ArrayList<>();
		sb = new StringBuilder();
		cleanstatus = initstatus;// init更新状态
		start = 0;
		mContext = context;
		this.url = url;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.float_clean);
		// The layout must be set first so setParams and myprogress can find the window and views.
		setParams();
		myprogress();
		this.setOnShowListener(this);

	}

	// 加载动画
	private View leaf_content;
	private LeafLoadingView mLeafLoadingView;
	private TextView tvProgress;
	private View mFanView;
	RotateAnimation rotateAnimation;
	private TextView tvinstall;;

	/**
	 * Caches the dialog's views by id and resets the percentage to 0%, so it only works after
	 * setContentView.
	 */
	private void myprogress() {
		tvinstall = (TextView) findViewById(R.id.tv_install);
		leaf_content = findViewById(R.id.leaf_content);
		mFanView = findViewById(R.id.fan_pic);
		tvinfo = (TextView) findViewById(R.id.tv_info);
		mLeafLoadingView = (LeafLoadingView) findViewById(R.id.leaf_loading);
		tvProgress = (TextView) findViewById(R.id.tv_progress);
		TextPaint tp = tvProgress.getPaint();
		tp.setFakeBoldText(true);
		tvProgress.setText("0%");
	}

	/**
	 * Number of package names collected by mProcessCallback.
	 */
	int lenght;

	/**
	 * 是否安装腾讯管家
	 */
	private boolean isInstallTencent() {
		// The package counts as installed when CommonUtils.getLaunchInfo returns launch info for
		// the package named by tencent.
		ResolveInfo resolveInfo = CommonUtils.getLaunchInfo(
				tencent, mContext);
		return resolveInfo != null;
	}

	@Override
	public void onClick(View v) {
		// With the package present, a click binds and restarts the flow; otherwise it opens url or
		// the fallback page in a new task, which a non-activity context requires, and closes the
		// dialog.
		if (isInstallTencent()) {
			TecentBindService();
			tvProgress.setText("0%");
			leaf_content.setVisibility(View.VISIBLE);
			tvinstall.setText("");
		} else {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (!TextUtils.isEmpty(url)) {
				intent.setData(Uri
						.parse(url));
			} else {
				intent.setData(Uri
						.parse("http://misc.wcd.qq.com/app?packageName=com.tencent.qqpimsecure&channelId=91467"));
			}
			mContext.startActivity(intent);
			dismiss();
		}
	}

	// 开始扫描
	private void scansd() {
		try {
			// The state is set before the remote call so that a MSG_getruning arriving meanwhile
			// starts no second scan; a RemoteException puts it back to initstatus.
			cleanstatus = scanstatus;
			// Progress, found entries and completion arrive later through mRubbishScanListener;
			// err is only logged.
			int err = mService.startScanRubbishWithPath(mRubbishScanListener);
			Log.i("startScanRubbish", "err==" + err);
		} catch (RemoteException e) {
			cleanstatus = initstatus;
			e.printStackTrace();
		}
	}

	// 开始清理
	private void startsd() {
		// The clean call runs on its own thread so the UI thread is not held while the service
		// works; observer events come back through mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					cleanstatus = cleaningstatus;
					// Cleans the paths collected by the last scan; the list is cleared only in the
					// finish callback.
					mService.cleanRubbishWithProgressSafely(
							new IRubbishCleanObserver() {
								@Override
								public void onCleanStart() {
									Log.i("clean_test", "onCleanStart");
									Message msg = new Message();
									msg.obj = "清理中:...";
									mHandler.sendMessage(msg);
								}

								@Override
								public void onCleanProgressChanged(long size,
										int progress) {
									Log.i("clean_test",
											"onCleanProgressChanged  currentCleanSize:"
													+ size + "  progress:"
													+ progress);
									Message msg = new Message();
									// Clean progress from 0 to 100 is later mapped onto the upper
									// half of the bar.
									msg.what = MSG_PROGreSS_CLEAN;
									msg.arg1 = progress;
									msg.arg2 = 0;
									msg.obj = "清理中:" + progress + "-" + size;
									mHandler.sendMessage(msg);
								}

								@Override
								public void onCleanFinished() {
									Log.i("clean_test", "onCleanFinished");
									cleanstatus = cleanfinishstatus;
									mHandler.sendEmptyMessage(MSG_PROGreSS_CLEAN_Finish);
									mSuggestRubbishList.clear();
								}
							}, mSuggestRubbishList, 0);

				} catch (Exception e) {
					// Any exception, including one from a null mService, resets the state and
					// shows the failure text.
					cleanstatus = initstatus;
					mHandler.sendEmptyMessage(MSG_SERVICE_FAIL);
					e.printStackTrace();
				}

			}
		}).start();
	}

	private void TecentBindService() {
		sb.delete(0, sb.length());
		// With no connection it binds and arms the ten-second timeout; with one it goes straight
		// to scanning through MSG_getruning.
		if (mService == null) {
			// Reset so the timeout reports failure unless onServiceConnected sets it in time.
			iconnect = false;
			tvinfo.setText(mContext.getResources().getString(
					R.string.clean_server_start_start));
			Intent intent = ServiceManager.getIntent(0);
			mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
			timedely();
		} else {
			mHandler.sendEmptyMessage(MSG_getruning);
		}
	}

	private void getRuning() {
		try {
			// Running tasks are delivered to mProcessCallback; a RemoteException ends the call
			// with no further step.
			mService.getAllRuningTaskAsync(true, mProcessCallback);
		} catch (RemoteException e) {
		}
	}

	private void cleanRuning() {
		try {
			// The app's own package is taken out so it is not asked to kill itself.
			mRunningProcess.remove("com.veltaria.mo");
			mService.killTasksAsync(mRunningProcess, mCloseCallback);
			// Cleared right after the async request so the next listing starts empty.
			mRunningProcess.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void cleanCache() {
		try {
			mService.clearAppsCacheAsync(mClearAppsWithCacheCallback);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * RAM total in bytes, summed by mProcessCallback and shown in the toast on MSG_close.
	 */
	long size;//

	// 10秒内未连上服务则提示失败
	private void timedely() {
		// Posted on myHandler: if iconnect is still false after 10,000 ms the failure text
		// appears, otherwise the runnable does nothing.
		myHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!iconnect) {
					mHandler.sendEmptyMessage(MSG_SERVICE_FAIL);
				}
			}
		}, 1000 * 10);

	}

	private static final String tencent = "com.tencent.qqpimsecure";
	private Handler myHandler = new Handler();

	/**
	 * Receives scan events from the service; data goes into shared fields, and every view change
	 * is sent to mHandler as a message.
	 */
	private IRubbishScanListenerEx mRubbishScanListener = new RubbishScanListenerExStub() {
		@Override
		public void onScanStarted() throws RemoteException {

			mSuggestRubbishList.clear();

			// A fresh holder zeroes the four category totals for this scan.
			holder = new RubbishHolder();
			sb.delete(0, sb.length());
			sb.append("开始扫描").append("\n");

			start = System.currentTimeMillis();

		}

		@Override
		public void onScanProgressChanged(int progress) throws RemoteException {
			sb.append("*************进度：").append(progress).append("\n");
			Message msg = new Message();
			msg.what = MSG_PROGRESS_SCAN;
			msg.arg1 = progress;
			mHandler.sendMessage(msg);

		}

		@Override
		public void onScanFinished() throws RemoteException {

			// The log is replaced rather than cleared, and it records the type-4 total only.
			sb = new StringBuilder();
			sb.append("扫描结束").append("\n");
			sb.append("垃圾文件总大小:")
					.append(transformShortType(holder.RubbishFileSize, true))
					.append("\n");
			// 清理垃圾
			mHandler.sendEmptyMessage(MSG_clean_suggest);

			Log.i("scantimetest", "waste time: "
					+ (System.currentTimeMillis() - start));
		}

		@Override
		public void onScanCanceled() throws RemoteException {
			sb.append("扫描取消").append("\n");

		}

		@Override
		public void onRubbishFound(int type, DataEntity node)
				throws RemoteException {
			try {
				// Each entry carries a suggest flag, a byte size, a package and a JSON array of
				// paths; only suggested entries are queued for cleaning and counted.
				boolean suggest = node.getBoolean("rubbish.suggest");
				long size = node.getLong("rubbish.size");// 文件大小
				node.getString("app.name");
				String pkg = node.getString("app.pkg");
				node.getString("rubbish.desc");
				JSONArray arr = node
						.getJSONArray("rubbish.path.array");
				for (int i = 0; i < arr.length(); i++) {// 回调路径列表
					Log.i("onRubbishFound", "path: " + arr.getString(i));// 打印路径
					if (suggest) {// 如果需要清理，那就是推荐的垃圾，那就是需要清理的路径
						mSuggestRubbishList.add(arr.get(i).toString());// 添加到清理的queue中
					}
				}
				// Every found entry, suggested or not, updates the status line with its package.
				Message msg = new Message();
				msg.what = MSG_REFRESH;
				msg.obj = pkg;
				mHandler.sendMessage(msg);

				// Type codes 1 to 4 select the category total, and any other code adds nothing;
				// for example, a suggested type-2 entry of 4096 bytes adds 4096 to dumpApkSize.
				if (suggest)
					switch (type) {
					case 1:
						holder.softCacheSize += size;
						break;
					case 2:
						holder.dumpApkSize += size;
						break;
					case 3:
						holder.uninstallRetailSize += size;
						break;
					case 4:
						holder.RubbishFileSize += size;
						break;
					default:

						break;
					}

			} catch (JSONException e) {
				// A JSON error abandons the rest of this entry, so paths already added stay queued
				// but its size is not counted.
				e.printStackTrace();
				Log.i("onRubbishFound", e.toString());
			}
		}

		@Override
		public void onScanPathChanged(String path) throws RemoteException {
			Log.i("tmslite_path", path);
			sb.append("$$$$$$$$回调当前路径：").append(path).append("\n");

		}

	};

	/**
	 * 存储扫描回调中得到的垃圾数据
	 */
	private class RubbishHolder {
		public long softCacheSize; // 缓存文件大小
		public long dumpApkSize; // 残留安装包大小
		public long uninstallRetailSize; // 卸载残留文件大小
		public long RubbishFileSize; // 垃圾文件大小
	}

	/**
	 * Startshow sets it to null in initstatus, and onScanStarted creates the next one.
	 */
	RubbishHolder holder = new RubbishHolder();

	/**
	 * Package names listed by mProcessCallback and handed to killTasksAsync by cleanRuning.
	 */
	private List<String> mRunningProcess = new ArrayList<String>();
	/**
	 * Set by onServiceConnected and read by the timeout in timedely.
	 */
	private boolean iconnect = false;

	/**
	 * Bound to the looper of the thread that built the dialog, so all view updates happen there;
	 * msg.what selects the branch.
	 */
	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == MSG_REFRESH) {
				String str = (String) msg.obj;
				tvinfo.setText(mContext.getResources().getString(R.string.clean_scan) + str);
			} else if (msg.what == MSG_HAS_ROOT) {
			} else if (msg.what == MSG_getruning) {
				// A repeated request during a scan or cleaning finds another state and starts
				// nothing.
				if (cleanstatus == startstatus || cleanstatus == initstatus) {// service
					cleanstatus = startstatus;

					tvinfo.setText(mContext.getString(R.string.clean_server_start_su));
					scansd();
				}
			} else if (msg.what == MSG_clean) {
			} else if (msg.what == MSG_close) {
				// 定时关闭
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Runs 3 seconds after MSG_close and shows the RAM total from
						// mProcessCallback before closing.
						MoApplication.getInstance().ShowToast("释放:"+transformShortType(size, true));
						dismiss();
					}
				}, 3000);

			} else if (msg.what == MSG_clean_suggest) {
				startsd();

			} else if (msg.what == MSG_PROGRESS_SCAN) {
				// The scan fills the first half of the bar: scan progress 80 shows 40%.
				int progress = msg.arg1 / 2;
				mLeafLoadingView.setProgress(progress);
				tvProgress.setText(progress + "%");
			} else if (msg.what == MSG_PROGreSS_CLEAN) {
				// Cleaning fills the second half: progress 60 becomes 30 and shows 80%; at 100 the
				// bar is held at 99 while the text reads 100%.
				int progress = msg.arg1 / 2;
				tvinfo.setText((String) msg.obj);
				//
				if (progress == 50) {
					mLeafLoadingView.setProgress(99);
					tvProgress.setText(100 + "%");
				}else {
					mLeafLoadingView.setProgress(progress + 50);
					tvProgress.setText((progress + 50) + "%");
				}

			} else if (msg.what == MSG_PROGreSS_CLEAN_Finish) {
				// Reopened if the dialog was closed during cleaning, so the result is visible
				// before the two-second dismiss.
				if(!isShowing()){
					show();
				}
				dissmiss2s();
				tvinfo.setText(mContext.getResources().getString(R.string.clean_finish));
				// The amount reported as cleaned is the sum of all four categories.
				tvProgress.setText(mContext.getResources().getString(R.string.clean_claan) + transformShortType(holder.softCacheSize + holder.dumpApkSize + holder.uninstallRetailSize + holder.RubbishFileSize, true));
				// Back to initstatus so a later Startshow or click can run a full scan again.
				cleanstatus = initstatus;

			} else if (msg.what == MSG_SERVICE_FAIL) {
				tvinfo.setText(mContext.getResources().getString(
						R.string.clean_server_start_fail));
			}
		}
	}

	private Handler mHandler = new MyHandler();

	/**
	 * Result of clearAppsCacheAsync from cleanCache; it logs the error code and refreshes the
	 * status line.
	 */
	private ITmsCallback mClearAppsWithCacheCallback = new TmsCallbackStub() {

		@Override
		public void onResultGot(int errCode, DataEntity data)
				throws RemoteException {
			try {
				sb.append("错误码： ").append(errCode).append("\n");
				sb.append("内存清理完成");
				mHandler.sendEmptyMessage(MSG_REFRESH);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onArrayResultGot(int errCode,
				ArrayList<DataEntity> lresults) throws RemoteException {
		}
	};

	/**
	 * 获取运行进程回调
	 */
	private ITmsCallback mProcessCallback = new TmsCallbackStub() {

		@Override
		public void onResultGot(int errCode, DataEntity data)
				throws RemoteException {
		}

		@Override
		public void onArrayResultGot(int errCode,
				ArrayList<DataEntity> lresults) throws RemoteException {
			// For each running process, its RAM is added to size and its package to
			// mRunningProcess; an exception ends the loop quietly and keeps what was already
			// gathered.
			try {
				sb.append("错误码:A").append(errCode).append("\n");
				size = 0;
				for (DataEntity diy : lresults) {
					sb.append("释放:");
					sb.append(diy.getString("AppName")).append("-");
					sb.append(transformShortType(diy.getLong("RamSize"), true)
							+ "\n");
					size += diy.getLong("RamSize");
					mHandler.sendEmptyMessage(MSG_REFRESH);
					mRunningProcess.add(diy.getString("PackageName"));
				}
				lenght = mRunningProcess.size();
				sb.append("释放:" + transformShortType(size, true)).append("\n");
				sb.append("结束:" + lenght + "个进程").append("\n");
				mHandler.sendEmptyMessage(MSG_clean);
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Result of killTasksAsync: it logs, refreshes the status and sends MSG_close to start the
	 * delayed toast and dismiss.
	 */
	private ITmsCallback mCloseCallback = new TmsCallbackStub() {

		@Override
		public void onResultGot(int errCode, DataEntity data)
				throws RemoteException {
			sb.append("错误码:B").append(errCode).append("\n");
			sb.append("清理完成\n");
			mHandler.sendEmptyMessage(MSG_REFRESH);
			mHandler.sendEmptyMessage(MSG_close);
		}

		@Override
		public void onArrayResultGot(int errCode,
				ArrayList<DataEntity> lresults) throws RemoteException {
		}
	};

	/**
	 * 响应的连接管家服务
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Cleared so the next TecentBindService binds again instead of reusing a dead binder.
			mService = null;
			Log.i(TAG, "onServiceDisconnected");
			mHandler.sendEmptyMessage(MSG_SERVICE_FAIL);
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Wraps the binder as the optimizer interface, marks the connection for the timeout
			// and moves on to scanning.
			mService = (ISystemOptimize) ServiceManager.getInterface(0,
					service);
			sb.append("onServiceDisconnected");
			iconnect = true;
			mHandler.sendEmptyMessage(MSG_getruning);
		}
	};

	WindowManager mWindowManager = null;

	/**
	 * Sizes the dialog to 90% of the default display width and centers it; on a 1080-pixel-wide
	 * screen lp.width becomes 972.
	 */
	private void setParams() {
		if (mWindowManager == null) {
			mWindowManager = (WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE);
		}
		Display d = mWindowManager.getDefaultDisplay(); // 获取屏幕宽、高用

		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		lp.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setAttributes(lp);
	}

	/**
	 * Formats a byte count in the largest binary unit it reaches. level counts the powers of 1024
	 * that fit: for 3,145,728 bytes, dividing by 1024 and by 1,048,576 gives more than zero, but
	 * dividing by 1,073,741,824 gives zero, so level 2 prints "3M". Below 1024 bytes the result is
	 * "0K", and a negative size is formatted by its magnitude with a leading minus, so -2048 gives
	 * "-2K".
	 */
	public static String transformShortType(long size, boolean needUnit) {
		int level = 0;
		long currentUnit = ONE_KB;
		boolean isNegative = false;
		if (size < 0) {
			isNegative = true;
			size = -1 * size;
		}
		while (true) {
			long nextValue = size / currentUnit;
			if (nextValue > 0)
				level++;
			else
				break;
			currentUnit *= ONE_KB;
		}
		String result_text = null;
		double currenResult;
		switch (level) {
		case 0:
			result_text = "0K";
			break;
		case 1:
			// Multiplying by 1.0 first keeps the fraction, so 1536 gives 1.5 and prints "1.5K".
			currenResult = size * 1.0 / ONE_KB;
			result_text = getFloatValue(currenResult, 1) + "K";
			break;
		case 2:
			currenResult = size * 1.0 / ONE_MB;
			result_text = getFloatValue(currenResult, 1) + "M";
			break;
		case 3:
			currenResult = size * 1.0 / ONE_GB;
			result_text = getFloatValue(currenResult, 2) + "G";
			break;
		case 4:
			currenResult = size * 1.0 / ONE_TB;
			result_text = getFloatValue(currenResult, 2) + "T";
			break;
		}
		if (isNegative)
			result_text = "-" + result_text;
		return result_text;
	}

	/**
	 * Truncates to decimalCount places, never rounding up; the count drops to 1 at 100 or more and
	 * to 0 at 1000 or more. The optional-digit pattern then drops trailing zeros: 2.567 with 2
	 * places gives "2.56", 150.37 gives "150.3" and 3.0 gives "3".
	 */
	private static String getFloatValue(double oldValue, int decimalCount) {
		if (oldValue >= 1000)
			decimalCount = 0;
		else if (oldValue >= 100)
			decimalCount = 1;
		BigDecimal b = new BigDecimal(oldValue);
		try {
			if (decimalCount <= 0)
				oldValue = b.setScale(0, BigDecimal.ROUND_DOWN).floatValue();
			else {
				oldValue = b.setScale(decimalCount, BigDecimal.ROUND_DOWN).floatValue();
			}
		} catch (ArithmeticException e) {
			Log.w("Unit.getFloatValue", e.getMessage());
		}
		String decimalStr = "";
		if (decimalCount <= 0) {
			decimalStr = "#";
		} else {
			for (int i = 0; i < decimalCount; i++) {
				decimalStr += "#";
			}
		}
		// With decimalCount 0 the pattern is "###.#", which prints no fraction because the value
		// was already truncated to an integer.
		DecimalFormat format = new DecimalFormat("###." + decimalStr);
		return format.format(oldValue);
	}

	/**
	 * Closes the dialog 2 seconds after the clean finish message.
	 */
	private void dissmiss2s() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		},2000);

	}

	@Override
	public void onShow(DialogInterface dialog) {

	}

	/**
	 * Public entry point: shows the dialog, then either starts the service flow with the spinning
	 * fan or shows a clickable install prompt.
	 */
	public void Startshow() {
		if (!isShowing()) {
			show();
		}

		if (isInstallTencent()) {
			sb.delete(0, sb.length());
			// Previous results are cleared only in initstatus; a call during a scan or cleaning
			// keeps the current texts.
			if (cleanstatus == initstatus) {
				holder = null;// 清空垃圾数据
				tvinfo.setText("");
				tvProgress.setText("0%");
			}
			TecentBindService();
			leaf_content.setVisibility(View.VISIBLE);
			tvinstall.setVisibility(View.GONE);

			// An endless 1500 ms rotation; clearAnimation first stops any rotation left from an
			// earlier call.
			rotateAnimation = RotateAnimationFactory.createRotateAnimation(false, 1500,
					true, Animation.INFINITE);
			mFanView.clearAnimation();
			mFanView.startAnimation(rotateAnimation);
		} else {
			tvProgress.setText("");
			tvinstall.setVisibility(View.VISIBLE);
			tvinstall.setText(R.string.clean_not_install_app);
			tvinstall.setOnClickListener(this);
			leaf_content.setVisibility(View.GONE);
		}
	}
}
