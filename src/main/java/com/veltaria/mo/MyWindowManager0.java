package com.veltaria.mo;

import com.veltaria.mo.base.MoApplication;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.veltaria.mo.TBase.Utils.TLog;
import com.veltaria.mo.dto.ActivateSerialDTO;
import com.veltaria.mo.dto.PointDTO;
import com.veltaria.mo.dto.SuipingDTO;
import com.veltaria.mo.dto.TemplateDTO;
import com.veltaria.mo.utils.SettingsUtils;
import com.veltaria.mo.view.FloatWindowSmallView;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MyWindowManager0 {
	private static int view_height = 50;//50px;

	/**
	 * 定时器，定时进行检测当前应该创建还是移除悬浮窗。
	 */
	private static Timer timer2 = new Timer();
	private static TimerTask task;
	/**
	 * 可以用来实现悬浮窗效果的布局实例。
	 */
	static FloatWindowSmallView smallWindowkey1;
	static FloatWindowSmallView smallWindowkey2;
	static FloatWindowSmallView smallWindowkey3;
	static FloatWindowSmallView smallWindowkey4;
	static FloatWindowSmallView smallWindowkey5;
	static FloatWindowSmallView smallWindowkey6;
	static FloatWindowSmallView smallWindowkey7;

	private static MonitoringPointsView monitorPoint1;
	private static MonitoringPointsView monitorPoint2;
	private static MonitoringPointsView monitorPoint3;
	private static MonitoringPointsView monitorPoint4;

	private static WindowManager.LayoutParams smallWindowParams;
	/**
	 * 大悬浮窗的参数，通过将这个参数传给windowManager就可以控制悬浮窗的大小和位置。
	 */
	private static WindowManager.LayoutParams bigWindowParams;

	private static WindowManager mWindowManager;

	private static Context mContext;

	/**
	 * Activity管理器用于获取手机可用内存。
	 */
	private static ActivityManager mActivityManager;
	private static detectionCallBack mCallBack;
	//获取顶层Activity

	static UsageStatsManager usageStatsManager;
	static List<TemplateDTO> templateDTOs;
	//定时检测前台状态
	static Handler handler2 = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			getForegroundPk();
			super.handleMessage(msg);
		}

	};
	private static boolean isRemover = false;
	private static int mOrientation = 0;
	private static boolean isByConfig = true;
	private Rect mStatusRect;

	/**
	 * 创建监控点和按键悬浮窗。
	 */
	public static void createSmallWindow(final Context context, int mOrientation_short,detectionCallBack callBack,boolean ishome) {
		//获取当前分辨率
		mCallBack=callBack;
		mContext = context;
		mWindowManager = getWindowManager(context);
		int screenWidth = getWindowManager(context).getDefaultDisplay().getWidth();
		int screenHeight = getWindowManager(context).getDefaultDisplay().getHeight();
		if (MoApplication.getInstance().getScree(0)==0) {
		}
		MoApplication.getInstance().setScree(screenWidth, screenHeight);
		boolean isNoAction=getForegroundPk();
		if (!isNoAction) {
			if (! isRemover) {
				createMonitoringPointsView(context, mWindowManager, callBack, mOrientation_short);
				createSmallView(context, mWindowManager, mOrientation_short,ishome);
			}
		}

	}

	public static void stopTime(){
		if (timer2!=null) {
			timer2.cancel();
		}
		timer2=null;
		if (task!=null) {
			task.cancel();
		}
	}
	public static void startTime(){

		stopTime();
		timer2 = new Timer();
		Log.i("titou_run","---------start");
		task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler2.sendMessage(message);
			}
		};
		timer2.schedule(task, 0, 2000);
	}


	/**
	 * 获取Package
	 * @return 前端应用程序包名
	 */

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private static String getTopActivityL() {
		if (usageStatsManager == null) {
			usageStatsManager = (UsageStatsManager) mContext.getSystemService("usagestats");
		}
		if (usageStatsManager != null) {
			long ts = System.currentTimeMillis();
			List<UsageStats> temp = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, ts- 60000, ts );
			Log.i("titou_run","---------");
			Collections.sort(temp, new Comparator<UsageStats>() {
				@Override
				public int compare(UsageStats lhs, UsageStats rhs) {
					return (int) (rhs.getLastTimeUsed() - lhs.getLastTimeUsed());
				}
			});
			if (temp == null || temp.size() == 0) {
				return "";
			}
			return temp.get(0).getPackageName();
		}
		return "";

	}
	private static String getTopActivity(){
		ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		return manager.getRunningTasks(1).get(0).topActivity.getPackageName();
	}

	private static boolean getForegroundPk() {
		boolean isCheck=false;
		if (mWindowManager.getDefaultDisplay().getRotation()==Surface.ROTATION_90||mWindowManager.getDefaultDisplay().getRotation()==Surface.ROTATION_270) {
			isCheck=true;
		}
		String type="2";
		Log.i("titou_run","Run=Type－－"+type);
		//1：横屏时移除；0：全部移除；其他：显示
		if ((type.equals("1")&&isCheck)||type.equals("0")) {
			Log.i("titou_run","Run=Type－remove－"+isCheck);
			if (!isRemover) {
				removePointView(mWindowManager);
				removerKey(mWindowManager);
			}
			isRemover=true;
		}else {
			Log.i("titou_run","Run=Type－add－"+isCheck);

			if (isRemover) {
				createMonitoringPointsView(mContext, mWindowManager, mCallBack, 1);
				createSmallView(mContext, mWindowManager, 1,false);
			}
			isRemover=false;
		}
		return isRemover;
	}


	//设置监控点的位置
//	orientation 旋转角度
//	position 监控点位置A\B\C\D
	private static void setPoint(int orientation, int position, SuipingDTO suiPingDtos, LayoutParams smallWindowParams, WindowManager windowManager) {
		int screenWidth=windowManager.getDefaultDisplay().getWidth();
		int screenHeight=windowManager.getDefaultDisplay().getHeight();

		int X=0;
		int Y=0;
		int width=0;
		int height=0;

		switch (position) {
			case 1:
				X = suiPingDtos.A.x;
				Y = suiPingDtos.A.y;
				width=suiPingDtos.A.w;
				height=suiPingDtos.A.h;
				break;
			case 2:
				X = suiPingDtos.B.x;
				Y = suiPingDtos.B.y;
				width=suiPingDtos.B.w;
				height=suiPingDtos.B.h;
				break;
			case 3:
				X = suiPingDtos.C.x;
				Y = suiPingDtos.C.y;
				width=suiPingDtos.C.w;
				height=suiPingDtos.C.h;
				break;
			case 4:
				X = suiPingDtos.D.x;
				Y = suiPingDtos.D.y;
				width=suiPingDtos.D.w;
				height=suiPingDtos.D.h;
				break;
		}
		String model= MoApplication.getInstance().getModel();
		if (model.equals("KNT-AL10")||model.equals("KNT-TL10")||model.equals("KNT-UL10")||model.equals("KNT-AL20")) {
			if (screenWidth>1080) {
				if (X!=193&&X!=544&&X!=894&&X!=1246 ) {
					double temp = screenWidth/1080d;
					double tempy = screenHeight/1980d;
					X=(int)(X*temp);
					Y=(int)(Y*tempy);
				}
			}

		}

		MoApplication.getTLog().i("orientation="+orientation);
		MoApplication.getTLog().e("Rotation="+windowManager.getDefaultDisplay().getRotation());
		smallWindowParams.x = X-screenWidth/2;
		smallWindowParams.y = Y-screenHeight/2;
		smallWindowParams.width = width;
		smallWindowParams.height = height;
		if(windowManager.getDefaultDisplay().getRotation()==Surface.ROTATION_0){
			if (isByConfig) {
				smallWindowParams.x = X-screenWidth/2;
				smallWindowParams.y = Y-screenHeight/2;
				smallWindowParams.width = width;
				smallWindowParams.height = height;
			}else{
				//判断上次旋转角度
				if (mOrientation==180) {
					smallWindowParams.x = -X+screenWidth/2;
					smallWindowParams.y = -Y+screenHeight/2;
					smallWindowParams.width = width;
					smallWindowParams.height = height;
				}else {
					smallWindowParams.x = X-screenWidth/2;
					smallWindowParams.y = Y-screenHeight/2;
					smallWindowParams.width = width;
					smallWindowParams.height = height;
				}
			}
		}else if(windowManager.getDefaultDisplay().getRotation()==Surface.ROTATION_180){
			if (isByConfig) {
				smallWindowParams.x = -X+screenWidth/2;
				smallWindowParams.y = -Y+screenHeight/2;
				smallWindowParams.width = width;
				smallWindowParams.height = height;
			}else{
				if (mOrientation==0) {
					smallWindowParams.x = X-screenWidth/2;
					smallWindowParams.y = Y-screenHeight/2;
					smallWindowParams.width = width;
					smallWindowParams.height = height;
				}else{
					smallWindowParams.x = -X+screenWidth/2;
					smallWindowParams.y = -Y+screenHeight/2;
					smallWindowParams.width = width;
					smallWindowParams.height = height;
				}
			}
		}else if(windowManager.getDefaultDisplay().getRotation()==Surface.ROTATION_90){
			if (mOrientation==270) {
				smallWindowParams.x = -Y+screenWidth/2;
				smallWindowParams.y = +X-screenHeight/2;
				smallWindowParams.width = height;
				smallWindowParams.height = width;
			}else{
				smallWindowParams.x = Y-screenWidth/2;
				smallWindowParams.y = -X+screenHeight/2;
				smallWindowParams.width = height;
				smallWindowParams.height = width;
			}
		}else if(windowManager.getDefaultDisplay().getRotation()==Surface.ROTATION_270){
			if (mOrientation==90) {
				smallWindowParams.x = Y-screenWidth/2;
				smallWindowParams.y = -X+screenHeight/2;
				smallWindowParams.width = height;
				smallWindowParams.height = width;
			}else{
				smallWindowParams.x = -Y+screenWidth/2;
				smallWindowParams.y = +X-screenHeight/2;
				smallWindowParams.width = height;
				smallWindowParams.height = width;
			}
		}else{
			MoApplication.getTLog().i("其他");
		}
	}
	private static void setPointSmall(TemplateDTO templateDTO,int orientation, int position, PointDTO pointDTO, LayoutParams smallWindowParams, WindowManager windowManager,boolean islast,boolean ishome,int num) {
		int screenWidth=windowManager.getDefaultDisplay().getWidth();
		int screenHeight=windowManager.getDefaultDisplay().getHeight();

		int X=0;
		int Y=0;
		int width=0;
		int height=0;

		switch (position) {
			case 1:
				X = pointDTO.dotA.x;
				Y = pointDTO.dotA.y;
				width=pointDTO.dotA.w;
				height=pointDTO.dotA.h;
				break;
			case 2:
				X = pointDTO.dotB.x;
				Y = pointDTO.dotB.y;
				width=pointDTO.dotB.w;
				height=pointDTO.dotB.h;
				break;

		}
		String model= MoApplication.getInstance().getModel();
		if (model.equals("KNT-AL10")||model.equals("KNT-TL10")||model.equals("KNT-UL10")||model.equals("KNT-AL20")) {
			if (screenWidth>1080) {
				if (X!=193&&X!=544&&X!=894&&X!=1246 ) {
					double temp = screenWidth/1080d;
					double tempy = screenHeight/1980d;
					X=(int)(X*temp);
					Y=(int)(Y*tempy);
				}
			}

		}


		int serviceWidth=templateDTO.resolution_width;
		int serviceHeight=templateDTO.resolution_length;

		if (serviceWidth>0&&serviceHeight>0) {
			if (( screenWidth != serviceWidth) && (screenHeight != serviceHeight)) {
				double temp =(double)screenWidth / serviceWidth;
				double tempy =(double) screenHeight / serviceHeight;
				X = (int) (X * temp);
				Y = (int) (Y * tempy);
			}
		}


		MoApplication.getTLog().i("orientation="+orientation);
		MoApplication.getTLog().i("Rotation="+windowManager.getDefaultDisplay().getRotation());

		smallWindowParams.x = X-screenWidth/2;
		smallWindowParams.y = Y-screenHeight/2;
		smallWindowParams.width = width;
		smallWindowParams.height = height;
		SettingsUtils.setPointValue(mContext,num,X);


		if(windowManager.getDefaultDisplay().getRotation()==Surface.ROTATION_0){
			if (isByConfig) {
				smallWindowParams.x = X-screenWidth/2;
				smallWindowParams.y = Y-screenHeight/2;
				smallWindowParams.width = width;
				smallWindowParams.height = height;
				if (islast) {
					mOrientation=0;
				}

			}else{
				//判断上次旋转角度
				if (mOrientation==180) {
					Log.i("titou_ortition=","---0--180－－－");
					smallWindowParams.x = -X+screenWidth/2;
					smallWindowParams.y = -Y+screenHeight/2;
					smallWindowParams.width = width;
					smallWindowParams.height = height;
					if (islast) {
						mOrientation=180;
					}

				}else {
					smallWindowParams.x = X-screenWidth/2;
					smallWindowParams.y = Y-screenHeight/2;
					smallWindowParams.width = width;
					smallWindowParams.height = height;
					if (islast) {
						mOrientation=0;
					}

				}
			}
		}else if(windowManager.getDefaultDisplay().getRotation()==Surface.ROTATION_180){
			if (isByConfig) {
				smallWindowParams.x = -X+screenWidth/2;
				smallWindowParams.y = -Y+screenHeight/2;
				smallWindowParams.width = width;
				smallWindowParams.height = height;
				if (islast) {
					mOrientation=180;
				}

			}else{
				if (mOrientation==0) {
					smallWindowParams.x = X-screenWidth/2;
					smallWindowParams.y = Y-screenHeight/2;
					smallWindowParams.width = width;
					smallWindowParams.height = height;
					if (islast) {
						mOrientation=0;
					}

				}else{
					smallWindowParams.x = -X+screenWidth/2;
					smallWindowParams.y = -Y+screenHeight/2;
					smallWindowParams.width = width;
					smallWindowParams.height = height;
					if (islast) {
						mOrientation=180;
					}

				}
			}
		}else if(windowManager.getDefaultDisplay().getRotation()==Surface.ROTATION_90){
			if (mOrientation==270) {
				smallWindowParams.x = -Y+screenWidth/2;
				smallWindowParams.y = +X-screenHeight/2;
				smallWindowParams.width = height;
				smallWindowParams.height = width;
				if (islast) {
					mOrientation=90;
				}
			}else{
				smallWindowParams.x = Y-screenWidth/2;
				smallWindowParams.y = -X+screenHeight/2;
				smallWindowParams.width = height;
				smallWindowParams.height = width;
				if (islast) {
					mOrientation=270;
				}
			}
		}else if(windowManager.getDefaultDisplay().getRotation()==Surface.ROTATION_270){
			if (mOrientation==90) {
				smallWindowParams.x = Y-screenWidth/2;
				smallWindowParams.y = -X+screenHeight/2;
				smallWindowParams.width = height;
				smallWindowParams.height = width;
				if (islast) {
					mOrientation=270;
				}
			}else{
				smallWindowParams.x = -Y+screenWidth/2;
				smallWindowParams.y = +X-screenHeight/2;
				smallWindowParams.width = height;
				smallWindowParams.height = width;
				if (islast) {
					mOrientation=90;
				}
			}
		}else{
			MoApplication.getTLog().i("其他");
		}
	}
	private static void removePointView(WindowManager windowManager) {
		if (monitorPoint1!=null) {
			windowManager.removeView(monitorPoint1);
		}
		if (monitorPoint2!=null) {
			windowManager.removeView(monitorPoint2);
		}
		if (monitorPoint3!=null) {
			windowManager.removeView(monitorPoint3);
		}
		if (monitorPoint4!=null) {
			windowManager.removeView(monitorPoint4);
		}

	}


	public static ActivateSerialDTO getActivateSerialDTO(Context context) {
		ObjectInputStream ois;
		ActivateSerialDTO activateSerialDTO = null;
		try {
			SharedPreferences userSettings = PreferenceManager
					.getDefaultSharedPreferences(context);
			String userinfoBase64 = userSettings.getString("activateDTO", "");
			byte[] base64Bytes = Base64.decode(userinfoBase64.getBytes(),
					Base64.DEFAULT);
			ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
			ois = new ObjectInputStream(bais);
			activateSerialDTO = (ActivateSerialDTO) ois.readObject();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return activateSerialDTO;
	}

	 public static void removerKey(WindowManager windowManager){
		 if (smallWindowkey1!=null) {
			 windowManager.removeView(smallWindowkey1);
		 }
		 if (smallWindowkey2!=null) {
			 windowManager.removeView(smallWindowkey2);
		 }
		 if (smallWindowkey3!=null) {
			 windowManager.removeView(smallWindowkey3);
		 }
		 if (smallWindowkey4!=null) {
			 windowManager.removeView(smallWindowkey4);
		 }
		 if (smallWindowkey5!=null) {
			 windowManager.removeView(smallWindowkey5);
		 }
		 if (smallWindowkey6!=null) {
			 windowManager.removeView(smallWindowkey6);
		 }
		 if (smallWindowkey7!=null) {
			 windowManager.removeView(smallWindowkey7);
		 }

	 }

	private static void createSmallView(final Context context, WindowManager windowManager,int mOrientation_short,boolean ishome) {
		ActivateSerialDTO temp = getActivateSerialDTO(context);
		if (temp!=null) {
			templateDTOs = temp.getTemplateDTOs();
		}
		if (templateDTOs != null) {
			if (templateDTOs.size() != 0) {
				TemplateDTO templateDTO = templateDTOs.get(MOContext.currentTemplate);
				int type = templateDTO.click_type;
				List<PointDTO> pointDTOs = templateDTO.getPointDTOs();
				if (! isRemover) {
					removerKey(windowManager);
				}


				for (int i=0;i<templateDTO.getUpperpoint_num(); i++) {
					LayoutParams smallWindowParams = new LayoutParams();
					boolean islast=false;
					if (i==templateDTO.getUpperpoint_num()-1) {
						islast=true;
					}
					setPointSmall(templateDTO,mOrientation_short, 1, pointDTOs.get(i), smallWindowParams, windowManager,islast,ishome,i+1);
					smallWindowParams.type = LayoutParams.TYPE_SYSTEM_ERROR;
					smallWindowParams.format = PixelFormat.RGBA_8888;
					smallWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
					smallWindowParams.flags = smallWindowParams.flags | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
					smallWindowParams.flags = smallWindowParams.flags | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
					if (MOContext.debug_widow) {
						smallWindowParams.alpha  = 0.5f;
					}else{
						smallWindowParams.alpha  = 0f;
					}
					MoApplication.getTLog().i("Smallpoint:X="+smallWindowParams.x+"-Y="+smallWindowParams.y+"-W="+smallWindowParams.width+"-H="+ smallWindowParams.height);
					switch (i) {
						case 0:
							if ((smallWindowkey1 == null) && (pointDTOs.get(i).dotA.w != 0)) {
								smallWindowkey1 = new FloatWindowSmallView(context, i, type, pointDTOs.get(i));
							}
							if (smallWindowkey1 != null) {

								if (pointDTOs.get(i).dotB.x != 0) {
									smallWindowkey1.setDoubleClick(true);
								} else {
									smallWindowkey1.setDoubleClick(false);
								}
								windowManager.addView(smallWindowkey1, smallWindowParams);
							}
							break;
						case 1:
							if ((smallWindowkey2 == null) && (pointDTOs.get(i).dotA.w != 0)) {
								smallWindowkey2 = new FloatWindowSmallView(context, i, type, pointDTOs.get(i));
							}
							if (smallWindowkey2 != null) {


								if (pointDTOs.get(i).dotB.x != 0) {
									smallWindowkey2.setDoubleClick(true);
								} else {
									smallWindowkey2.setDoubleClick(false);
								}
								windowManager.addView(smallWindowkey2, smallWindowParams);
							}
							break;
						case 2:
							if ((smallWindowkey3 == null) && (pointDTOs.get(i).dotA.w != 0)) {
								smallWindowkey3 = new FloatWindowSmallView(context, i, type, pointDTOs.get(i));
							}
							if (smallWindowkey3 != null) {


								if (pointDTOs.get(i).dotB.x != 0) {
									smallWindowkey3.setDoubleClick(true);
								} else {
									smallWindowkey3.setDoubleClick(false);
								}
								windowManager.addView(smallWindowkey3, smallWindowParams);
							}
							break;
						case 3:
							if ((smallWindowkey4 == null) && (pointDTOs.get(i).dotA.w != 0)) {
								smallWindowkey4 = new FloatWindowSmallView(context, i, type, pointDTOs.get(i));
							}
							if (smallWindowkey4 != null) {

								if (pointDTOs.get(i).dotB.x != 0) {
									smallWindowkey4.setDoubleClick(true);
								} else {
									smallWindowkey4.setDoubleClick(false);
								}
								windowManager.addView(smallWindowkey4, smallWindowParams);
							}
							break;
						case 4:
							if ((smallWindowkey5 == null) && (pointDTOs.get(i).dotA.w != 0)) {
								smallWindowkey5 = new FloatWindowSmallView(context, i, type, pointDTOs.get(i));
							}
							if (smallWindowkey5 != null) {

								if (pointDTOs.get(i).dotB.x != 0) {
									smallWindowkey5.setDoubleClick(true);
								} else {
									smallWindowkey5.setDoubleClick(false);
								}
								windowManager.addView(smallWindowkey5, smallWindowParams);
							}
							break;
						case 5:
							if ((smallWindowkey6 == null) && (pointDTOs.get(i).dotA.w != 0)) {
								smallWindowkey6 = new FloatWindowSmallView(context, i, type, pointDTOs.get(i));
							}
							if (smallWindowkey6 != null) {


								if (pointDTOs.get(i).dotB.x != 0) {
									smallWindowkey6.setDoubleClick(true);
								} else {
									smallWindowkey6.setDoubleClick(false);
								}
								windowManager.addView(smallWindowkey6, smallWindowParams);
							}
							break;
						case 6:
							if ((smallWindowkey7 == null) && (pointDTOs.get(i).dotA.w != 0)) {
								smallWindowkey7 = new FloatWindowSmallView(context, i, type, pointDTOs.get(i));
							}
							if (smallWindowkey7 != null) {


								if (pointDTOs.get(i).dotB.x != 0) {
									smallWindowkey7.setDoubleClick(true);
								} else {
									smallWindowkey7.setDoubleClick(false);
								}
								windowManager.addView(smallWindowkey7, smallWindowParams);
							}
							break;

					}
				}
			}
		}
	}

	/**
	 * 创建关于四个点位置的VIEW,这个是一个小圈
	 * @param context
	 * @param windowManager
	 * @param callBack
	 */
	private static void createMonitoringPointsView(final Context context, WindowManager windowManager, detectionCallBack callBack,int mOrientation_Short) {

		SuipingDTO SuiPingDtos = MoApplication.getInstance().getSuiPingPoint();
		if (SuiPingDtos != null) {
			LayoutParams smallWindowParams = new LayoutParams();
			if (! isRemover) {
				removePointView(windowManager);
			}
			setPoint(mOrientation_Short, 1, SuiPingDtos, smallWindowParams, windowManager);
			smallWindowParams.type = LayoutParams.TYPE_SYSTEM_ERROR;
			smallWindowParams.format = PixelFormat.RGBA_8888;
			smallWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			smallWindowParams.flags = smallWindowParams.flags | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH| WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
			smallWindowParams.flags = smallWindowParams.flags | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
			if (MOContext.debug_widow) {
				smallWindowParams.alpha  = 0.5f;
			}else {
				smallWindowParams.alpha = 0f;
			}
			int screenWidth = getWindowManager(context).getDefaultDisplay().getWidth();
			int screenHeight = getWindowManager(context).getDefaultDisplay().getHeight();
			if (monitorPoint1 == null) {
				monitorPoint1 = new MonitoringPointsView(context, 0, 1, callBack);
			}
			TLog log = MoApplication.getTLog();
			log.i("Apoint:X="+smallWindowParams.x+"-Y="+smallWindowParams.y+"-W="+smallWindowParams.width+"-H="+ smallWindowParams.height);
			monitorPoint1.setParams(smallWindowParams);
			windowManager.addView(monitorPoint1, smallWindowParams);

			if (monitorPoint2 == null) {
				monitorPoint2 = new MonitoringPointsView(context, 1, 1, callBack);
			}
			setPoint(mOrientation_Short, 2, SuiPingDtos, smallWindowParams, windowManager);
			log.i("Bpoint:X="+smallWindowParams.x+"-Y="+smallWindowParams.y+"-W="+smallWindowParams.width+"-H="+ smallWindowParams.height);
			monitorPoint2.setParams(smallWindowParams);
			windowManager.addView(monitorPoint2, smallWindowParams);

			if (monitorPoint3 == null) {
				monitorPoint3 = new MonitoringPointsView(context, 2, 1, callBack);
			}
			setPoint(mOrientation_Short, 3, SuiPingDtos, smallWindowParams, windowManager);log.i("Cpoint:X="+smallWindowParams.x+"-Y="+smallWindowParams.y+"-W="+smallWindowParams.width+"-H="+ smallWindowParams.height);
			monitorPoint3.setParams(smallWindowParams);
			windowManager.addView(monitorPoint3, smallWindowParams);

			if (monitorPoint4 == null) {
			}
			monitorPoint4 = new MonitoringPointsView(context, 3, 1, callBack);
			setPoint(mOrientation_Short, 4, SuiPingDtos, smallWindowParams, windowManager);
			log.i("Dpoint:X="+smallWindowParams.x+"-Y="+smallWindowParams.y+"-W="+smallWindowParams.width+"-H="+ smallWindowParams.height);
			monitorPoint4.setParams(smallWindowParams);
			windowManager.addView(monitorPoint4, smallWindowParams);

		}

	}
	public static void updateUsedPercent(Context context) {

	}


	public interface detectionCallBack{
		void onNum(int value);
	}

	/**
	 * 如果WindowManager还未创建，则创建一个新的WindowManager返回。否则返回当前已创建的WindowManager。
	 *
	 * @param context
	 *            必须为应用程序的Context.
	 * @return WindowManager的实例，用于控制在屏幕上添加或移除悬浮窗。
	 */
	private static WindowManager getWindowManager(Context context) {
		if (mWindowManager == null) {
			mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		}
		return mWindowManager;
	}

	/**
	 * 如果ActivityManager还未创建，则创建一个新的ActivityManager返回。否则返回当前已创建的ActivityManager。
	 *
	 * @param context
	 *            可传入应用程序上下文。
	 * @return ActivityManager的实例，用于获取手机可用内存。
	 */
	private static ActivityManager getActivityManager(Context context) {
		if (mActivityManager == null) {
			mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		}
		return mActivityManager;
	}
	/**
	 * 从meminfo文件读取总内存，可用内存由ActivityManager获取
	 * @return  已使用内存百分比
	 */
	public static String getUsedPercentValue(Context context){
		long totalMemorySize = 0;
		String dir = "/proc/meminfo";
		try {
			FileReader fr = new FileReader(dir);
			BufferedReader br = new BufferedReader(fr, 2048);
			String memoryLine = br.readLine();
			String subMemoryLine = memoryLine.substring(memoryLine.indexOf("MemTotal:"));
			br.close();
			totalMemorySize = Integer.parseInt(subMemoryLine.replaceAll("\\D+", ""));
			long availableSize = getAvailableMemory(context) / 1024;
			int percent = (int)((totalMemorySize - availableSize) / (float)totalMemorySize * 100);
			return percent + "%";
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "悬浮窗";
	}

	/**
	 * 获取当前可用内存，返回数据以字节为单位。
	 *
	 * @param context
	 *            可传入应用程序上下文。
	 * @return 当前可用内存。
	 */
	private static long getAvailableMemory(Context context) {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		getActivityManager(context).getMemoryInfo(mi);
		return mi.availMem;
	}

	/**
	 * 根据方向变化重新创建悬浮窗
	 * @param context
	 * @param orientation
	 * @param mOrientation_short
	 * @param isHome
	 */
	public static void changePosition(Context context,int orientation,int mOrientation_short,boolean isHome) {
		boolean isCheck=getForegroundPk();
		if (!isCheck) {
			if (!isRemover) {
				if (orientation == 1) {
					if (mOrientation_short == -1) {
						isByConfig = true;
						MyWindowManager0.createSmallWindow(context, 0, mCallBack, isHome);
					}else if (mOrientation_short!=mOrientation){
						isByConfig = false;
						mOrientation=mOrientation_short;
						Log.i("titou_ortition=","---false 1--"+mOrientation);
						MyWindowManager0.createSmallWindow(context, 0, mCallBack, isHome);
					}
				}else{
					if (mOrientation_short == -1) {
						isByConfig = true;
						MyWindowManager0.createSmallWindow(context, 1, mCallBack, isHome);
					} else if (mOrientation_short!=mOrientation){
						isByConfig = true;
						Log.i("titou_ortition=","---false 2--"+mOrientation);
						MyWindowManager0.createSmallWindow(context, 1, mCallBack, isHome);
					}
				}

			}
		}


	}
}
