/*
 * Shows a small animated rocket window while the background processes of recently used apps are
 * killed, then reports how much memory that freed. onCreate sets up the views and the animation
 * chain, then starts a worker thread that samples available memory, kills each package that
 * getRecentUsageStats keeps, and messages handler, which takes a second sample on the dialog's
 * thread. The animation chain ends in a delayed runnable that needs both samples, so memorySampled
 * and pendingTip let whichever of the two finishes last show the result tip. Both memory readers
 * go through activityManager, which onCreate assigns before the worker starts.
 */
package com.veltaria.mo.view;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.veltaria.mo.R;
import com.veltaria.mo.utils.CommonUtils;
import com.veltaria.mo.utils.DensityUtils;
import com.veltaria.mo.utils.SettingsUtils;
import com.veltaria.mo.utils.ShortCutUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CleanAnimationDialog extends Dialog{
	private WindowManager windowManager = null;

	private RelativeLayout containerLayout;// 最外层容器
	private ImageView rocketView;
	private ImageView progressView;
	private ActivityManager activityManager;
	private long memoryAfter;
	private long memoryBefore;
	/**
	 * Set only by handler after memoryAfter is stored, so the result runnable can tell whether the
	 * second sample exists yet.
	 */
	private boolean memorySampled;
	/**
	 * Holds the result runnable when it fired before the second sample; handler runs it again once
	 * memoryAfter is set.
	 */
	private Runnable pendingTip;
	private List<UsageStats> usageStatsList;

	/**
	 * Built with no looper argument, so it runs on the looper of the thread that creates the
	 * dialog; the worker thread's single message lands here and moves the second sample off the
	 * worker.
	 */
	Handler handler= new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			memoryAfter=getAvailableMemory();
			memorySampled=true;
			// If the result runnable already gave up, running it now shows the tip; otherwise that
			// runnable sees memorySampled as true when its delay ends.
			if(pendingTip!=null) pendingTip.run();
		};
	};
	private final Context context;
	/**
	 * layoutWindow reads this as index+1 to get the horizontal anchor of the window.
	 */
	int index;
	public CleanAnimationDialog(Context context,int index) {
		super(context, R.style.cleanDialog);
		this.index=index;
		this.context=context;
		if(windowManager==null){
			windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		}
	}

	/**
	 * Reads activityManager, so this may only run after onCreate has assigned it.
	 */
	private long getAvailableMemory() {// 获取可用内存大小
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(mi);
		return mi.availMem;
	}
	/**
	 * Lists the usage entries of apps to kill, covering one hour back from now, and needs API 21
	 * for the usage stats service. Entries are kept or dropped by package name, launch info and
	 * label, as traced below.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private List<UsageStats> getRecentUsageStats(Context context) {
		List<UsageStats> mUsageStatsList;
		UsageStatsManager mUsageStatsManager = (UsageStatsManager) context .getSystemService(Context.USAGE_STATS_SERVICE);
		Calendar calendar = Calendar.getInstance();
		long endTime = calendar.getTimeInMillis();
		calendar.add(Calendar.HOUR, -1);
		long beginTime = calendar.getTimeInMillis();
		mUsageStatsList = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, beginTime, endTime);
		List<UsageStats> recentLists = new ArrayList<>();
		for(UsageStats usageStats:mUsageStatsList){
			ResolveInfo launchInfo = CommonUtils.getLaunchInfo(usageStats.getPackageName(), context);
			// Kept: packages with no launch info whose name contains "launcher", and launchable
			// packages whose label lacks the fixed text. Dropped: this app itself, names
			// containing "android.systemui", other packages with no launch info, and labels
			// containing that text.
			if(launchInfo==null&&usageStats.getPackageName().contains("launcher")){
				recentLists.add(usageStats);
			}else if(launchInfo !=null && usageStats.getPackageName().equals(context.getPackageName())){//杀死除自己外的其他应用
			}else if (usageStats.getPackageName().contains("android.systemui")) {
			}else if(launchInfo == null){
			}else{
				CharSequence label = launchInfo.loadLabel(context.getPackageManager());
				if(label.toString().contains("桌面")){
				}else
					recentLists.add(usageStats);
			}
		}
		return recentLists;
	}
	private long getTotalMemory() {// 获取总内存大小
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(mi);

		return mi.totalMem;
	}
	private void initViews() {

		containerLayout = (RelativeLayout) findViewById(R.id.rl_container);
		rocketView = (ImageView) findViewById(R.id.iv_rocket);
		progressView = (ImageView) findViewById(R.id.iv_clean_progress);
		rocketView.setImageResource(R.drawable.rocket);
		final AnimationDrawable mAnimationDrawable = (AnimationDrawable) rocketView.getDrawable();
		mAnimationDrawable.start();
		progressView.setImageResource(R.drawable.clean_progress);
		// Spins 25 full turns (9000 degrees) about the view's centre in 2000 ms at constant speed;
		// fillAfter keeps the final angle once it stops.
		RotateAnimation rotate = new RotateAnimation(0, 360 * 25, Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setRepeatCount(0); 
		rotate.setFillAfter(true);
		rotate.setInterpolator(new LinearInterpolator());
		rotate.setDuration(2000);
		progressView.startAnimation(rotate);
		// When the spin ends, the rocket shrinks, swaps to the finish image, grows back, and 700
		// ms later the result is shown.
		rotate.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// Shrinks the rocket to 30% about its centre in 100 ms while the progress ring
				// switches to its full image.
				ScaleAnimation scale = new ScaleAnimation(1f,0.3f,1f, 0.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f); 
				scale.setDuration(100);
				rocketView.startAnimation(scale);
				progressView.setImageResource(R.drawable.clean_progress_full);
				scale.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {
						
					}
					@Override
					public void onAnimationRepeat(Animation arg0) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation arg0) {
						rocketView.setImageResource(R.drawable.acceleration_finish);
						// Grows the finish image back from 30% to full size in 100 ms, undoing the
						// shrink step.
						ScaleAnimation scale = new ScaleAnimation(0.3f,1.0f,0.3f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f); 
						scale.setDuration(100);
						rocketView.startAnimation(scale);
						// Posted on handler, so this runs on the same thread as the second memory
						// sample and both can read memorySampled without racing.
						handler .postDelayed(new Runnable() {
							@Override
							public void run() {
								// Without the second sample the freed amount cannot be computed
								// yet, so the runnable parks itself in pendingTip and handler runs
								// it later.
								if(!memorySampled){pendingTip=this;return;}
								dismiss();
								// Gain in free memory as a share of total memory. Example: total 4
								// GiB, free 1 GiB before and 1.2 GiB after gives 0.30 - 0.25 =
								// 0.05, so the tip says 5% and formatBytes(214748364) shows 205M.
								double memoryCleaned = (double)memoryAfter/ getTotalMemory()-(double)memoryBefore/getTotalMemory();
								// Only a gain above 1% of total memory is reported as an amount;
								// anything smaller shows the fixed string resource instead.
								if(memoryCleaned*100>1){
									if(ShortCutUtils.getLocale(context) == Locale.SIMPLIFIED_CHINESE)
										ShortCutUtils.showRomTip(context, "释放内存"+formatBytes(memoryAfter-memoryBefore)+"，提速"+(int)Math.ceil(memoryCleaned*100)+"%");
									else
										ShortCutUtils.showRomTip(context, "Release" + formatBytes(memoryAfter - memoryBefore) + 
												"of memory,speed up" + (int)Math.ceil(memoryCleaned*100) + "%");
								}else{
									ShortCutUtils.showRomTip(context, context.getResources().getString(R.string.phone_is_at_its_best));
								}
							}
						}, 700);

					}
				});
			}
		});
	}

	private void layoutWindow() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The window is a 53 dp square; its x is shifted left by half that width so the square
		// centres on the anchor value.
		lp.height = DensityUtils.dp2px(context, 53);
		lp.width = DensityUtils.dp2px(context, 53);
		lp.x= SettingsUtils.getPointValue(context, index+1)-lp.width / 2;
		lp.y = DensityUtils.dp2px(context, 0);
		// With TOP|LEFT gravity, x and y are offsets from the screen's top-left corner; y = 0 pins
		// the window to the top edge.
		lp.gravity = Gravity.TOP | Gravity.LEFT;
		lp.windowAnimations=R.style.anim_clean_dialog;
			// Plain assignment replaces every flag already on the window; not focusable lets key
			// input keep going to the window behind.
			lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		getWindow().setAttributes(lp);
		setCanceledOnTouchOutside(true);
	}

	/**
	 * Picks the largest unit the value reaches and rounds up, so 1025 bytes gives ceil(1.0009765)
	 * = 2K and 500 bytes gives 500B. The thresholds 1024, 1024^2 and 1024^3 all fit in int.
	 */
	public String formatBytes(long bytes)  
	{  
		String retStr = "";  
		if(bytes < 1024)	{//B  
			retStr = (int)Math.ceil(bytes) + "B";  
		}else if(bytes < 1024 * 1024)	{//K  
			retStr = (int)Math.ceil((double)bytes/1024) + "K";  
		}else if(bytes < 1024 * 1024 * 1024){//M  
			retStr = (int)Math.ceil((double)bytes/(1024 * 1024)) + "M";  
		}else{//G  
			retStr = (int)Math.ceil((double)bytes/(1024 * 1024 *1024))+ "G";  
		}  
		return retStr;  		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set before initViews looks up its children.
		setContentView(R.layout.view_clean_animation);
		initViews();
		layoutWindow();
		activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		// Killing processes and querying usage stats run on a worker thread; memoryBefore is
		// sampled first so the later difference covers only these kills.
		new Thread() {
			public void run() {
				
				memoryBefore = getAvailableMemory();
				
				usageStatsList = getRecentUsageStats(context);
				for(int i =0; i < usageStatsList.size(); i++){
					String pkgName = usageStatsList.get(i).getPackageName();
					activityManager.killBackgroundProcesses(pkgName);
				}
				// The message's what value is not read; handler treats any message as "kills done,
				// take the second sample".
				handler.sendEmptyMessage(1);
			};
				
		}.start();
	}
}
