/*
 * Runs a sticky service that places a small floating window through MyWindowManager0, moves it
 * when the screen turns, and reacts to taps numbered 0 to 3 that the window reports through
 * callBack. Taps are counted in the static detectionNum and flagged in isATouch to isDTouch. The
 * first tap of a burst starts an 800 ms timer, and when it fires the flags are matched against the
 * SuiPingConfig entries; a match posts to a main-thread handler that shows InfoDialog. Each start
 * command also refreshes the foreground notification and uploads pending statistics from
 * DbManager. Orientation is tracked from configuration changes and from a sensor listener that
 * acts according to mOrientationConfig.
 */
package com.veltaria.mo;

import com.veltaria.mo.base.MoApplication;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;

import com.android.volley.VolleyError;
import com.veltaria.mo.DB.DbManager;
import com.veltaria.mo.TBase.TBean.TResultBean;
import com.veltaria.mo.TBase.Utils.LYHttpManager;
import com.veltaria.mo.dto.SuiPingConfig;
import com.veltaria.mo.suiping.suipingDialog.InfoDialog;
import com.veltaria.mo.utils.LogUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/*
 * Background service that keeps the floating window, follows orientation
 * changes and reacts to corner taps.
 */
public class FloatWindowService extends Service {

	/**
	 * Number of taps in the current burst. It is static and guarded by the FloatWindowService
	 * class lock, so all instances share it, and only MyTimerTask resets it to 0.
	 */
	private static int detectionNum = 0;

	/**
	 * Set in onCreate and again in onStartCommand if still null; the window, the dialog and the
	 * notification texts all use it.
	 */
	public Context mContext;

	@Override
	public void onTrimMemory(int level) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Reloads the saved template index on every start, defaulting to 0 when nothing is stored
		// under "curtmp".
		MOContext.currentTemplate = PreferenceManager
				.getDefaultSharedPreferences(this).getInt("curtmp", 0);
		if (mContext == null)
			mContext = getBaseContext();
		// Passing callBack routes the window's tap reports to onNum; isHome() always returns
		// false, so the window is never created in home mode.
		MyWindowManager0.createSmallWindow(mContext, 1, callBack, isHome());

		// Recreated on every start command; the previous listener is disabled first, so
		// repeated starts leave only one enabled.
		if (mAlbumOrientationEventListener != null)
			mAlbumOrientationEventListener.disable();
		// The rate 3 matches SensorManager.SENSOR_DELAY_NORMAL.
		mAlbumOrientationEventListener = new AlbumOrientationEventListener(
				FloatWindowService.this, 3);

		if (mAlbumOrientationEventListener.canDetectOrientation()) {

			mAlbumOrientationEventListener.enable();
		} else {
			Log.d("chengcj1", "Can't Detect Orientation");
		}
		setForegroundTask();

		updateStatistics();
		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onStartCommand again and rebuilds the window and the listener.
		return START_STICKY;
	}

	@Override
	public void onCreate() {
		mContext = getBaseContext();

	}
	
	LYHttpManager mHttpClient;
	/**
	 * Uploads stored statistics only when MoApplication.islastupdateTime() returns false and
	 * DbManager has non-empty data; the response arrives later in onCompleteStatistics.
	 */
	private void updateStatistics() {
		if (!MoApplication.getInstance().islastupdateTime()) {
			String data = DbManager.getStatistics();
			if (!TextUtils.isEmpty(data)) {
				if (mHttpClient==null)
					mHttpClient = new LYHttpManager(getApplicationContext());
				// The client is reused across start commands, so the listener is set again on each
				// call; 1 is the only queue id this class posts with.
				mHttpClient.setOnQueueCompleteListener(onCompleteStatistics);
				HashMap<String, String> param = new HashMap<String, String>();
				Log.i("titou_update", data);
				param.put("data", data);
				mHttpClient.startQueuePost("https://stats.example/api/statistics", param, 1);
			}
		}

	}
	private LYHttpManager.OnQueueComplete onCompleteStatistics = new LYHttpManager.OnQueueComplete() {
		@Override
		public void onQueueStart(int queue_id) {

		}

		@Override
		public void onCompleteSu(TResultBean result, int queue_id) {
			// Only code 200 deletes the uploaded rows and stamps the update time; any other code
			// leaves the data in the database for a later attempt.
			switch (result.code) {
			case 200:
				Log.i("titou_update", "su");
				DbManager.deteteStatistics();
				MoApplication.getInstance().setlastupdatetime();
				Log.i("titou_update", "delete su");
				break;
			}
		}

		@Override
		public void onCompleteFail(VolleyError volleryError, int queue_id) {
			// A failure only logs, so the rows stay stored and the update time is not set.
			Log.i("titou_update", "fail" + volleryError.getMessage());
		}
	};

	private String Process_Name = "com.veltaria.mo:Watch";

	private Handler handler = new Handler();

	/**
	 * Shows the dialog with fixed resource texts unless the "SuipingWarn_remind" preference is
	 * false (it defaults to true). One InfoDialog is kept in infoDialogDialog and reused, and a
	 * dialog that is already showing is left alone.
	 */
	private void remindSuiping() {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		boolean remind = sp.getBoolean("SuipingWarn_remind", true);
		if (remind) {
			if (infoDialogDialog == null)
				infoDialogDialog = new InfoDialog(mContext);
			if (!infoDialogDialog.isShowing()) {
				// A system-alert window type lets the dialog appear from this service, which has
				// no activity window to attach it to.
				infoDialogDialog.getWindow().setType(
						WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				infoDialogDialog.show();
				infoDialogDialog
						.setData(
								getResources().getString(
										R.string.insurance_warn_info),
								getResources().getString(
										R.string.insurance_warn_info2),
								getResources().getString(
										R.string.insurance_warn_leftbtn),
								getResources().getString(
										R.string.insurance_warn_rightbtn),
								new dialogClick(), new dialogClick());
			}
		}
		
	}

	/**
	 * Timer for the current tap burst; onNum replaces it on the first tap and MyTimerTask cancels
	 * it when it runs.
	 */
	private Timer timer;


	/**
	 * Makes the service foreground with notification id 1 when the "TTNOTIFY" setting equals 1,
	 * and otherwise drops foreground state. For the two listed models it returns without changing
	 * either state.
	 */
	private void setForegroundTask() {

		if (MoApplication.getInstance().getModel().equals("KOOMII-FOT9")
				|| MoApplication.getInstance().getModel().equals("LL-U5"))
			return;
		boolean isOpen = false;
		int notyOld = MOContext.getSetting(getApplicationContext(),
				"TTNOTIFY");
		if (notyOld == 1)
			isOpen = true;
		else
			isOpen = false;
		if (isOpen) {
			Notification notify = new Notification(R.drawable.app_icon, null,
					System.currentTimeMillis());
			Intent intent = new Intent(this, MainActivity.class);
			PendingIntent pd = PendingIntent.getActivity(this, 0, intent, 0);
			String contentTitle = mContext.getResources().getString(
					R.string.app_name);
			String contentText = mContext.getResources().getString(
					R.string.service_running);
			notify.setLatestEventInfo(this, contentTitle, contentText, pd);
			startForeground(1, notify);
		} else {
			// Passing true also removes the notification, so turning the setting off takes effect
			// on the next start command.
			stopForeground(true);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The listener is created in onStartCommand; disabling it stops further sensor callbacks.
		mAlbumOrientationEventListener.disable();
		super.onDestroy();
	}

	private boolean isHome() {
		return false;
	}

	List<String> names = null;

	/**
	 * Builds the package names of all activities that answer a MAIN intent with the HOME category,
	 * caches them, and returns the same list afterwards, so launchers installed later are not
	 * included.
	 */
	private List<String> getHomes() {
		if (names == null) {
			names = new ArrayList<String>();
			// Collect the package names of all home launchers
			PackageManager packageManager = this.getPackageManager();
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			List<ResolveInfo> resolveInfo = packageManager
					.queryIntentActivities(intent,
							PackageManager.MATCH_DEFAULT_ONLY);
			for (ResolveInfo ri : resolveInfo) {
				names.add(ri.activityInfo.packageName);
			}
		}
		return names;
	}

	/**
	 * Last snapped sensor angle (0, 90, 180 or 270) the listener has seen. It starts at 0, so a
	 * first reading of 0 counts as no change.
	 */
	int mOrientation = 0;
	int mOrientationCompensation = 0;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		MoApplication.getTLog().i("ConfigCHange=" + newConfig.orientation);
		// Portrait moves the window with 1 and -1. mOrientationConfig becomes portrait only from
		// the second portrait change on, so until then the listener's portrait filter does not
		// apply.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			MyWindowManager0.changePosition(getApplicationContext(), 1, -1,
					isHome());
			changecount++;
			if (changecount >= 2)
				mOrientationConfig = Configuration.ORIENTATION_PORTRAIT;

			Log.i("titou_ortition=", "-----------\u7ad6\u5c4f----------");
		}
		// Landscape takes effect at once and lets the listener act on 90 and 270 readings.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			MyWindowManager0.changePosition(getApplicationContext(), 0, -1,
					isHome());
			mOrientationConfig = Configuration.ORIENTATION_LANDSCAPE;
			Log.i("titou_ortition=", "----------\u6a2a\u5c4f-----------");
		}

	}

	/**
	 * Orientation last recorded by onConfigurationChanged: -1 until set, then
	 * Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE.
	 */
	int mOrientationConfig = -1;
	int mOrientationConfigROTATION = 0;

	/**
	 * Counts portrait configuration changes; this class never resets it.
	 */
	int changecount = 0;

	/**
	 * 
	 * @param orientation
	 *            0-360
	 * @return 0, 90, 180 or 270 when near one of them, otherwise the input
	 */
	public int absOrrentation(int orientation) {
		// Snaps only inside the bands above 340 or below 30, 61 to 119, 151 to 209 and 241 to 299,
		// with exclusive bounds. For example, 350 gives 0 and 100 gives 90, while 45 or 340 come
		// back unchanged.
		int res = orientation;

		if (orientation > 340 || orientation < 30) {
			res = 0;
		} else if (orientation > 60 && orientation < 120) {
			res = 90;
		} else if (orientation > 150 && orientation < 210) {
			res = 180;
		} else if (orientation > 240 && orientation < 300) {
			res = 270;
		}

		return res;
	}

	private AlbumOrientationEventListener mAlbumOrientationEventListener;

	private class AlbumOrientationEventListener extends
			OrientationEventListener {
		public AlbumOrientationEventListener(Context context) {
			super(context);
		}

		public AlbumOrientationEventListener(Context context, int rate) {
			super(context, rate);
		}

		@Override
		public void onOrientationChanged(int orientation) {
			if (orientation == ORIENTATION_UNKNOWN)
				return;
			int morientation = absOrrentation(orientation);
			int newOrientation = morientation;
			MoApplication.getInstance().getBrand().toUpperCase();
			// Unsnapped readings stop here, so only the four right angles go further.
			if (morientation != 0 && morientation != 180 && morientation != 90
					&& morientation != 270)
				return;
			Log.i("titou_ortition=", "-----" + morientation);
			// mOrientation is updated before the filters below, so a filtered reading still
			// becomes the current angle and is not handled again until the angle changes.
			if (newOrientation != mOrientation) {
				mOrientation = newOrientation;
				
				if(mOrientationConfig==Configuration.ORIENTATION_PORTRAIT&&(morientation==0||morientation==180))
					return;
				
				// The window moves only when the configuration is landscape and the reading is 90
				// or 270, passing the landscape constant and the angle. Every other combination
				// does nothing.
				if (mOrientationConfig == Configuration.ORIENTATION_LANDSCAPE
						&& (morientation == 90 || morientation == 270)) {
					MyWindowManager0.changePosition(getApplicationContext(),
							mOrientationConfig, newOrientation, isHome());
				}
			}
		}
	}

	/**
	 * One class serves both dialog buttons and chooses by view id: btn_right opens the dialer with
	 * the number from getSuiptel and then dismisses, while btn_left only dismisses.
	 */
	private class dialogClick implements View.OnClickListener {

		@Override
		@Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			switch (v.getId()) {
			case R.id.btn_right:

				String tel = MoApplication.getInstance().getSuiptel();
				// ACTION_DIAL only fills the number into the dialer; the user still places the
				// call.
				callPhone(tel);
				if (infoDialogDialog != null && infoDialogDialog.isShowing()) {

					infoDialogDialog.dismiss();
				}
				break;
			case R.id.btn_left:
				if (infoDialogDialog != null)
					infoDialogDialog.dismiss();
				break;
			}
		}

		/**
		 * Resolves the number from a string resource id before dialing.
		 */
		public void callPhone(int restid) {
			Intent intent = new Intent(Intent.ACTION_DIAL);
			Uri data = Uri.parse("tel:"
					+ getResources().getString(restid).toString());
			// NEW_TASK is required because a service, not an activity, starts the dialer.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(data);
			startActivity(intent);
		}

		public void callPhone(String tel) {
			Intent intent = new Intent(Intent.ACTION_DIAL);
			Uri data = Uri.parse("tel:" + tel);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(data);
			startActivity(intent);
		}
	}

	InfoDialog infoDialogDialog;

	private MyWindowManager0.detectionCallBack callBack = new MyWindowManager0.detectionCallBack() {

		@Override
		public void onNum(int num) {

			MoApplication.getTLog()
					.i("num=" + num + "detectionNum=" + detectionNum);
			synchronized (FloatWindowService.class) {
			switch (num) {
            case 0:
                isATouch = 1;
                break;
            case 1:
                isBTouch = 1;
                break;
            case 2:
                isCTouch = 1;
                break;
            case 3:
                isDTouch = 1;
                break;
			}

			// Only the first tap of a burst schedules a task: any old timer is cancelled and a
			// daemon Timer runs MyTimerTask after 800 ms. Later taps in that window only raise the
			// count.
			if (detectionNum == 0) {
				if (timer != null)
					timer.cancel();
				timer = new Timer(true);
				timer.schedule(new MyTimerTask(), 800);
			}
			LogUtils.e("detectionNum -------2---- ", detectionNum+"");
			detectionNum++;
			}

		}
	};
	
	

	class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			LogUtils.e("detectionNum -----1------ ", detectionNum +"");
			if (detectionNum < 4) {
                ArrayList<SuiPingConfig> config = MoApplication.getInstance()
						.getSuiPingPointConfig();
				if (config != null) {
					MoApplication.getTLog().i("\u5f00\u59cb");
                    MoApplication.getTLog().i("\u70b9\u51fb\u72b6\u6001:" + isATouch + isBTouch + isCTouch + isDTouch);
                    for (int i = 0; i < config.size(); i++) {
                        MoApplication.getTLog().i(
								"\u89c4\u5219\u72b6\u6001:" + config.get(i).A + config.get(i).B
										+ config.get(i).C + config.get(i).D);
                        if (config.get(i).A == isATouch
                                && config.get(i).B == isBTouch
                                && config.get(i).C == isCTouch && config.get(i).D == isDTouch) {
							MoApplication.getTLog().i("\u89c4\u5219\u5b8c\u5168\u7b26\u5408");
                            MoApplication.getTLog().i("\u8df3\u8f6c");

							// The dialog must be built on the main thread, so the timer thread
							// only posts message 0.
							suipingWarnHandle.sendEmptyMessage(0);
							break;
						}
					}

				}
			}
			// Cancelling ends this timer's thread; the new Timer is left unscheduled until onNum
			// replaces it.
			if (timer != null) {
				timer.cancel();
				timer = new Timer(true);
			}

			// Flags and count are cleared under the same lock onNum uses, so the next tap starts a
			// fresh burst.
			synchronized (FloatWindowService.class) {
            isATouch = 0;
            isBTouch = 0;
            isCTouch = 0;
            isDTouch = 0;

			detectionNum = 0;
			}
		}

	}

	
	/** Shows the warning dialog on the main thread. */
	private Handler suipingWarnHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				boolean remind = sp.getBoolean("SuipingWarn_remind", true);
				if (remind) {
					if (infoDialogDialog == null)
						infoDialogDialog = new InfoDialog(mContext);
					if (!infoDialogDialog.isShowing()) {
						infoDialogDialog.getWindow().setType(
								WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
						infoDialogDialog.show();
						infoDialogDialog
								.setData(
										MoApplication.getInstance()
												.getSuipInfo(),
										"",
										getResources()
												.getString(
														R.string.insurance_warn_leftbtn),
										getResources()
												.getString(
														R.string.insurance_warn_rightbtn),
										new dialogClick(), new dialogClick());
					}
				}
				break;

			default:
				break;
			}
		}
	};

    /**
     * Touch flags for regions 0 to 3, each 0 or 1. onNum sets them and MyTimerTask compares them
     * with the A to D fields of SuiPingConfig.
     */
    int isATouch = 0;
    int isBTouch = 0;
    int isCTouch = 0;
    int isDTouch = 0;

}
