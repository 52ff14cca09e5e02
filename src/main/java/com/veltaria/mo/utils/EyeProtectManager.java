package com.veltaria.mo.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.veltaria.mo.R;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Singleton that dims the screen with a translucent full-screen overlay and lowers the brightness,
 * pausing while the package installer is in front.
 */
public class EyeProtectManager {
    private static EyeProtectManager instance;
    public boolean installerActive = false;
    public InstallerWatchTask protectTask;
    private WindowManager windowManager;
    private Context context;
    private PowerManager powerManager;
    private WindowManager.LayoutParams layoutParams;
    /**
     * True while the overlay is not attached; startProtect adds it only in this state, which
     * prevents a double addView.
     */
    private boolean idle = true;
    /**
     * True while the overlay is detached only because the installer is in front, so the saved
     * brightness still holds the user's own value.
     */
    private boolean pausedByInstaller = false;
    private LinearLayout protectView;

    private EyeProtectManager(Context context) {
        this.context = context;
        windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        layoutParams = new WindowManager.LayoutParams();
    }

    public static synchronized EyeProtectManager getInstance(Context context) {

        if (instance == null) {
            instance = new EyeProtectManager(context);
        }
        return instance;


    }

    //设置自动调节屏幕亮度
    public static void setAutoBrightness(ContentResolver contentResolver) {

        int value = Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, value);

    }

    public static void setBrightness(ContentResolver contentResolver, int value) {

        Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, value);

    }

    //设置手动调节屏幕亮度参数
    public static void setManualBrightness(ContentResolver contentResolver) {

        int value = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
        Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, value);    //SCREEN_BRIGHTNESS_MODE_MANUAL=0

    }

    //另一种方式设置屏幕亮度
    private void forceBacklight(Context context, int value) {
        try {
            powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            Class<?> pmClass = Class.forName(powerManager.getClass().getName());
            Field pmField = pmClass.getDeclaredField("mService");
            pmField.setAccessible(true);
            Object iPowerManager = pmField.get(powerManager);
            Class<?> ipmClass = Class.forName(iPowerManager.getClass().getName());
            Method setValue = ipmClass.getDeclaredMethod("setBacklightBrightness", int.class);
            setValue.setAccessible(true);
            setValue.invoke(iPowerManager, value);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

    }

    //根据当前亮度档位设置亮度
    public static void restoreBrightness(Context context) {

        int value, brightness;
        brightness = getBrightness(context);
        switch (brightness) {
            case 0:
                value = 63;
                break;
            case -1:
                value = 63;
                break;
            case 64:
                value = 126;
                break;
            case 127:
                value = 190;
                break;
            case 191:
                value = 254;
                break;
            default:
                value = 0;
                break;
        }
        setBrightness(context.getContentResolver(), value);
    }

    //读取系统的屏幕亮度，自动调节时为0，读取失败为-1
    private static int getBrightness(Context context) {

        int nowBrightnessValue = 0;
        try {
            //检查系统是否自动调节亮度
            ContentResolver resolver = context.getContentResolver();
            boolean automicBrightness = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;

            if (!automicBrightness) {//如果非自动调节,得到屏幕是的亮度
                nowBrightnessValue = android.provider.Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1);

            }
        } catch (Settings.SettingNotFoundException snfe) {
            snfe.printStackTrace();
            nowBrightnessValue = -1;

        }
        return nowBrightnessValue;
    }

    /*
    护眼膜的填充色
     */
    private void setupProtectView(Context context) {

        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        layoutParams.width = windowManager.getDefaultDisplay().getWidth();
        layoutParams.height = windowManager.getDefaultDisplay().getHeight();
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS

                | WindowManager.LayoutParams.FLAG_FULLSCREEN;


        LayoutInflater inflater = LayoutInflater.from(context);
        if (protectView == null) {

            protectView = (LinearLayout) inflater.inflate(R.layout.float_protect_screen, null);

        }
        // Alpha 102 out of 255 is about 40% opacity with a brown tint.
        protectView.setBackgroundColor(Color.argb(102, 70, 40, 0));

    }

    /**
     * Call after a rotation so the overlay covers the new width and height.
     */
    public void updateViewSize() {

        if (protectView != null) {
            layoutParams.width = windowManager.getDefaultDisplay().getWidth();
            layoutParams.height = windowManager.getDefaultDisplay().getHeight();
            if (!idle) {
                windowManager.updateViewLayout(protectView, layoutParams);
            }
        }
    }

    //调节屏幕亮度
    public void applyBrightness(Context context, int brightness) {

        // All three branches do the same thing: try the hidden backlight call, then write the
        // setting.
        int defaultbright = getBrightness(context);
        switch (defaultbright) {
            case 0:
                forceBacklight(context, brightness);
                setBrightness(context.getContentResolver(), brightness);
                break;
            case -1:
                forceBacklight(context, brightness);
                setBrightness(context.getContentResolver(), brightness);
                break;
            default:
                forceBacklight(context, brightness);
                setBrightness(context.getContentResolver(), brightness);
                break;
        }

    }

    /*
    准备好护眼浮窗并显示
     */
    public void prepareAndShow(Context context) {

        setupProtectView(context);
        startProtect(context);

    }

    /**
     * True whenever the view exists; this does not prove it is attached.
     */
    public boolean isShowing() {

        return (protectView != null && windowManager != null);
    }

    public void stopWatch() {
        if (protectTask != null) {
            protectTask.cancel(true);

        }
        protectTask = null;
    }

    /*
    打开护眼浮窗
     */
    public void startProtect(Context context) {
        //是否空闲及时更新状态，给启用和停用判断用
        if (idle) {

            if (protectView != null) {
                if (!pausedByInstaller) {
                    SettingsUtils.setProtectEyesAuto(context, getBrightness(context));
                }
                pausedByInstaller = false;
                setManualBrightness(context.getContentResolver());
                restoreBrightness(context);
                applyBrightness(context, 25);
                windowManager.addView(protectView, layoutParams);
                SettingsUtils.setFloatProtectEyes(context, true);
                idle = false;
            }
        }
    }

    /*
    关闭护眼浮窗
     */
    public void stopProtect(Context context) {
        if (protectView != null) {
            int defaultbright = SettingsUtils.getProtectEyesAuto(context);
            if (defaultbright != -1) {
                if (defaultbright == 0) {
                    setAutoBrightness(context.getContentResolver());
                } else {
                    restoreBrightness(context);
                    applyBrightness(context, defaultbright);
                }
            }
            if (!idle) {
                windowManager.removeViewImmediate(protectView);
            }
            pausedByInstaller = false;
            protectView = null;
            SettingsUtils.setFloatProtectEyes(context, false);
            SpUtils.putBooleanPref(context, "moConfig", "protect_eyes_capture", false);
            idle = true;
        }
    }

    /*
  开启任务监听当前界面是否是安装器
   */
    public void startInstallerWatch(final Context appContext) {
        if (protectTask == null) {
            protectTask = new InstallerWatchTask(appContext) {
                @Override
                protected void onProgressUpdate(Integer... values) {
                    if (values[0] == 100) {//系统安装
                        if (!installerActive) {
                            installerActive = true;
                            CommonUtils.showToastById(appContext, R.string.install_off);
                            // idle is set to true here so that startProtect may add the view again
                            // later.
                            windowManager.removeViewImmediate(protectView);
                            pausedByInstaller = true;
                            SettingsUtils.setFloatProtectEyes(context, false);
                            idle = true;
                        }
                    } else {

                        if (values[0] == 200) //系统安装器关闭，重新开启护眼
                        {
                            if (installerActive) {
                                startProtect(context);
                                installerActive = false;
                            }
                        }
                    }
                }
            };
            // The thread pool keeps this endless loop from blocking the serial executor that other
            // AsyncTasks share.
            protectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

}
