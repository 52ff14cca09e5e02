package com.veltaria.mo.constants;

import android.os.Environment;

import com.veltaria.mo.dto.bean.NinePicBean;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide constants and shared static state. The ROM names are the upper-cased
 * manufacturer names that MoApplication.getRom() returns.
 */
public class AppConstants {

    // 录音文件目录
    public static final String RECORD_DIR = Environment.getExternalStorageDirectory().getPath() + "/MoRecord/";

    // 快速进入的微信/QQ图片列表(启动页预先扫描)
    public static List<NinePicBean> QUICK_PIC_LIST = new ArrayList<NinePicBean>();
    public static List<NinePicBean> QQ_QUICK_PIC_LIST = new ArrayList<NinePicBean>();

    // 当前使用的激活模板
    public static int templateIndex = 0;

    public static boolean isDebug = false;
    // 截屏完成后置为true,下一次截屏才会执行
    public static boolean needRefreshFlag = true;
    // 从悬浮球打开辅助功能后,服务连接时提示一次
    public static boolean floatBallReturnToast = false;

    public static final String ROM_MEIZU = "MEIZU";
    public static final String ROM_FLYME = ROM_MEIZU;
    public static final String ROM_XIAOMI = "XIAOMI";
    public static final String ROM_MIUI = ROM_XIAOMI;
    public static final String ROM_HUAWEI = "HUAWEI";
    public static final String ROM_EMUI = ROM_HUAWEI;
    public static final String romHuawei = ROM_HUAWEI;
    public static final String ROM_OPPO = "OPPO";
    public static final String ROM_COLOROS = ROM_OPPO;
    public static final String ROM_LETV = "LETV";
    public static final String ROM_LETV_ALT = "LEMOBILE";
    public static final String ROM_LETV_OTHER = "LEECO";
    public static final String ROM_LETV_1 = ROM_LETV;
    public static final String ROM_LETV_2 = ROM_LETV_ALT;
    public static final String ROM_LETV_3 = ROM_LETV_OTHER;
    public static final String ROM_LENOVO = "LENOVO";
    public static final String ROM_LENOVO_ALT = "ZUK";
    public static final String ROM_LENOVO_1 = ROM_LENOVO;
    public static final String ROM_LENOVO_2 = ROM_LENOVO_ALT;
    public static final String ROM_MOTO = "MOTOROLA";
    public static final String ROM_MOTO_ALT = "MOTO";

    // 权限引导
    public static final String ROM_OTHER_SUPPORTED = "VIVO";
    public static final String ROM_APP_SWITCH = "VIVO";
    public static final String ROM_SYSTEM_LAUNCH = "GIONEE";
    public static final String ROM_AUTOSTART_SWITCH = "ZTE";
    public static final String ROM_AUTOSTART_MANAGER = "COOLPAD";
    // 最近任务下滑加锁
    public static final String ROM_SWIPE_LOCK = ROM_XIAOMI;
    public static final String ROM_SWIPE_LOCK_ALT = ROM_MEIZU;
    public static final String ROM_SWIPE_LOCK_WITH_BUTTON = ROM_OPPO;

    // 悬浮窗类型
    public static final String SYSTEM_ERROR_ROM = "VIVO";
    public static final String SYSTEM_ALERT_ROM = "SAMSUNG";
    public static final String ROM_FLOAT_TOAST = "VIVO";
    // 快捷键在屏幕下方的ROM
    public static final String ROM_SPECIAL = "KOOMII";

    public static final String TARGET_ROM = "COOLPAD";
    public static final String ROM_DIRECT_RESTART = "COOLPAD";
    public static final String ROM_RESCHEDULE_JOB = "VIVO";
    public static final String ROM_OPS_DEFAULT_GRANTED = "VIVO";
    public static final String ROM_OPS_DEFAULT_GRANTED_2 = "GIONEE";
    public static final String ROM_NO_CAMOUFLAGE = "COOLPAD";
    public static final String ROM_NO_CAPTURE = "ZTE";
    public static final String ROM_RECORD_PERMISSION_RETRY = ROM_OPPO;

    // 支付宝扫一扫/付款码
    public static final String alipayScanUrl = "alipayqr://platformapi/startapp?saId=10000007";
    public static final String alipayPayUrl = "alipayqr://platformapi/startapp?saId=20000056";
}
