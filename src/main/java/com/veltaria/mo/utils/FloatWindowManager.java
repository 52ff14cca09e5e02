package com.veltaria.mo.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Surface;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.constants.AppConstants;
import com.veltaria.mo.dto.ActivateSerialDTO;
import com.veltaria.mo.dto.PointDTO;
import com.veltaria.mo.dto.TemplateDTO;
import com.veltaria.mo.view.FloatWindowSmallView;
import com.veltaria.mo.view.StatusBarView;

import java.util.List;

/**
 * 气泡窗口的管理类,负责创建气泡的布局,根据激活的模板是一个还是多个进行相应的显示
 */
public class FloatWindowManager {
	/**
	 * 窗口管理器
	 */
	private static WindowManager windowManager;
	/**
	 * Set on each showFloatWindows call and used by layoutPoint to save window positions.
	 */
	private static Context appContext;
	/**
	 * 模板列表
	 */
	private static List<TemplateDTO> templates;
	/**
	 * 从第一个到第七个气泡对应的视图类
	 */
	private static FloatWindowSmallView smallView0, smallView1, smallView2, smallView3, smallView4, smallView5,
			smallView6;

	/**
	 * 状态栏视图
	 */
	private static StatusBarView statusBarView;
	/**
	 * 屏幕旋转后的角度
	 */
	private static int rotationAngle = 0;
	/**
	 * 屏幕朝向,竖向还是横向
	 */
	private static boolean portrait = true;

	/**
	 * 移除所有气泡控件的显示
	 */
	public static void removeAllViews() {
		// Each view is nulled after removal so showFloatWindows builds it again; windowManager
		// must already be set when any view exists.
		if (smallView0 != null) {
			windowManager.removeView(smallView0);
			smallView0 = null;
		}
		if (smallView1 != null) {
			windowManager.removeView(smallView1);
			smallView1 = null;
		}
		if (smallView2 != null) {
			windowManager.removeView(smallView2);
			smallView2 = null;
		}
		if (smallView3 != null) {
			windowManager.removeView(smallView3);
			smallView3 = null;
		}
		if (smallView4 != null) {
			windowManager.removeView(smallView4);
			smallView4 = null;
		}
		if (smallView5 != null) {
			windowManager.removeView(smallView5);
			smallView5 = null;
		}
		if (smallView6 != null) {
			windowManager.removeView(smallView6);
			smallView6 = null;
		}
		if (statusBarView != null) {
			windowManager.removeView(statusBarView);
			statusBarView = null;
		}
	}

	/**
	 * 添加一个宽度为整个屏幕宽度,高度为状态栏高度的视图到窗口
	 * 
	 * @param context
	 */
	public static void addStatusBar(Context context) {
		if (statusBarView != null) {
			windowManager.removeView(statusBarView);
			statusBarView = null;
		}
		LayoutParams params = new LayoutParams();
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();
		params.width = screenWidth;
		params.height = CommonUtils.getStatusBarHeight(context);
		// Window coordinates here are offsets from the screen centre, so minus half of width and
		// height puts the bar at the top-left corner.
		params.x = 0 - screenWidth / 2;
		params.y = 0 - screenHeight / 2;
		if (statusBarView == null) {
			statusBarView = new StatusBarView(context);
		}
		// System error window type lets the overlay sit above other apps and the status bar.
		params.type = LayoutParams.TYPE_SYSTEM_ERROR;
		params.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
		// This replaces the previous assignment, so FLAG_NOT_TOUCH_MODAL is not kept.
		params.flags = LayoutParams.FLAG_NOT_FOCUSABLE;// 不能抢占聚焦点
		params.flags |= LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | LayoutParams.FLAG_LAYOUT_INSET_DECOR;
		params.flags |= LayoutParams.FLAG_LAYOUT_NO_LIMITS | LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		if (AppConstants.isDebug) {
			params.alpha = 0.5f;// 透明度,0.0完全透明
		} else {
			// Fully transparent in release builds; debug builds show at half alpha so the touch
			// areas can be seen.
			params.alpha = 0.0f;// 透明度,0.0完全透明
		}
		windowManager.addView(statusBarView, params);
	}

	/**
	 * 响应屏幕方向改变事件
	 * 
	 * @param mContext
	 *            上下文
	 * @param newOrientation
	 *            新的方向
	 * @param isSimulator
	 *            是否模拟器
	 */
	public static void onOrientationChanged(Context mContext, int newOrientation, int currentRotation,
			boolean isSimulator) {
		if (newOrientation == Configuration.ORIENTATION_PORTRAIT) {// 当前是竖屏的
			// -1 means no rotation is known, so the layout starts again from portrait.
			if (currentRotation == -1) {
				portrait = true;
				showFloatWindows(mContext, isSimulator);
			} else if (currentRotation != rotationAngle) {// 在横向显示与竖向显示之间切换
				// In this branch a known rotation change sets portrait false; the landscape branch
				// keeps it true.
				portrait = false;
				rotationAngle = currentRotation;
				showFloatWindows(mContext, isSimulator);
			}
		} else {// 横屏的
			if (currentRotation == -1) {
				portrait = true;
				showFloatWindows(mContext, isSimulator);
			} else if (currentRotation != rotationAngle) {// 在横向显示与竖向显示之间切换
				portrait = true;
				showFloatWindows(mContext, isSimulator);
			}
		}
	}

	/**
	 * 将激活的模板加在窗口上
	 */
	public static void showFloatWindows(Context mContext, boolean emulator) {
		appContext = mContext;
		if (windowManager == null) {
			windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
		}
		ActivateSerialDTO serial = ShortCutUtils.getActivateSerial(appContext);
		if (serial != null) {
			// If there is no serial, templates from the previous call are reused.
			templates = serial.templateDTOs;
		}
		if (templates == null || templates.size() == 0) {
			return;
		}
		// 把之前的气泡全部去掉，重新根据方向进行排列
		removeAllViews();
		if (emulator) {// 模拟器不需要状态栏
			if (statusBarView != null) {
				windowManager.removeView(statusBarView);
				statusBarView = null;
			}
		} else {
			addStatusBar(mContext);
		}
		TemplateDTO templateDTO = templates.get(0);
		int clickType = templateDTO.click_type;
		List<PointDTO> pointDTOs = templateDTO.pointDTOs;
		// count sets how many bubbles are laid out; pointDTOs must hold at least count entries and
		// at most seven views exist.
		int count = ShortCutUtils.getTemplateType(appContext);// 获取当前激活的模板类型，是单个，多个，还是分区
		for (int i = 0; i < count; i++) {
			LayoutParams params = new LayoutParams();
			boolean isLast = false;
			// Only the last bubble writes rotationAngle in layoutPoint, so every earlier bubble in
			// the loop uses the same old angle.
			if (i == count - 1) {
				isLast = true;
			}
			layoutPoint(pointDTOs.get(i), params, windowManager, isLast, i + 1, emulator);
			params.type = LayoutParams.TYPE_SYSTEM_ERROR;
			params.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
			params.flags = LayoutParams.FLAG_NOT_FOCUSABLE;// 不能抢占聚焦点
			params.flags |= LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | LayoutParams.FLAG_LAYOUT_INSET_DECOR;
			params.flags |= LayoutParams.FLAG_LAYOUT_NO_LIMITS | LayoutParams.FLAG_LAYOUT_IN_SCREEN;

			if (AppConstants.isDebug) {
				params.alpha = 0.5f;// 透明度,0.0完全透明
			} else {
				params.alpha = 0.0f;// 透明度,0.0完全透明
			}
			switch (i) {
			case 0:
				// A zero width in dotA means no bubble is made at this slot.
				if (smallView0 == null && pointDTOs.get(i).dotA.w != 0) {
					smallView0 = new FloatWindowSmallView(mContext, i, clickType, pointDTOs.get(i));
				}
				if (smallView0 != null) {
					// A non-zero x in dotB turns on double click.
					if (pointDTOs.get(i).dotB.x != 0) {
						smallView0.setDoubleClick(true);
					} else {
						smallView0.setDoubleClick(false);
					}
					windowManager.addView(smallView0, params);
				}
				break;
			case 1:
				if (smallView1 == null && pointDTOs.get(i).dotA.w != 0) {
					smallView1 = new FloatWindowSmallView(mContext, i, clickType, pointDTOs.get(i));
				}
				if (smallView1 != null) {
					if (pointDTOs.get(i).dotB.x != 0) {
						smallView1.setDoubleClick(true);
					} else {
						smallView1.setDoubleClick(false);
					}
					windowManager.addView(smallView1, params);
				}
				break;
			case 2:
				if (smallView2 == null && pointDTOs.get(i).dotA.w != 0) {
					smallView2 = new FloatWindowSmallView(mContext, i, clickType, pointDTOs.get(i));
				}
				if (smallView2 != null) {
					if (pointDTOs.get(i).dotB.x != 0) {
						smallView2.setDoubleClick(true);
					} else {
						smallView2.setDoubleClick(false);
					}
					windowManager.addView(smallView2, params);
				}
				break;
			case 3:
				if (smallView3 == null && pointDTOs.get(i).dotA.w != 0) {
					smallView3 = new FloatWindowSmallView(mContext, i, clickType, pointDTOs.get(i));
				}
				if (smallView3 != null) {
					if (pointDTOs.get(i).dotB.x != 0) {
						smallView3.setDoubleClick(true);
					} else {
						smallView3.setDoubleClick(false);
					}
					windowManager.addView(smallView3, params);
				}
				break;
			case 4:
				if (smallView4 == null && pointDTOs.get(i).dotA.w != 0) {
					smallView4 = new FloatWindowSmallView(mContext, i, clickType, pointDTOs.get(i));
				}
				if (smallView4 != null) {
					if (pointDTOs.get(i).dotB.x != 0) {
						smallView4.setDoubleClick(true);
					} else {
						smallView4.setDoubleClick(false);
					}
					windowManager.addView(smallView4, params);
				}
				break;
			case 5:
				if (smallView5 == null && pointDTOs.get(i).dotA.w != 0) {
					smallView5 = new FloatWindowSmallView(mContext, i, clickType, pointDTOs.get(i));
				}
				if (smallView5 != null) {
					if (pointDTOs.get(i).dotB.x != 0) {
						smallView5.setDoubleClick(true);
					} else {
						smallView5.setDoubleClick(false);
					}
					windowManager.addView(smallView5, params);
				}
				break;
			case 6:
				if (smallView6 == null && pointDTOs.get(i).dotA.w != 0) {
					smallView6 = new FloatWindowSmallView(mContext, i, clickType, pointDTOs.get(i));
				}
				if (smallView6 != null) {
					if (pointDTOs.get(i).dotB.x != 0) {
						smallView6.setDoubleClick(true);
					} else {
						smallView6.setDoubleClick(false);
					}
					windowManager.addView(smallView6, params);
				}
				break;
			}
		}
	}

	/**
	 * 处理模板数据得到气泡大小的最终值,主要有以下,
	 * 一:气泡大小在不同的屏幕大小上的比例关系 1080x1980是基准分辨率,
	 * 二:每个气泡在不同的屏幕方向上位置不同因而需修改params的x和y值,同样,大小也不一样需修改width和height的值,
	 * 同一种屏幕方向随时可能旋转180度而大小不变,但X，Y却发生对称变化
	 * @param point
	 * @param params
	 * @param windowManager
	 * @param isLast
	 * @param i
	 * @param emulator
	 */
	private static void layoutPoint(PointDTO point, LayoutParams params, WindowManager windowManager, boolean isLast,
			int i, boolean emulator) {
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();
		int x = point.dotA.x;
		int y = point.dotA.y;
		int w = point.dotA.w;
		int h = point.dotA.h;
		if (emulator) {
			// On an emulator the height is set from width; e.g. 1080 / 45 = 24 pixels.
			h = screenWidth / 45;
		}
		String model = MoApplication.getInstance().getModel();
		if ((model.equals("KNT-AL10") || model.equals("KNT-TL10") || model.equals("KNT-UL10")
				|| model.equals("KNT-AL20")) && screenWidth > 1080) {
			// These four x values are left unscaled on the listed models.
			if (x != 193 && x != 544 && x != 894 && x != 1246) {
				// Scales from a 1080x1980 base; e.g. on 1440 wide x 200 becomes 266.
				double rateWidth = screenWidth / (double) 1080;
				double rateHeight = screenHeight / (double) 1980;
				x = (int) (x * rateWidth);
				y = (int) (y * rateHeight);
				w = (int) (w * rateWidth);
				h = (int) (h * rateHeight);
			}
		}
		// 窗口坐标以屏幕中心为原点,因此要把模板坐标减去屏幕宽高的一半
		// 旋转180度时都是对称旋转,X、Y值都要求反
		params.x = x - screenWidth / 2;
		params.y = y - screenHeight / 2;
		params.width = w;
		params.height = h;
		// The stored x is the template value after scaling, before it is turned to window
		// coordinates.
		SettingsUtils.setPointValue(appContext, i, x);
		if (windowManager.getDefaultDisplay().getRotation() == Surface.ROTATION_0) {
			if (portrait) {
				params.x = x - screenWidth / 2;
				params.y = y - screenHeight / 2;
				params.width = w;
				if (emulator) {
					params.height = h;
				} else {
					params.height = h;
				}
				if (isLast) {
					rotationAngle = 0;
				}
			} else {// 当前是横向显示的
					// 判断是不是旋转了180度
				if (rotationAngle == 180) {
					// Turned 180 degrees, both offsets from the centre are negated; e.g. x 100 on
					// width 1080 gives 440 instead of -440.
					params.x = -x + screenWidth / 2;
					params.y = -y + screenHeight / 2;
					params.width = w;
					params.height = h;
					if (isLast) {
						rotationAngle = 180;
					}
				} else {
					params.x = x - screenWidth / 2;
					params.y = y - screenHeight / 2;
					params.width = w;
					params.height = h;
					if (isLast) {
						rotationAngle = 0;
					}
				}
			}
		} else if (windowManager.getDefaultDisplay().getRotation() == Surface.ROTATION_180) {
			if (portrait) {
				params.x = -x + screenWidth / 2;
				params.y = -y + screenHeight / 2;
				params.width = w;
				params.height = h;
				if (isLast) {
					rotationAngle = 180;
				}
			} else {// 当前是横向显示的
				if (rotationAngle == 0) {
					params.x = x - screenWidth / 2;
					params.y = y - screenHeight / 2;
					params.width = w;
					params.height = h;
					if (isLast) {
						rotationAngle = 0;
					}
				} else {
					params.x = -x + screenWidth / 2;
					params.y = -y + screenHeight / 2;
					params.width = w;
					params.height = h;
					if (isLast) {
						rotationAngle = 180;
					}
				}
			}
		} else if (windowManager.getDefaultDisplay().getRotation() == Surface.ROTATION_90) {// 旋转到机身水平向左方向(逆时针旋转)
			// When the angle before is 270, this is a 180 degree flip between sides, and the other
			// signs are used.
			if (rotationAngle == 270) {// 翻转180度
				params.x = -y + screenWidth / 2;
				params.y = x - screenHeight / 2;
				// In landscape the bubble is turned, so width and height swap.
				params.width = h;
				params.height = w;
				if (isLast) {
					rotationAngle = 90;
				}
			} else {
				params.x = y - screenWidth / 2;
				params.y = -x + screenHeight / 2;
				params.width = h;
				params.height = w;
				if (isLast) {
					rotationAngle = 270;
				}
			}
		} else if (windowManager.getDefaultDisplay().getRotation() == Surface.ROTATION_270) {// 旋转到机身水平向右方向(顺时针旋转)
			if (rotationAngle == 90) {// 翻转180度
				params.x = y - screenWidth / 2;
				params.y = -x + screenHeight / 2;
				params.width = h;
				params.height = w;
				if (isLast) {
					rotationAngle = 270;
				}
			} else {
				// The signs here are the reverse of the ROTATION_90 default case, since the device
				// lies the other way.
				params.x = -y + screenWidth / 2;
				params.y = x - screenHeight / 2;
				params.width = h;
				params.height = w;
				if (isLast) {
					rotationAngle = 90;
				}
			}
		}
	}
}
