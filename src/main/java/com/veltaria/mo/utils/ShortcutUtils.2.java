package com.veltaria.mo.utils;

import android.accessibilityservice.AccessibilityService;
import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.veltaria.mo.R;
import com.veltaria.mo.activity.CamouflagDetailActicity;
import com.veltaria.mo.activity.CamouflagHuaweiDetailActicity;
import com.veltaria.mo.activity.CaptureActivity;
import com.veltaria.mo.activity.GameHelpActivity;
import com.veltaria.mo.activity.HomeActivity;
import com.veltaria.mo.activity.SmallAppActivity;
import com.veltaria.mo.activity.SosoCheckAllActivity;
import com.veltaria.mo.activity.WebActivity;
import com.veltaria.mo.activity.shortcut.LockScreenActivity;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.config.ApiUrls;
import com.veltaria.mo.config.AppConstants;
import com.veltaria.mo.dto.ActivateSerialDTO;
import com.veltaria.mo.dto.bean.FeatureKey;
import com.veltaria.mo.dto.bean.SeeEveryDayBean;
import com.veltaria.mo.event.IndexHolder;
import com.veltaria.mo.function.MyAccessibility;
import com.veltaria.mo.function.WeChatAutoActions;
import com.veltaria.mo.view.BikeShareDialog;
import com.veltaria.mo.view.CommonUseAppDialog;
import com.veltaria.mo.view.DialDialog;
import com.veltaria.mo.view.ImageToast;
import com.veltaria.mo.view.QuickFileDialog;
import com.veltaria.mo.view.ScanDialog;
import com.veltaria.mo.volley.RequestFactory;
import com.veltaria.mo.volley.VolleyManager;
import com.tendcloud.tenddata.TCAgent;
import com.tendcloud.tenddata.ab;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ShortcutUtils {

    public static com.veltaria.mo.view.LoadingDialog delayedDialog;
    static com.veltaria.mo.view.WarnDialog downloadDialog;
    public static com.veltaria.mo.view.AccessGuideWindow permissionDialog;
    static Handler handler = new Handler();
    public static long lastTapTime = 0;
    private static com.veltaria.mo.view.CleanAnimationDialog accessHintDialog;
    private static com.veltaria.mo.view.SearchDialog shortcutMenuDialog;
    private static FlashlightManager flashlightHelper;
    private static com.veltaria.mo.view.PermissionDialog accessibilityDialog;
    private static com.veltaria.mo.view.FloatCleanDialog folderDialog;

    public static Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // This handler runs two polling loops. Messages 1 and 2 wait for usage access;
            // messages 4 and 5 wait for the accessibility connection. Message 3 fires the fake
            // call.
            switch (msg.what){
                case 1://权限检查正常，如果dialog显示则隐藏
                    if (ShortcutUtils.hasUsageAccess()) {
                        if (permissionDialog != null) {
                            permissionDialog.hide();
                        }
                        Intent dialogIntent = new Intent(ab.mContext,
                                HomeActivity.class);
                        dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        ab.mContext.startActivity(dialogIntent);
                        // Both the poll and its timeout are cleared on success, so the pending 30
                        // s message 2 does nothing later.
                        messageHandler.removeMessages(1);
                        messageHandler.removeMessages(2);
                        Toast.makeText(ab.mContext, "权限开启成功,可以正常使用了", Toast.LENGTH_SHORT).show();
                    } else {
                        // Usage access is still missing, so this re-checks in 500 ms. The loop
                        // ends when access is granted or when message 2 arrives 30 s after the
                        // start.
                        messageHandler.sendEmptyMessageDelayed(1, 500);
                    }
                    break;
                case 2://超过限制时间，移除消息
                    // The 30 s timeout drops any queued poll, so the guide window is left as it is
                    // and no home screen is opened.
                    messageHandler.removeMessages(1);
                    messageHandler.removeMessages(2);
                    break;
                case 3:
                    showCamouflageCall();
                    break;
                case 4:
                    LogUtils.debug("hlb","测试辅助功能返回");
                    if (isAccessibilityEnabled()) {
                        Intent intent = new Intent(MoApplication.getInstance(), HomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // The PendingIntent is sent first and a direct startActivity is used only
                        // if it was cancelled. The same send-then-fallback pattern is used for
                        // every launch in this class.
                        PendingIntent pendingIntent = PendingIntent.getActivity(MoApplication.getInstance(), 20, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        try {
                            pendingIntent.send();
                        } catch (PendingIntent.CanceledException e) {
                            e.printStackTrace();
                            MoApplication.getInstance().startActivity(intent);
                        }
                        messageHandler.removeMessages(4);
                        messageHandler.removeMessages(5);
                    } else {
                        // The accessibility connection is still down, so this re-checks every 500
                        // ms until message 5 ends the loop 30 s after openAccessibilitySettings.
                        messageHandler.sendEmptyMessageDelayed(4, 500);
                    }
                    break;
                case 5:
                    messageHandler.removeMessages(4);
                    messageHandler.removeMessages(5);
                    break;
            }
        }
    };

    /**
     * The delay preference is read as a number. The values 10 and 3 are treated as minutes and any
     * other value as seconds. For example, 10 gives 600000 ms, 3 gives 180000 ms, and 5 gives 5000
     * ms.
     */
    public static void scheduleFakeCall() {
        int time = (int) SpUtils.getPref(MoApplication.getInstance(), "camouflags_delay_time", 5);
        // Any earlier pending fake call is removed so that only the latest schedule fires.
        messageHandler.removeMessages(3);
        if (time == 10){
            // At 10 minutes this is 10 * 1000 * 60 = 600000, which fits in int.
            messageHandler.sendEmptyMessageDelayed(3, time * 1000 * 60);
            ShortCutUtils.showRomTip(ab.mContext, "10分钟后模拟来电");
        } else if(time ==3){
            messageHandler.sendEmptyMessageDelayed(3, time * 1000 * 60);
            ShortCutUtils.showRomTip(ab.mContext, "3分钟后模拟来电");
        }else{
            messageHandler.sendEmptyMessageDelayed(3, time * 1000);
            ShortCutUtils.showRomTip(ab.mContext, time + "秒钟后模拟来电");
        }
        ShortCutUtils.eyeProtectRemove(MoApplication.getInstance());
        ShortCutUtils.startCamouflageCountdown(MoApplication.getInstance());
    }

    public static void showCommonApps(int i) {
        if (hasUsageAccess()) {
            ShortCutUtils.trackQuickKeyClick(ab.mContext, "常用应用", i + 1);
            CommonUseAppDialog recentAppDialog = CommonUseAppDialog.getInstance(ab.mContext);
            if (MoApplication.getInstance().getRom().toUpperCase().equals(AppConstants.romOverlayCompat)) {
                recentAppDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
            } else {
                recentAppDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            // The same shortcut acts as a toggle: a visible dialog is dismissed and a hidden one
            // is shown.
            if (recentAppDialog.isShowing()) {
                recentAppDialog.dismiss();
            } else {
                recentAppDialog.showSized();
                // The list is refreshed only once recent apps have been loaded.
                if (CommonUseAppDialog.recentApps != null) {
                    recentAppDialog.refreshList();
                }
            }
        } else {
            Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(MoApplication.getInstance(), 10, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
                MoApplication.getInstance().startActivity(intent);
            }
            // A new guide window replaces the stored one. Message 1 hides whichever one is stored
            // in permissionDialog.
            permissionDialog = new com.veltaria.mo.view.AccessGuideWindow(ab.mContext, 4);
            permissionDialog.show();
            //判断用户是否设置
            messageHandler.sendEmptyMessageDelayed(1, 500);
            // Message 2 stops the usage-access polling after 30 seconds.
            messageHandler.sendEmptyMessageDelayed(2, 30 * 1000);
        }
    }

    public static void performBack(AccessibilityService service) {
        if (isAccessibilityEnabled()) {
            // Global actions need API 16, so older versions only get a toast.
            if (Build.VERSION.SDK_INT < 16) {
                Toast.makeText(service, "Android 4.1 及以上系统才支持此功能，请升级后重试 ", Toast.LENGTH_LONG).show();
            } else {
                service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
            }
        } else {
            // Without a connected service, a hint dialog is shown instead of performing the
            // action.
            showAccessibilityHint("back");
        }
    }

    public static void goHome(Context context) {
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory("android.intent.category.HOME");
        PendingIntent pendingIntent = PendingIntent.getActivity(MoApplication.getInstance(), 20, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
            context.startActivity(intent);
        }
    }

    public static void showAccessHintDialog(Context context, int source) {
        // A new dialog is built only when none exists or the old one is hidden, so repeated taps
        // do not stack dialogs.
        if (accessHintDialog == null || accessHintDialog.isShowing() == false) {
            accessHintDialog = new com.veltaria.mo.view.CleanAnimationDialog(context, source);
            accessHintDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
            accessHintDialog.show();
        }
    }

    public static void showShortcutMenu(Context context, int i, String s) {
        // The menu dialog is created once and reused. dismissMenuDialog clears it so that the next
        // call builds a new one.
        if (shortcutMenuDialog == null) {
            shortcutMenuDialog = new com.veltaria.mo.view.SearchDialog(context);
        }
        if (shortcutMenuDialog.isShowing()) {
            shortcutMenuDialog.dismiss();
        }
        if (MoApplication.getInstance().getRom().toUpperCase().equals(AppConstants.romOverlayCompat)) {
            shortcutMenuDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
        } else {
            shortcutMenuDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        shortcutMenuDialog.show();
        shortcutMenuDialog.setSearchTypeAndKeyword(i, s);
    }

    public static void showDelayedDialog(final Context context, final long delayedTime) {
        // While a delayed dialog is showing, further calls are ignored. The existing instance is
        // reused otherwise.
        if (delayedDialog == null || delayedDialog.isShowing() == false) {
            if (delayedDialog == null) {
                delayedDialog = new com.veltaria.mo.view.LoadingDialog(context);
            }
            if (MoApplication.getInstance().getRom().toUpperCase().equals(AppConstants.romOverlayCompat)) {
                delayedDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
            } else {
                delayedDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            // This unconditionally sets SYSTEM_ALERT, which overrides the type chosen just above.
            delayedDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            // Showing is delayed by 400 ms. Dismissal comes after delayedTime measured from the
            // same moment, so values under 400 dismiss before the show.
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    delayedDialog.show();
                }
            }, 400);
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (delayedDialog != null) {
                        delayedDialog.dismiss();
                    }
                }
            }, delayedTime);
        }
    }

    public static void showDownloadDialog(final Context context, FeatureKey featureKey, int i) {
        if (downloadDialog == null) {
            downloadDialog = new com.veltaria.mo.view.WarnDialog(context);
        }
        if (MoApplication.getInstance().getRom().toUpperCase().equals(AppConstants.romOverlayCompat)) {
            downloadDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
        } else {
            downloadDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        // SYSTEM_ALERT is always set last here too, whatever the ROM check chose.
        downloadDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        downloadDialog.show();
        String langCha = "";
        // This compares by reference to Locale.SIMPLIFIED_CHINESE, so only that exact instance
        // selects the Chinese name.
        if (ShortCutUtils.getLocale(context) == Locale.SIMPLIFIED_CHINESE){
            langCha = featureKey.name;
        } else {
            langCha = featureKey.name_en;
        }
        downloadDialog.setContent(context.getResources().getString(R.string.dialog_downinfo) + langCha + ",\n"+context.getResources().getString(R.string.dialog_downinfo1), context.getResources().getString(R.string.dialog_cancel_nodown), context.getResources().getString(R.string.dialog_down), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or null url shows a toast and leaves the dialog open.
                if (TextUtils.isEmpty(featureKey.url)){
                    CommonUtils.showToast(context,"暂无下载地址");
                } else {
                    try {
                        downloadDialog.dismiss();
                        Intent intent_download = new Intent();
                        intent_download.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent_download.setAction("android.intent.action.VIEW");
                        intent_download.setData(Uri.parse(featureKey.url));
                        PendingIntent pendingIntent = PendingIntent.getActivity(MoApplication.getInstance(), 13, intent_download, PendingIntent.FLAG_UPDATE_CURRENT);
                        try {
                            pendingIntent.send();
                        } catch (Exception e) {
                            ab.mContext.startActivity(intent_download);
                            // The cooldown is read twice. A value that reaches 0 between the reads
                            // can pass 0 as the delay.
                            if (ShortCutUtils.getRemainingCooldown(ab.mContext) != 0) {
                                showDelayedDialog(ab.mContext, ShortCutUtils.getRemainingCooldown(ab.mContext));
                            }
                        }
                    } catch (Exception e2) {
                        CommonUtils.showToast(context, "下载地址错误");
                    }
                }
            }
        });
    }

    /**
     * This dispatches a shortcut id to its action. rank is the 0-based slot, and analytics receive
     * rank + 1.
     */
    public static void handleShortcut(final Context context, String shortcutId, final int rank) {
        switch (shortcutId) {
            case "_I_think_none_will_use_this_packname__1024__:sc_take_photo": //搜索
                showShortcutMenu(context, 1, ApiUrls.searchUrl);
                ShortCutUtils.trackQuickKeyClick(context, "搜索", rank + 1);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_scan_short": //扫一扫
                ShortCutUtils.trackQuickKeyClick(context, "扫一扫", rank + 1);
                // The scan open mode picks the target: 0 is the menu, 1 and 2 are the two app
                // scanners, and 3 is the built-in capture screen. Other values do nothing.
                switch (SettingsUtils.getScanOpenMode(context)) {
                    case 0:
                        TCAgent.onEvent(context.getApplicationContext(), "扫一扫", "打开方式-可选菜单");
                        ScanDialog.getInstance(ab.mContext).getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                        ScanDialog.getInstance(ab.mContext).show();
                        break;
                    case 1:
                        Drawable wechat_scan_drawable = ab.mContext.getResources().getDrawable(R.drawable.wechat_scan);
                        ImageToast.create(ab.mContext, wechat_scan_drawable, rank, false).show();
                        TCAgent.onEvent(context.getApplicationContext(), "扫一扫", "打开方式-微信扫一扫");
                        openWechatScan();
                        break;
                    case 2:
                        Drawable alipay_scan_drawable = ab.mContext.getResources().getDrawable(R.drawable.alipay_scan);
                        ImageToast.create(ab.mContext, alipay_scan_drawable, rank, false).show();
                        TCAgent.onEvent(context.getApplicationContext(), "扫一扫", "打开方式-支付宝扫一扫");
                        openAlipayScan(ab.mContext);
                        break;
                    case 3:
                        Drawable scan_web_drawable = ab.mContext.getResources().getDrawable(R.drawable.scan_web);
                        ImageToast.create(ab.mContext, scan_web_drawable, rank, false).show();
                        TCAgent.onEvent(context.getApplicationContext(), "扫一扫", "打开方式-网页扫一扫");
                        Intent intent = new Intent();
                        intent.setClass(ab.mContext, CaptureActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("isShow", MoApplication.getInstance().ifAppShow());
                        intent.putExtra("type", 1);
                        PendingIntent pendingIntent6 = PendingIntent.getActivity(MoApplication.getInstance(), 5, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        try {
                            pendingIntent6.send();
                        } catch (Exception e) {
                            ab.mContext.startActivity(intent);
                            if (ShortCutUtils.getRemainingCooldown(ab.mContext) != 0) {
                                showDelayedDialog(ab.mContext, ShortCutUtils.getRemainingCooldown(ab.mContext));
                            }
                        }
                        break;
                }
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_back_app": //上一个应用
                ShortCutUtils.trackQuickKeyClick(context, "上一个应用", rank + 1);
                backToLastApp(rank);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_common_use_app": //常用应用
                showCommonApps(rank);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_share_bike": //共享单车
                ShortCutUtils.trackQuickKeyClick(context, "共享单车", rank + 1);
                showShareBikeDialog();
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_light": //手电筒
                toggleFlashlight(context);
                ShortCutUtils.trackQuickKeyClick(context, "手电筒", rank + 1);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_home": //Home键
                goHome(context);
                ShortCutUtils.trackQuickKeyClick(context, "Home键", rank + 1);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_on_taxi": //快捷打车
                openYidao(context, rank);
                ShortCutUtils.trackQuickKeyClick(context, "快捷打车", rank + 1);
                Drawable on_taxi = ab.mContext.getResources().getDrawable(R.drawable.on_taxi);
                ImageToast.create(ab.mContext, on_taxi, rank, false).show();
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_protect_eyes": //夜间模式
                Drawable drawable = ab.mContext.getResources().getDrawable(R.drawable.protect_eyes);
                ImageToast.create(ab.mContext, drawable, rank, false).show();
                toggleProtectEyes(context);
                ShortCutUtils.trackQuickKeyClick(context, "夜间模式", rank + 1);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_take_screen": //截屏
                dismissWindowOnce(context);
                ShortCutUtils.trackQuickKeyClick(context, "截屏", rank + 1);
                TCAgent.onEvent(ab.mContext.getApplicationContext(), "截屏", "截屏次数");
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_letv_video": //乐视视频
                claimLetvReward(context, rank);
                ShortCutUtils.trackQuickKeyClick(context, "乐视视频", rank + 1);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_small_app":
                ShortCutUtils.trackQuickKeyClick(context, "小应用", rank + 1);
                Drawable small_app = ab.mContext.getResources().getDrawable(R.drawable.icon_small_app);
                ImageToast.create(ab.mContext, small_app, rank, false).show();

                Intent intent_small_app = new Intent(ab.mContext, SmallAppActivity.class);
                intent_small_app.putExtra("isShow", MoApplication.getInstance().ifAppShow());
                intent_small_app.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pendingIntent = PendingIntent.getActivity(MoApplication.getInstance(), 6, intent_small_app, PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    pendingIntent.send();
                } catch (Exception e) {
                    ab.mContext.startActivity(intent_small_app);
                    if (ShortCutUtils.getRemainingCooldown(ab.mContext) != 0) {
                        showDelayedDialog(ab.mContext, ShortCutUtils.getRemainingCooldown(ab.mContext));
                    }
                }
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_lock_screen": //一键锁屏
                ShortCutUtils.trackQuickKeyClick(context, "一键锁屏", rank + 1);
                Intent intent_lock_screen = new Intent(ab.mContext, LockScreenActivity.class);
                intent_lock_screen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent_lock_screen.putExtra("ifAppShow", MoApplication.getInstance().ifAppShow());
                PendingIntent pendingIntentLockScreen = PendingIntent.getActivity(MoApplication.getInstance(), 20, intent_lock_screen, PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    pendingIntentLockScreen.send();
                } catch (Exception e) {
                    ab.mContext.startActivity(intent_lock_screen);
                    if (ShortCutUtils.getRemainingCooldown(ab.mContext) != 0) {
                        showDelayedDialog(ab.mContext, ShortCutUtils.getRemainingCooldown(ab.mContext));
                    }
                }
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_game_helper": //游戏助手
                ShortCutUtils.trackQuickKeyClick(context, "游戏助手", rank + 1);
                Intent intent_game_helper = new Intent(ab.mContext, GameHelpActivity.class);
                intent_game_helper.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent_game_helper.putExtra("ifAppShow", MoApplication.getInstance().ifAppShow());
                PendingIntent pendingIntentGameHelper = PendingIntent.getActivity(MoApplication.getInstance(), 21, intent_game_helper, PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    pendingIntentGameHelper.send();
                } catch (Exception e) {
                    ab.mContext.startActivity(intent_game_helper);
                    if (ShortCutUtils.getRemainingCooldown(ab.mContext) != 0) {
                        showDelayedDialog(ab.mContext, ShortCutUtils.getRemainingCooldown(ab.mContext));
                    }
                }
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_scan_shortsc_alipay_scan": //支付宝扫一扫
                Drawable alipay_scan = ab.mContext.getResources().getDrawable(R.drawable.alipay_scan);
                ImageToast.create(ab.mContext, alipay_scan, rank, false).show();
                TCAgent.onEvent(context.getApplicationContext(), "扫一扫", "打开方式-支付宝扫一扫");
                openAlipayScan(ab.mContext);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_scan_shortsc_scan_web": //网页扫一扫
                Drawable scan_web = ab.mContext.getResources().getDrawable(R.drawable.scan_web);
                ImageToast.create(ab.mContext, scan_web, rank, false).show();
                TCAgent.onEvent(context.getApplicationContext(), "扫一扫", "打开方式-网页扫一扫");
                Intent intent_scan_web = new Intent();
                intent_scan_web.setClass(ab.mContext, CaptureActivity.class);
                intent_scan_web.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent_scan_web.putExtra("isShow", MoApplication.getInstance().ifAppShow());
                intent_scan_web.putExtra("type", 1);
                PendingIntent pendingIntentScanWeb = PendingIntent.getActivity(MoApplication.getInstance(), 5, intent_scan_web, PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    pendingIntentScanWeb.send();
                } catch (Exception e) {
                    ab.mContext.startActivity(intent_scan_web);
                    if (ShortCutUtils.getRemainingCooldown(ab.mContext) != 0) {
                        showDelayedDialog(ab.mContext, ShortCutUtils.getRemainingCooldown(ab.mContext));
                    }
                }
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_scan_shortsc_scan_menu": //扫一扫菜单
                TCAgent.onEvent(context.getApplicationContext(), "扫一扫", "打开方式-可选菜单");
                ScanDialog.getInstance(ab.mContext).getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                ScanDialog.getInstance(ab.mContext).show();
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_scan_shortsc_wechat_scan": //微信扫一扫
                Drawable wechat_scan = ab.mContext.getResources().getDrawable(R.drawable.wechat_scan);
                ImageToast.create(ab.mContext, wechat_scan, rank, false).show();
                TCAgent.onEvent(context.getApplicationContext(), "扫一扫", "打开方式-微信扫一扫");
                openWechatScan();
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_take_record": //录像
                RecordUtils.toggleRecording(context, rank);
                Drawable record = context.getResources().getDrawable(R.drawable.record);
                ImageToast.create(ab.mContext, record, rank, false).show();
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_back_once": //返回键
                ShortCutUtils.trackQuickKeyClick(context, "返回键", rank + 1);
                performBack(MyAccessibility.instance);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_recently": //最近任务
                toggleRecentApps();
                ShortCutUtils.trackQuickKeyClick(context, "最近任务", rank + 1);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_wechat_pay": //微信支付
                Drawable wechat_pay = ab.mContext.getResources().getDrawable(R.drawable.wechat_pay);
                ImageToast.create(ab.mContext, wechat_pay, rank, false).show();
                ShortCutUtils.trackQuickKeyClick(context, "微信支付", rank + 1);
                openWechatPay(context, 1);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_alipay_pay": //支付宝付款
                ShortCutUtils.trackQuickKeyClick(context, "支付宝付款", rank + 1);
                Drawable alipay_pay = ab.mContext.getResources().getDrawable(R.drawable.alipay_pay);
                ImageToast.create(ab.mContext, alipay_pay, rank, false).show();
                openAlipayPay(context);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_camouflag_calling": //伪装占线
                ShortCutUtils.trackQuickKeyClick(context, "伪装占线", rank + 1);
                toggleCamouflageCalling();
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_camouflag_phone": //伪装来电
                ShortCutUtils.trackQuickKeyClick(context, "伪装来电", rank + 1);
                scheduleFakeCall();
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_acceleration": //手机加速
                showAccessHintDialog(context, rank);
                ShortCutUtils.trackQuickKeyClick(context, "手机加速", rank + 1);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_emoji": //表情
                Intent intent_emoji = new Intent(MoApplication.getInstance(), SosoCheckAllActivity.class);
                intent_emoji.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent pendingIntent2 = PendingIntent.getActivity(MoApplication.getInstance(), 18, intent_emoji, PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    pendingIntent2.send();
                } catch (Exception e2) {
                    ab.mContext.startActivity(intent_emoji);
                }
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_dial":
                ShortCutUtils.trackQuickKeyClick(context, "一键拨号", rank + 1);
                DialDialog.getInstance(ab.mContext).getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                DialDialog.getInstance(ab.mContext).showAndLoad();
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_quick_file_social":
                showQuickFolder("社交", rank);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_quick_file_video":
                showQuickFolder("视频", rank);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_quick_file_music":
                showQuickFolder("音乐", rank);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_quick_file_shopping":
                showQuickFolder("购物", rank);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_quick_file_travel":
                showQuickFolder("出行", rank);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_quick_file_photograph":
                showQuickFolder("拍照", rank);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_quick_file_news":
                showQuickFolder("新闻", rank);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_quick_file_life":
                showQuickFolder("生活", rank);
                break;
        }
        // This check runs after the switch for every id, so a see-day id that matches no case
        // above reaches here. The suffix after the prefix is the list index, for example
        // "...sc_see_day2" gives index 2.
        if (shortcutId.startsWith("_I_think_none_will_use_this_packname__1024__:sc_see_day")) {
            String index = shortcutId.substring("_I_think_none_will_use_this_packname__1024__:sc_see_day".length(), shortcutId.length());
            String url = null, name = null;
            SeeEveryDayBean seeEveryDayBean = ShortCutUtils.getSeeEveryDayBean(ab.mContext);
            if (seeEveryDayBean != null){
                List<SeeEveryDayBean.MessageBean> messageBeanList = seeEveryDayBean.getMessage();
                try {
                    // Only a NumberFormatException is caught here. If the suffix is not a number,
                    // url and name stay null and the page below still opens.
                    url = messageBeanList.get(Integer.parseInt(index)).getUrlX();
                    name = messageBeanList.get(Integer.parseInt(index)).getNameX();
                    Glide.with(ab.mContext).load(messageBeanList.get(Integer.parseInt(index)).getIconX()).asBitmap()
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    BitmapDrawable bitmapDrawable = new BitmapDrawable(resource);
                                    ImageToast.create(ab.mContext, bitmapDrawable, rank, false).show();
                                }
                            });
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // name may be null here, which produces the event label "null快捷键".
            TCAgent.onEvent(ab.mContext.getApplicationContext(), "天天看", name + "快捷键");
            Intent intent_handler = new Intent(ab.mContext, WebActivity.class);
            intent_handler.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            // A PendingIntent flag is added to the Intent's own flags. setFlags on the next line
            // overwrites all earlier flags, leaving only NEW_TASK.
            intent_handler.addFlags(PendingIntent.FLAG_UPDATE_CURRENT);
            intent_handler.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent_handler.putExtra("isShow", MoApplication.getInstance().ifAppShow());
            intent_handler.putExtra("url", url);
            PendingIntent pendingIntentHandler = PendingIntent.getActivity(MoApplication.getInstance(), 7, intent_handler, PendingIntent.FLAG_UPDATE_CURRENT);
            try {
                pendingIntentHandler.send();
            } catch (Exception e) {
                ab.mContext.startActivity(intent_handler);
                if (ShortCutUtils.getRemainingCooldown(ab.mContext) != 0) {
                    showDelayedDialog(ab.mContext, ShortCutUtils.getRemainingCooldown(ab.mContext));
                }
            }
        }
    }

    public static void showFolderDialog(String type) {
        // The dialog is created once with the first type. Later calls reuse it and ignore their
        // type argument.
        if (folderDialog == null) {
            folderDialog = new com.veltaria.mo.view.FloatCleanDialog(ab.mContext, type);
        }
        folderDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        folderDialog.start2();
    }

    public static void showQuickFolder(String type, int rank) {
        ShortCutUtils.trackQuickKeyClick(ab.mContext, "快捷文件夹-" + type, rank + 1);
        QuickFileDialog fileDialog = QuickFileDialog.getInstance(ab.mContext);
        EventBus.getDefault().post(new IndexHolder(rank));
        if (MoApplication.getInstance().getRom().toUpperCase().equals(AppConstants.romOverlayCompat)) {
            fileDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
        } else {
            fileDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        // This toggles the category dialog. The index is posted before the check, so it is sent
        // even when the dialog is being closed.
        if (fileDialog.isShowing()) {
            fileDialog.dismiss();
        } else {
            fileDialog.showCategory(type);
        }
    }

    public static void openWechatScan() {
        ResolveInfo info = CommonUtils.getLaunchInfo("com.tencent.mm", MoApplication.getInstance());
        // When no launch entry exists, a tip is shown and nothing is sent.
        if (info == null) {
            ShortCutUtils.showRomTip(MoApplication.getInstance(), "微信未安装");
            return;
        }
        Intent intent = new Intent("com.tencent.mm.action.BIZSHORTCUT");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("mFlags", 0x600);
        Bundle bundle = new Bundle();
        bundle.putBoolean("LauncherUI.From.Scaner.Shortcut", true);
        intent.putExtras(bundle);
        PendingIntent pendingIntent = PendingIntent.getActivity(ab.mContext, 15, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    public static void backToLastApp(int rank) {
        if (hasUsageAccess()) {
            ResolveInfo info = getRecentAppInfo();
            Drawable drawable = info.loadIcon(ab.mContext.getPackageManager());
            ImageToast.create(ab.mContext, drawable, rank, false).show();
            CommonUtils.startApp(ab.mContext, info);
            long last = (long) SpUtils.getPref(ab.mContext, "time_back_app", 0L);
            // 每天最多提示一次
            if (System.currentTimeMillis() - last > 24 * 60 * 60 * 1000){
                SpUtils.putPref(ab.mContext, "time_back_app", System.currentTimeMillis());
                Toast.makeText(ab.mContext, "已返回上一个应用", Toast.LENGTH_SHORT).show();
            }
        } else {
            Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(MoApplication.getInstance(), 10, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
                MoApplication.getInstance().startActivity(intent);
            }
            permissionDialog = new com.veltaria.mo.view.AccessGuideWindow(ab.mContext, 4);
            permissionDialog.show();
            // This uses the same 500 ms poll and 30 s cutoff as showCommonApps.
            messageHandler.sendEmptyMessageDelayed(1, 500);
            messageHandler.sendEmptyMessageDelayed(2, 30 * 1000);
        }
    }

    public static void performRecents(AccessibilityService service) {
        if (isAccessibilityEnabled()) {
            if (Build.VERSION.SDK_INT < 16) {
                Toast.makeText(service, "Android 4.1 及以上系统才支持此功能，请升级后重试 ", Toast.LENGTH_LONG).show();
            } else {
                service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_RECENTS);
            }
        } else {
            showAccessibilityHint("recent");
        }
    }

    public static synchronized void dismissWindowOnce(Context context) {
        // The flag is reset before capturing, so a repeated call does nothing until something sets
        // needRefreshFlag again. synchronized keeps two calls from both passing the check.
        if (AppConstants.needRefreshFlag){
            AppConstants.needRefreshFlag = false;
            ScreenshotManager.getInstance(context).captureScreen();
        }
    }

    public static void openYidao(Context context, int rank) {
        FeatureKey featureKey = new FeatureKey();
        featureKey.packname = "com.yongche.android";
        featureKey.name = "易到用车";
        featureKey.name_en = "yidao";
        featureKey.url = "http://www.yongche.com/download/yongche.php?source=smartskin";
        ResolveInfo ybInfo = CommonUtils.getLaunchInfo("com.yongche.android", context);
        // When the app is missing, the download prompt opens. Otherwise the action is started
        // directly, with no PendingIntent step.
        if (ybInfo == null) {
            showDownloadDialog(context, featureKey, rank);
        } else {
            Intent intent = new Intent();
            intent.setAction("com.yongche.android.YIDAO");
            Uri uri = Uri.parse("info://letv");
            intent.setData(uri);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putInt("from_Type", 191637);
            intent.putExtras(bundle);
            context.startActivity(intent);
            if (ShortCutUtils.getRemainingCooldown(context) != 0) {
                showDelayedDialog(context, ShortCutUtils.getRemainingCooldown(context));
            }
        }
    }

    private static void showAccessibilityHint(String feature) {
        final com.veltaria.mo.view.PermissionDialog dialog = new com.veltaria.mo.view.PermissionDialog(MoApplication.getInstance());
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.showAtBottom();
        String message = null;
        // Only "recent" selects the multitask text; every other value gets the back-key text.
        if ("recent".equals(feature)){
            message = "使用多任务功能，需先开启辅助功能。（若显示已开启，请先关闭再打开）";
        }else{
            message = "使用返回键功能，需先开启辅助功能。（若显示已开启，请先关闭再打开）";
        }
        dialog.setTexts(MoApplication.getInstance().getResources().getString(R.string.simple_dialog), message,
                MoApplication.getInstance().getResources().getString(R.string.floatball_postive_button),
                MoApplication.getInstance().getResources().getString(R.string.floatball_negative_button));
        dialog.setButtonListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (EyeProtectManager.getInstance(MoApplication.getInstance()).isShowing()){
                    SettingsUtils.setProtectEyesEnabled(ab.mContext, false);
                    EyeProtectManager.getInstance(MoApplication.getInstance()).stopProtect(ab.mContext);
                    EyeProtectManager.getInstance(MoApplication.getInstance()).stopWatch();
                }
                if (dialog != null){
                    dialog.dismiss();
                }
                openAccessibilitySettings(ab.mContext);
                AppConstants.floatBallEnabled = false;
                MyAccessibility.startFloatBall();
                // The counter is set after the float ball restarts.
                MyAccessibility.counter = 2;
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public static void showShareBikeDialog() {
        BikeShareDialog shareDialog = BikeShareDialog.getInstance(ab.mContext);
        if (MoApplication.getInstance().getRom().toUpperCase().equals(AppConstants.romOverlayCompat)) {
            shareDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
        } else {
            shareDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        if (shareDialog.isShowing()) {
            shareDialog.dismiss();
        } else {
            shareDialog.showShareDialog();
        }
    }

    public static synchronized void toggleFlashlight(Context context) {
        try {
            FlashlightManager manager = FlashlightManager.getInstance(context);
            flashlightHelper = manager;
            // Devices without a flash feature get the failure toast and their state is left
            // unchanged. Any exception also shows the same toast.
            if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                CommonUtils.showToast(context, context.getResources().getString(R.string.open_flashlight_failed));
            } else {
                // The current torchWanted value is applied first and then flipped. The stored
                // value therefore names the state the next tap will apply.
                flashlightHelper.applyTorchWanted();
                flashlightHelper.torchWanted = !flashlightHelper.torchWanted;
            }
        } catch (Exception e) {
            CommonUtils.showToast(context, context.getResources().getString(R.string.open_flashlight_failed));
        }
    }

    public static void claimLetvReward(final Context context, final int rank) {
        // The server is queried only while the stored status is 0. Any non-zero stored status
        // opens the video app directly.
        if (SettingsUtils.getLetvActivityStatus(context) == 0) {
            final ActivateSerialDTO activateSerialDTO = ShortCutUtils.getActivateSerial(context);
            Map<String, Object> params = new HashMap();
            params.put("aid", activateSerialDTO.aid);
            JsonObjectRequest request = RequestFactory.queryLetvActivity(params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    int status = response.optInt("ret");
                    // The status returned by the server is saved, so a non-zero reply skips the
                    // query on later taps.
                    SettingsUtils.setLetvActivityStatus(context, status);
                    if (status == 0) {
                        try {
                            // This tries a specific browser component first. If starting it
                            // throws, the same URL is opened with an implicit VIEW intent.
                            Intent intent = new Intent();
                            intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction("android.intent.action.VIEW");
                            intent.setData(Uri.parse(ApiUrls.letvRewardUrl + activateSerialDTO.aid));
                            context.startActivity(intent);
                            ShortCutUtils.trackQuickKeyClick(context, "乐视活动领取页", rank + 1);
                        } catch (Exception e) {
                            Intent intent = new Intent();
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction("android.intent.action.VIEW");
                            intent.setData(Uri.parse(ApiUrls.letvRewardUrl + activateSerialDTO.aid));
                            context.startActivity(intent);
                            ShortCutUtils.trackQuickKeyClick(context, "乐视活动领取页", rank + 1);
                        }
                    } else {
                        openLetv(context, rank);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    openLetv(context, rank);
                }
            });
            // This sets a 2000 ms timeout with 0 retries. A slow or failed reply falls through to
            // the error listener, which opens the app.
            request.setRetryPolicy(new DefaultRetryPolicy(2000, 0, 1.0f));
            VolleyManager.getInstance(context).addToRequestQueue(request);
        } else {
            openLetv(context, rank);
        }
        // This check runs right away, before the request has answered, whichever branch was taken.
        if (ShortCutUtils.getRemainingCooldown(context) != 0) {
            showDelayedDialog(context, ShortCutUtils.getRemainingCooldown(context));
        }
    }

    public static void openAlipayScan(Context context) {
        ResolveInfo info = CommonUtils.getLaunchInfo("com.eg.android.AlipayGphone", context);
        if (info == null) {
            ShortCutUtils.showRomTip(context, context.getResources().getString(R.string.alipay_is_not_installed));
        } else {
            // Release strings starting with "7" get CLEAR_TOP and request code 8. All others get
            // NEW_TASK and request code 9.
            if (MoApplication.getInstance().getRelease().startsWith("7")) {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(AppConstants.alipayScanUrl));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pendingIntentAlipayScan = PendingIntent.getActivity(MoApplication.getInstance(), 8, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    pendingIntentAlipayScan.send();
                } catch (Exception e) {
                    ab.mContext.startActivity(intent);
                    if (ShortCutUtils.getRemainingCooldown(ab.mContext) != 0) {
                        showDelayedDialog(ab.mContext, ShortCutUtils.getRemainingCooldown(ab.mContext));
                    }
                }
            } else {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(AppConstants.alipayScanUrl));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pendingIntentAlipayScan = PendingIntent.getActivity(MoApplication.getInstance(), 9, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    pendingIntentAlipayScan.send();
                } catch (Exception e) {
                    ab.mContext.startActivity(intent);
                    if (ShortCutUtils.getRemainingCooldown(ab.mContext) != 0) {
                        showDelayedDialog(ab.mContext, ShortCutUtils.getRemainingCooldown(ab.mContext));
                    }
                }
            }
            CommonUtils.showToastOnUiThread("正在打开支付宝扫一扫");
        }
    }

    public static void openLetv(final Context context, final int rank) {
        FeatureKey featureKey = new FeatureKey();
        featureKey.packname = "com.letv.android.client";
        featureKey.name = "乐视视频";
        featureKey.name_en = "letv";
        featureKey.url = "http://app.m.letv.com/download_general.php?ref=010112259";
        ResolveInfo letvInfo = CommonUtils.getLaunchInfo(featureKey.packname, context);
        // When the app is missing, the download dialog is shown. Otherwise the icon toast is shown
        // and the app is launched.
        if (letvInfo == null) {
            showDownloadDialog(context, featureKey, rank);
        } else {
            ImageToast.create(context, context.getResources().getDrawable(R.drawable.video), rank, false).show();
            ShortCutUtils.launchApp(context, letvInfo, rank);
        }
    }

    public static boolean hasUsageAccess() {
        AppOpsManager appOpsManager = (AppOpsManager) MoApplication.getInstance().getSystemService(Context.APP_OPS_SERVICE);
        int mode;
        // Below and at KITKAT, mode is forced to 0, which equals AppOpsManager.MODE_ALLOWED. Older
        // devices are therefore always reported as having usage access.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            mode = appOpsManager.checkOpNoThrow("android:get_usage_stats", android.os.Process.myUid(),
                    MoApplication.getInstance().getPackageName());
        } else {
            mode = 0;
        }
        // Only MODE_ALLOWED counts as granted. MODE_DEFAULT and MODE_IGNORED both return false.
        return mode == AppOpsManager.MODE_ALLOWED ? true : false;
    }


    public static void dismissMenuDialog() {
        if (shortcutMenuDialog != null) {
            shortcutMenuDialog.dismiss();
            shortcutMenuDialog = null;
        }
    }

    public static void openAlipayPay(Context context) {
        ResolveInfo info = CommonUtils.getLaunchInfo("com.eg.android.AlipayGphone", context);
        if (info == null) {
            ShortCutUtils.showRomTip(context, context.getResources().getString(R.string.alipay_is_not_installed));
        } else {
            // This splits on the release prefix in the same way as openAlipayScan, using request
            // codes 10 and 11.
            if (MoApplication.getInstance().getRelease().startsWith("7")) {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(AppConstants.alipayPayUrl));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pendingIntentAlipayScan = PendingIntent.getActivity(MoApplication.getInstance(), 10, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    pendingIntentAlipayScan.send();
                } catch (Exception e) {
                    ab.mContext.startActivity(intent);
                    if (ShortCutUtils.getRemainingCooldown(ab.mContext) != 0) {
                        showDelayedDialog(ab.mContext, ShortCutUtils.getRemainingCooldown(ab.mContext));
                    }
                }
            } else {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(AppConstants.alipayPayUrl));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pendingIntentAlipayScan = PendingIntent.getActivity(MoApplication.getInstance(), 11, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    pendingIntentAlipayScan.send();
                } catch (Exception e) {
                    ab.mContext.startActivity(intent);
                    if (ShortCutUtils.getRemainingCooldown(ab.mContext) != 0) {
                        showDelayedDialog(ab.mContext, ShortCutUtils.getRemainingCooldown(ab.mContext));
                    }
                }
            }
        }
    }

    public static void openWechatPay(Context context, final int resultCode) {
        ResolveInfo info = CommonUtils.getLaunchInfo("com.tencent.mm", context);
        if (info == null) {
            CommonUtils.showToastOnUiThread("微信未安装");
        } else if (MyAccessibility.connected) {
            long currentTime = System.currentTimeMillis();
            long timeDelta = currentTime - lastTapTime;
            // Taps less than 5000 ms after the last accepted one are rejected. The lower bound 0 <
            // delta means that a clock moved backwards, or a first tap with lastTapTime 0, still
            // goes through.
            if (0 < timeDelta && timeDelta < 5000) {
                CommonUtils.showToastOnUiThread("您的点击次数过快");
            } else {
                launchWechat(context, resultCode);
                // lastTapTime is updated only on accepted taps, so rejected taps do not extend the
                // 5 s window.
                lastTapTime = currentTime;
            }
        } else {
            showWechatScanHint(context, resultCode);
        }
    }

    public static void toggleRecentApps() {
        try {
            // This reaches the status bar service by reflection and calls toggleRecentApps. Any
            // failure, including a missing method, falls back to the accessibility recents action.
            Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
            Method method1 = serviceManagerClass.getMethod("getService", String.class);
            IBinder retbinder = (IBinder) method1.invoke(serviceManagerClass, "statusbar");
            Class<?> statusBarClass = Class.forName(retbinder.getInterfaceDescriptor());
            // This takes the first nested class of the interface as the Stub that provides
            // asInterface.
            Class<?> statusBarStubClass = statusBarClass.getClasses()[0];
            Method asInterface = statusBarStubClass.getMethod("asInterface", IBinder.class);
            Object statusBarObject = asInterface.invoke(null, retbinder);
            Method clearAll = statusBarClass.getMethod("toggleRecentApps");
            clearAll.setAccessible(true);
            clearAll.invoke(statusBarObject);
        } catch (Exception e) {
            e.printStackTrace();
            performRecents(MyAccessibility.instance);
        }
    }

    public static synchronized void toggleProtectEyes(Context context) {
        boolean protectEyesOpened = SettingsUtils.isProtectEyesEnabled(context);
        NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // This toggles based on the saved setting, not on whether the overlay is actually showing.
        if (protectEyesOpened) {
            SettingsUtils.setProtectEyesEnabled(context, false);
            EyeProtectManager.getInstance(MoApplication.getInstance()).stopProtect(context);
            EyeProtectManager.getInstance(MoApplication.getInstance()).stopWatch();
            ShortCutUtils.cancelProtectEyesNotification(context);
        } else {
            SettingsUtils.setProtectEyesEnabled(context, true);
            EyeProtectManager.getInstance(MoApplication.getInstance()).prepareAndShow(context);
            EyeProtectManager.getInstance(MoApplication.getInstance()).startInstallerWatch(context);
            ShortCutUtils.showProtectEyesNotification(context);
            long last = (long) SpUtils.getPref(ab.mContext, "time_protect_eyes", 0L);
            // This uses the same 86400000 ms once-a-day gate as backToLastApp, with its own
            // preference key.
            if (System.currentTimeMillis() - last > 24 * 60 * 60 * 1000){
                SpUtils.putPref(ab.mContext, "time_protect_eyes", System.currentTimeMillis());
                Toast.makeText(ab.mContext, "夜间阅读模式已开启", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static void launchWechat(Context context, final int resultCode) {
        final ResolveInfo info = CommonUtils.getLaunchInfo("com.tencent.mm", context);
        // When resultCode is 1, versions below 720 are refused before any state or handler work
        // happens.
        if (CommonUtils.getWeChatVersionCode(context) < 720 && resultCode == 1) {
            CommonUtils.showToast(context, "微信版本过低,请更新微信至最新版后重试");
            return;
        }
        try {
            // This clears every pending callback on the shared handler, so a second launch cancels
            // the first one's 500 ms step.
            handler.removeCallbacksAndMessages(null);
            // This is posted with 0 delay, so the flag is set on the next loop pass, before the
            // delayed launch below runs.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // resultCode 1 selects the wallet path; any other value selects the discover
                    // path. The reset step below uses 0 versus all other values.
                    if (resultCode == 1) {
                        WeChatAutoActions.walletDone = true;
                    } else {
                        WeChatAutoActions.discoverDone = true;
                    }
                }
            }, 0);
            CommonUtils.collapseStatusBar(context);
            // A 500 ms gap is left after collapsing the status bar before the overlay is shown and
            // the target activity is started.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ShortCutUtils.showOverlayWindow(ab.mContext, resultCode);
                    if (resultCode == 0) {
                        WeChatAutoActions.resetDiscoverState();
                    } else {
                        WeChatAutoActions.resetWalletState();
                    }
                    Intent intent = new Intent("android.intent.action.MAIN");
                    intent.addCategory("android.intent.category.LAUNCHER");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // This uses the launch entry resolved before the delay, so info must be
                    // non-null. openWechatPay checks this before calling.
                    ComponentName cn = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
                    intent.setComponent(cn);
                    PendingIntent pendingIntentWechat = PendingIntent.getActivity(MoApplication.getInstance(), 12, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    try {
                        pendingIntentWechat.send();
                    } catch (Exception e) {
                        ab.mContext.startActivity(intent);
                        if (ShortCutUtils.getRemainingCooldown(ab.mContext) != 0) {
                            ShortcutUtils.showDelayedDialog(ab.mContext, ShortCutUtils.getRemainingCooldown(ab.mContext));
                        }
                    }
                }
            }, 500);
        } catch (Exception e) {}
    }

    public static void showWechatScanHint(final Context context, final int resultCode) {
        // A new hint is built only when none is visible.
        if (accessibilityDialog == null || accessibilityDialog.isShowing() == false) {
            accessibilityDialog = new com.veltaria.mo.view.PermissionDialog(ab.mContext);
            accessibilityDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            accessibilityDialog.showAtBottom();
            accessibilityDialog.setTexts(context.getResources().getString(R.string.simple_dialog), "使用微信扫一扫功能，需先开启辅助功能。（若显示已开启，请先关闭再打开）",
                    context.getResources().getString(R.string.floatball_postive_button),
                    context.getResources().getString(R.string.floatball_negative_button));
            accessibilityDialog.setButtonListeners(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (EyeProtectManager.getInstance(MoApplication.getInstance()).isShowing()){
                        Toast.makeText(ab.mContext, ab.mContext.getResources().getString(R.string.dismiss_protect_eyes), Toast.LENGTH_SHORT).show();
                        SettingsUtils.setProtectEyesEnabled(ab.mContext, false);
                        EyeProtectManager.getInstance(MoApplication.getInstance()).stopProtect(ab.mContext);
                        EyeProtectManager.getInstance(MoApplication.getInstance()).stopWatch();
                    }
                    if (accessibilityDialog != null){
                        accessibilityDialog.dismiss();
                    }
                    if (resultCode == 0) {
                        WeChatAutoActions.resetDiscoverState();
                    } else {
                        WeChatAutoActions.resetWalletState();
                    }
                    TCAgent.onEvent(context, "微信快捷功能", "微信扫码跳转辅助功能");
                    Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ab.mContext.startActivity(intent);
                    // On this one model a toast is shown instead of the screen overlay.
                    if (MoApplication.getInstance().getModel().toUpperCase().equals("MHA-AL00")) {
                        CommonUtils.showToast(ab.mContext, ab.mContext.getResources().getString(R.string.set_back_accebillty_normal));
                    }else{
                        ShortCutUtils.showScreenOverlay(ab.mContext, 0);
                    }
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    accessibilityDialog.dismiss();
                }
            });
        }
    }

    private static void openAccessibilitySettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(MoApplication.getInstance(), 20, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
            context.startActivity(intent);
        }
        // This starts the message 4/5 loop. When the service connects within 30 s, the home screen
        // is reopened.
        messageHandler.sendEmptyMessageDelayed(4, 500);
        // This bounds the polling loop to 30 s.
        messageHandler.sendEmptyMessageDelayed(5, 30 * 1000);
    }

    private static void toggleCamouflageCalling() {
        // The toggle state lives only in the preference. The notification is shown or cancelled to
        // match the new value.
        boolean isConnecting = (boolean) SpUtils.getPref(MoApplication.getInstance(), "camouflags_calling", false);
        if (isConnecting) {
            SpUtils.putPref(MoApplication.getInstance(), "camouflags_calling", false);
            ShortCutUtils.showRomTip(MoApplication.getInstance(), "伪装占线功能已关闭");
            ShortCutUtils.cancelCamouflageCallNotification(MoApplication.getInstance());
        } else {
            SpUtils.putPref(MoApplication.getInstance(), "camouflags_calling", true);
            ShortCutUtils.showRomTip(MoApplication.getInstance(), "伪装占线功能已开启");
            ShortCutUtils.showCamouflageCallNotification(MoApplication.getInstance());
        }
    }

    private static void showCamouflageCall() {
        String people = (String) SpUtils.getPref(MoApplication.getInstance(), "camouflags_people", "朋友");
        String camouflags = (String) SpUtils.getPref(ab.mContext, "camouflags_count", "未知来电");
        String camouflagNumber = "";
        String camouflagName = "";
        // For the default value, a fixed name and number are filled in.
        if (camouflags.equals("未知来电")) {
            camouflagName = "小张";
            camouflagNumber = "12345678900";
        } else if (camouflags.contains("##")) {
            // The stored value is expected to look like "name##number". A value without "##" that
            // is not the default leaves both fields empty.
            String[] s = camouflags.split("##");
            camouflagName = s[0];
            camouflagNumber = s[1];
        }
        Intent intent = new Intent();
        if (MoApplication.getInstance().getRom().toUpperCase().equals(AppConstants.romHuawei)) { //华为机型
            intent = new Intent(ab.mContext, CamouflagHuaweiDetailActicity.class);
        } else {
            intent = new Intent(ab.mContext, CamouflagDetailActicity.class);
        }
        // Only CLEAR_TASK is set here; the PendingIntent path starts the activity without a direct
        // startActivity call.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("camouflag_name", camouflagName);
        intent.putExtra("camouflag_phone", camouflagNumber);
        intent.putExtra("camouflag_people", people);
        PendingIntent pendingIntent2 = PendingIntent.getActivity(MoApplication.getInstance(), 15, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            LogUtils.debug("hlb","测试伪装来电-跳转");
            pendingIntent2.send();
        } catch (Exception e) {
            ab.mContext.startActivity(intent);
            if (ShortCutUtils.getRemainingCooldown(ab.mContext) != 0) {
                showDelayedDialog(ab.mContext, ShortCutUtils.getRemainingCooldown(ab.mContext));
            }
        }
    }

    /**
     * This calls UsageStatsManager, which exists only from API 21, so callers must be on 21 or
     * later and hold usage access. backToLastApp checks hasUsageAccess first.
     */
    @TargetApi(21)
    private static ResolveInfo getRecentAppInfo() {
        UsageStatsManager mUsageStatsmanager = (UsageStatsManager) ab.mContext.getSystemService("usagestats");
        List<UsageStats> list = new ArrayList<UsageStats>();
        Calendar calendar = Calendar.getInstance();
        long endTime = calendar.getTimeInMillis();
        // The query window covers the last hour: beginTime is endTime minus one hour.
        calendar.add(Calendar.HOUR, -1);
        long beginTime = calendar.getTimeInMillis();
        // Daily buckets are asked for over this one-hour window, so the stats returned can reach
        // back past the hour.
        List<UsageStats> resultsTmp = mUsageStatsmanager
                .queryUsageStats(UsageStatsManager.INTERVAL_DAILY, beginTime,
                        endTime);
        Comparator<UsageStats> comparator = new Comparator<UsageStats>() {
            @Override
            public int compare(UsageStats lhs, UsageStats rhs) {
                long temp = rhs.getLastTimeUsed() - lhs.getLastTimeUsed();
                LogUtils.info("hlb", "应用包名:" + temp);
                // The comparator sorts by last-used time, newest first. It never returns 0, so two
                // entries with equal times are still put in some order rather than treated as
                // equal.
                return temp > 0 ? 1 : -1;
            }
        };
        // This loop builds the candidate list. Launcher packages with no launch entry are kept.
        // Packages containing "android.systemui" are dropped. The rest are kept only if they
        // resolve to a launch entry whose label does not contain "桌面".
        for (UsageStats app : resultsTmp) {
            ResolveInfo resolveInfo = CommonUtils.getLaunchInfo(app.getPackageName(), MoApplication.getInstance());
            if (resolveInfo == null && app.getPackageName().contains("launcher")) {
                list.add(app);
            } else if (app.getPackageName().contains("android.systemui")){//筛掉系统UI
            } else {
                boolean isDesk = false;
                if (resolveInfo != null && (resolveInfo.loadLabel(
                        MoApplication.getInstance()
                                .getPackageManager()).toString()).contains("桌面")) {
                    isDesk = true;
                }
                if (resolveInfo != null && !isDesk) {
                    list.add(app);
                }
            }
        }
        // After sorting, index 0 is the most recently used kept entry, index 1 the one before it,
        // and index 2 the one before that.
        Collections.sort(list, comparator);
        UsageStats topApp = list.get(0);
        UsageStats topAppThis = list.get(1);
        UsageStats topAppThis2 = list.get(2);
        String packageName = topApp.getPackageName();
        LogUtils.info("hlb", "第一个:" + packageName);
        String packageName1 = topAppThis.getPackageName();
        LogUtils.info("hlb", "第二个:" + packageName1);
        String packageName2 = topAppThis2.getPackageName();
        LogUtils.info("hlb", "第三个:" + packageName2);
        // The lookup for the top entry is computed but its result is discarded. Only indexes 1 and
        // 2 can be returned.
        CommonUtils.getLaunchInfo(packageName, MoApplication.getInstance());
        ResolveInfo info1 = CommonUtils.getLaunchInfo(packageName1, MoApplication.getInstance());
        ResolveInfo info2 = CommonUtils.getLaunchInfo(packageName2, MoApplication.getInstance());
        // Index 1 is returned when it resolved to a launchable entry or is not a launcher package.
        // Otherwise the lookup for index 2 is returned, and that lookup may itself be null.
        if (info1 != null || !packageName1.contains("launcher")) {
            return info1;
        } else {
            return info2;
        }
    }

    /**
     * This reports whether the accessibility service is connected, not the system setting.
     */
    private static boolean isAccessibilityEnabled() {
        return MyAccessibility.connected;
    }

}
