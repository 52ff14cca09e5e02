/*
 * Static helpers behind the shortcut keys. Several list builders return ShortCutBean entries whose
 * pack names start with the marker prefix _I_think_none_will_use_this_packname__1024__, and
 * getShortCutBean and getShortCutLabel turn a pack name back into a label and icon. handleShortcut
 * dispatches a tapped key to dialogs, activities, other apps or system actions. Many launches try
 * a PendingIntent first, fall back to startActivity when send throws, and then show delayedDialog
 * while getRemainingCooldown is non-zero. State is shared through static fields (overlay windows,
 * dialogs, cached notifications, the countdown timer and messageHandler) and through default
 * SharedPreferences, where serialized beans are kept as Base64 strings. Clicks are recorded
 * locally and by analytics agents, and uploadSerial and uploadActivateInfo send the local records
 * with Volley.
 */
package com.veltaria.mo.utils;

import android.accessibilityservice.AccessibilityService;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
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
import com.veltaria.mo.activity.shortcut.AccelerationActivity;
import com.veltaria.mo.activity.shortcut.AlipayPayActivity;
import com.veltaria.mo.activity.shortcut.BackAppActivity;
import com.veltaria.mo.activity.shortcut.CamouflagPhoneActivity;
import com.veltaria.mo.activity.shortcut.CaptureShortActivity;
import com.veltaria.mo.activity.shortcut.CommonuseAppActivity;
import com.veltaria.mo.activity.shortcut.DialShortActivity;
import com.veltaria.mo.activity.shortcut.GameHelpShortActivity;
import com.veltaria.mo.activity.shortcut.LeVideoActivity;
import com.veltaria.mo.activity.shortcut.LightActivity;
import com.veltaria.mo.activity.shortcut.LockScreenActivity;
import com.veltaria.mo.activity.shortcut.ProtectEyesActivity;
import com.veltaria.mo.activity.shortcut.RecordActivity;
import com.veltaria.mo.activity.shortcut.ScanShortActivity;
import com.veltaria.mo.activity.shortcut.SearchActivity;
import com.veltaria.mo.activity.shortcut.ShareBikeActivity;
import com.veltaria.mo.activity.shortcut.SmallAppShortActivity;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.constants.ApiUrls;
import com.veltaria.mo.constants.AppConstants;
import com.veltaria.mo.database.FeatureKeyProvider;
import com.veltaria.mo.database.ShortCutDao;
import com.veltaria.mo.dto.ActivateSerialDTO;
import com.veltaria.mo.dto.PointDTO;
import com.veltaria.mo.dto.TemplateDTO;
import com.veltaria.mo.dto.bean.AppInfoBean;
import com.veltaria.mo.dto.bean.ChannelBean;
import com.veltaria.mo.dto.bean.FeatureKey;
import com.veltaria.mo.dto.bean.NewRecentBean;
import com.veltaria.mo.dto.bean.SeeEveryDayBean;
import com.veltaria.mo.dto.bean.ShortCutBean;
import com.veltaria.mo.dto.bean.ShortCutHelpBean;
import com.veltaria.mo.dto.bean.ShortPackageInfo;
import com.veltaria.mo.dto.bean.SmallAppBean;
import com.veltaria.mo.dto.result.TParasJson;
import com.veltaria.mo.event.IndexHolder;
import com.veltaria.mo.function.MyAccessibility;
import com.veltaria.mo.function.NotificationRed;
import com.veltaria.mo.function.WeChatAutoActions;
import com.veltaria.mo.service.JobSchedulerService;
import com.veltaria.mo.view.AccessGuideWindow;
import com.veltaria.mo.view.BikeShareDialog;
import com.veltaria.mo.view.CleanAnimationDialog;
import com.veltaria.mo.view.CommonUseAppDialog;
import com.veltaria.mo.view.DialDialog;
import com.veltaria.mo.view.FloatCleanDialog;
import com.veltaria.mo.view.FloatToast;
import com.veltaria.mo.view.ImageToast;
import com.veltaria.mo.view.LoadingDialog;
import com.veltaria.mo.view.PermissionDialog;
import com.veltaria.mo.view.QuickFileDialog;
import com.veltaria.mo.view.ScanDialog;
import com.veltaria.mo.view.SearchDialog;
import com.veltaria.mo.view.WarnDialog;
import com.veltaria.mo.view.WechatCoverWindow;
import com.veltaria.mo.volley.AppRequests;
import com.veltaria.mo.volley.VolleyManager;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.collection.GrowingIO;
import com.tendcloud.tenddata.TCAgent;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快捷工具类
 */
public class ShortCutUtils {

    /**
     * One overlay instance is shared by all callers. showOverlayWindow creates it on first use and
     * reuses it afterwards, and dismissOverlayWindow drops the reference so the next show builds a
     * new window.
     */
    public static WechatCoverWindow overlayWindow;//微信遮盖window

    /**
     * Created by showScreenOverlay on first use and reused until dismissScreenOverlay hides it and
     * clears the reference.
     */
    static AccessGuideWindow screenOverlay;//全屏遮罩

    /**
     * Cached on first use by vibrate or vibrateIfEnabled with whichever context came first, then
     * shared by both methods.
     */
    public static Vibrator vibrator = null;

    /**
     * A single Toast object is reused across calls; showLockToast replaces its view, duration and
     * position every time before showing it.
     */
    private static Toast lockToast;

    /**
     * At most one countdown runs at a time: startCamouflageCountdown cancels the previous timer
     * before starting a new one, and cancelCamouflageCountdown cancels it and sets this to null.
     */
    private static CountDownTimer countDownTimer;//伪装来电倒计时
    /**
     * Built once by showProtectEyesNotification and re-posted under id 20 until
     * cancelProtectEyesNotification clears it.
     */
    private static Notification protectEyesNotification;
    /**
     * Built once by showCamouflageCallNotification and re-posted under id 21 until
     * cancelCamouflageCallNotification clears it.
     */
    private static Notification camouflageCallNotification;
    /**
     * Rebuilt on every countdown tick and posted under id 22, so it only ever holds the latest
     * tick's text.
     */
    private static Notification countdownNotification;

    /**
     * 获取帮助说明数据
     *
     * @param name
     * @return
     */
    public static ShortCutHelpBean getShortCutHelp(String name) {
        // Fills a help bean for a shortcut display name. The name is copied for every input, but
        // detail, msg and icon are set only for the exact strings listed, so any other name
        // (another language, extra spaces) returns a bean with those fields left as the
        // constructor made them. A null name throws NullPointerException at the switch, since
        // switching on a String calls hashCode.
        ShortCutHelpBean bean = new ShortCutHelpBean();
        bean.name = name;
        switch (name) {
            case "截屏":
                bean.detail = "最快捷的截屏方式。点击快捷键一键完成截屏，并支持查看和分享，还可以在设置页里的“截屏相册”对图片进行批量管理。";
                bean.icon = R.drawable.sceen;
                bean.msg = "点击快捷键马上截屏";
                break;
            case "手电筒":
                bean.detail = "快捷打开手电筒。在锁屏界面可直接点亮手电筒，无需解锁手机。";
                bean.icon = R.drawable.light;
                bean.msg = "在锁屏界面就可以点亮";
                break;
            case "手机加速":
                bean.detail = "手机卡顿时候用手机加速。一键清理手机内存，让手机重新恢复活力。";
                bean.icon = R.drawable.acceleration;
                bean.msg = "随时清理手机内存，手机不卡顿";
                break;
            case "支付宝付款":
                bean.detail = "排队买单时，一键秒开支付宝APP付款界面。";
                bean.icon = R.drawable.alipay_pay;
                bean.msg = "秒开支付宝APP付款界面";
                break;
            case "扫一扫":
                bean.detail = "想扫描二维码时，可快捷打开扫一扫功能。除了支持扫描普通网页，还支持微信、支付宝，付款、加好友、加群快速搞定。";
                bean.icon = R.drawable.alipay_scan;
                bean.msg = "扫描二维码，支持微信、支付宝";
                break;
            case "搜索":
                bean.detail = "任何时候一键搜索。用百度搜索关键词，非常方便。";
                bean.icon = R.drawable.search;
                bean.msg = "任何时候调起百度搜索";
                break;
            case "录音":
                bean.detail = "一键开启录音，在锁屏界面也可以点击隐蔽录音。";
                bean.icon = R.drawable.record;
                bean.msg = "隐秘方式进行录音";
                break;
            case "快速电话本":
                bean.detail = "任何时候快速拨打常用联系人的号码，你可以设置最多6个联系人。";
                bean.icon = R.drawable.dial;
                bean.msg = "快速拨打常用联系人的号码";
                break;
            case "夜间模式":
                bean.detail = "晚上手机就用夜间模式，降低亮度和调整色温，保护你的眼睛。";
                bean.icon = R.drawable.protect_eyes;
                bean.msg = "晚上玩手机不伤眼";
                break;
            case "上一个应用":
                bean.detail = "返回上一个打开的应用,比如在玩王者荣耀时去查看微信消息，那么点击快捷键可快速返回游戏。";
                bean.icon = R.drawable.icon_back_app;
                bean.msg = "返回上一个打开的应用";
                break;
            case "快捷文件夹":
                bean.detail = "可以将同类APP自动归类，包括新闻、视频、音乐等，并可以快捷访问。";
                bean.icon = R.drawable.icon_quick_file;
                bean.msg = "快捷打开自动分类的文件夹";
                break;
            case "一键锁屏":
                bean.detail = "通过快捷键一键锁屏，减少对电源键的损耗。";
                bean.icon = R.drawable.icon_lock;
                bean.msg = "通过快捷键一键锁屏";
                break;
            case "小应用":
                bean.detail = "免去安装APP占用手机空间，日常应用的H5轻应用大全。";
                bean.icon = R.drawable.icon_small_app;
                bean.msg = "不安装APP就可以使用的常见应用";
                break;
            case "常用应用":
                bean.detail = "可以快速访问最常使用的应用，还支持切换到最近应用。";
                bean.icon = R.drawable.icon_common_app;
                bean.msg = "快捷访问经常使用的应用";
                break;
            case "伪装来电":
                bean.detail = "将模拟有电话打入，并有真实的语音通话。相亲快速逃离现场的神器哦~";
                bean.icon = R.drawable.icon_camouflags_phone;
                bean.msg = "模拟电话打入，找借口脱身的神器";
                break;
            case "导航键":
                bean.detail = "实现系统按键功能，包括返回键、Home键、任务键、上一个应用、一键锁屏。";
                // This entry and 游戏助手 below reuse the icon resource of the fake-call entry rather
                // than one of their own.
                bean.icon = R.drawable.icon_camouflags_phone;
                bean.msg = " 返回键、Home键、任务键、上一个应用、一键锁屏 ";
                break;
            case "游戏助手":
                bean.detail = "支持游戏的快速访问、游戏加速、游戏免打扰功能（即将推出）";
                bean.icon = R.drawable.icon_camouflags_phone;
                bean.msg = "手机游戏的快捷助手";
                break;
            case "发表情":
                bean.detail = "来自搜狗表情搜索的海量表情库，可以发送微信、QQ等社交应用";
                bean.icon = R.drawable.icon_emoji;
                bean.msg = "海量网络表情任性发";
                break;
        }
        return bean;
    }

    /**
     * 创建录音文件路径
     *
     * @return
     */
    public static String getRecordFilePath() {
        // mkdir creates only the last level of the path and its result is ignored, so the returned
        // path is produced whether or not the directory exists afterwards.
        File destDir = new File(AppConstants.RECORD_DIR);
        if (!destDir.isDirectory()) {
            destDir.mkdir();
        }
        String timeStamp = DateUtils.getCompactTimestamp();
        // RECORD_DIR is joined directly to the file name with no separator added, so it has to end
        // with one for the file to land inside the folder.
        return AppConstants.RECORD_DIR + "录音_" + timeStamp + ".amr";
    }

    public static String formatCount(int count) {
        // Counts below 100000 are printed as they are, including negative values.
        if (count < 100000) {
            return count + "";
        } else {
            // Integer division truncates before rounding, so 123456 gives 12 and "12万", and 199999
            // gives 19 and "19万" rather than 20.
            int w = count / 10000;
            return Math.round(w) + "万";
        }
    }

    /**
     * 获取渠道网络参数
     *
     * @param context
     * @return
     */
    public static String getChannelSerial(Context context) {
        // Reads a channel marker packed into the installed APK: the APK at sourceDir is opened as
        // a zip and searched for the first entry whose name starts with META-INF/extends. That
        // entry's last line is parsed by TParasJson.getChannelByJson and the bean's serial is
        // returned. When the entry is missing, the file cannot be read or the text does not parse,
        // the result is an empty string.
        String id = "";
        String apkPath = context.getApplicationInfo().sourceDir;
        ZipFile zipFile = null;
        LogWriter logWriter = new LogWriter();
        try {
            logWriter.writeLog("try----");
            zipFile = new ZipFile(apkPath);

            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry ze = entries.nextElement();
                String entryName = ze.getName();
                if (entryName.startsWith("META-INF/extends")) {

                    InputStream in = null;
                    // Entries of size 0, or of unknown size where getSize returns -1, are not
                    // read, yet the break below still ends the search at this first matching
                    // entry.
                    if (ze.getSize() > 0) {
                        in = zipFile.getInputStream(ze);
                        BufferedReader br = new BufferedReader(new InputStreamReader(in));
                        String line;
                        // Each line overwrites id, so an entry of several lines yields only its
                        // last line; every line is also echoed to stdout and to the LogWriter.
                        while ((line = br.readLine()) != null) {
                            System.out.println(line);
                            logWriter.writeLog(line);
                            id = line;
                        }
                        in.close();
                    }
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The zip is closed in finally so the file handle is released on both the success and
            // the IOException path.
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        String serial = "";
        // The parser is called even when id is still empty because nothing was found; a null bean
        // leaves serial as the empty string.
        ChannelBean channelBean = TParasJson.getChannelByJson(id);
        if (channelBean != null) {
            logWriter.writeLog("id----------" + channelBean.serial);
            serial = channelBean.serial;
        }
        return serial;
    }

    /**
     * app进行排序
     * @param context
     * @param list
     * @return
     */
    public static List<AppInfoBean> sortAppsByPriority(Context context, List<AppInfoBean> list) {
        // Fixed priority order of app display labels. Matching is by exact label, so a label that
        // differs by language or wording is not promoted and ends up in the unsorted tail.
        String[] apps = new String[]{"微信", "QQ", "支付宝", "高德地图", "今日头条", "手机淘宝", "酷狗音乐",
                "百度地图", "QQ音乐", "微博", "爱奇艺", "滴滴出行", "大众点评", "手机百度", "网易云音乐", "QQ浏览器",
                "腾讯视频", "美颜相机", "快手", "UC浏览器", "手机京东", "美团", "WiFi万能钥匙", "腾讯新闻",
                "网易新闻", "优酷", "映客直播", "美拍", "陌陌"};

        List<AppInfoBean> sortedApps = new ArrayList<>();
        // The outer loop walks the priority list and the inner loop the input, so matches come out
        // in priority order and several apps with the same label stay together. Example: input [B,
        // QQ, 微信] with B unlisted gives [微信, QQ, B].
        for (int i = 0; i < apps.length; i++) {
            for (int j = 0; j < list.size(); j++) {
                String name = list.get(j).name;
                if (apps[i].equals(name)) {
                    sortedApps.add(list.get(j));
                }
            }
        }
        // removeAll changes the caller's list, which afterwards holds only the apps that were not
        // promoted; those are appended in their original order behind the promoted ones.
        list.removeAll(sortedApps);
        sortedApps.addAll(list);
        return sortedApps;
    }

    /**
     * 全局toast
     * @param activity
     */
    public static void showLockToast(Activity activity) {
        // The Toast is created with the first activity passed and reused afterwards; a new view is
        // inflated from the current activity on every call.
        if (null == lockToast) {
            lockToast = new Toast(activity);
        }
        View view = activity.getLayoutInflater().inflate(R.layout.layout_toast_lock, null);
        lockToast.setDuration(Toast.LENGTH_SHORT);
        lockToast.setView(view);
        // Bottom-centre placement with a vertical offset of 43 dp converted to pixels for this
        // activity's screen density.
        lockToast.setGravity(Gravity.BOTTOM | Gravity.CENTER,0,DensityUtils.dp2px(activity,43));
        VdsAgent.showToast(lockToast);
    }

    /**
     * 加入定时任务
     * @param jobScheduler
     * @param jobId
     */
    @TargetApi(21)
    public static void scheduleJob(JobScheduler jobScheduler, int jobId) {
        // Release strings starting with "7" get a one-shot job whose minimum latency and override
        // deadline are both 3000 ms, so it runs about three seconds after scheduling. Every other
        // release gets a periodic job with a 3000 ms interval. Both variants are persisted across
        // reboots, which requires the RECEIVE_BOOT_COMPLETED permission, and need no network.
        if (MoApplication.getInstance().getRelease().startsWith("7")) {

            JobInfo.Builder builder = new JobInfo.Builder(jobId, new ComponentName(MoApplication.getInstance().getPackageName(), JobSchedulerService.class.getName()));
            builder.setMinimumLatency(3000);
            builder.setOverrideDeadline(3000);
            builder.setPersisted(true);
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE);
            // Scheduling with an id that is already pending replaces that job; the result code
            // from schedule is only logged, not checked.
            LogUtils.d("HomeActivity", "job:" + jobScheduler.schedule(builder.build()));
        } else {
            JobInfo.Builder builder = new JobInfo.Builder(jobId, new ComponentName(MoApplication.getInstance().getPackageName(), JobSchedulerService.class.getName()));
            builder.setPeriodic(3000);
            builder.setPersisted(true);
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE);
            LogUtils.d("HomeActivity", "job:" + jobScheduler.schedule(builder.build()));
        }
    }

    /**
     * 快捷键跳转应用页面
     * @param context
     * @param resolveInfo
     * @param rank
     */
    public static void launchApp(Context context, ResolveInfo resolveInfo,int rank){
        // Explicit MAIN/LAUNCHER intent for the resolved activity; CLEAR_TOP brings an existing
        // instance of it forward instead of stacking a new one.
        Intent intent=new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName,resolveInfo.activityInfo.name));
        // The PendingIntent is owned by the application object. When send throws, the intent is
        // started directly from the given context, and delayedDialog is shown for the remaining
        // cooldown when it is non-zero.
        PendingIntent pendingIntent=PendingIntent.getActivity(MoApplication.getInstance(),1,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        try{
            pendingIntent.send();
        }catch (Exception e){
            context.startActivity(intent);
            if(getRemainingCooldown(context)!=0) {
               ShortCutUtils.showDelayedDialog(context, getRemainingCooldown(context));
            }
        }
        // 统计应用点击次数
        try {
            // The rank is reported one-based as rank + 1. Any exception from tracking or from the
            // icon toast is swallowed; the launch has already been issued above, so it is
            // unaffected.
            trackQuickKeyClick(
                    context,
                    context.getPackageManager()
                            .getApplicationLabel(
                                    resolveInfo.activityInfo.applicationInfo)
                            .toString(), rank + 1);
            // 显示快捷键图标
            ImageToast.create(context,
                    resolveInfo.loadIcon(context.getPackageManager()), rank,
                    false).show();
        } catch (Exception e) {
        }
    }

    /**
     * 保存服务器下载模板
     * @param context
     * @param serialDTO
     * @throws IOException
     */
    public static void saveActivateSerial(Context context,ActivateSerialDTO serialDTO) throws IOException {
        // Before overwriting, the stored DTO's aid is compared with the new one and the template
        // version is reset to 0 when they differ. When nothing readable is stored,
        // getActivateSerial returns null and the version is kept. The stored DTO is deserialized
        // twice here, and a null stored aid throws NullPointerException.
        if(getActivateSerial(context)!=null ){
            if(!getActivateSerial(context).aid.equals(serialDTO.aid)){
                SettingsUtils.setTemplateVersion(context,0);
            }
        }
        // Java serialization, then Base64, then commit under the key activateDTO;
        // getActivateSerial reverses these steps. commit writes synchronously, so the value is on
        // disk when this returns. A non-serializable field in the DTO graph makes writeObject
        // throw NotSerializableException, which reaches the caller as IOException.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(serialDTO);
        String serialBase64 = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("activateDTO", serialBase64);
        editor.commit();
    }

    /**
     * 固定到桌面
     * @param context
     * @param bean
     */
    public static void installShortcut(Context context, ShortCutBean bean) {
        // Pins a home-screen icon through the legacy install-shortcut broadcast; a launcher that
        // does not handle this broadcast ignores it, and the app needs the INSTALL_SHORTCUT
        // permission. duplicate=false asks the launcher not to add a second icon with the same
        // name.
        Intent shortcutIntent = new Intent(
                "com.android.launcher.action.INSTALL_SHORTCUT");
        shortcutIntent.putExtra("duplicate", false);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, bean.getName());
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context
                .getApplicationContext(), bean.getIcon()));
        // 点击后应该发生的事件
        String name = bean.getName();
        // The tap target is chosen by the bean's display name. A name without a case leaves
        // EXTRA_SHORTCUT_INTENT unset while the broadcast is still sent, and a null name throws
        // NullPointerException here.
        switch (name) {
            case "截屏":
                shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
                        new Intent(context.getApplicationContext(), CaptureShortActivity.class));
                break;
            case "手电筒":
                shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
                        new Intent(context.getApplicationContext(), LightActivity.class));
                break;
            case "手机加速":
                shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
                        new Intent(context.getApplicationContext(), AccelerationActivity.class));
                break;
            case "支付宝付款":
                shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
                        new Intent(context.getApplicationContext(), AlipayPayActivity.class));
                break;
            case "录音":
                shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
                        new Intent(context.getApplicationContext(), RecordActivity.class));
                break;
            case "扫一扫":
                shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
                        new Intent(context.getApplicationContext(), ScanShortActivity.class));
                break;
            case "搜索":
                shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
                        new Intent(context.getApplicationContext(), SearchActivity.class));
                break;
            case "快速电话本":
                shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
                        new Intent(context.getApplicationContext(), DialShortActivity.class));
                break;
            case "夜间模式":
                shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
                        new Intent(context.getApplicationContext(), ProtectEyesActivity.class));
                break;
            case "上一个应用":
                shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
                        new Intent(context.getApplicationContext(), BackAppActivity.class));
                break;
            case "一键锁屏:":
                shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
                        new Intent(context.getApplicationContext(), LockScreenActivity.class));
                break;
            case "一键锁屏":
                shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
                        new Intent(context.getApplicationContext(), LockScreenActivity.class));
                break;
            case "常用应用":
                shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
                        new Intent(context.getApplicationContext(), CommonuseAppActivity.class));
                break;
            case "小应用":
                shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
                        new Intent(context.getApplicationContext(), SmallAppShortActivity.class));
                break;
            case "共享单车":
                shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
                        new Intent(context.getApplicationContext(), ShareBikeActivity.class));
                break;
            case "乐视视频":
                shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
                        new Intent(context.getApplicationContext(), LeVideoActivity.class));
                break;
            case "伪装来电":
                shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
                        new Intent(context.getApplicationContext(), CamouflagPhoneActivity.class));
                break;
            case "游戏助手":
                shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
                        new Intent(context.getApplicationContext(), GameHelpShortActivity.class));
                break;
            case "微信扫一扫":
                shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
                        new Intent(context.getApplicationContext(), com.veltaria.mo.activity.shortcut.WeChatActivity.class));
                break;
        }
        // Broadcast through the given context; nothing reports whether the launcher accepted the
        // request.
        context.sendBroadcast(shortcutIntent);
    }

    /**
     * 保存小应用bean
     * @param context
     * @param smallAppBean
     * @throws IOException
     */
    public static void saveSmallAppBean(Context context, SmallAppBean smallAppBean) throws IOException {
        // Same storage format as saveActivateSerial, under the key SmallAppBean; every save
        // replaces the previous bean, and getSmallAppBean reads it back.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(smallAppBean);
        String serialBase64 = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("SmallAppBean", serialBase64);
        editor.commit();
    }

    /**
     * Stores the SeeEveryDayBean under the key SeeEveryDayBean in the same Base64 serialized
     * format; handleShortcut reads it back through getSeeEveryDayBean to resolve sc_see_day keys
     * by index.
     */
    public static void saveSeeEveryDayBean(Context context, SeeEveryDayBean seeEveryDayBean) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(seeEveryDayBean);
        String serialBase64 = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("SeeEveryDayBean", serialBase64);
        editor.commit();
    }

    public static void showRomTip(Context context, String tip) {
        // 判断当前emui版本
        String rom = MoApplication.getInstance().getRom().toUpperCase();
        // Values longer than 10 characters have their first 10 characters dropped, and only the
        // remainder is tested with startsWith("5"); a value of 10 characters or fewer is tested as
        // it stands.
        String emuiVersion = CommonUtils.getSystemProperty("ro.build.version.emui");
        if (emuiVersion != null && emuiVersion.length() > 10) {
            emuiVersion = emuiVersion.substring(10);
        }
        // The floating toast is used on ROM_EMUI when that version starts with 5, or on
        // ROM_FLOAT_TOAST; every other ROM gets the ordinary toast from CommonUtils.
        if ((rom.equals(AppConstants.ROM_EMUI) && emuiVersion != null && emuiVersion.startsWith("5"))
                || rom.equals(AppConstants.ROM_FLOAT_TOAST)) {
            FloatToast.create(context, tip).show();
        } else {
            CommonUtils.showToast(context, tip);
        }
    }

    /**
     * 统计新老用户事件
     */
    public static void trackEvent(Context context, String marker, String action) {
        // An event counts as "new" when the stored first-active text starts with today's date text
        // from DateUtils.getCurrentDate, so both must share the same date format. A null
        // first-active value throws NullPointerException.
        String lastDate = SettingsUtils.getFirstActiveTime(context);
        String nowDate = DateUtils.getCurrentDate();
        if (lastDate.startsWith(nowDate)) {
            action = action + "+新";
        } else {
            action = action + "+老";
        }
        TCAgent.onEvent(context.getApplicationContext(), marker, action);
    }

    /**
     * 记录快捷键使用情况
     *
     * @param context
     * @param label
     * @param number
     */
    public static void trackQuickKeyClick(Context context, String label, int number) {
        // One click goes to three places: the GrowingIO tracker with time, name and one-based
        // number, a local action record through FeatureKeyProvider that the upload methods send
        // later, and TCAgent. A JSONException only skips the remaining puts, and the event is
        // still tracked with whatever fields were set.
        JSONObject extraObj = new JSONObject();
        try {
            extraObj.put("time", DateUtils.getChineseDateTimeNow());
            extraObj.put("name", label);
            extraObj.put("number", number);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        GrowingIO.getInstance().track("clickWindow", extraObj);
        FeatureKeyProvider.insertActionRecord("快捷键", label);
        //判断点击类别: 1 通知栏, 2 多任务
        int type = (Integer) SpUtils.getPref(context.getApplicationContext(), "more_project_type", -1);
        String lastDate = SettingsUtils.getFirstActiveTime(context);
        String nowDate = DateUtils.getCurrentDate();
        // The new/old suffix is added only after the local record was written, so
        // FeatureKeyProvider stores the plain label and TCAgent gets the suffixed one.
        if (lastDate.startsWith(nowDate)) {
            label = label + "+新";
        } else {
            label = label + "+老";
        }
        if (type == 1) {
            TCAgent.onEvent(context.getApplicationContext(), "通知栏快捷键", label);
        } else if (type == 2) {
            TCAgent.onEvent(context.getApplicationContext(), "多任务快捷键", label);
        } else {
            TCAgent.onEvent(context.getApplicationContext(), "快捷键点击", label);
        }
    }

    /**
     * 校验相应的权限
     *
     * @param context
     * @param op
     * @return
     */
    public static boolean checkAppOpsPermission(Context context, int op) {
        // Calls the hidden AppOpsManager.checkOp(int, int, String) by reflection, so op is a
        // numeric op code. Below KITKAT nothing is checked and true is returned. Any failure
        // during the lookup or the call, including an exception thrown inside checkOp, makes the
        // result false.
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                Class<?> c = appOpsManager.getClass();
                Method method = c.getDeclaredMethod("checkOp", int.class, int.class, String.class);
                // Binder.getCallingUid returns the uid of the caller of the current binder
                // transaction, and outside a transaction it is this process's own uid.
                int resultI = (Integer) method.invoke(appOpsManager, op, Binder.getCallingUid(), context.getPackageName());
                boolean isNoLimit = false;
                String letvUi = null;
                double version = 0;
                // 乐视及LEX720适配
                if (MoApplication.getInstance().getRom().toUpperCase().equals(AppConstants.ROM_LETV)) {
                    letvUi = CommonUtils.getSystemProperty("ro.letv.release.version");
                    if (letvUi != null && letvUi.length() > 3) {
                        // The first three characters of the version property are parsed as a
                        // double: a value starting "5.8" gives 5.8 and one starting "6.0" gives
                        // 6.0. Three characters or fewer keep version at 0, and a non-numeric
                        // prefix throws NumberFormatException, which the outer catch turns into
                        // false.
                        version = Double.parseDouble(letvUi.substring(0, 3));
                    }
                    // On this ROM, MODE_DEFAULT is accepted only from version 5.8 onward. Earlier
                    // versions fall through to the strict resultI == MODE_ALLOWED test.
                    if ((letvUi != null && version >= 5.8) && (AppOpsManager.MODE_DEFAULT == resultI)) {
                        isNoLimit = true;
                    }
                }
                // Model LEX720 accepts MODE_DEFAULT whatever its ROM is.
                if (MoApplication.getInstance().getModel().equals("LEX720") && (AppOpsManager.MODE_DEFAULT == resultI)) {
                    isNoLimit = true;
                }
                // The two ROM ids ROM_OPS_DEFAULT_GRANTED and ROM_OPS_DEFAULT_GRANTED_2 also
                // accept MODE_DEFAULT as granted.
                if ((MoApplication.getInstance().getRom().toUpperCase().equals(AppConstants.ROM_OPS_DEFAULT_GRANTED) ||
                        MoApplication.getInstance().getRom().toUpperCase().equals(AppConstants.ROM_OPS_DEFAULT_GRANTED_2))
                        && (AppOpsManager.MODE_DEFAULT == resultI)) {
                    isNoLimit = true;
                }
                // Without one of these exceptions only MODE_ALLOWED grants, so MODE_DEFAULT,
                // MODE_IGNORED and MODE_ERRORED all give false.
                if (isNoLimit) {
                    granted = true;
                } else {
                    granted = (resultI == AppOpsManager.MODE_ALLOWED);
                }
            } catch (Exception e) {
                e.printStackTrace();
                granted = false;
            }
        }
        return granted;
    }

    /**
     * 获取应用卡片数据
     * @param context
     * @param name
     * @return
     */
    public static ShortCutBean getShortCutBean(Context context, String name) {
        // Maps a built-in pack name to a display name and icon; pack_name is set to the argument
        // in every case. Anything unmatched, including a real app package name, returns a bean
        // with only pack_name filled. The first group of names comes from string resources and
        // follows the app language, while the rest are fixed Chinese literals.
        ShortCutBean bean = new ShortCutBean();
        bean.setPack_name(name);
        switch (name) {
            case "_I_think_none_will_use_this_packname__1024__:sc_take_photo":
                bean.setName(context.getResources().getString(R.string.one_key_search));
                bean.setIcon(R.drawable.search);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_take_record":
                bean.setName(context.getResources().getString(R.string.one_key_record));
                bean.setIcon(R.drawable.record);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_on_taxi":
                bean.setName(context.getResources().getString(R.string.quick_taxi));
                bean.setIcon(R.drawable.on_taxi);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_take_screen":
                bean.setName(context.getResources().getString(R.string.one_key_capture));
                bean.setIcon(R.drawable.sceen);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_light":
                bean.setName(context.getResources().getString(R.string.one_key_light));
                bean.setIcon(R.drawable.light);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_home":
                bean.setName(context.getResources().getString(R.string.one_key_home));
                bean.setIcon(R.drawable.home);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_recently":
                bean.setName(context.getResources().getString(R.string.one_key_recently));
                bean.setIcon(R.drawable.recently);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_acceleration":
                bean.setName(context.getResources().getString(R.string.one_key_acceleration));
                bean.setIcon(R.drawable.acceleration);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_letv_video":
                bean.setName(context.getResources().getString(R.string.one_key_video));
                bean.setIcon(R.drawable.video);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_scan_shortsc_alipay_scan":
                bean.setName(context.getResources().getString(R.string.one_alipay_scan));
                bean.setIcon(R.drawable.alipay_scan);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_alipay_pay":
                bean.setName(context.getResources().getString(R.string.one_alipay_pay));
                bean.setIcon(R.drawable.alipay_pay);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_protect_eyes":
                bean.setName(context.getResources().getString(R.string.one_protect_eyes));
                bean.setIcon(R.drawable.protect_eyes);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_scan_shortsc_wechat_scan":
                bean.setName(context.getResources().getString(R.string.one_wechat_scan));
                bean.setIcon(R.drawable.wechat_scan);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_wechat_pay":
                bean.setName(context.getResources().getString(R.string.one_wechat_pay));
                bean.setIcon(R.drawable.wechat_pay);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_scan_shortsc_scan_web":
                bean.setName("网页扫码");
                bean.setIcon(R.drawable.scan_web);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_scan_shortsc_scan_menu":
                bean.setName("可选菜单");
                bean.setIcon(R.drawable.scan_menu);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_scan_short":
                bean.setName("扫一扫");
                // The scan entry's icon follows the stored scan type: 0 scan_menu, 1 wechat_scan,
                // 2 alipay_scan, 3 scan_web. Any other value leaves the icon unset. handleShortcut
                // uses the same numbering to choose the action.
                switch (SettingsUtils.getScanType(context)) {
                    case 0:
                        bean.setIcon(R.drawable.scan_menu);
                        break;
                    case 1:
                        bean.setIcon(R.drawable.wechat_scan);
                        break;
                    case 2:
                        bean.setIcon(R.drawable.alipay_scan);
                        break;
                    case 3:
                        bean.setIcon(R.drawable.scan_web);
                        break;
                }
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_dial":
                bean.setName("快速电话本");
                bean.setIcon(R.drawable.dial);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_small_app":
                bean.setName("小应用");
                bean.setIcon(R.drawable.icon_small_app);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_back_app":
                bean.setName("上一个应用");
                bean.setIcon(R.drawable.icon_back_app);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_lock_screen":
                bean.setName("一键锁屏");
                bean.setIcon(R.drawable.icon_lock);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_share_bike":
                bean.setName("共享单车");
                bean.setIcon(R.drawable.icon_bike);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_camouflag_phone":
                bean.setName("伪装来电");
                bean.setIcon(R.drawable.icon_camouflags_phone);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_common_use_app":
                bean.setName("常用应用");
                bean.setIcon(R.drawable.icon_common_app);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_quick_file_social":
                bean.setName("社交");
                bean.setIcon(R.drawable.icon_quick_file_social);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_quick_file_music":
                bean.setName("音乐");
                bean.setIcon(R.drawable.icon_quick_file_music);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_quick_file_video":
                bean.setName("视频");
                bean.setIcon(R.drawable.icon_quick_file_video);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_quick_file_shopping":
                bean.setName("购物");
                bean.setIcon(R.drawable.icon_quick_file_shopping);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_quick_file_travel":
                bean.setName("出行");
                bean.setIcon(R.drawable.icon_bike);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_quick_file_photograph":
                bean.setName("拍照");
                bean.setIcon(R.drawable.icon_quick_file_photograph);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_quick_file_news":
                bean.setName("新闻");
                bean.setIcon(R.drawable.icon_quick_file_news);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_quick_file_life":
                bean.setName("生活");
                bean.setIcon(R.drawable.icon_quick_file_life);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_camouflag_calling":
                bean.setName("伪装占线");
                bean.setIcon(R.drawable.icon_no_disturb);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_game_helper":
                bean.setName("游戏助手");
                bean.setIcon(R.drawable.icon_game_helper);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_back_once":
                bean.setName("返回键");
                bean.setIcon(R.drawable.icon_back);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_emoji":
                bean.setName("发表情");
                bean.setIcon(R.drawable.icon_emoji);
                break;
        }
        return bean;
    }

    /**
     * 获取应用卡片名称
     * @param context
     * @param id
     * @return
     */
    public static String getShortCutLabel(Context context, int id) {
        // Resolves the label of slot id. A package stored in ShortCutDao for (id, 0) takes
        // precedence; otherwise the FeatureKey loaded with id + 1 is used. The result is null when
        // neither exists or when loading the app label fails. The FeatureKey is loaded even when
        // the stored package is used.
        String name = null;
        FeatureKey featureKey = FeatureKeyProvider.loadFeatureKey(id + 1);
        ShortCutDao shortCutDao = new ShortCutDao(context);
        ShortPackageInfo packageInfo = shortCutDao.getShortPackageInfo(id,0);

        if (packageInfo != null) {
            String packName = packageInfo.getPackageName();
            // Only the text before the first colon decides between a built-in entry and an
            // installed app; a name without a colon is treated as an app package as a whole.
            String first = packName.split(":")[0];
            if (first != null && first.equals("_I_think_none_will_use_this_packname__1024__")) {
                ShortCutBean shortCutBean = getShortCutBean(context, packName);
                name = shortCutBean.getName();

            } else {
                // When the package has no launch entry, resolveInfo is null, the
                // NullPointerException is swallowed by the catch, and name stays null.
                ResolveInfo resolveInfo = CommonUtils.getLaunchInfo(packageInfo.getPackageName(), context);
                PackageManager pm = context.getPackageManager();
                try {
                    name = resolveInfo.loadLabel(pm).toString();
                } catch (Exception e) {
                }

            }

        } else {
            if (featureKey != null) {

                String first = featureKey.packname.split(":")[0];
                if (first != null && first.equals("_I_think_none_will_use_this_packname__1024__")) {
                    ShortCutBean shortCutBean = getShortCutBean(context, featureKey.packname);
                    name = shortCutBean.getName();

                } else {

                    // The == test works because getLocale only ever returns the Locale constants
                    // themselves; English and every other case use name_en.
                    name = getLocale(context) == Locale.SIMPLIFIED_CHINESE ? featureKey.name
                            : featureKey.name_en;
                }

            }

        }
        return name;

    }

    /**
     * 获取默认应用卡片
     * @return
     */
    public static List<ShortCutBean> getDefaultShortCuts() {
        // The three arrays are parallel and read with the same index, so they must keep the same
        // length and order, or entries get the wrong icon or the loop throws
        // ArrayIndexOutOfBoundsException.
        List<ShortCutBean> packageInfos = new ArrayList<ShortCutBean>();
        String[] names = new String[]{"扫一扫", "支付宝付款", "快速电话本", "导航键", "常用应用", "快捷文件夹"};
        String[] packNames = new String[]{"_I_think_none_will_use_this_packname__1024__:sc_scan_short",
                "_I_think_none_will_use_this_packname__1024__:sc_alipay_pay",
                "_I_think_none_will_use_this_packname__1024__:sc_dial",
                "_I_think_none_will_use_this_packname__1024__:sc_guide_buttom",
                "_I_think_none_will_use_this_packname__1024__:sc_common_use_app",
                "_I_think_none_will_use_this_packname__1024__:sc_quick_file"};
        int[] iconIds = new int[]{R.drawable.alipay_scan,
                R.drawable.alipay_pay, R.drawable.dial,R.drawable.icon_navigator , R.drawable.icon_common_app,
                R.drawable.icon_quick_file};
        for (int i = 0; i < names.length; i++) {
            ShortCutBean packageInfo = new ShortCutBean();
            packageInfo.setName(names[i]);
            packageInfo.setPack_name(packNames[i]);
            packageInfo.setIcon(iconIds[i]);
            packageInfos.add(packageInfo);
        }
        return packageInfos;
    }

    public static void startComponent(Context context, String pkg, String cls) {

        // Starts the named activity of another package in a new task and passes this app's package
        // name as the packageName extra. Every exception, including a missing activity or a denied
        // start, is silently ignored.
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ComponentName cn = new ComponentName(pkg, cls);
            intent.setComponent(cn);
            intent.putExtra("packageName", context.getPackageName());
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    public static boolean isActdZero(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The default is "1", so this returns false until markActd has written "0".
        String actd = sharedPreferences.getString("actd", "1");
        return actd.equals("0");
    }

    //娱乐button
    public static List<ShortCutBean> getEntertainmentShortCuts() {
        // Four entries by default and three on ROM_NO_CAMOUFLAGE; all three arrays are replaced
        // together so they stay aligned.
        List<ShortCutBean> packageInfos = new ArrayList<ShortCutBean>();
        String[] names = new String[]{"游戏助手", "发表情", "伪装来电", "乐视视频"};
        String[] packNames = new String[]{"_I_think_none_will_use_this_packname__1024__:sc_game_helper",
                "_I_think_none_will_use_this_packname__1024__:sc_emoji",
                "_I_think_none_will_use_this_packname__1024__:sc_camouflag_phone",
                "_I_think_none_will_use_this_packname__1024__:sc_letv_video"};
        int[] iconIds = new int[]{R.drawable.icon_game_helper, R.drawable.icon_emoji, R.drawable.icon_camouflags_phone, R.drawable.video};
        if (MoApplication.getInstance().getRom().toUpperCase().equals(AppConstants.ROM_NO_CAMOUFLAGE)) {//该ROM去掉伪装来电
            names = new String[]{"游戏助手", "发表情", "乐视视频"};
            packNames = new String[]{"_I_think_none_will_use_this_packname__1024__:sc_game_helper",
                    "_I_think_none_will_use_this_packname__1024__:sc_emoji",
                    "_I_think_none_will_use_this_packname__1024__:sc_letv_video"};
            iconIds = new int[]{R.drawable.icon_game_helper, R.drawable.icon_emoji, R.drawable.video};
        }
        for (int i = 0; i < names.length; i++) {
            ShortCutBean packageInfo = new ShortCutBean();
            packageInfo.setName(names[i]);
            packageInfo.setPack_name(packNames[i]);
            packageInfo.setIcon(iconIds[i]);
            packageInfos.add(packageInfo);
        }
        return packageInfos;
    }

    /**
     * 修改ACTD
     *
     * @param context
     */
    public static void markActd(Context context) {
        // Writes "0" synchronously with commit, after which isActdZero returns true.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("actd", "0");
        editor.commit();
    }

    /**
     * 显示微信遮盖提示
     */
    public static void showOverlayWindow(Context context, int position) {
        // The position is used only when the window is created; a later call with another position
        // shows the existing window unchanged until dismissOverlayWindow clears it.
        if (overlayWindow == null) {
            overlayWindow = new WechatCoverWindow(context, position);
        }
        overlayWindow.show();
    }

    /**
     * 隐藏
     */
    public static void dismissOverlayWindow() {
        // Clearing the reference after dismiss makes the next showOverlayWindow build a new window
        // with its own position.
        if (overlayWindow != null) {
            overlayWindow.dismiss();
            overlayWindow = null;
        }
    }

    /**
     * 安装应用
     *
     * @param path
     */
    public static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The path is parsed as given, so it must already be a URI with a scheme; a plain file
        // path parses to a URI without one. No ActivityNotFoundException is caught here, so the
        // caller sees it when no installer handles the intent.
        intent.setDataAndType(Uri.parse(path), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * 悬浮球
     *
     * @return
     */
    public static List<ShortCutBean> getFloatToolShortCuts() {
        // Eight entries, the floating ball first. The scan entry here always carries the
        // alipay_scan icon, whatever the stored scan type, unlike the icon chosen in
        // getShortCutBean.
        List<ShortCutBean> packageInfos = new ArrayList<ShortCutBean>();
        String[] names = new String[]{"悬浮球", "手电筒", "手机加速", "夜间模式", "小应用",
                "扫一扫", "录音", "伪装来电"};
        String[] packNames = new String[]{"_I_think_none_will_use_this_packname__1024__:sc_floatball",
                "_I_think_none_will_use_this_packname__1024__:sc_light",
                "_I_think_none_will_use_this_packname__1024__:sc_acceleration",
                "_I_think_none_will_use_this_packname__1024__:sc_protect_eyes",
                "_I_think_none_will_use_this_packname__1024__:sc_small_app",
                "_I_think_none_will_use_this_packname__1024__:sc_scan_short",
                "_I_think_none_will_use_this_packname__1024__:sc_take_record",
                "_I_think_none_will_use_this_packname__1024__:sc_camouflag_phone"};
        int[] iconIds = new int[]{R.drawable.float_windows_ball,
                R.drawable.light,
                R.drawable.acceleration,
                R.drawable.protect_eyes,
                R.drawable.icon_small_app,
                R.drawable.alipay_scan,
                R.drawable.record,
                R.drawable.icon_camouflags_phone};

        for (int i = 0; i < names.length; i++) {
            ShortCutBean packageInfo = new ShortCutBean();
            packageInfo.setName(names[i]);
            packageInfo.setPack_name(packNames[i]);
            packageInfo.setIcon(iconIds[i]);
            packageInfos.add(packageInfo);
        }
        return packageInfos;
    }

    public static Locale getLocale(Context context) {
        String lang = SettingsUtils.getLanguage(context);
        // Simplified Chinese is the default for any setting other than "CN", "US" or "flSystem".
        // "flSystem" follows the device: a language containing zh gives Chinese, anything else
        // English. A null setting throws NullPointerException at equals.
        Locale locale = Locale.SIMPLIFIED_CHINESE;
        if (lang.equals("CN")) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if (lang.equals("US")) {
            locale = Locale.ENGLISH;
        } else if (lang.equals("flSystem")) {
            locale = Locale.getDefault().getLanguage().contains("zh") ? Locale.SIMPLIFIED_CHINESE : Locale.ENGLISH;
        }
        return locale;
    }

    /**
     * 全局遮盖提示
     *
     * @param context
     * @param position
     */
    public static void showScreenOverlay(Context context, int position) {
        // Same lazy reuse as showOverlayWindow: the position counts only when the window is first
        // built.
        if (screenOverlay == null) {
            screenOverlay = new AccessGuideWindow(context, position);
        }
        screenOverlay.show();

    }

    /**
     * 服务是否正在运行
     *
     * @return result
     */
    public static boolean isServiceRunning(Context context, String className) {
        // At most 100 running services are examined, and only the class name is compared, so a
        // class of the same name in another package also matches. From Android 8.0
        // getRunningServices reports only the caller's own services.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(100);

        // 判断是否有类名为className的服务实例在运行
        if (serviceList.size() > 0) {
            for (int i = 0; i < serviceList.size(); i++) {
                ActivityManager.RunningServiceInfo serviceInfo = serviceList.get(i);
                ComponentName serviceName = serviceInfo.service;
                if (serviceName.getClassName().equals(className)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取ActivateSerialDTO
     * @param context
     * @return
     */
    public static ActivateSerialDTO getActivateSerial(Context context) {
        // Reverses saveActivateSerial. When the key is absent, decoding the default yields no
        // bytes and the ObjectInputStream constructor throws, so null stands for missing data,
        // corrupt data or a class that no longer deserializes. Every call deserializes again and
        // returns a new object.
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            byte[] base64 = Base64.decode(sharedPreferences.getString("activateDTO", "").getBytes(), Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(base64);
            ObjectInputStream bis = new ObjectInputStream(bais);
            return (ActivateSerialDTO) bis.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * 快捷文件夹
     *
     * @return
     */
    public static List<ShortCutBean> getQuickFileShortCuts() {
        // Eight folder categories; the travel entry uses icon_bike, the same drawable as the
        // share-bike shortcut. The names are the same category strings that handleShortcut passes
        // to showQuickFolder for these pack names.
        List<ShortCutBean> packageInfos = new ArrayList<ShortCutBean>();
        String[] names = new String[]{"新闻", "社交", "视频", "音乐", "出行", "购物", "拍照", "生活"};
        String[] packNames = new String[]{"_I_think_none_will_use_this_packname__1024__:sc_quick_file_news",
                "_I_think_none_will_use_this_packname__1024__:sc_quick_file_social",
                "_I_think_none_will_use_this_packname__1024__:sc_quick_file_video",
                "_I_think_none_will_use_this_packname__1024__:sc_quick_file_music",
                "_I_think_none_will_use_this_packname__1024__:sc_quick_file_travel",
                "_I_think_none_will_use_this_packname__1024__:sc_quick_file_shopping",
                "_I_think_none_will_use_this_packname__1024__:sc_quick_file_photograph",
                "_I_think_none_will_use_this_packname__1024__:sc_quick_file_life"};

        int[] iconIds = new int[]{R.drawable.icon_quick_file_news, R.drawable.icon_quick_file_social,
                R.drawable.icon_quick_file_video, R.drawable.icon_quick_file_music,
                R.drawable.icon_bike, R.drawable.icon_quick_file_shopping,
                R.drawable.icon_quick_file_photograph, R.drawable.icon_quick_file_life,};
        for (int i = 0; i < names.length; i++) {
            ShortCutBean packageInfo = new ShortCutBean();
            packageInfo.setName(names[i]);
            packageInfo.setPack_name(packNames[i]);
            packageInfo.setIcon(iconIds[i]);
            packageInfos.add(packageInfo);
        }
        return packageInfos;
    }

    /**
     * 获取SeeEveryDayBean
     * @param context
     * @return
     */
    public static SeeEveryDayBean getSeeEveryDayBean(Context context) {
        // Same decoding as getActivateSerial for the SeeEveryDayBean key; null when nothing
        // readable is stored.
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            byte[] base64 = Base64.decode(sharedPreferences.getString("SeeEveryDayBean", "").getBytes(), Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(base64);
            ObjectInputStream bis = new ObjectInputStream(bais);
            return (SeeEveryDayBean) bis.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //导航button
    public static List<ShortCutBean> getNavigationShortCuts() {
        // Five system-key entries. In handleShortcut, sc_back_once needs the accessibility
        // service, sc_recently tries a status-bar call before falling back to it, sc_home uses a
        // HOME intent and sc_back_app needs usage access.
        List<ShortCutBean> packageInfos = new ArrayList<ShortCutBean>();
        String[] names = new String[]{"返回键", "Home键", "任务键", "上一个应用", "一键锁屏"};
        String[] packNames = new String[]{"_I_think_none_will_use_this_packname__1024__:sc_back_once",
                "_I_think_none_will_use_this_packname__1024__:sc_home",
                "_I_think_none_will_use_this_packname__1024__:sc_recently",
                "_I_think_none_will_use_this_packname__1024__:sc_back_app",
                "_I_think_none_will_use_this_packname__1024__:sc_lock_screen"};
        int[] iconIds = new int[]{R.drawable.icon_back, R.drawable.home, R.drawable.recently,
                R.drawable.icon_back_app, R.drawable.icon_lock};
        for (int i = 0; i < names.length; i++) {
            ShortCutBean packageInfo = new ShortCutBean();
            packageInfo.setName(names[i]);
            packageInfo.setPack_name(packNames[i]);
            packageInfo.setIcon(iconIds[i]);
            packageInfos.add(packageInfo);
        }
        return packageInfos;
    }

    /**
     * 获取SmallAppBean
     * @param context
     * @return
     */
    public static SmallAppBean getSmallAppBean(Context context) {
        // Same decoding as getActivateSerial for the SmallAppBean key; null when nothing readable
        // is stored.
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            byte[] base64 = Base64.decode(sharedPreferences.getString("SmallAppBean", "").getBytes(), Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(base64);
            ObjectInputStream bis = new ObjectInputStream(bais);
            return (SmallAppBean) bis.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 添加扫一扫
     *
     * @return
     */
    public static List<ShortCutBean> getScanShortCuts() {
        // Each pack name is the scan shortcut's pack name with a second sc_ part appended, and
        // handleShortcut and getShortCutBean give every one of them its own case.
        List<ShortCutBean> packageInfos = new ArrayList<ShortCutBean>();
        String[] names = new String[]{"可选菜单", "微信扫一扫", "支付宝扫一扫", "网页扫一扫"};
        String[] packNames = new String[]{"_I_think_none_will_use_this_packname__1024__:sc_scan_shortsc_scan_menu",
                "_I_think_none_will_use_this_packname__1024__:sc_scan_shortsc_wechat_scan",
                "_I_think_none_will_use_this_packname__1024__:sc_scan_shortsc_alipay_scan",
                "_I_think_none_will_use_this_packname__1024__:sc_scan_shortsc_scan_web"};
        int[] iconIds = new int[]{R.drawable.scan_menu, R.drawable.wechat_scan, R.drawable.alipay_scan, R.drawable.scan_web};
        for (int i = 0; i < names.length; i++) {
            ShortCutBean packageInfo = new ShortCutBean();
            packageInfo.setName(names[i]);
            packageInfo.setPack_name(packNames[i]);
            packageInfo.setIcon(iconIds[i]);
            packageInfos.add(packageInfo);
        }
        return packageInfos;
    }

    /**
     * 获取模板风格
     * @param context
     * @return
     */
    public static int getTemplateType(Context context){
        // Derives the layout style from the first template's points: 2 when the third point's
        // dotA.w is 0, otherwise 3 when the fourth point's is 0, otherwise 4. Example: widths [5,
        // 5, 0, 0] give 2, because the third point is checked first. A missing DTO, template list,
        // first template or point list gives 4. An empty template list or fewer points than an
        // index needs throws IndexOutOfBoundsException.
        ActivateSerialDTO activateSerialDTO = ShortCutUtils.getActivateSerial(context);
        if (activateSerialDTO != null) {
            List<TemplateDTO> templateDTOs = activateSerialDTO.templateDTOs;
            if (templateDTOs != null) {
                TemplateDTO templateDTO = templateDTOs.get(0);
                if (templateDTO != null) {
                    int type = 4;
                    List<PointDTO> pointDTOs = templateDTO.pointDTOs;
                    if (pointDTOs != null && pointDTOs.get(2).dotA.w == 0) {
                        type = 2;
                    } else if (pointDTOs != null && pointDTOs.get(3).dotA.w == 0) {
                        type = 3;
                    } else {
                        type = 4;
                    }
                    return type;
                }
            }
        }
        return 4;
    }

    /**
     * 快捷键
     *
     * @return
     */
    public static List<ShortCutBean> getQuickShortCuts(Context context) {
        // quickApps from the stored activation DTO gates a few pack names. Without a DTO, or with
        // a DTO whose quickApps is null, the gate is off and every entry is kept.
        List<String> quickApps = new ArrayList<String>();
        if (ShortCutUtils.getActivateSerial(context) != null) {
            quickApps = ShortCutUtils.getActivateSerial(context).quickApps;
        }
        String[] names = new String[]{"截屏", "手电筒", "手机加速", "夜间模式", "录音", "搜索", "小应用"};
        String[] packNames = new String[]{"_I_think_none_will_use_this_packname__1024__:sc_take_screen",
                "_I_think_none_will_use_this_packname__1024__:sc_light",
                "_I_think_none_will_use_this_packname__1024__:sc_acceleration",
                "_I_think_none_will_use_this_packname__1024__:sc_protect_eyes",
                "_I_think_none_will_use_this_packname__1024__:sc_take_record",
                "_I_think_none_will_use_this_packname__1024__:sc_take_photo",
                "_I_think_none_will_use_this_packname__1024__:sc_small_app"};
        int[] iconIds = new int[]{R.drawable.sceen,
                R.drawable.light, R.drawable.acceleration, R.drawable.protect_eyes, R.drawable.record, R.drawable.search, R.drawable.icon_small_app};
        List<ShortCutBean> packageInfos = new ArrayList<ShortCutBean>();
        // On ROM_NO_CAPTURE the screenshot entry is removed from the arrays outright, independent
        // of quickApps.
        if (MoApplication.getInstance().getRom().toUpperCase().equals(AppConstants.ROM_NO_CAPTURE)) {
            names = new String[]{"手电筒", "手机加速", "夜间模式", "录音", "搜索","小应用"};
            packNames = new String[]{"_I_think_none_will_use_this_packname__1024__:sc_light",
                    "_I_think_none_will_use_this_packname__1024__:sc_acceleration",
                    "_I_think_none_will_use_this_packname__1024__:sc_protect_eyes",
                    "_I_think_none_will_use_this_packname__1024__:sc_take_record",
                    "_I_think_none_will_use_this_packname__1024__:sc_take_photo",
                    "_I_think_none_will_use_this_packname__1024__:sc_small_app"};
            iconIds = new int[]{R.drawable.light, R.drawable.acceleration, R.drawable.protect_eyes, R.drawable.record, R.drawable.search, R.drawable.icon_small_app};
        }
        for (int i = 0; i < names.length; i++) {
            ShortCutBean packageInfo = new ShortCutBean();
            packageInfo.setName(names[i]);
            packageInfo.setPack_name(packNames[i]);
            packageInfo.setIcon(iconIds[i]);
            // Of the four gated names, only sc_take_screen occurs in the arrays above, so the
            // screenshot entry is dropped when quickApps exists and does not contain it.
            if (packNames[i].equals("_I_think_none_will_use_this_packname__1024__:sc_letv_video") && quickApps != null &&
                    !quickApps.contains("_I_think_none_will_use_this_packname__1024__:sc_letv_video")) {
                continue;
            }
            if (packNames[i].equals("_I_think_none_will_use_this_packname__1024__:sc_take_screen") && quickApps != null &&
                    !quickApps.contains("_I_think_none_will_use_this_packname__1024__:sc_take_screen")) {
                continue;
            }
            if (packNames[i].equals("_I_think_none_will_use_this_packname__1024__:sc_recently") && quickApps != null &&
                    !quickApps.contains("_I_think_none_will_use_this_packname__1024__:sc_recently")) {
                continue;
            }
            if (packNames[i].equals("_I_think_none_will_use_this_packname__1024__:sc_on_taxi") && quickApps != null &&
                    !quickApps.contains("_I_think_none_will_use_this_packname__1024__:sc_on_taxi")) {
                continue;
            }
            packageInfos.add(packageInfo);
        }
        return packageInfos;
    }

    /**
     * 隐藏
     */
    public static void dismissScreenOverlay() {
        // Uses hide rather than dismiss, then clears the reference so the next showScreenOverlay
        // builds a window with its new position.
        if (screenOverlay != null) {
            screenOverlay.hide();
            screenOverlay = null;
        }
    }

    /**
     * 获取剩余开关屏时间
     *
     * @param context
     * @return
     */
    public static long getRemainingCooldown(Context context) {
        // Milliseconds left of a 4600 ms window measured from the time SettingsUtils.getTime
        // returns, or 0 once more than 4600 ms have passed. Example: a time 1000 ms ago gives
        // 3600, and one 5000 ms ago gives 0. A stored time in the future gives more than 4600.
        // Launch fallbacks use a non-zero result to show delayedDialog for that long.
        long start = SettingsUtils.getTime(context);
        if (System.currentTimeMillis() - start > 4600L) {
            return 0;
        }
        return 4600L - (System.currentTimeMillis() - start);
    }

    /**
     * 获取最近打开应用
     *
     * @return
     */
    @TargetApi(21)
    public static List<NewRecentBean> getRecentApps() {
        // Builds up to eight apps for the common-app list: usage stats of the last hour are
        // filtered and merged per package, sorted by the chosen order, and then the white-list
        // packages are inserted at the front.
        ShortCutDao shortCutDao = new ShortCutDao(MoApplication.getInstance());
        // Black-listed packages never appear. White-listed packages are skipped in the usage pass
        // and re-inserted at fixed positions further down, unless they are also black-listed.
        List<String> privateApps = shortCutDao.getRecentBlackPackages();
        List<String> defaultPrivateApps = shortCutDao.getRecentWhitePackages();
        Map<String, NewRecentBean> packageNames = new HashMap<>();
        UsageStatsManager usageStatsManager = getUsageStatsManager(MoApplication.getInstance());
        List<UsageStats> list = new ArrayList<>();
        Calendar cal = Calendar.getInstance();
        long endTime = cal.getTimeInMillis();
        cal.add(Calendar.HOUR_OF_DAY, -1);
        long startTime = cal.getTimeInMillis();
        // Apps last used before clear_common_use_time are left out, so after a clear an app
        // reappears only once it has been used again.
        long clearTime = (long) SpUtils.getPref(MoApplication.getInstance(), "clear_common_use_time", 0L);
        // Daily buckets overlapping the last hour are returned, so foreground totals can span the
        // whole day rather than just the hour. Without usage access the returned list is empty.
        list = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, startTime, endTime);
        // The default value 1 sorts by summed foreground time; any other value sorts by last-used
        // time. Both orders put the largest value first.
        int type = (int) SpUtils.getPref(MoApplication.getInstance(), "change_common_recent_app", 1);
        Comparator<NewRecentBean> cmp;
        if (type == 1) {
            cmp = new Comparator<NewRecentBean>() {
                @Override
                public int compare(NewRecentBean lhs, NewRecentBean rhs) {
                    // Equal use times compare as equal, so they keep their current order.
                    return Long.compare(rhs.getUseTime(), lhs.getUseTime());
                }
            };
        } else {
            cmp = new Comparator<NewRecentBean>() {
                @Override
                public int compare(NewRecentBean lhs, NewRecentBean rhs) {
                    return Long.compare(rhs.getLastUsed(), lhs.getLastUsed());
                }
            };
        }
        for (UsageStats usageStats : list) {
            if (privateApps.contains(usageStats.getPackageName()) || defaultPrivateApps.contains(usageStats.getPackageName())) {
                continue;
            }
            // A stat is kept only when it was used after the clear time, has non-zero foreground
            // time, is not a systemui package and has a launch entry.
            if (usageStats.getLastTimeUsed() > clearTime && usageStats.getTotalTimeInForeground() != 0 && !usageStats.getPackageName().contains("android.systemui")
                && CommonUtils.getLaunchInfo(usageStats.getPackageName(),MoApplication.getInstance())!=null) {
                // A package can appear in several buckets. Foreground times are summed, while
                // lastUsed keeps the value of the first bucket that was seen.
                if (packageNames.containsKey(usageStats.getPackageName())) {
                    NewRecentBean value = packageNames.get(usageStats.getPackageName());
                    long totalTime = value.getUseTime() + usageStats.getTotalTimeInForeground();
                    value.setUseTime(totalTime);
                    packageNames.put(usageStats.getPackageName(), value);
                } else {
                    NewRecentBean newRecentBean = new NewRecentBean();
                    newRecentBean.setUseTime(usageStats.getTotalTimeInForeground());
                    newRecentBean.setPackageName(usageStats.getPackageName());
                    newRecentBean.setLastUsed(usageStats.getLastTimeUsed());
                    packageNames.put(usageStats.getPackageName(), newRecentBean);
                }

            }
        }
        List<NewRecentBean> newlist = new ArrayList<>();
        for(Map.Entry<String, NewRecentBean> entrySet:packageNames.entrySet()){
             newlist.add(entrySet.getValue());
        }
        Collections.sort(newlist,cmp);
        // White-list entry i is inserted at index i when the list is long enough, otherwise it is
        // appended. Example: sorted [A, B] and white list [W1, W2, W3] give [W1, A, B], then [W1,
        // W2, A, B], then [W1, W2, W3, A, B]. Inserted beans carry only a package name, with zero
        // times.
        for(int i = 0;i<defaultPrivateApps.size();i++){
            if(!privateApps.contains(defaultPrivateApps.get(i))) {
                NewRecentBean subBean = new NewRecentBean();
                subBean.setPackageName(defaultPrivateApps.get(i));
                if(newlist.size()-1>=i ) {
                    newlist.add(i,subBean);
                }else{
                    newlist.add(subBean);
                }
            }
        }
        // subList returns a view backed by newlist, not a copy.
        if(newlist.size()>8){
            return newlist.subList(0,8);
        }else{
            return newlist;
        }
    }

    /**
     * 震动提示
     *
     * @param context
     */
    public static void vibrateIfEnabled(Context context) {
        // The pattern {0, 50} means no delay and then 50 ms of vibration, and repeat index -1
        // plays it once. Nothing happens while the shock setting is off.
        if (SettingsUtils.getShock(context)) {
            if (vibrator == null) {
                vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            }
            long[] patter = {0, 50};
            vibrator.vibrate(patter, -1);
        }
    }

    public static boolean hasUsageStatsPermission() {
        // Same test as hasUsageAccess, written with the OPSTR constant: only MODE_ALLOWED counts
        // as granted, so MODE_DEFAULT gives false, and KITKAT or lower keeps the initial
        // MODE_ALLOWED.
        boolean granted = false;
        AppOpsManager appOps = (AppOpsManager) MoApplication.getInstance().getSystemService(Context.APP_OPS_SERVICE);
        int mode = AppOpsManager.MODE_ALLOWED;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), MoApplication.getInstance().getPackageName());
        }
        granted = mode == AppOpsManager.MODE_ALLOWED;
        return granted;
    }

    /**
     * Returns the most recently used qualifying entry from the last hour's daily buckets, or null
     * when none qualifies. The comparator also writes a debug log on every comparison.
     */
    @TargetApi(21)
    public static UsageStats getLastUsedApp() {
        UsageStatsManager mUsageStatsManager = (UsageStatsManager) MoApplication.getInstance().getSystemService(Context.USAGE_STATS_SERVICE);
        List<UsageStats> list = new ArrayList<>();
        Calendar cal = Calendar.getInstance();
        long now = cal.getTimeInMillis();
        cal.add(Calendar.HOUR, -1);
        long startTime = cal.getTimeInMillis();
        List<UsageStats> logs = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, startTime, now);
        Comparator<UsageStats> cmp = new Comparator<UsageStats>() {
            @Override
            public int compare(UsageStats lhs, UsageStats rhs) {
                long length = rhs.getLastTimeUsed() - lhs.getLastTimeUsed();
                LogUtils.d("trace", "应用包名:" + length);
                return Long.compare(rhs.getLastTimeUsed(), lhs.getLastTimeUsed());
            }
        };
        for (UsageStats usageStats : logs) {
            ResolveInfo resolveInfo = CommonUtils.getLaunchInfo(usageStats.getPackageName(), MoApplication.getInstance());
            // Packages without a launch entry are kept only when their name contains launcher or
            // home, so the home screen can be the result; systemui is excluded even when it has a
            // launch entry.
            if (resolveInfo == null && usageStats.getPackageName().contains("launcher")) {
                list.add(usageStats);
            } else if (resolveInfo == null && usageStats.getPackageName().contains("home")) {
                list.add(usageStats);
            } else if (!usageStats.getPackageName().contains("android.systemui")) {
                if (resolveInfo != null) {
                    list.add(usageStats);
                }
            }
        }
        Collections.sort(list, cmp);
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * 震动提示
     *
     * @param context
     */
    public static void vibrate(Context context) {
        // Same single 50 ms pulse as vibrateIfEnabled, but without checking the shock setting.
        if (vibrator == null) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        long[] patter = {0, 50};
        vibrator.vibrate(patter, -1);
    }

    /**
     * 保存状态栏高度
     */
    public static void saveStatusBarHeight(Context mContext) {
        Resources resources = mContext.getResources();
        // Looks up the framework dimen status_bar_height by name. If the lookup finds nothing it
        // returns 0, and getDimensionPixelSize(0) throws Resources.NotFoundException before
        // anything is stored.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen",
                "android");
        int statusbarheight = resources.getDimensionPixelSize(resourceId);
        SpUtils.putPref(mContext, "StatusBar_Height", statusbarheight);
    }

    /**
     * 上报统计数据
     */
    public static void uploadSerial(Context context) {
        // Sends every local action record as one JSON string in the data parameter; nothing is
        // sent when that string is null or empty.
        String serialJson = FeatureKeyProvider.getActionsJson();
        if (!TextUtils.isEmpty(serialJson)) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("data", serialJson);
            JsonObjectRequest request = AppRequests.getConfigRequest(params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Only result code 200 deletes records through deleteExpiredRecords. Other
                    // codes and network errors leave them for the next upload.
                    switch (TParasJson.getResult(response).code) {
                        case 200:
                            FeatureKeyProvider.deleteExpiredRecords();
                            break;
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });

            VolleyManager.getInstance(context).addToRequestQueue(request);
        }
    }

    /**
     * 上报APP信息
     */
    public static void uploadActivateInfo(Context context) {
        //上传昨天的使用情况
        if (!TextUtils.isEmpty(FeatureKeyProvider.getActionLabels(DateUtils.getYesterdayDate()))) {
            // Yesterday's labels are sent with the IMEI, the app version code and yesterday's
            // date.
            HashMap<String, Object> params = new HashMap<>();
            params.put("imei", MoApplication.getInstance().getIMEI());
            params.put("version", CommonUtils.getVersionCode(context));
            params.put("time", DateUtils.getYesterdayDate());
            params.put("act", FeatureKeyProvider.getActionLabels(DateUtils.getYesterdayDate()));
            JsonObjectRequest request = AppRequests.getStaticRequest(params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // ret 0 deletes yesterday's stored action state; any other value keeps it, so
                    // a later call sends it again.
                    int ret = response.optInt("ret");
                    switch (ret) {
                        case 0:
                            FeatureKeyProvider.deleteActionState(DateUtils.getYesterdayDate());
                            break;
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });

            VolleyManager.getInstance(context).addToRequestQueue(request);
        }
        //上传今天的使用情况
        if (!TextUtils.isEmpty(FeatureKeyProvider.getActionLabels(DateUtils.getCurrentDate()))) {
            // Today's labels are sent the same way, but the switch on the response has no cases,
            // so today's state stays stored and goes out again on each call until it becomes
            // yesterday's.
            HashMap<String, Object> params = new HashMap<>();
            params.put("imei", MoApplication.getInstance().getIMEI());
            params.put("version", CommonUtils.getVersionCode(context));
            params.put("time", DateUtils.getCurrentDate());
            params.put("act", FeatureKeyProvider.getActionLabels(DateUtils.getCurrentDate()));
            JsonObjectRequest request = AppRequests.getStaticRequest(params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    switch (TParasJson.getResult(response).code) {
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });

            VolleyManager.getInstance(context).addToRequestQueue(request);
        }
    }

    /**
     * 是第几天使用
     * @param context
     * @return
     */
    public static int getDaysSinceFirstUse(Context context) {
        // Counts whole calendar days between the first-active day and today. The stored yyyy-MM-dd
        // HH:mm:ss value is cut to its date at midnight, today's date text is parsed the same way,
        // and the difference in milliseconds is divided by 86400000. Example: a first use at 23:50
        // yesterday gives 1 a few minutes later. A parse failure leaves the result at 0.
        int diff = 0;
        String last = SettingsUtils.getFirstActiveTime(context);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            //解析首次使用时间
            Date lastDate = sdf2.parse(last);
            //转化成时间戳
            long lastDateL = lastDate.getTime();

            Date m = sdf.parse(sdf.format(lastDateL));
            // DateUtils.getCurrentDate has to return yyyy-MM-dd text for this parse to succeed;
            // otherwise the catch returns 0.
            long mNow = sdf.parse(DateUtils.getCurrentDate()).getTime();
            long mDiff = mNow - m.getTime();
            diff = (int) (mDiff / (24 * 60 * 60 * 1000));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return diff;
    }

    /**
     * 开关通知
     */
    public static void toggleNotificationListener(Context context) {
        // Disables and then re-enables the NotificationRed component, so it ends up enabled.
        // Swapping the two calls would leave it disabled. DONT_KILL_APP keeps this process running
        // through both changes.
        LogUtils.d("RedPackageActivitytoggle","toggleNotificationListenerService");
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(new ComponentName(context, NotificationRed.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(new ComponentName(context, NotificationRed.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    public static UsageStatsManager getUsageStatsManager(Context context) {
        // Casts the usage-stats system service, which exists from API 21.
        return (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
    }

    /**
     * 显示夜间模式的通知
     *
     * @param context
     */
    public static void showProtectEyesNotification(Context context) {
        //点击退出护眼模式
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String emuiVersion = CommonUtils.getSystemProperty("ro.build.version.emui");
        if (emuiVersion != null && emuiVersion.length() > 10) {
            emuiVersion = emuiVersion.substring(10);
        }
        Intent intent = new Intent();
        intent.setAction("moping_intent_protect_eyes");
        // Request code 18 is also used by the countdown's broadcast; because the two actions
        // differ, each gets its own PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 18, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Built once and cached. Later calls re-post the same object under id 20, so different
        // text needs cancelProtectEyesNotification first.
        if (protectEyesNotification == null) {
            protectEyesNotification = new NotificationCompat.Builder(context.getApplicationContext())
                    .setContentTitle("夜间模式")
                    .setContentText("正在护眼中，点击退出护眼模式")
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.white)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon))
                    .build();
            // Assigning flags replaces the builder's flags with FLAG_ONGOING_EVENT alone, so the
            // user cannot swipe the notification away.
            protectEyesNotification.flags = Notification.FLAG_ONGOING_EVENT;
        }
        mNotificationManager.notify(20, protectEyesNotification);
    }

    public static void cancelProtectEyesNotification(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears the cache so the next show rebuilds the notification; cancel(20) runs even when
        // nothing was posted.
        if (protectEyesNotification != null) {
            protectEyesNotification = null;
        }
        mNotificationManager.cancel(20);
    }

    /**
     * 关闭护眼浮窗（如已开启）
     */
    public static void eyeProtectRemove(Context context) {
        // Acts only while the eye overlay is showing. It repeats the off branch of
        // toggleProtectEyes: setting cleared, overlay and watcher stopped, notification removed.
        if (EyeProtectManager.getInstance(context).isShowing()) {
            SettingsUtils.setFloatProtectEyes(context, false);
            EyeProtectManager.getInstance(context).stopProtect(context);
            EyeProtectManager.getInstance(context).stopWatch();
            cancelProtectEyesNotification(context);
        }
    }

    /**
     * Shows an ongoing notification, refreshed once per second, that counts down to the fake call.
     * It reads the same delay setting as scheduleFakeCall, so the countdown ends about when
     * message 3 fires.
     */
    public static void startCamouflageCountdown(final Context context) {
        final NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String name;
        Intent intent = new Intent();
        intent.setAction("moping_intent_camouflag_detail");
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 18, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The delay is in seconds except for the values 10 and 3, which are minutes: 5 gives 5000
        // ms, 3 gives 180000 ms and 10 gives 600000 ms.
        int time = (int) SpUtils.getPref(MoApplication.getInstance(), "camouflags_delay_time", 5);
        String data = (String) SpUtils.getPref(context, "camouflags_count", "未知来电");
        // The caller name is the text before ## in camouflags_count; without ## a fixed default
        // name is shown instead.
        if (data.contains("##")) {

            String names[] = data.split("##");
            name = names[0];
        } else {
            name = "小张";
        }
        final String name2 = name;
        long totalMs = (long) time * 1000;
        if (time == 10) {
            totalMs = (long) time * 1000 * 60;
        } else if (time == 3) {
            totalMs = (long) time * 1000 * 60;
        }
        // Starting again cancels the running timer, so repeated taps restart the countdown rather
        // than running two.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(totalMs, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick, delivered on the thread that created the timer, builds a new
                // notification with the formatted remaining time and re-posts it under id 22,
                // replacing the previous one.
                String str = DateUtils.formatMillisDuration(millisUntilFinished) + " 后"
                        + name2 + "打电话过来(点击取消)";
                // 显示时间
                countdownNotification =
                        new NotificationCompat.Builder(context.getApplicationContext())
                                .setContentTitle("魔屏")
                                .setContentText(str)
                                .setContentIntent(pendingIntent)
                                .setSmallIcon(R.drawable.white)
                                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon))
                                .build();
                countdownNotification.flags = Notification.FLAG_ONGOING_EVENT;
                mNotificationManager.notify(22, countdownNotification);
                LogUtils.i("trace", "测试通知栏刷新:" + millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // The application context is used here, not the one given to the start method, to
                // remove the notification and clear the static timer.
                cancelCamouflageCountdown(MoApplication.getInstance());
            }
        }.start();
    }

    public static void cancelCamouflageCountdown(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Both checks skip when nothing is running, and cancel(22) then has no visible effect, so
        // this can be called at any time.
        if (countdownNotification != null) {
            countdownNotification = null;
        }
        if(countDownTimer!=null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
        mNotificationManager.cancel(22);
    }

    /**
     * 通知栏显示伪装占线
     * @param context
     */
    public static void showCamouflageCallNotification(Context context) {
        // Ongoing notification id 21 whose tap sends the broadcast moping_intent_camouflag_calling
        // through request code 19. It is built once and reused until
        // cancelCamouflageCallNotification clears it.
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent();
        intent.setAction("moping_intent_camouflag_calling");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 19, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (camouflageCallNotification == null) {
            camouflageCallNotification = new NotificationCompat.Builder(context.getApplicationContext())
                    .setContentTitle("伪装占线")
                    .setContentText("伪装占线运行中,点击退出伪装占线模式")
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.white)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon))
                    .build();
            camouflageCallNotification.flags = Notification.FLAG_ONGOING_EVENT;
        }
        mNotificationManager.notify(21, camouflageCallNotification);
    }

    /**
     * 移除通知栏
     */
    public static void cancelCamouflageCallNotification(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Clearing the cache makes the next show build the notification again; cancel(21) runs
        // either way.
        if (camouflageCallNotification != null) {
            camouflageCallNotification = null;
        }
        mNotificationManager.cancel(21);
    }


    /**
     * Created once in showDelayedDialog with the first context passed; its window type is set
     * again before every show.
     */
    public static LoadingDialog delayedDialog;
    /**
     * Reused by showDownloadDialog, which replaces its text and click listener on every call.
     */
    static WarnDialog downloadDialog;
    /**
     * Replaced with a new guide window whenever usage access is requested; messageHandler case 1
     * hides the current one once access is granted.
     */
    public static AccessGuideWindow permissionDialog;
    /**
     * Created when the class initializes, so it binds to the Looper of the thread that first
     * touches ShortCutUtils; a thread without a Looper makes that initialization fail.
     */
    static Handler handler = new Handler();
    /**
     * Time of the last accepted launch in openWechatPay; taps within 5000 ms of it are rejected.
     */
    public static long lastTapTime = 0;
    /**
     * Replaced by a new dialog whenever the previous one is not showing.
     */
    private static CleanAnimationDialog accessHintDialog;
    /**
     * Created lazily by showShortcutMenu and dropped by dismissMenuDialog.
     */
    private static SearchDialog shortcutMenuDialog;
    /**
     * Fetched again from FlashlightManager.getInstance on every toggle.
     */
    private static FlashlightManager flashlightHelper;
    /**
     * Replaced by a new dialog whenever the previous one is not showing.
     */
    private static PermissionDialog accessibilityDialog;
    /**
     * Created with the first type passed; later showFolderDialog calls reuse it whatever type they
     * pass.
     */
    private static FloatCleanDialog folderDialog;

    /**
     * Drives two polling loops and the fake call. Messages 1 and 2 pair up: 1 re-checks usage
     * access every 500 ms until it is granted, and 2, posted 30 s after the start, removes both.
     * Messages 4 and 5 do the same for the accessibility service. Message 3 shows the fake
     * incoming call.
     */
    public static Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1://权限检查正常，如果dialog显示则隐藏
                    // On success the guide window is hidden, HomeActivity is brought back as
                    // single top, both pending messages are removed and a confirmation toast is
                    // shown.
                    if (ShortCutUtils.hasUsageAccess()) {
                        if (permissionDialog != null) {
                            permissionDialog.hide();
                        }
                        Intent dialogIntent = new Intent(MoApplication.getInstance(),
                                HomeActivity.class);
                        dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        MoApplication.getInstance().startActivity(dialogIntent);
                        messageHandler.removeMessages(1);
                        messageHandler.removeMessages(2);
                        Toast.makeText(MoApplication.getInstance(), "权限开启成功,可以正常使用了", Toast.LENGTH_SHORT).show();
                    } else {
                        // Not granted yet, so the next check is scheduled 500 ms later; only a
                        // grant or message 2 ends the loop.
                        messageHandler.sendEmptyMessageDelayed(1, 500);
                    }
                    break;
                case 2://超过限制时间，移除消息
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
                        // Request code 20 is also used by goHome, the lock-screen launch and
                        // openAccessibilitySettings; their intents differ in action or component,
                        // so each keeps its own PendingIntent.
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
                        // Service not connected yet, so the check repeats in 500 ms until it
                        // connects or message 5 stops it.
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
     * Pending message 3 is removed first, so only the latest request fires. The delay follows the
     * same unit rule as startCamouflageCountdown: 10 and 3 are minutes and every other value is
     * seconds. The eye overlay is turned off and the countdown notification is started after the
     * message is posted.
     */
    public static void scheduleFakeCall() {
        int time = (int) SpUtils.getPref(MoApplication.getInstance(), "camouflags_delay_time", 5);
        messageHandler.removeMessages(3);
        if (time == 10){
            messageHandler.sendEmptyMessageDelayed(3, time * 1000 * 60);
            ShortCutUtils.showRomTip(MoApplication.getInstance(), "10分钟后模拟来电");
        } else if(time ==3){
            messageHandler.sendEmptyMessageDelayed(3, time * 1000 * 60);
            ShortCutUtils.showRomTip(MoApplication.getInstance(), "3分钟后模拟来电");
        }else{
            messageHandler.sendEmptyMessageDelayed(3, time * 1000);
            ShortCutUtils.showRomTip(MoApplication.getInstance(), time + "秒钟后模拟来电");
        }
        ShortCutUtils.eyeProtectRemove(MoApplication.getInstance());
        ShortCutUtils.startCamouflageCountdown(MoApplication.getInstance());
    }

    public static void showCommonApps(int rank) {
        // With usage access the common-apps dialog is toggled: a visible dialog is dismissed,
        // otherwise it is shown and its list refreshed if recentApps has been loaded. The click is
        // tracked only in this branch. SYSTEM_ERROR_ROM gets TYPE_SYSTEM_ERROR and every other ROM
        // TYPE_SYSTEM_ALERT.
        if (hasUsageAccess()) {
            ShortCutUtils.trackQuickKeyClick(MoApplication.getInstance(), "常用应用", rank + 1);
            CommonUseAppDialog recentAppDialog = CommonUseAppDialog.getInstance(MoApplication.getInstance());
            if (MoApplication.getInstance().getRom().toUpperCase().equals(AppConstants.SYSTEM_ERROR_ROM)) {
                recentAppDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
            } else {
                recentAppDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            if (recentAppDialog.isShowing()) {
                recentAppDialog.dismiss();
            } else {
                recentAppDialog.showSized();
                if (CommonUseAppDialog.recentApps != null) {
                    recentAppDialog.refreshList();
                }
            }
        } else {
            // Without access the usage-access settings screen is opened, a guide window is shown
            // and the message 1/2 polling starts.
            Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(MoApplication.getInstance(), 10, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
                MoApplication.getInstance().startActivity(intent);
            }
            // A new guide window is created each time and assigned to permissionDialog in place of
            // the previous reference.
            permissionDialog = new AccessGuideWindow(MoApplication.getInstance(), 4);
            permissionDialog.show();
            //判断用户是否设置
            messageHandler.sendEmptyMessageDelayed(1, 500);
            messageHandler.sendEmptyMessageDelayed(2, 30 * 1000);
        }
    }

    public static void performBack(AccessibilityService service) {
        // Global actions exist from JELLY_BEAN, so older releases get a toast. Without the
        // connected service a hint dialog explains how to enable it.
        if (isAccessibilityEnabled()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                Toast.makeText(service, "Android 4.1 及以上系统才支持此功能，请升级后重试 ", Toast.LENGTH_LONG).show();
            } else {
                service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
            }
        } else {
            showAccessibilityHint("back");
        }
    }

    public static void goHome(Context context) {
        // MAIN with the HOME category starts the default launcher. The application-owned
        // PendingIntent is tried first, and startActivity from the given context runs only when
        // send throws CanceledException.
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
        // A new dialog is created only when none is showing, so taps while it is visible do
        // nothing. handleShortcut passes the rank as the source.
        if (accessHintDialog == null || accessHintDialog.isShowing() == false) {
            accessHintDialog = new CleanAnimationDialog(context, source);
            accessHintDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
            accessHintDialog.show();
        }
    }

    public static void showShortcutMenu(Context context, int type, String key) {
        if (shortcutMenuDialog == null) {
            shortcutMenuDialog = new SearchDialog(context);
        }
        // A visible dialog is dismissed and shown again so the new type and keyword take effect;
        // setSearchTypeAndKeyword is applied after show.
        if (shortcutMenuDialog.isShowing()) {
            shortcutMenuDialog.dismiss();
        }
        if (MoApplication.getInstance().getRom().toUpperCase().equals(AppConstants.SYSTEM_ERROR_ROM)) {
            shortcutMenuDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
        } else {
            shortcutMenuDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        shortcutMenuDialog.show();
        shortcutMenuDialog.setSearchTypeAndKeyword(type, key);
    }

    public static void showDelayedDialog(final Context context, final long delayedTime) {
        // Nothing happens while the dialog is visible. During the first 400 ms it is not showing
        // yet, so a second call in that gap posts another show/dismiss pair.
        if (delayedDialog == null || delayedDialog.isShowing() == false) {
            if (delayedDialog == null) {
                delayedDialog = new LoadingDialog(context);
            }
            if (MoApplication.getInstance().getRom().toUpperCase().equals(AppConstants.SYSTEM_ERROR_ROM)) {
                delayedDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
            } else {
                delayedDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            // Showing is delayed by 400 ms. Dismissal comes after delayedTime measured from the
            // same moment, but never before the show.
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    delayedDialog.show();
                }
            }, 400);
            // Example: 3600 shows the dialog at 400 ms and dismisses it at 3600 ms; 100 is raised
            // to 400, and because the show runnable was posted first, the dialog is shown and
            // dismissed immediately after.
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (delayedDialog != null) {
                        delayedDialog.dismiss();
                    }
                }
            }, Math.max(delayedTime, 400));
        }
    }

    /**
     * Reuses one WarnDialog. Its text joins a localized prefix, the app name in the current
     * language and a suffix. Confirm opens featureKey.url with ACTION_VIEW through request code
     * 13. An empty url only shows a toast, and any exception while building or parsing the intent
     * shows a different toast.
     */
    public static void showDownloadDialog(final Context context, FeatureKey featureKey, int rank) {
        if (downloadDialog == null) {
            downloadDialog = new WarnDialog(context);
        }
        if (MoApplication.getInstance().getRom().toUpperCase().equals(AppConstants.SYSTEM_ERROR_ROM)) {
            downloadDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
        } else {
            downloadDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        downloadDialog.show();
        String langCha = "";
        if (ShortCutUtils.getLocale(context) == Locale.SIMPLIFIED_CHINESE){
            langCha = featureKey.name;
        } else {
            langCha = featureKey.name_en;
        }
        downloadDialog.setContent(context.getResources().getString(R.string.dialog_downinfo) + langCha + ",\n"+context.getResources().getString(R.string.dialog_downinfo1), context.getResources().getString(R.string.dialog_cancel_nodown), context.getResources().getString(R.string.dialog_down), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                            MoApplication.getInstance().startActivity(intent_download);
                            if (ShortCutUtils.getRemainingCooldown(MoApplication.getInstance()) != 0) {
                                showDelayedDialog(MoApplication.getInstance(), ShortCutUtils.getRemainingCooldown(MoApplication.getInstance()));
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
     * Dispatcher for a tapped key. shortcutId is a built-in pack name and rank the zero-based
     * slot, tracked as rank + 1 and passed to ImageToast to place the icon. Ids without a case do
     * nothing in the switch; ids with the sc_see_day prefix are handled after it.
     */
    public static void handleShortcut(final Context context, String shortcutId, final int rank) {
        switch (shortcutId) {
            case "_I_think_none_will_use_this_packname__1024__:sc_take_photo": //搜索
                showShortcutMenu(context, 1, ApiUrls.searchUrl);
                ShortCutUtils.trackQuickKeyClick(context, "搜索", rank + 1);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_scan_short": //扫一扫
                ShortCutUtils.trackQuickKeyClick(context, "扫一扫", rank + 1);
                // Same numbering as the icon choice in getShortCutBean; a type outside 0 to 3 does
                // nothing beyond recording the click.
                switch (SettingsUtils.getScanType(context)) {
                    case 0:
                        TCAgent.onEvent(context.getApplicationContext(), "扫一扫", "打开方式-可选菜单");
                        // ScanDialog is a shared instance, and its window type is set before every
                        // show.
                        ScanDialog.getInstance(MoApplication.getInstance()).getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                        ScanDialog.getInstance(MoApplication.getInstance()).show();
                        break;
                    case 1:
                        Drawable wechat_scan_drawable = MoApplication.getInstance().getResources().getDrawable(R.drawable.wechat_scan);
                        ImageToast.create(MoApplication.getInstance(), wechat_scan_drawable, rank, false).show();
                        TCAgent.onEvent(context.getApplicationContext(), "扫一扫", "打开方式-微信扫一扫");
                        openWechatScan();
                        break;
                    case 2:
                        Drawable alipay_scan_drawable = MoApplication.getInstance().getResources().getDrawable(R.drawable.alipay_scan);
                        ImageToast.create(MoApplication.getInstance(), alipay_scan_drawable, rank, false).show();
                        TCAgent.onEvent(context.getApplicationContext(), "扫一扫", "打开方式-支付宝扫一扫");
                        openAlipayScan(MoApplication.getInstance());
                        break;
                    case 3:
                        Drawable scan_web_drawable = MoApplication.getInstance().getResources().getDrawable(R.drawable.scan_web);
                        ImageToast.create(MoApplication.getInstance(), scan_web_drawable, rank, false).show();
                        TCAgent.onEvent(context.getApplicationContext(), "扫一扫", "打开方式-网页扫一扫");
                        Intent intent = new Intent();
                        intent.setClass(MoApplication.getInstance(), CaptureActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("isShow", MoApplication.getInstance().ifAppShow());
                        intent.putExtra("type", 1);
                        // Request code 5 is also used by the web-scan case below with an equal
                        // intent, so both share one PendingIntent whose extras FLAG_UPDATE_CURRENT
                        // refreshes.
                        PendingIntent pendingIntent = PendingIntent.getActivity(MoApplication.getInstance(), 5, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        try {
                            pendingIntent.send();
                        } catch (Exception e) {
                            MoApplication.getInstance().startActivity(intent);
                            if (ShortCutUtils.getRemainingCooldown(MoApplication.getInstance()) != 0) {
                                showDelayedDialog(MoApplication.getInstance(), ShortCutUtils.getRemainingCooldown(MoApplication.getInstance()));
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
                // showCommonApps tracks the click itself, and only when usage access is granted.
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
                Drawable on_taxi = MoApplication.getInstance().getResources().getDrawable(R.drawable.on_taxi);
                ImageToast.create(MoApplication.getInstance(), on_taxi, rank, false).show();
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_protect_eyes": //夜间模式
                Drawable drawable = MoApplication.getInstance().getResources().getDrawable(R.drawable.protect_eyes);
                ImageToast.create(MoApplication.getInstance(), drawable, rank, false).show();
                toggleProtectEyes(context);
                ShortCutUtils.trackQuickKeyClick(context, "夜间模式", rank + 1);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_take_screen": //截屏
                // Captures only while AppConstants.needRefreshFlag is set; dismissWindowOnce
                // clears the flag first, so a second tap before it is set again does nothing.
                dismissWindowOnce(context);
                ShortCutUtils.trackQuickKeyClick(context, "截屏", rank + 1);
                TCAgent.onEvent(MoApplication.getInstance().getApplicationContext(), "截屏", "截屏次数");
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_letv_video": //乐视视频
                claimLetvReward(context, rank);
                ShortCutUtils.trackQuickKeyClick(context, "乐视视频", rank + 1);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_small_app":
                ShortCutUtils.trackQuickKeyClick(context, "小应用", rank + 1);
                Drawable small_app = MoApplication.getInstance().getResources().getDrawable(R.drawable.icon_small_app);
                ImageToast.create(MoApplication.getInstance(), small_app, rank, false).show();

                Intent intent_small_app = new Intent(MoApplication.getInstance(), SmallAppActivity.class);
                intent_small_app.putExtra("isShow", MoApplication.getInstance().ifAppShow());
                intent_small_app.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Request code 6, used only for the small-app page.
                PendingIntent pendingIntent = PendingIntent.getActivity(MoApplication.getInstance(), 6, intent_small_app, PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    pendingIntent.send();
                } catch (Exception e) {
                    MoApplication.getInstance().startActivity(intent_small_app);
                    if (ShortCutUtils.getRemainingCooldown(MoApplication.getInstance()) != 0) {
                        showDelayedDialog(MoApplication.getInstance(), ShortCutUtils.getRemainingCooldown(MoApplication.getInstance()));
                    }
                }
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_lock_screen": //一键锁屏
                ShortCutUtils.trackQuickKeyClick(context, "一键锁屏", rank + 1);
                Intent intent_lock_screen = new Intent(MoApplication.getInstance(), LockScreenActivity.class);
                intent_lock_screen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent_lock_screen.putExtra("ifAppShow", MoApplication.getInstance().ifAppShow());
                PendingIntent pendingIntentLockScreen = PendingIntent.getActivity(MoApplication.getInstance(), 20, intent_lock_screen, PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    pendingIntentLockScreen.send();
                } catch (Exception e) {
                    MoApplication.getInstance().startActivity(intent_lock_screen);
                    if (ShortCutUtils.getRemainingCooldown(MoApplication.getInstance()) != 0) {
                        showDelayedDialog(MoApplication.getInstance(), ShortCutUtils.getRemainingCooldown(MoApplication.getInstance()));
                    }
                }
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_game_helper": //游戏助手
                ShortCutUtils.trackQuickKeyClick(context, "游戏助手", rank + 1);
                Intent intent_game_helper = new Intent(MoApplication.getInstance(), GameHelpActivity.class);
                intent_game_helper.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent_game_helper.putExtra("ifAppShow", MoApplication.getInstance().ifAppShow());
                PendingIntent pendingIntentGameHelper = PendingIntent.getActivity(MoApplication.getInstance(), 21, intent_game_helper, PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    pendingIntentGameHelper.send();
                } catch (Exception e) {
                    MoApplication.getInstance().startActivity(intent_game_helper);
                    if (ShortCutUtils.getRemainingCooldown(MoApplication.getInstance()) != 0) {
                        showDelayedDialog(MoApplication.getInstance(), ShortCutUtils.getRemainingCooldown(MoApplication.getInstance()));
                    }
                }
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_scan_shortsc_alipay_scan": //支付宝扫一扫
                Drawable alipay_scan = MoApplication.getInstance().getResources().getDrawable(R.drawable.alipay_scan);
                ImageToast.create(MoApplication.getInstance(), alipay_scan, rank, false).show();
                TCAgent.onEvent(context.getApplicationContext(), "扫一扫", "打开方式-支付宝扫一扫");
                openAlipayScan(MoApplication.getInstance());
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_scan_shortsc_scan_web": //网页扫一扫
                Drawable scan_web = MoApplication.getInstance().getResources().getDrawable(R.drawable.scan_web);
                ImageToast.create(MoApplication.getInstance(), scan_web, rank, false).show();
                TCAgent.onEvent(context.getApplicationContext(), "扫一扫", "打开方式-网页扫一扫");
                Intent intent_scan_web = new Intent();
                intent_scan_web.setClass(MoApplication.getInstance(), CaptureActivity.class);
                intent_scan_web.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent_scan_web.putExtra("isShow", MoApplication.getInstance().ifAppShow());
                intent_scan_web.putExtra("type", 1);
                PendingIntent pendingIntentScanWeb = PendingIntent.getActivity(MoApplication.getInstance(), 5, intent_scan_web, PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    pendingIntentScanWeb.send();
                } catch (Exception e) {
                    MoApplication.getInstance().startActivity(intent_scan_web);
                    if (ShortCutUtils.getRemainingCooldown(MoApplication.getInstance()) != 0) {
                        showDelayedDialog(MoApplication.getInstance(), ShortCutUtils.getRemainingCooldown(MoApplication.getInstance()));
                    }
                }
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_scan_shortsc_scan_menu": //扫一扫菜单
                TCAgent.onEvent(context.getApplicationContext(), "扫一扫", "打开方式-可选菜单");
                ScanDialog.getInstance(MoApplication.getInstance()).getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                ScanDialog.getInstance(MoApplication.getInstance()).show();
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_scan_shortsc_wechat_scan": //微信扫一扫
                Drawable wechat_scan = MoApplication.getInstance().getResources().getDrawable(R.drawable.wechat_scan);
                ImageToast.create(MoApplication.getInstance(), wechat_scan, rank, false).show();
                TCAgent.onEvent(context.getApplicationContext(), "扫一扫", "打开方式-微信扫一扫");
                openWechatScan();
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_take_record": //录像
                // No trackQuickKeyClick call is made for this key here; the icon toast follows the
                // recording toggle.
                RecordUtils.toggleRecording(context, rank);
                Drawable record = context.getResources().getDrawable(R.drawable.record);
                ImageToast.create(MoApplication.getInstance(), record, rank, false).show();
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_back_once": //返回键
                ShortCutUtils.trackQuickKeyClick(context, "返回键", rank + 1);
                // The current MyAccessibility.instance is handed over; performBack checks the
                // connected flag before using it.
                performBack(MyAccessibility.instance);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_recently": //最近任务
                toggleRecentApps();
                ShortCutUtils.trackQuickKeyClick(context, "最近任务", rank + 1);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_wechat_pay": //微信支付
                Drawable wechat_pay = MoApplication.getInstance().getResources().getDrawable(R.drawable.wechat_pay);
                ImageToast.create(MoApplication.getInstance(), wechat_pay, rank, false).show();
                ShortCutUtils.trackQuickKeyClick(context, "微信支付", rank + 1);
                // Argument 1 selects the wallet path in launchWechat, including its
                // minimum-version check.
                openWechatPay(context, 1);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_alipay_pay": //支付宝付款
                ShortCutUtils.trackQuickKeyClick(context, "支付宝付款", rank + 1);
                Drawable alipay_pay = MoApplication.getInstance().getResources().getDrawable(R.drawable.alipay_pay);
                ImageToast.create(MoApplication.getInstance(), alipay_pay, rank, false).show();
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
                // The rank is passed as the dialog's source value.
                showAccessHintDialog(context, rank);
                ShortCutUtils.trackQuickKeyClick(context, "手机加速", rank + 1);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_emoji": //表情
                Intent intent_emoji = new Intent(MoApplication.getInstance(), SosoCheckAllActivity.class);
                // CLEAR_TASK together with NEW_TASK starts the emoji activity in a fresh task and
                // finishes any activities already in that task.
                intent_emoji.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent pendingIntent2 = PendingIntent.getActivity(MoApplication.getInstance(), 18, intent_emoji, PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    pendingIntent2.send();
                } catch (Exception e2) {
                    MoApplication.getInstance().startActivity(intent_emoji);
                }
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_dial":
                ShortCutUtils.trackQuickKeyClick(context, "一键拨号", rank + 1);
                DialDialog.getInstance(MoApplication.getInstance()).getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                // DialDialog is a shared instance whose window type is set before showAndLoad.
                DialDialog.getInstance(MoApplication.getInstance()).showAndLoad();
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_quick_file_social":
                // Each folder key maps to a fixed category name; showQuickFolder records the click
                // with that category.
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
        // The id is the sc_see_day prefix followed by a decimal index into the stored message
        // list. Example: a suffix of 2 opens the third message's url.
        if (shortcutId.startsWith("_I_think_none_will_use_this_packname__1024__:sc_see_day")) {
            String index = shortcutId.substring("_I_think_none_will_use_this_packname__1024__:sc_see_day".length(), shortcutId.length());
            String url = null, name = null;
            SeeEveryDayBean seeEveryDayBean = ShortCutUtils.getSeeEveryDayBean(MoApplication.getInstance());
            if (seeEveryDayBean != null){
                List<SeeEveryDayBean.MessageBean> messageBeanList = seeEveryDayBean.getMessage();
                try {
                    // If the suffix is not a number, is outside the list, or there is no list,
                    // url and name stay null and the page below still opens.
                    url = messageBeanList.get(Integer.parseInt(index)).getUrlX();
                    name = messageBeanList.get(Integer.parseInt(index)).getNameX();
                    // Glide loads the icon asynchronously, so the ImageToast appears when the
                    // bitmap arrives, possibly after the web page has opened.
                    Glide.with(MoApplication.getInstance()).load(messageBeanList.get(Integer.parseInt(index)).getIconX()).asBitmap()
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    BitmapDrawable bitmapDrawable = new BitmapDrawable(resource);
                                    ImageToast.create(MoApplication.getInstance(), bitmapDrawable, rank, false).show();
                                }
                            });
                } catch (NumberFormatException | IndexOutOfBoundsException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
            // name is still null when the lookup failed, and string concatenation then turns the
            // label into "null快捷键".
            TCAgent.onEvent(MoApplication.getInstance().getApplicationContext(), "天天看", name + "快捷键");
            Intent intent_handler = new Intent(MoApplication.getInstance(), WebActivity.class);
            intent_handler.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            intent_handler.addFlags(PendingIntent.FLAG_UPDATE_CURRENT);
            intent_handler.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent_handler.putExtra("isShow", MoApplication.getInstance().ifAppShow());
            intent_handler.putExtra("url", url);
            // Request code 7 is shared by every sc_see_day tap, so FLAG_UPDATE_CURRENT replaces
            // the url extra with the one from the latest tap.
            PendingIntent pendingIntentHandler = PendingIntent.getActivity(MoApplication.getInstance(), 7, intent_handler, PendingIntent.FLAG_UPDATE_CURRENT);
            try {
                pendingIntentHandler.send();
            } catch (Exception e) {
                MoApplication.getInstance().startActivity(intent_handler);
                if (ShortCutUtils.getRemainingCooldown(MoApplication.getInstance()) != 0) {
                    showDelayedDialog(MoApplication.getInstance(), ShortCutUtils.getRemainingCooldown(MoApplication.getInstance()));
                }
            }
        }
    }

    public static void showFolderDialog(String type) {
        if (folderDialog == null) {
            folderDialog = new FloatCleanDialog(MoApplication.getInstance(), type);
        }
        // The window type is set on every call before start2 runs on the reused dialog.
        folderDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        folderDialog.start2();
    }

    public static void showQuickFolder(String type, int rank) {
        // Toggles the shared folder dialog: a visible dialog is dismissed, otherwise the category
        // is shown.
        ShortCutUtils.trackQuickKeyClick(MoApplication.getInstance(), "快捷文件夹-" + type, rank + 1);
        QuickFileDialog fileDialog = QuickFileDialog.getInstance(MoApplication.getInstance());
        // The IndexHolder with the rank is posted to EventBus before the toggle, so subscribers
        // get the slot even when the call ends up dismissing the dialog.
        EventBus.getDefault().post(new IndexHolder(rank));
        if (MoApplication.getInstance().getRom().toUpperCase().equals(AppConstants.SYSTEM_ERROR_ROM)) {
            fileDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
        } else {
            fileDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        if (fileDialog.isShowing()) {
            fileDialog.dismiss();
        } else {
            fileDialog.showCategory(type);
        }
    }

    public static void openWechatScan() {
        // Checks that the target app is installed, then sends its shortcut action with a bundle
        // flag set to true. Unlike the other launches, a CanceledException is only logged, with no
        // startActivity fallback.
        ResolveInfo info = CommonUtils.getLaunchInfo("com.tencent.mm", MoApplication.getInstance());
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
        PendingIntent pendingIntent = PendingIntent.getActivity(MoApplication.getInstance(), 15, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    public static void backToLastApp(int rank) {
        // With usage access, the app chosen by getRecentAppInfo is launched and its icon shown;
        // null means fewer than three candidates, and nothing happens. The toast time is kept
        // under time_back_app. Without access, the same settings, guide and polling flow as
        // showCommonApps runs.
        if (hasUsageAccess()) {
            ResolveInfo info = getRecentAppInfo();
            if (info == null) {
                return;
            }
            Drawable drawable = info.loadIcon(MoApplication.getInstance().getPackageManager());
            ImageToast.create(MoApplication.getInstance(), drawable, rank, false).show();
            CommonUtils.launchAppWithPendingIntent(MoApplication.getInstance(), info);
            long last = (long) SpUtils.getPref(MoApplication.getInstance(), "time_back_app", 0L);
            // 每天最多提示一次
            if (System.currentTimeMillis() - last > 24 * 60 * 60 * 1000){
                SpUtils.putPref(MoApplication.getInstance(), "time_back_app", System.currentTimeMillis());
                Toast.makeText(MoApplication.getInstance(), "已返回上一个应用", Toast.LENGTH_SHORT).show();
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
            permissionDialog = new AccessGuideWindow(MoApplication.getInstance(), 4);
            permissionDialog.show();
            messageHandler.sendEmptyMessageDelayed(1, 500);
            messageHandler.sendEmptyMessageDelayed(2, 30 * 1000);
        }
    }

    public static void performRecents(AccessibilityService service) {
        // Same checks as performBack, using the recents global action and the "recent" hint text.
        if (isAccessibilityEnabled()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                Toast.makeText(service, "Android 4.1 及以上系统才支持此功能，请升级后重试 ", Toast.LENGTH_LONG).show();
            } else {
                service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_RECENTS);
            }
        } else {
            showAccessibilityHint("recent");
        }
    }

    /**
     * Synchronized on the class so two taps cannot both see the flag still set and capture twice.
     */
    public static synchronized void dismissWindowOnce(Context context) {
        if (AppConstants.needRefreshFlag){
            AppConstants.needRefreshFlag = false;
            ScreenshotManager.getInstance(context).captureScreen();
        }
    }

    /**
     * Builds a FeatureKey for the target package so the download dialog can offer it when the app
     * is not installed. When it is installed, its custom action is started with a fixed data URI
     * and an extra. No exception is caught, so an unhandled action throws
     * ActivityNotFoundException to the caller.
     */
    public static void openYidao(Context context, int rank) {
        FeatureKey featureKey = new FeatureKey();
        featureKey.packname = "com.yongche.android";
        featureKey.name = "易到用车";
        featureKey.name_en = "yidao";
        featureKey.url = "http://www.yongche.com/download/yongche.php?source=smartskin";
        ResolveInfo ybInfo = CommonUtils.getLaunchInfo("com.yongche.android", context);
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

    /**
     * A new dialog is built on every call. The feature "recent" selects the recent-tasks message,
     * and any other value the back-key message.
     */
    private static void showAccessibilityHint(String feature) {
        final PermissionDialog dialog = new PermissionDialog(MoApplication.getInstance());
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.showAtBottom();
        String message = null;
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
                // Confirm turns off the eye overlay when it is showing, dismisses the dialog,
                // opens accessibility settings (which starts the message 4/5 polling), clears
                // floatBallReturnToast, starts the floating ball and sets the counter to 2.
                if (EyeProtectManager.getInstance(MoApplication.getInstance()).isShowing()){
                    SettingsUtils.setFloatProtectEyes(MoApplication.getInstance(), false);
                    EyeProtectManager.getInstance(MoApplication.getInstance()).stopProtect(MoApplication.getInstance());
                    EyeProtectManager.getInstance(MoApplication.getInstance()).stopWatch();
                }
                if (dialog != null){
                    dialog.dismiss();
                }
                openAccessibilitySettings(MoApplication.getInstance());
                AppConstants.floatBallReturnToast = false;
                MyAccessibility.startFloatBall();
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
        // Toggles the shared bike dialog: dismissed when visible, shown otherwise, with the window
        // type chosen by ROM first.
        BikeShareDialog shareDialog = BikeShareDialog.getInstance(MoApplication.getInstance());
        if (MoApplication.getInstance().getRom().toUpperCase().equals(AppConstants.SYSTEM_ERROR_ROM)) {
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

    /**
     * Synchronized so the read and the flip of torchWanted happen together. applyTorchWanted runs
     * with the current value, which is then inverted for the next call. Devices without
     * FEATURE_CAMERA_FLASH, and any exception, get the failure toast.
     */
    public static synchronized void toggleFlashlight(Context context) {
        try {
            flashlightHelper = FlashlightManager.getInstance(context);
            if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                CommonUtils.showToast(context, context.getResources().getString(R.string.open_flashlight_failed));
            } else {
                flashlightHelper.applyTorchWanted();
                flashlightHelper.torchWanted = !flashlightHelper.torchWanted;
            }
        } catch (Exception e) {
            CommonUtils.showToast(context, context.getResources().getString(R.string.open_flashlight_failed));
        }
    }

    public static void claimLetvReward(final Context context, final int rank) {
        // The server is asked only when the stored ret is 0 and an activation DTO exists. A
        // response ret of 0 opens the reward page for that aid; any other ret, a network error or
        // no request at all leads to openLetv.
        if (SettingsUtils.getRet(context) == 0 && ShortCutUtils.getActivateSerial(context) != null) {
            final ActivateSerialDTO activateSerialDTO = ShortCutUtils.getActivateSerial(context);
            Map<String, Object> params = new HashMap();
            params.put("aid", activateSerialDTO.aid);
            JsonObjectRequest request = AppRequests.leCheckRequest(params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    int status = response.optInt("ret");
                    // The response ret is saved before it is checked, so after one non-zero ret
                    // later taps skip the request and go straight to openLetv.
                    SettingsUtils.setRet(context, status);
                    if (status == 0) {
                        try {
                            Intent intent = new Intent();
                            // The stock browser class is tried first; if starting it throws, the
                            // same URL is opened with any handler for ACTION_VIEW.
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
            // 2000 ms timeout, zero retries and a backoff multiplier of 1.0, so a slow reply falls
            // to the error listener after one attempt.
            request.setRetryPolicy(new DefaultRetryPolicy(2000, 0, 1.0f));
            VolleyManager.getInstance(context).addToRequestQueue(request);
        } else {
            openLetv(context, rank);
        }
        // This check runs right away, before the request above has completed.
        if (ShortCutUtils.getRemainingCooldown(context) != 0) {
            showDelayedDialog(context, ShortCutUtils.getRemainingCooldown(context));
        }
    }

    /**
     * The payment app's scan is opened by URI. Release strings starting with "7" use CLEAR_TOP and
     * request code 8, and others NEW_TASK and request code 9; apart from that the branches match.
     * The "opening" toast is shown whether or not the launch worked.
     */
    public static void openAlipayScan(Context context) {
        ResolveInfo info = CommonUtils.getLaunchInfo("com.eg.android.AlipayGphone", context);
        if (info == null) {
            ShortCutUtils.showRomTip(context, context.getResources().getString(R.string.alipay_is_not_installed));
        } else {
            if (MoApplication.getInstance().getRelease().startsWith("7")) {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(AppConstants.alipayScanUrl));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pendingIntentAlipayScan = PendingIntent.getActivity(MoApplication.getInstance(), 8, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    pendingIntentAlipayScan.send();
                } catch (Exception e) {
                    MoApplication.getInstance().startActivity(intent);
                    if (ShortCutUtils.getRemainingCooldown(MoApplication.getInstance()) != 0) {
                        showDelayedDialog(MoApplication.getInstance(), ShortCutUtils.getRemainingCooldown(MoApplication.getInstance()));
                    }
                }
            } else {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(AppConstants.alipayScanUrl));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pendingIntentAlipayScan = PendingIntent.getActivity(MoApplication.getInstance(), 9, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    pendingIntentAlipayScan.send();
                } catch (Exception e) {
                    MoApplication.getInstance().startActivity(intent);
                    if (ShortCutUtils.getRemainingCooldown(MoApplication.getInstance()) != 0) {
                        showDelayedDialog(MoApplication.getInstance(), ShortCutUtils.getRemainingCooldown(MoApplication.getInstance()));
                    }
                }
            }
            CommonUtils.showToastOnUiThread("正在打开支付宝扫一扫");
        }
    }

    /**
     * Builds a FeatureKey for the video app so the download dialog can offer it when it is not
     * installed; when it is installed, its icon is shown and launchApp starts it.
     */
    public static void openLetv(final Context context, final int rank) {
        FeatureKey featureKey = new FeatureKey();
        featureKey.packname = "com.letv.android.client";
        featureKey.name = "乐视视频";
        featureKey.name_en = "letv";
        featureKey.url = "http://app.m.letv.com/download_general.php?ref=010112259";
        ResolveInfo letvInfo = CommonUtils.getLaunchInfo(featureKey.packname, context);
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
        // Below and at KITKAT, mode is forced to AppOpsManager.MODE_ALLOWED. Older
        // devices are therefore always reported as having usage access.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            mode = appOpsManager.checkOpNoThrow("android:get_usage_stats", android.os.Process.myUid(),
                    MoApplication.getInstance().getPackageName());
        } else {
            mode = AppOpsManager.MODE_ALLOWED;
        }
        // Only MODE_ALLOWED counts as access, so MODE_DEFAULT gives false here even on the ROMs
        // that checkAppOpsPermission treats differently.
        return mode == AppOpsManager.MODE_ALLOWED ? true : false;
    }


    public static void dismissMenuDialog() {
        // Dismisses and drops the menu dialog so the next showShortcutMenu creates a new one.
        if (shortcutMenuDialog != null) {
            shortcutMenuDialog.dismiss();
            shortcutMenuDialog = null;
        }
    }

    /**
     * Same structure as openAlipayScan with the pay URI and request codes 10 and 11. Request code
     * 10 is also used for the usage-access settings intent, which has a different action, so the
     * two PendingIntents stay separate.
     */
    public static void openAlipayPay(Context context) {
        ResolveInfo info = CommonUtils.getLaunchInfo("com.eg.android.AlipayGphone", context);
        if (info == null) {
            ShortCutUtils.showRomTip(context, context.getResources().getString(R.string.alipay_is_not_installed));
        } else {
            if (MoApplication.getInstance().getRelease().startsWith("7")) {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(AppConstants.alipayPayUrl));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pendingIntentAlipayPay = PendingIntent.getActivity(MoApplication.getInstance(), 10, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    pendingIntentAlipayPay.send();
                } catch (Exception e) {
                    MoApplication.getInstance().startActivity(intent);
                    if (ShortCutUtils.getRemainingCooldown(MoApplication.getInstance()) != 0) {
                        showDelayedDialog(MoApplication.getInstance(), ShortCutUtils.getRemainingCooldown(MoApplication.getInstance()));
                    }
                }
            } else {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(AppConstants.alipayPayUrl));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pendingIntentAlipayPay = PendingIntent.getActivity(MoApplication.getInstance(), 11, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    pendingIntentAlipayPay.send();
                } catch (Exception e) {
                    MoApplication.getInstance().startActivity(intent);
                    if (ShortCutUtils.getRemainingCooldown(MoApplication.getInstance()) != 0) {
                        showDelayedDialog(MoApplication.getInstance(), ShortCutUtils.getRemainingCooldown(MoApplication.getInstance()));
                    }
                }
            }
        }
    }

    /**
     * Three outcomes: app missing gives a toast; a connected service launches unless the last
     * accepted tap was under 5000 ms ago; otherwise the accessibility hint is shown.
     */
    public static void openWechatPay(Context context, final int resultCode) {
        ResolveInfo info = CommonUtils.getLaunchInfo("com.tencent.mm", context);
        if (info == null) {
            CommonUtils.showToastOnUiThread("微信未安装");
        } else if (MyAccessibility.connected) {
            long currentTime = System.currentTimeMillis();
            long timeDelta = currentTime - lastTapTime;
            // Example: with lastTapTime 0 the first delta is huge and the launch goes ahead; a tap
            // 3000 ms later is rejected. lastTapTime changes only on accepted taps, so rejected
            // taps do not extend the wait. A clock set back gives a negative delta, which falls
            // outside the range and launches.
            if (0 < timeDelta && timeDelta < 5000) {
                CommonUtils.showToastOnUiThread("您的点击次数过快");
            } else {
                launchWechat(context, resultCode);
                lastTapTime = currentTime;
            }
        } else {
            showWechatScanHint(context, resultCode);
        }
    }

    /**
     * Reaches the hidden status bar service by reflection. ServiceManager.getService("statusbar")
     * returns the binder, and its interface descriptor names the interface class. The first nested
     * class is taken as the stub, whose asInterface wraps the binder, and toggleRecentApps is
     * invoked on the result. Any failure on the way, including a refusal from the service, falls
     * back to the accessibility recents action.
     */
    public static void toggleRecentApps() {
        try {
            Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
            Method method1 = serviceManagerClass.getMethod("getService", String.class);
            IBinder retbinder = (IBinder) method1.invoke(serviceManagerClass, "statusbar");
            Class<?> statusBarClass = Class.forName(retbinder.getInterfaceDescriptor());
            Class<?> statusBarStubClass = statusBarClass.getClasses()[0];
            Method asInterface = statusBarStubClass.getMethod("asInterface", IBinder.class);
            Object statusBarObject = asInterface.invoke(null, retbinder);
            Method toggleRecentApps = statusBarClass.getMethod("toggleRecentApps");
            toggleRecentApps.setAccessible(true);
            toggleRecentApps.invoke(statusBarObject);
        } catch (Exception e) {
            e.printStackTrace();
            performRecents(MyAccessibility.instance);
        }
    }

    /**
     * Synchronized so the read of the setting and the switch it causes run together. The setting,
     * overlay, watcher and notification change as one unit in both directions.
     */
    public static synchronized void toggleProtectEyes(Context context) {
        boolean protectEyesOpened = SettingsUtils.getFloatProtectEyes(context);
        NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (protectEyesOpened) {
            SettingsUtils.setFloatProtectEyes(context, false);
            EyeProtectManager.getInstance(MoApplication.getInstance()).stopProtect(context);
            EyeProtectManager.getInstance(MoApplication.getInstance()).stopWatch();
            ShortCutUtils.cancelProtectEyesNotification(context);
        } else {
            SettingsUtils.setFloatProtectEyes(context, true);
            EyeProtectManager.getInstance(MoApplication.getInstance()).prepareAndShow(context);
            EyeProtectManager.getInstance(MoApplication.getInstance()).startInstallerWatch(context);
            ShortCutUtils.showProtectEyesNotification(context);
            // time_protect_eyes holds the time of the last confirmation toast, so it appears at
            // most once per 24 hours.
            long last = (long) SpUtils.getPref(MoApplication.getInstance(), "time_protect_eyes", 0L);
            if (System.currentTimeMillis() - last > 24 * 60 * 60 * 1000){
                SpUtils.putPref(MoApplication.getInstance(), "time_protect_eyes", System.currentTimeMillis());
                Toast.makeText(MoApplication.getInstance(), "夜间阅读模式已开启", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * resultCode 1 is the wallet path and 0 the other path. The wallet path stops with a toast
     * when the installed app's version code is below 720.
     */
    public static void launchWechat(Context context, final int resultCode) {
        final ResolveInfo info = CommonUtils.getLaunchInfo("com.tencent.mm", context);
        if (CommonUtils.getWeChatVersionCode(context) < 720 && resultCode == 1) {
            CommonUtils.showToast(context, "微信版本过低,请更新微信至最新版后重试");
            return;
        }
        try {
            // All pending callbacks on handler are removed first, so a second call within 500 ms
            // cancels the first call's launch.
            handler.removeCallbacksAndMessages(null);
            // With a delay of 0 the done flag is set on a later turn of the message loop, after
            // this method has returned.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (resultCode == 1) {
                        WeChatAutoActions.walletDone = true;
                    } else {
                        WeChatAutoActions.discoverDone = true;
                    }
                }
            }, 0);
            CommonUtils.collapseStatusBar(context);
            // 500 ms after the status bar collapses, the cover window is shown, the matching
            // WeChatAutoActions state is reset, and the app is launched through request code 12.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ShortCutUtils.showOverlayWindow(MoApplication.getInstance(), resultCode);
                    if (resultCode == 0) {
                        WeChatAutoActions.resetDiscoverState();
                    } else {
                        WeChatAutoActions.resetWalletState();
                    }
                    Intent intent = new Intent("android.intent.action.MAIN");
                    intent.addCategory("android.intent.category.LAUNCHER");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ComponentName cn = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
                    intent.setComponent(cn);
                    PendingIntent pendingIntentWechat = PendingIntent.getActivity(MoApplication.getInstance(), 12, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    try {
                        pendingIntentWechat.send();
                    } catch (Exception e) {
                        MoApplication.getInstance().startActivity(intent);
                        if (ShortCutUtils.getRemainingCooldown(MoApplication.getInstance()) != 0) {
                            ShortCutUtils.showDelayedDialog(MoApplication.getInstance(), ShortCutUtils.getRemainingCooldown(MoApplication.getInstance()));
                        }
                    }
                }
            }, 500);
        } catch (Exception e) {}
    }

    /**
     * Only one hint dialog at a time: a new one is made only when none is showing.
     */
    public static void showWechatScanHint(final Context context, final int resultCode) {
        if (accessibilityDialog == null || accessibilityDialog.isShowing() == false) {
            accessibilityDialog = new PermissionDialog(MoApplication.getInstance());
            accessibilityDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            accessibilityDialog.showAtBottom();
            accessibilityDialog.setTexts(context.getResources().getString(R.string.simple_dialog), "使用微信扫一扫功能，需先开启辅助功能。（若显示已开启，请先关闭再打开）",
                    context.getResources().getString(R.string.floatball_postive_button),
                    context.getResources().getString(R.string.floatball_negative_button));
            accessibilityDialog.setButtonListeners(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm turns off the eye overlay with a toast when it is showing, dismisses
                    // the dialog, resets the state chosen by resultCode, records the event and
                    // opens accessibility settings directly. Model MHA-AL00 then gets a toast, and
                    // every other model the full-screen guide overlay at position 0.
                    if (EyeProtectManager.getInstance(MoApplication.getInstance()).isShowing()){
                        Toast.makeText(MoApplication.getInstance(), MoApplication.getInstance().getResources().getString(R.string.dismiss_protect_eyes), Toast.LENGTH_SHORT).show();
                        SettingsUtils.setFloatProtectEyes(MoApplication.getInstance(), false);
                        EyeProtectManager.getInstance(MoApplication.getInstance()).stopProtect(MoApplication.getInstance());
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
                    MoApplication.getInstance().startActivity(intent);
                    if (MoApplication.getInstance().getModel().toUpperCase().equals("MHA-AL00")) {
                        CommonUtils.showToast(MoApplication.getInstance(), MoApplication.getInstance().getResources().getString(R.string.set_back_accebillty_normal));
                    }else{
                        ShortCutUtils.showScreenOverlay(MoApplication.getInstance(), 0);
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
        // After settings open, messages 4 and 5 start the polling: 4 checks every 500 ms until the
        // service connects and then brings HomeActivity back, and 5 stops both after 30 s.
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(MoApplication.getInstance(), 20, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
            context.startActivity(intent);
        }
        messageHandler.sendEmptyMessageDelayed(4, 500);
        messageHandler.sendEmptyMessageDelayed(5, 30 * 1000);
    }

    private static void toggleCamouflageCalling() {
        // Flips camouflags_calling and keeps the toast and ongoing notification 21 in step with
        // the new value.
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
        // Caller details come from camouflags_count. The unknown-caller default uses fixed name
        // and number values, and a value containing ## is split into name then number. Any other
        // value leaves both empty.
        String people = (String) SpUtils.getPref(MoApplication.getInstance(), "camouflags_people", "朋友");
        String camouflags = (String) SpUtils.getPref(MoApplication.getInstance(), "camouflags_count", "未知来电");
        String camouflagNumber = "";
        String camouflagName = "";
        if (camouflags.equals("未知来电")) {
            camouflagName = "小张";
            camouflagNumber = "12345678900";
        } else if (camouflags.contains("##")) {
            String[] s = camouflags.split("##");
            camouflagName = s[0];
            camouflagNumber = s[1];
        }
        Intent intent = new Intent();
        // The ROM equal to AppConstants.romHuawei uses the alternative detail activity; every
        // other ROM uses the standard one.
        if (MoApplication.getInstance().getRom().toUpperCase().equals(AppConstants.romHuawei)) { //华为机型
            intent = new Intent(MoApplication.getInstance(), CamouflagHuaweiDetailActicity.class);
        } else {
            intent = new Intent(MoApplication.getInstance(), CamouflagDetailActicity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("camouflag_name", camouflagName);
        intent.putExtra("camouflag_phone", camouflagNumber);
        intent.putExtra("camouflag_people", people);
        // Request code 15 is also used by openWechatScan; the intents differ in component and
        // action, so each has its own PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(MoApplication.getInstance(), 15, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            LogUtils.debug("hlb","测试伪装来电-跳转");
            pendingIntent.send();
        } catch (Exception e) {
            MoApplication.getInstance().startActivity(intent);
            if (ShortCutUtils.getRemainingCooldown(MoApplication.getInstance()) != 0) {
                showDelayedDialog(MoApplication.getInstance(), ShortCutUtils.getRemainingCooldown(MoApplication.getInstance()));
            }
        }
    }

    /**
     * Picks the app used before the current one. Candidates are sorted newest first and index 0 is
     * taken as the foreground app. Index 1 is returned unless it is a launcher package without a
     * launch entry, in which case index 2's launch entry is returned, and that can be null as
     * well. Fewer than three candidates give null.
     */
    @TargetApi(21)
    private static ResolveInfo getRecentAppInfo() {
        UsageStatsManager mUsageStatsmanager = (UsageStatsManager) MoApplication.getInstance().getSystemService("usagestats");
        List<UsageStats> list = new ArrayList<UsageStats>();
        Calendar calendar = Calendar.getInstance();
        long endTime = calendar.getTimeInMillis();
        calendar.add(Calendar.HOUR, -1);
        long beginTime = calendar.getTimeInMillis();
        List<UsageStats> resultsTmp = mUsageStatsmanager
                .queryUsageStats(UsageStatsManager.INTERVAL_DAILY, beginTime,
                        endTime);
        Comparator<UsageStats> comparator = new Comparator<UsageStats>() {
            @Override
            public int compare(UsageStats lhs, UsageStats rhs) {
                long temp = rhs.getLastTimeUsed() - lhs.getLastTimeUsed();
                LogUtils.info("hlb", "应用包名:" + temp);
                // The comparator sorts by last-used time, newest first.
                return Long.compare(rhs.getLastTimeUsed(), lhs.getLastTimeUsed());
            }
        };
        for (UsageStats app : resultsTmp) {
            ResolveInfo resolveInfo = CommonUtils.getLaunchInfo(app.getPackageName(), MoApplication.getInstance());
            // Launcher packages without a launch entry are kept so the choice at the end can step
            // past them. Apps whose label contains 桌面 are dropped, and so is systemui.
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
        Collections.sort(list, comparator);
        if (list.size() < 3) {
            return null;
        }
        UsageStats topApp = list.get(0);
        UsageStats topAppThis = list.get(1);
        UsageStats topAppThis2 = list.get(2);
        String packageName = topApp.getPackageName();
        LogUtils.info("hlb", "第一个:" + packageName);
        String packageName1 = topAppThis.getPackageName();
        LogUtils.info("hlb", "第二个:" + packageName1);
        String packageName2 = topAppThis2.getPackageName();
        LogUtils.info("hlb", "第三个:" + packageName2);
        CommonUtils.getLaunchInfo(packageName, MoApplication.getInstance());
        ResolveInfo info1 = CommonUtils.getLaunchInfo(packageName1, MoApplication.getInstance());
        ResolveInfo info2 = CommonUtils.getLaunchInfo(packageName2, MoApplication.getInstance());
        if (info1 != null || !packageName1.contains("launcher")) {
            return info1;
        } else {
            return info2;
        }
    }

    public static boolean isAccessibilityEnabled() {
        // Reads MyAccessibility.connected, the flag that class maintains, rather than querying the
        // system accessibility settings.
        return MyAccessibility.connected;
    }

}
