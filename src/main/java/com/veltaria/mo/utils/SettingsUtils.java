/*
 * Wraps SpUtils with one static getter or setter per persisted setting, so callers never spell a
 * preference file or key themselves. Values live in two preference files, "moConfig" and "point",
 * and each getter passes its own default to SpUtils for keys that were never written. A setter and
 * its getter stay paired only while both name the same file and key, so the string literals,
 * including their spellings, are the real contract with data already stored on a device. The class
 * keeps no state of its own, and each call goes straight through SpUtils with the given Context.
 */
package com.veltaria.mo.utils;

import android.content.Context;

/**
 * Settings配置文件
 * 用处:SharePreference
 */
public class SettingsUtils {

	//震动
	public static void setShock(Context context, boolean isShock) {
		// Pairs with getShock through the file "moConfig" and the key "shock"; changing either
		// literal on one side only would split the pair.
		SpUtils.putBooleanPref(context, "moConfig", "shock", isShock);
	}

	public static boolean getShock(Context context) {
		// The default is true, so vibration counts as on until setShock(context, false) has been
		// written.
		return SpUtils.getBooleanPref(context, "moConfig", "shock", true);
	}

	//渠道
	public static void setChannel(Context context, int isChannel) {
		SpUtils.putIntPref(context, "moConfig", "channel", isChannel);
	}

	public static int getChannel(Context context) {
		// The default is 0 when no channel has been stored.
		return SpUtils.getIntPref(context, "moConfig", "channel", 0);
	}

	//快捷方式
	public static void setOpenShortcut(Context context, boolean openShortcut) {
		SpUtils.putBooleanPref(context, "moConfig", "open_shortcut", openShortcut);
	}

	public static boolean getOpenShortcut(Context context) {
		// The default is true, so the shortcut counts as open until a false is stored.
		return SpUtils.getBooleanPref(context, "moConfig", "open_shortcut", true);
	}

	//屏幕悬浮窗
	public static void setScreenOpen(Context context, boolean isScreenOpen) {
		SpUtils.putBooleanPref(context, "moConfig", "screen_open", isScreenOpen);
	}

	public static boolean getScreenOpen(Context context) {
		return SpUtils.getBooleanPref(context, "moConfig", "screen_open", true);
	}

	//记录第一次的日期
	public static void setFirstDate(Context context, String time) {
		SpUtils.putStringPref(context, "moConfig", "first_date", time);
	}

	public static String getFirstDate(Context context) {
		// null is the default passed for a missing key, so callers must handle null before they
		// parse the date string.
		return SpUtils.getStringPref(context, "moConfig", "first_date", null);
	}

	//保护眼睛滤光层
	public static void setFloatProtectEyes(Context context, boolean isFloatProtectEyes) {
		SpUtils.putBooleanPref(context, "moConfig", "float_protect_eyes", isFloatProtectEyes);
	}

	public static boolean getFloatProtectEyes(Context context) {
		// Unlike most flags here, the filter layer defaults to false, meaning off.
		return SpUtils.getBooleanPref(context, "moConfig", "float_protect_eyes", false);
	}

	//保护眼睛滤光层 点击小悬浮球调出截屏
	public static void setProtectEyesCapture(Context context, boolean isCapture) {
		SpUtils.putBooleanPref(context, "moConfig", "protect_eyes_capture", isCapture);
	}

	public static boolean getProtectEyesCapture(Context context) {
		return SpUtils.getBooleanPref(context, "moConfig", "protect_eyes_capture", false);
	}

	//导航按钮状态
	public static void setModleType(Context context, int type) {
		SpUtils.putIntPref(context, "moConfig", "modleType", type);
	}

	public static int getModleType(Context context) {
		return SpUtils.getIntPref(context, "moConfig", "modleType", 0);
	}

	//保护眼睛滤光层 自动开启
	public static void setProtectEyesAuto(Context context, int brightness) {
		SpUtils.putIntPref(context, "moConfig", "protect_eyes_auto", brightness);
	}

	public static int getProtectEyesAuto(Context context) {
		// -1 is the default passed here, so callers can tell "never set" apart from a stored 0.
		return SpUtils.getIntPref(context, "moConfig", "protect_eyes_auto", -1);
	}

	//开启/关闭晶石
	public static void setFloatToggle(Context context, boolean isToggle) {
		SpUtils.putBooleanPref(context, "moConfig", "float_toggle", isToggle);
	}

	public static boolean getFloatToggle(Context context) {
		return SpUtils.getBooleanPref(context, "moConfig", "float_toggle", false);
	}

	//分享引导操作展示过
	public static void setShareOperateShow(Context context) {
		// This setter only ever writes true, and nothing in this class writes false, so
		// getShareOperateShow turns true once and then stays true.
		SpUtils.putBooleanPref(context, "moConfig", "is_share_operate_show", true);
	}

	public static boolean getShareOperateShow(Context context) {
		return SpUtils.getBooleanPref(context, "moConfig", "is_share_operate_show", false);
	}

	//购买引导操作展示类型
	public static void setBuyOperateType(Context context, int type) {
		SpUtils.putIntPref(context, "moConfig", "buy_operate_type", type);
	}

	public static int getBuyOperateType(Context context) {
		return SpUtils.getIntPref(context, "moConfig", "buy_operate_type", 0);
	}

	//分享引导操作展示的时间（时分秒）
	public static void setOperateShowDate(Context context, String time) {
		SpUtils.putStringPref(context, "moConfig", "operate_show_date", time);
	}

	public static String getOperateShowDate(Context context) {
		// The format is whatever the caller passed to setOperateShowDate; this class does no
		// parsing, and null is the default.
		return SpUtils.getStringPref(context, "moConfig", "operate_show_date", null);
	}

	//录屏声明框弹出过
	public static void setRemindDialogShow(Context context) {
		// Writes true only, like setShareOperateShow; getRemindDialogShow reads false until this
		// has run once.
		SpUtils.putBooleanPref(context, "moConfig", "is_remind_dialog_show", true);
	}

	public static boolean getRemindDialogShow(Context context) {
		return SpUtils.getBooleanPref(context, "moConfig", "is_remind_dialog_show", false);
	}

	//新版本检测时间
	public static void setCheckVersionShowTime(Context context, String time) {
		SpUtils.putStringPref(context, "moConfig", "check_version_show_time", time);
	}

	public static String getCheckVersionShowTime(Context context) {
		return SpUtils.getStringPref(context, "moConfig", "check_version_show_time", null);
	}

	//是否开启每日一图根据此变量显示相关的判定
	public static void setSeeEverydayOpen(Context context) {
		// Writes true only, and this class has no reader for "is_see_everyday_open", so any code
		// that reads it must use the same file and key.
		SpUtils.putBooleanPref(context, "moConfig", "is_see_everyday_open", true);
	}

	//自定义扫描短问题 旧的权限自定义扫描功能出错次数
	public static void incrementScanShortClickNum(Context context) {
		// Reads the current count, 0 if none was stored, and writes it plus one, so the first call
		// stores 1 and the third stores 3.
		SpUtils.putIntPref(context, "moConfig", "scan_short_click_num", getScanShortClickNum(context) + 1);
	}

	public static int getScanShortClickNum(Context context) {
		return SpUtils.getIntPref(context, "moConfig", "scan_short_click_num", 0);
	}

	//自定义扫描问题 点击旧的权限自定义扫描功能的时间
	public static void setTimeClickShortcut(Context context, String timeClickShortcut) {
		SpUtils.putStringPref(context, "moConfig", "time_click_shortcut", timeClickShortcut);
	}

	public static String getTimeClickShortcut(Context context) {
		return SpUtils.getStringPref(context, "moConfig", "time_click_shortcut", null);
	}

	//第一次悬浮球
	public static void setHideFloatball(Context context) {
		// Writes true only, and this class has no getter for "hide_floatball".
		SpUtils.putBooleanPref(context, "moConfig", "hide_floatball", true);
	}

	//多任务栏Popwindow
	public static void setShowRecent(Context context, boolean showRecent) {
		SpUtils.putBooleanPref(context, "moConfig", "show_recent", showRecent);
	}

	public static boolean getShowRecent(Context context) {
		return SpUtils.getBooleanPref(context, "moConfig", "show_recent", true);
	}

	//绘制虚拟导航
	public static boolean getAvoidKeybroad(Context context) {
		// The default is true; getter and setter share the key "is_avoid_keybroad", which must
		// stay spelled as it is to find values already stored.
		return SpUtils.getBooleanPref(context, "moConfig", "is_avoid_keybroad", true);
	}

	public static void setAvoidKeybroad(Context context, boolean isAvoidKeybroad) {
		SpUtils.putBooleanPref(context, "moConfig", "is_avoid_keybroad", isAvoidKeybroad);
	}

	//扫描类型
	public static int getScanType(Context context) {
		// This class has no setter for "scan_type", so the value either comes from another writer
		// or reads as the default 0.
		return SpUtils.getIntPref(context, "moConfig", "scan_type", 0);
	}

	//录屏Dialog
	public static void setShowRecordDialog(Context context, boolean isShow) {
		SpUtils.putBooleanPref(context, "moConfig", "show_record_dialog", isShow);
	}

	public static boolean getShowRecordDialog(Context context) {
		return SpUtils.getBooleanPref(context, "moConfig", "show_record_dialog", true);
	}

	// 展示底部导航引导
	public static boolean getShowButtomGuide(Context context) {
		// The key keeps its capital G, and the literal must match hideButtomGuide's exactly or the
		// two would use different entries.
		return SpUtils.getBooleanPref(context, "moConfig", "is_show_buttom_Guide", true);
	}

	public static void hideButtomGuide(Context context) {
		// The only writer of this key, and it writes false, so once hidden the guide stays hidden
		// as far as this class goes.
		SpUtils.putBooleanPref(context, "moConfig", "is_show_buttom_Guide", false);
	}
	//开发者选项
	public static void setDeveloper(Context context, int isOpen){
		// Stores an int rather than a boolean; getDeveloper reads 0 when nothing was set.
		SpUtils.putIntPref(context, "moConfig", "developer", isOpen);
	}
	public static int getDeveloper(Context context) {
		return SpUtils.getIntPref(context, "moConfig", "developer", 0);
	}

	public static String getLanguage(Context context) {
		// The key is spelled "lanuage", and "flSystem" is returned when nothing was stored; this
		// class has no setter for it.
		return SpUtils.getStringPref(context, "moConfig", "lanuage", "flSystem");
	}

	//第一次打开触发时间
	public static void setFirstActiveTime(Context context, String time) {
		// The key "fist_active_time" must match getFirstActiveTime character for character;
		// renaming it would leave values already saved unreachable.
		SpUtils.putStringPref(context, "moConfig", "fist_active_time", time);
	}

	public static String getFirstActiveTime(Context context) {
		return SpUtils.getStringPref(context, "moConfig", "fist_active_time", null);
	}

	//启动指引次数
	public static void setGuideNum(Context context, int guideNum) {
		SpUtils.putIntPref(context, "moConfig", "guide_num", guideNum);
	}

	public static int getGuideNum(Context context) {
		return SpUtils.getIntPref(context, "moConfig", "guide_num", 0);
	}

	public static void setPointValue(Context context, int index, int num) {
		// Builds an indexed key in the file "point": index 3 becomes "point3", so each index holds
		// its own value, read as 0 when unset.
		SpUtils.putIntPref(context, "point", "point" + index, num);
	}

	public static int getPointValue(Context context, int index) {
		return SpUtils.getIntPref(context, "point", "point" + index, 0);
	}

	public static void setNeedTopGuide(Context context, int index, boolean needTopGuide) {
		// Same pattern with the prefix "needTopGuide": index 2 becomes "needTopGuide2", and an
		// index never written reads as true.
		SpUtils.putBooleanPref(context, "point", "needTopGuide" + index, needTopGuide);
	}

	public static boolean getNeedTopGuide(Context context, int index) {
		return SpUtils.getBooleanPref(context, "point", "needTopGuide" + index, true);
	}

	public static void setShowPoint(Context context, boolean isShowPoint) {
		SpUtils.putBooleanPref(context, "point", "showPoint", isShowPoint);
	}

	public static boolean getShowPoint(Context context) {
		return SpUtils.getBooleanPref(context, "point", "showPoint", true);
	}

	public static int getNeedNullActivity(Context context) {
		// This class only reads "needNullActivity", with 0 as the default.
		return SpUtils.getIntPref(context, "point", "needNullActivity", 0);
	}

	public static void setCopy(Context context, boolean isCopy) {
		SpUtils.putBooleanPref(context, "point", "iscopy", isCopy);
	}

	public static boolean getCopy(Context context) {
		return SpUtils.getBooleanPref(context, "point", "iscopy", false);
	}

	public static void setNewName(Context context, String newName) {
		// Writes "new_name" in the file "point"; this class has no getter for it.
		SpUtils.putStringPref(context, "point", "new_name", newName);
	}

	public static void setNewCode(Context context, int newCode) {
		SpUtils.putIntPref(context, "point", "new_code", newCode);
	}

	public static int getNewCode(Context context) {
		return SpUtils.getIntPref(context, "point", "new_code", 0);
	}

	public static void setFirstCapture(Context context, boolean isFirstCapture) {
		// The key "isfristCapture" is kept as spelled; getFirstCapture reads true until a false is
		// stored.
		SpUtils.putBooleanPref(context, "point", "isfristCapture", isFirstCapture);
	}

	public static boolean getFirstCapture(Context context) {
		return SpUtils.getBooleanPref(context, "point", "isfristCapture", true);
	}

	public static void setFrist(Context context, boolean isfrist) {
		// The key "isfrist" lives in "point"; getFrist returns true until setFrist(context, false)
		// runs.
		SpUtils.putBooleanPref(context, "point", "isfrist", isfrist);
	}

	public static boolean getFrist(Context context) {
		return SpUtils.getBooleanPref(context, "point", "isfrist", true);
	}

	public static void setClickType(Context context, int clickType) {
		SpUtils.putIntPref(context, "point", "clicktype", clickType);
	}

	public static int getClickType(Context context) {
		return SpUtils.getIntPref(context, "point", "clicktype", 0);
	}

	public static void setForeground(Context context, boolean foreground) {
		// This flag lives in "moConfig" while the nearby flags use "point", so moving it to
		// another file would lose values already stored.
		SpUtils.putBooleanPref(context, "moConfig", "Foreground", foreground);
	}

	public static boolean getForeground(Context context) {
		return SpUtils.getBooleanPref(context, "moConfig", "Foreground", true);
	}

	public static void setAutoHide(Context context, boolean autoHide) {
		// Stored in "point"; getAutoHide reads false when unset.
		SpUtils.putBooleanPref(context, "point", "autoHide", autoHide);

	}

	public static boolean getAutoHide(Context context) {
		return SpUtils.getBooleanPref(context, "point", "autoHide", false);
	}

	public static void setRet(Context context, int ret) {
		SpUtils.putIntPref(context, "point", "ret", ret);
	}

	public static int getRet(Context context) {
		return SpUtils.getIntPref(context, "point", "ret", 0);
	}

	public static void setTime(Context context, long settime) {
		// A long value in "moConfig"; getTime calls getLongPref without a default, so what an
		// unset key returns is decided by SpUtils.
		SpUtils.putLongPref(context, "moConfig", "time", settime);
	}

	public static long getTime(Context context) {
		return SpUtils.getLongPref(context, "moConfig", "time");
	}

	public static void setYingYongBaoInstall(Context context, boolean isYingYongBaoInstall) {
		SpUtils.putBooleanPref(context, "point", "isYingYongBaoInstall", isYingYongBaoInstall);
	}

	public static boolean getYingYongBaoInstall(Context context) {
		return SpUtils.getBooleanPref(context, "point", "isYingYongBaoInstall", false);
	}

	public static void setQqBrowserInstall(Context context, boolean isQqBrowserInstall) {
		SpUtils.putBooleanPref(context, "point", "isQQbrowserInstall", isQqBrowserInstall);
	}

	public static boolean getQqBrowserInstall(Context context) {
		return SpUtils.getBooleanPref(context, "point", "isQQbrowserInstall", false);
	}

	public static void setManagerInstall(Context context, boolean isManagerInstall) {
		SpUtils.putBooleanPref(context, "point", "isManagerInstall", isManagerInstall);
	}

	public static boolean getManagerInstall(Context context) {
		return SpUtils.getBooleanPref(context, "point", "isManagerInstall", false);
	}

	public static void setBallWmParamsX(Context context, int ballWmParamsX) {
		SpUtils.putIntPref(context, "moConfig", "ballWmParamsX", ballWmParamsX);
	}

	public static int getBallWmParamsX(Context context, int ballWmParamsX) {
		// The caller's argument doubles as the default, so getBallWmParamsX(context, 100) returns
		// 100 until setBallWmParamsX has run.
		return SpUtils.getIntPref(context, "moConfig", "ballWmParamsX", ballWmParamsX);
	}

	public static void setBallWmParamsY(Context context, int ballWmParamsY) {
		SpUtils.putIntPref(context, "moConfig", "ballWmParamsY", ballWmParamsY);
	}

	public static int getBallWmParamsY(Context context, int ballWmParamsY) {
		// Same as the X getter: the caller's value is returned until a Y position has been stored
		// under "ballWmParamsY".
		return SpUtils.getIntPref(context, "moConfig", "ballWmParamsY", ballWmParamsY);
	}

	public static void setNumber(Context context) {
		// Takes no value: each call stores getNumber plus one, so after two calls on an empty file
		// "number" holds 2.
		SpUtils.putIntPref(context, "point", "number", getNumber(context) + 1);
	}

	public static int getNumber(Context context) {
		return SpUtils.getIntPref(context, "point", "number", 0);
	}

	public static void setFirstClick(Context context, int firstClick) {
		SpUtils.putIntPref(context, "point", "isFristClick", firstClick);
	}

	public static int getFirstClick(Context context) {
		return SpUtils.getIntPref(context, "point", "isFristClick", 0);
	}

	public static void setEnterApp(Context context) {
		// Counts entries the same way: reads "enter_app_num", 0 if unset, and writes it plus one.
		SpUtils.putIntPref(context, "point", "enter_app_num", getEnterAppNum(context) + 1);
	}

	public static int getEnterAppNum(Context context) {
		return SpUtils.getIntPref(context, "point", "enter_app_num", 0);
	}

	//悬浮球 全屏隐藏
	public static void setFullscreenHide(Context context, boolean isFullscreenHide) {
		SpUtils.putBooleanPref(context, "moConfig", "fullscreen_hide", isFullscreenHide);
	}

	public static boolean isFullscreenHide(Context context) {
		// The default is false, so the ball stays shown in full screen unless this was set.
		return SpUtils.getBooleanPref(context, "moConfig", "fullscreen_hide", false);
	}

	//还有快捷键未设置 提醒弹出过
	public static void markRemindShown(Context context) {
		SpUtils.putBooleanPref(context, "moConfig", "is_remind_shown", true);
	}

	public static boolean isTipShown(Context context) {
		// The name differs from markRemindShown, but both use "is_remind_shown", so this returns
		// true once that method has run.
		return SpUtils.getBooleanPref(context, "moConfig", "is_remind_shown", false);
	}

	//模板版本
	public static void setTemplateVersion(Context context, int version) {
		// This class has no getter for "template_version".
		SpUtils.putIntPref(context, "moConfig", "template_version", version);
	}

	//上次触发快捷键的日期
	public static void saveDate(Context context, String date) {
		// saveDate, getLastDate and clearDate all share "last_date" in "moConfig".
		SpUtils.putStringPref(context, "moConfig", "last_date", date);
	}

	public static String getLastDate(Context context) {
		return SpUtils.getStringPref(context, "moConfig", "last_date", null);
	}

	public static void clearDate(Context context) {
		// Clears by writing null through putStringPref, under the same key saveDate writes, rather
		// than calling a remove method.
		SpUtils.putStringPref(context, "moConfig", "last_date", null);
	}
}
