/*
 * Runs a two-phase junk scan and clean through a remote optimize service and shows its progress in
 * a floating dialog. start2 shows the dialog and, if the companion app resolves, binds the service
 * or reuses the bound one. The connection posts message 3, which starts the scan, and scan
 * progress fills the first half of the bar. When the scan finishes, a worker thread passes the
 * suggested paths to the clean call, and its progress fills the second half. Every callback talks
 * to the views only by posting numbered messages to uiHandler, while state (0 to 4) keeps a new
 * connection from restarting a scan that is already running. If the companion app is absent, an
 * install button opens a download link.
 */
package com.veltaria.mo.view;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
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

import com.veltaria.mo.R;
import com.veltaria.mo.MyProgress.LeafLoadingView;
import com.veltaria.mo.utils.CommonUtils;
import com.veltaria.mo.utils.RotateAnimationFactory;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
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

public class FloatCleanDialog extends Dialog implements DialogInterface.OnShowListener, View.OnClickListener {
	WindowManager windowManager = null;
	/**
	 * Per-scan size totals; onScanStarted replaces it, so a scan always writes into a fresh object
	 * even after start2 has set it to null.
	 */
	RubbishStats rubbishStats = new RubbishStats();
	/**
	 * Sum of the RamSize fields reported to scanCallback; the message 5 toast shows it.
	 */
	long releasedSize;
	int processCount;
	private Context context;
	private String downloadUrl;
	private View leafContent;
	private View fanPic;
	private TextView infoText;
	private TextView installButton;
	private LeafLoadingView leafLoading;
	private TextView progressText;
	RotateAnimation rotateAnimation;
	private ISystemOptimize optimizeService;

	private StringBuilder log = new StringBuilder();
	private int state = 0;// 0:初始状态/ 1:初始化扫描 2:扫描 3:清理 4:清理结束
	/**
	 * Paths of suggested rubbish gathered during the scan, handed to the clean call, and emptied
	 * when cleaning finishes or the next scan starts.
	 */
	private ArrayList<String> rubbishPaths = new ArrayList<String>();
	long scanStartTime = 0l;


	private IRubbishScanListenerEx scanListener = new RubbishScanListenerExStub() {

		@Override
		public void onScanStarted() {

			// Resets per-scan data so that totals and paths from an earlier run never carry over
			// into this one.
			rubbishPaths.clear();
			rubbishStats = new RubbishStats();

			log.delete(0, log.length());
			log.append("开始扫描").append("\n");
			scanStartTime = System.currentTimeMillis();
		};

		@Override
		public void onScanProgressChanged(int progress) {
			log.append("*************进度：").append(progress).append("\n");

			// Scan progress goes to uiHandler as message 7, which maps it onto the first half of
			// the bar.
			Message msg = new Message();
			msg.what = 7;
			msg.arg1 = progress;
			uiHandler.sendMessage(msg);
		}

		@Override
		public void onScanPathChanged(String str) {
			log.append("$$$$$$$$回调当前路径：").append(str).append("\n");

		}

		/**
		 * 扫描到垃圾的回调
		 * 
		 * @param rubbishType
		 *            垃圾类型
		 * @param data
		 *            垃圾数据
		 */
		@Override
		public void onRubbishFound(int rubbishType, DataEntity data) {
			// Only rubbish marked as suggested adds its paths to the clean list and its size to
			// the totals. The four totals together are the figure shown to the user.
			try {
				boolean suggest = data.getBoolean("rubbish.suggest");
				long size = data.getLong("rubbish.size");
				data.getString("app.name");
				String packageName = data.getString("app.pkg");
				data.getString("rubbish.desc");

				JSONArray pathArray = data.getJSONArray("rubbish.path.array");

				for (int i = 0; i < pathArray.length(); i++) {
					if(suggest){
						rubbishPaths.add(pathArray.get(i).toString());
					}
				}
				// Sent for every item found, suggested or not, so the info line names each package
				// as it is scanned.
				Message msg = new Message();
				msg.what = 1;
				msg.obj = packageName;
				uiHandler.sendMessage(msg);

				if(suggest){
					// Types 1 to 4 each add to one total; any other type is ignored even when
					// suggested.
					switch (rubbishType) {
					case 1:
						rubbishStats.residueSize += size;
						break;
					case 2:
						rubbishStats.junkSize += size;
						break;
					case 3:
						rubbishStats.trashSize += size;
						break;
					case 4:
						rubbishStats.totalSize += size;
						break;
					default:
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onScanFinished() {
			// A fresh builder drops the progress and path lines logged during the scan.
			log = new StringBuilder();
			log.append("扫描结束").append("\n");
			log.append("垃圾文件总大小:").append(formatSize(rubbishStats.totalSize,true)).append("\n");

			// Message 6 starts cleaning, so cleaning always follows a completed scan directly.
			uiHandler.sendEmptyMessage(6);
		}

		@Override
		public void onScanCanceled() {
			log.append("扫描取消").append("\n");
		}
	};

	private List<String> packageNames = new ArrayList<String>();
	private boolean serviceConnected = false;
	private Handler timeoutHandler = new Handler();

	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			optimizeService = (ISystemOptimize) ServiceManager.getInterface(
					0, service);
			log.append("onServiceDisconnected");
			// Setting this stops the pending timeout from reporting a failure.
			serviceConnected = true;
			// Message 3 starts the scan now that the service interface exists.
			uiHandler.sendEmptyMessage(3);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing the interface makes the next connectService bind again instead of reusing a
			// dead one.
			optimizeService = null;
			uiHandler.sendEmptyMessage(10);
		}
	};
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				String packageName = (String) msg.obj;
				infoText.setText(context.getResources().getString(R.string.clean_scan)+packageName);
			} else if (msg.what == 2) {
			} else if (msg.what == 3) {
				// Only a fresh or still-initialising run starts a scan; states 2 to 4 ignore
				// repeated connect messages.
				if (state == 1 || state == 0) {
					state = 1;
					infoText.setText(context.getString(R.string.clean_server_start_su));
					startScan();
				}
			} else if (msg.what == 4) {

			} else if (msg.what == 5) {
				// Waits 3 s, shows the released size, then closes the dialog.
				uiHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						CommonUtils.showToast(context, "释放:" + formatSize(releasedSize,true));
						dismiss();	
					}
				}, 3000);
			} else if (msg.what == 6) {
				startClean();
			} else if (msg.what == 7) {
				// Scan progress fills 0 to 50% of the bar; a progress of 60 shows 30%.
				int percent = msg.arg1/2;
				leafLoading.setProgress(percent);
				progressText.setText(percent + "%");
			}else if (msg.what == 8) {
				// Clean progress fills the upper half: 40 gives 50 + 20 = 70%. At 100 the half is
				// exactly 50, so the bar stops at 99 while the text reads 100%.
				int percent = msg.arg1/2;
				infoText.setText((String)msg.obj);
				if (percent == 50) {
					leafLoading.setProgress(99);
					progressText.setText(100 + "%");
				} else {
					leafLoading.setProgress(50 + percent);
					progressText.setText(50 + percent + "%");
				}
			} else if (msg.what == 9) {
				// The dialog may have been dismissed while cleaning ran, so it is shown again
				// before the final result.
				if(!isShowing())
					show();
				dismissDelayed();
				infoText.setText(context.getResources().getString(R.string.clean_finish));
				// The figure shown is the sum of all four per-type totals of suggested rubbish.
				progressText.setText(context.getResources().getString(R.string.clean_claan)+formatSize(rubbishStats.residueSize+rubbishStats.junkSize+rubbishStats.trashSize+rubbishStats.totalSize,true));
				// Back to 0 so the next start2 resets the text and a new connect message may scan
				// again.
				state = 0;
			}else if (msg.what == 10) {
				infoText.setText(context.getResources().getString(R.string.clean_server_start_fail));
			}
		}
	};
	/**
	 * 清理回调
	 */
	private ITmsCallback cleanCallback = new TmsCallbackStub() {
		@Override
		public void onArrayResultGot(int ret, ArrayList<DataEntity> dataEntitySet) {}

		public void onResultGot(int ret, DataEntity data) {
			try {
				log.append("错误码： ").append(ret).append("\n");
				log.append("内存清理完成");
				uiHandler.sendEmptyMessage(1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		};
	};

	/**
	 * 扫描回调
	 */
	private ITmsCallback scanCallback = new TmsCallbackStub() {

		// Adds up the RamSize of every returned entry into releasedSize and records each package
		// name; processCount is the size of that list.
		public void onArrayResultGot(int ret,
				ArrayList<DataEntity> dataEntitySet) {
			try {
				log.append("错误码:A").append(ret).append("\n");
				releasedSize = 0;
				for (DataEntity dataEntity : dataEntitySet) {
					log.append("释放:");
					log.append(dataEntity.getString("AppName")).append("-");
					log.append(formatSize(dataEntity.getLong("RamSize"), true))
							.append("\n");

					releasedSize += dataEntity.getLong("RamSize");
					uiHandler.sendEmptyMessage(1);
					packageNames.add(dataEntity.getString("PackageName"));
				}
				processCount = packageNames.size();
				log.append("释放:" + formatSize(releasedSize,true)).append("\n");
				log.append("结束:" + processCount + "个进程").append("\n");

				uiHandler.sendEmptyMessage(4);
			} catch (Exception e) {
			}
		};

		public void onResultGot(int ret, DataEntity data) {
		};

	};

	/**
	 * 清理完成回调
	 */
	private ITmsCallback cleanDoneCallback = new TmsCallbackStub() {

		// Posts message 5, which shows the released size after 3 s and then dismisses the dialog.
		public void onResultGot(int ret, DataEntity data) {
			log.append("错误码:B").append(ret).append("\n");
			log.append("清理完成").append("\n");
			uiHandler.sendEmptyMessage(1);
			uiHandler.sendEmptyMessage(5);
		};

		@Override
		public void onArrayResultGot(int errorCode, ArrayList<DataEntity> dataEntitySet) {}
	};

	public FloatCleanDialog(Context context, String downloadUrl) {
		super(context, R.style.myDialog);
		this.context = context;
		this.downloadUrl = downloadUrl;
	}
	
	/**
	 * Truncates (rounds down, never up) to valueScale places, forced to 0 places from 1000 up and
	 * to 1 place from 100 up. Example: 1.56 with scale 1 gives "1.5"; 1023.9 gives "1023". The
	 * value passes through float before formatting.
	 */
	private static String formatDecimal(double num, int valueScale) {
		if ( num >= 1000 ) {
			valueScale = 0;
		} else if ( num >= 100 ) {
			valueScale = 1;
		}

		BigDecimal bd = new BigDecimal(num);

		try {
			num = (valueScale > 0) ? bd.setScale(valueScale, BigDecimal.ROUND_DOWN).floatValue()
					: bd.setScale(0, BigDecimal.ROUND_DOWN).floatValue();
		} catch ( ArithmeticException ex ) {
			Log.w("Unit.getFloatValue", ex.getMessage());
		}

		String format = "#";
		if ( valueScale > 0 ) {
			format = "";
			for ( int i = 0; i < valueScale; i++ ) {
				format += "#";
			}
		}
		// The pattern has one "#" per decimal place, so trailing zeros are left off: 2.0 prints as
		// "2".
		DecimalFormat df = new DecimalFormat("###." + format);

		return df.format(num);
	}
	/**
	 * idx counts how many times 1024 fits below the magnitude. For example, 1,572,864 gives idx 2
	 * and "1.5M". Values under 1024 print "0K". 1536 shows "1.5K". idx 5 or more leaves str null.
	 * A negative input gets a leading "-".
	 */
	public static String formatSize(long value, boolean unit) {
		long divisor = 1024;
		int idx = 0;

		boolean negative = false;
		if ( value < 0 ) {
			negative = true;
			value = value * (-1);
		}
		
		// Each pass multiplies the divisor by 1024 while the value still holds at least one
		// divisor.
		for ( ; value / divisor > 0; divisor *= 1024 ) {
			idx++;
		}

		String str = null;
		switch ( idx ) {
			case 0:
				str = "0K";
				break;
			case 1:
				str = formatDecimal(value * 1.0 / 1024, 1) + "K";
				break;
			case 2:
				str = formatDecimal(value * 1.0 / (1024 * 1024), 1) + "M";
				break;
			case 3:
				str = formatDecimal(value * 1.0 / (1024 * 1024 * 1024), 2) + "G";
				break;
			case 4:
				str = formatDecimal(value * 1.0 / (1024L * 1024 * 1024 * 1024), 2) + "T";
				break;
			default:
				break;
		}

		if ( negative ) {
			str = "-" + str;
		}

		return str;
	}
	/**
	 * One running total per rubbish type code: residue is 1, junk 2, trash 3 and total 4.
	 */
	private class RubbishStats {
		public long residueSize;
		public long junkSize;
		public long totalSize;
		public long trashSize;

	}
	private void bindViews() {
		installButton = (TextView) findViewById(R.id.tv_install);
		// 一片一片的叶子所在布局
		leafContent = findViewById(R.id.leaf_content);
		// 风扇背景图,用于设置旋转动画
		fanPic = findViewById(R.id.fan_pic);
		// 提示消息文本框
		infoText = (TextView) findViewById(R.id.tv_info);
		leafLoading = (LeafLoadingView) findViewById(R.id.leaf_loading);

		progressText = (TextView) findViewById(R.id.tv_progress);
		// Fake bold draws heavier text without needing a bold font face.
		progressText.getPaint().setFakeBoldText(true);
		progressText.setText("0%");
	}

	/**
	 * The companion app counts as installed when a launch entry resolves for its package.
	 */
	private boolean isTargetInstalled() {
		return null !=CommonUtils.getLaunchInfo("com.tencent.qqpimsecure", context);
	}

	private void startScan() {
		try {
			// State 2 is set before the remote call; a remote failure puts it back to 0 so a later
			// connect can retry.
			state = 2;
			optimizeService.startScanRubbishWithPath(scanListener);

		} catch (RemoteException e) {
			state = 0;
			e.printStackTrace();
		}
	}

	private void startClean() {
		// The clean call runs on its own thread, and every observer callback reaches the views
		// only through uiHandler.
		new Thread(new Runnable() {
			public void run() {
				try {
					// State 3 makes message 3 ignore reconnects while cleaning runs.
					state = 3;
					optimizeService.cleanRubbishWithProgressSafely(
							new IRubbishCleanObserver() {

								@Override
								public void onCleanStart() {
									// 清理开始就回调
									Message msg = new Message();
									msg.obj = "清理中:...";
									uiHandler.sendMessage(msg);
								}

								@Override
								public void onCleanProgressChanged(
										long cleanSize, int progress) {
									Message msg = new Message();
									msg.what=8;
									msg.arg1 = progress;
									msg.arg2 = 0;
									msg.obj = "清理中:" + progress + "-"
											+ cleanSize;
									uiHandler.sendMessage(msg);
								}

								@Override
								public void onCleanFinished() {
									// Message 9 is posted before the path list is cleared, and it
									// reads only the totals, not the paths.
									state = 4;
									uiHandler.sendEmptyMessage(9);
								
									rubbishPaths.clear();
								}
							}, rubbishPaths, 0);
				} catch (Exception e) {
					// On any failure, state goes back to 0 so a later start can retry, and message
					// 10 shows the failure text.
					state = 0;
					uiHandler.sendEmptyMessage(10);
					e.printStackTrace();
				}

			};
		}).start();
	}

	private void connectService() {
		log.delete(0, log.length());
		// Binds only when no interface is held; with a live one it goes straight to message 3,
		// which rescans.
		if (optimizeService == null) {
			serviceConnected = false;
			infoText.setText(context.getResources().getString(R.string.clean_server_start_start));
			Intent intent = ServiceManager.getIntent(0);
			context.bindService(intent, serviceConnection,
					Context.BIND_AUTO_CREATE);

			// Each bind arms its own 10-second check.
			scheduleTimeout();
		} else {
			uiHandler.sendEmptyMessage(3);
		}
	}

	private void scheduleTimeout() {

		timeoutHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Failure is reported only if no connection arrived within 10 s; a later connect
				// still starts the scan.
				if (!serviceConnected) {
					uiHandler.sendEmptyMessage(10);
				}
			}
		}, 10000);
	}

	private void setupWindow() {
		if (windowManager == null) {
			windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
		}
		Display d = windowManager.getDefaultDisplay();
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// The dialog takes 90% of the display width, e.g. 972 px on a 1080 px screen, centred on
		// screen.
		params.width = (int) (d.getWidth() * 0.9);
		window.setGravity(Gravity.CENTER);
		window.setAttributes(params);
	}

	private void dismissDelayed() {
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		}, 2000);
	}

	/**
	 * Showing first matters: the first show runs onCreate, which binds the views this method then
	 * uses.
	 */
	public void start2() {
		if(!isShowing())
			show();
		if (isTargetInstalled()) {
			log.delete(0, log.length());

			// Text is cleared only when no run is active, so calling again mid-run keeps the
			// current progress visible.
			if(state ==0){
				rubbishStats =null;
				infoText.setText("");
				progressText.setText("0%");
			}
			
			connectService();

			leafContent.setVisibility(View.VISIBLE);
			installButton.setVisibility(View.GONE);
			// 创建动画
			rotateAnimation = RotateAnimationFactory.createRotateAnimation(
					false, 1500, true, Animation.INFINITE);
			// Clears any running animation before starting the new endless spin, 1500 ms per turn.
			fanPic.clearAnimation();
			// 开启动画
			fanPic.startAnimation(rotateAnimation);
		} else {
			progressText.setText("");
			installButton.setVisibility(View.VISIBLE);
			installButton.setText(R.string.clean_not_install_app);
			installButton.setOnClickListener(this);
			leafContent.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.float_clean);
		setupWindow();
		bindViews();
		setOnShowListener(this);
	}

	@Override
	public void onShow(DialogInterface dialog) {
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		// The companion app may have been installed since the button appeared, so the check runs
		// again on click.
		if (isTargetInstalled()) {
			connectService();
			progressText.setText("0%");
			leafContent.setVisibility(View.VISIBLE);
			installButton.setText("");
		} else {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			// Needed because the context passed in may not be an activity, and starting one from
			// elsewhere requires a new task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Uses the supplied download link when it is not empty, otherwise a fixed fallback
			// link.
			if(!TextUtils.isEmpty(downloadUrl)){
				intent.setData(Uri.parse(downloadUrl));
			}else{
				intent.setData(Uri.parse("http://misc.wcd.qq.com/app?packageName=com.tencent.qqpimsecure&channelId=91467"));
			}
			context.startActivity(intent);
			dismiss();
		}
	}
}
