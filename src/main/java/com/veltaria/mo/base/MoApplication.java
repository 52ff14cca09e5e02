/*
 * Application subclass that sets up process-wide services in onCreate and then serves as a shared
 * store for the rest of the app. onCreate starts GrowingIO analytics and registers the push
 * notification callback, in the main process only. It then publishes the static instance, opens
 * the "moConfig" preferences and creates the QQ client. Finally it starts counting started
 * activities, configures the image loader and caches the default display. Most getters and setters
 * wrap keys in mSharePre, so onCreate must have run first. The database opens lazily, and toasts
 * are posted to a handler so any thread can show them.
 */
package com.veltaria.mo.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.veltaria.mo.LYCrashHandler;
import com.veltaria.mo.MOContext;
import com.veltaria.mo.Utils;
import com.veltaria.mo.database.AppDbHelper;
import com.veltaria.mo.dto.result.TParasJson;
import com.veltaria.mo.TBase.Utils.TLog;
import com.veltaria.mo.dto.SuiPingConfig;
import com.veltaria.mo.dto.SuipingDTO;
import com.veltaria.mo.dto.bean.AppInfoBean;
import com.veltaria.mo.dto.bean.BannerBean;
import com.veltaria.mo.suiping.yian.common.LocalImageHelper;
import com.veltaria.mo.utils.LogUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.collection.Configuration;
import com.growingio.android.sdk.collection.GrowingIO;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.tencent.android.tpush.XGNotifaction;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushNotifactionCallback;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoApplication extends Application {

    public static List<ResolveInfo> infos = new ArrayList<>();

    /**
     * Set in onCreate and read by getInstance and initImageLoader.
     */
    private static MoApplication instance;

    private static TLog mLyLog;

    /**
     * Created while the Application is constructed on the main thread, so it posts to the main
     * looper. ToastHandler depends on this.
     */
    private Handler handler = new Handler();
    private Toast toast;

    /**
     * The crash handler is installed only when this is true, and it writes under mErrorPath.
     */
    private boolean isCashError = false;
    private String mErrorPath = "/YaoMo/Carsh/";
    private AppDbHelper dbHelper;
    private SQLiteDatabase db;

    private Display display;
    private SharedPreferences mSharePre;
    private int insureStatus = -1;
    // 当前处于可见状态的本应用界面数
    private int startedActivities = 0;

    /** QQ分享 */
    public Tencent mTencent;
    /** 已安装应用列表（FloatWindowService 填充） */
    public List<AppInfoBean> mInfoBeanList = new ArrayList<>();
    /** 识别出的游戏包名 */
    public List<String> mGameList = new ArrayList<>();
    public BannerBean mBannerBean;
    /** 缓存清理：列表位置 -> (文件序号 -> 文件路径) 的选中记录 */
    public Map<Integer, Map<Integer, String>> allCheckMap = new HashMap<>();
    /** 缓存清理：已删空的列表位置 */
    public List<Integer> grideItemList = new ArrayList<>();
    public List<Integer> grideSfsItemList = new ArrayList<>();
    public List<Integer> grideQQPicItemList = new ArrayList<>();
    public List<Integer> grideVideoItemList = new ArrayList<>();
    public List<Integer> grideQQVideoItemList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();

        // Configures GrowingIO to use an ID, track all fragments and report a fixed channel
        // string.
        GrowingIO.startWithConfiguration(this, new Configuration().useID().trackAllFragments().setChannel("华为应用商店"));

        // 闪退检测
        if (isCashError) {
            LYCrashHandler crashHandler = LYCrashHandler.getInstance();
            crashHandler.init(getApplicationContext(), mErrorPath);
        }
        // The push callback is registered only in the main process, and other processes of this
        // app skip it. The callback logs the notification and posts it with doNotify.
        if (isMainProcess()) {
            XGPushManager.setNotifactionCallback(new XGPushNotifactionCallback() {
                @Override
                public void handleNotify(XGNotifaction xGNotifaction) {
                    Log.i("test","处理信鸽通知："+xGNotifaction);
                    xGNotifaction.getTitle();
                    xGNotifaction.getContent();
                    xGNotifaction.getCustomContent();
                    xGNotifaction.doNotify();
                }
            });
        }

        instance = this;

        // Every preference accessor below uses this field. Calling one before onCreate therefore
        // throws NullPointerException.
        mSharePre = getSharedPreferences("moConfig", Context.MODE_PRIVATE);
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        // startedActivities rises in onActivityStarted and falls in onActivityStopped, so it
        // counts activities currently started. ifAppShow treats any value above 0 as visible.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });

        mLyLog = TLog.tLog();
        initImageLoader(getApplicationContext());
        LocalImageHelper.init(this);
        // The display is fetched once here. getQuarterWidth reads it, so it needs onCreate to have
        // run.
        if(display == null){
            WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            display = windowManager.getDefaultDisplay();
        }

    }

    /**
     * Uses external cache when storage is mounted, otherwise internal cache; creates the directory
     * if absent. Falls back to internal cache when getExternalCacheDir returns null.
     */
    public String getCachePath() {

        File cacheDir;

        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            cacheDir = getExternalCacheDir();
        } else {
            cacheDir = getCacheDir();
        }
        if (cacheDir == null) {
            cacheDir = getCacheDir();
        }

        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        return cacheDir.getAbsolutePath();
    }


    public int getQuarterWidth() {
        // Uses integer division: a display 1080 px wide gives 270.
        return display.getWidth()/4;
    }

    /**
     * Configures the global ImageLoader singleton. The memory cache is a quarter of the maximum
     * heap (a 256 MB heap gives 64 MB). The disk cache is 100 MB with files named by MD5 hash, and
     * the newest queued tasks run first.
     */
    public static void initImageLoader(Context context) {

        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(Thread.NORM_PRIORITY);
        config.denyCacheImageMultipleSizesInMemory();

        // 单位byte, 缓存在内存中的
        config.memoryCacheSize((int)Runtime.getRuntime().maxMemory() / 4);
        config.discCacheFileNameGenerator(new Md5FileNameGenerator());

        // 缓存在硬盘的
        config.discCacheSize(100* 1024* 1024);
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        // Connect and read timeouts are 5 seconds each. The downloader gets the static instance,
        // not the context argument, so this must run after onCreate has set instance.
        config.imageDownloader(new BaseImageDownloader(instance, 5* 1000, 5* 1000));

        ImageLoader.getInstance().init(config.build());
    }

    /**
     * Older setup: four loader threads below normal priority and a 1 MB weak-reference memory
     * cache. Its default display options decode in integer subsample steps, fade in over 300 ms,
     * cache on disk and use RGB_565 at 2 bytes per pixel. Returns the same singleton it
     * initializes.
     */
    public static ImageLoader initImageLoaderOld(Context context) {
        ImageLoader imageLoader = ImageLoader.getInstance();

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).displayer(new FadeInBitmapDisplayer(300))// 图片加载好后渐入的动画时间
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 1).threadPoolSize(4)// 线程池内加载的数量
                .denyCacheImageMultipleSizesInMemory().memoryCache(new WeakMemoryCache())// 缓存(内存)策略
                .memoryCacheSize(1 * 1024* 1024)// 缓存到内存的最大数据
                .discCacheFileNameGenerator(new Md5FileNameGenerator())// 文件名的加密策略：使用MD5加密
                .tasksProcessingOrder(QueueProcessingType.LIFO)// LIFO后进先出策略
                .defaultDisplayImageOptions(options)
                .build();

        ImageLoader.getInstance().init(config);
        return  imageLoader;
    }

    /**
     * Stored in preferences. getinsureStatus returns -1 until a value has been stored.
     */
    public void setinsureStatus(int insureStatus) {
        mSharePre.edit().putInt("insureStatus", insureStatus).commit();
    }

    public int getinsureStatus() {
        return mSharePre.getInt("insureStatus",-1);
    }

    /**
     * Opens the writable database once through getDbHelper and caches it, so later calls return
     * the same handle.
     */
    public SQLiteDatabase getDb() {
        if (db == null)
            db = getDbHelper().getWritableDatabase();
        return db;
    }

    public AppDbHelper getDbHelper() {
        // 只在第一次调用，或者被置null之后调用
        if (dbHelper == null)
            dbHelper = new AppDbHelper(getApplicationContext());
        return dbHelper;
    }

    /**
     * True only when the running process list has an entry with this pid whose name equals the
     * package name, the default name of the main process. A process whose name carries a suffix
     * returns false.
     */
    public boolean  isMainProcess() {
    	 ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
    	        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
    	        String mainProcessName = getPackageName();
    	        int myPid = android.os.Process.myPid();
    	        for (ActivityManager.RunningAppProcessInfo info : processInfos){
    	            if (info.pid == myPid && mainProcessName.equals(info.processName)){
    	                return true;
    	            }
    	        }
    	        return false;
    }

    /**
     * Stores the current time as formatted by Utils.TFormatData. isTodayRemind reads this string
     * back.
     */
    public void setlastRemindData() {
        mSharePre.edit().putString("lastRemindData", Utils.TFormatData(System.currentTimeMillis())).commit();
    }

    /**
     * For type 2 the result is Utils.isManth on the stored date. For any other type it is true
     * when Utils.isToDay says the stored date is not today. Before setlastRemindData has run, the
     * stored date is the empty string.
     */
    public boolean isTodayRemind(int type) {
        boolean isTodayLastRemind;
        String lastDate = mSharePre.getString("lastRemindData","");
        if(type==2) {
            isTodayLastRemind=Utils.isManth(lastDate);
        } else {
            boolean isToday = Utils.isToDay(lastDate);
            isTodayLastRemind = !isToday;
        }
        return isTodayLastRemind;
    }

    public boolean isWifiDown() {
        return true;
    }

    public void setWifiDown(boolean isWifiDown) {
        mSharePre.edit().putBoolean("isWifiDown", isWifiDown).commit();
    }

    public void guidFormSetting(boolean isFromSetting) {
        mSharePre.edit().putBoolean("isFromSetting", isFromSetting).commit();
    }

    public boolean isFormSetting() {
        return mSharePre.getBoolean("isFromSetting", false);
    }

    /**
     * Width and height are committed in two separate writes. getScree returns the width for type 0
     * and the height for any other type, and 0 for either when unset.
     */
    public void setScree(int width, int hight) {
        mSharePre.edit().putInt("screen_w", width).commit();
        mSharePre.edit().putInt("screen_h", hight).commit();
    }

    public int getScree(int type) {
        return type == 0 ? mSharePre.getInt("screen_w", 0) : mSharePre.getInt("screen_h", 0);
    }

    public void setSuiInfo(String info, String tel) {
        mSharePre.edit().putString("suiping_info", info).commit();
        mSharePre.edit().putString("suiping_tel", tel).commit();
    }

    public String getSuipInfo() {
        return mSharePre.getString("suiping_info", "");
    }

    public String getSuiptel() {
        return mSharePre.getString("suiping_tel", "");
    }

    public void setAutoGuid(boolean isShow) {
        mSharePre.edit().putBoolean("isShow", isShow).commit();
    }

    /**
     * Defaults to true, so the guide shows until setAutoGuid(false) has been stored.
     */
    public boolean getAutoGuid() {
        return mSharePre.getBoolean("isShow", true);
    }

    public void setGuid(int status) {
        mSharePre.edit().putInt("guid", status).commit();
    }

    public void setVersionCode() {
        mSharePre.edit().putInt("guid_last_version", getVersionCode()).commit();
    }

    /**
     * True only after setVersionCode has stored the current versionCode. The stored default of 0
     * makes a fresh install compare unequal.
     */
    public boolean isLastVersionCode() {
        int now = getVersionCode();
        int lastcode = mSharePre.getInt("guid_last_version", 0);
        return now == lastcode;
    }

    /**
     * Dates are formatted as yyyy/MM/dd in the default time zone. islastupdateTime is true only
     * when the stored string equals today's, so on a later day, or before any store, it returns
     * false.
     */
    public void setlastupdatetime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        Date newdata = new Date(System.currentTimeMillis());
        String data = sdf.format(newdata);
        mSharePre.edit().putString("lastupdate_time", data).commit();
    }

    public boolean islastupdateTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        Date newdata = new Date(System.currentTimeMillis());
        String data = sdf.format(newdata);
        String lastdata = mSharePre.getString("lastupdate_time", "");
        return data.equals(lastdata);
    }

    public int getGuid() {
        return mSharePre.getInt("guid", 0);
    }

    public int getDeveloper() {
        return mSharePre.getInt("developer", 0);
    }

    public void setDeveloper(int isdeveloper) {
        mSharePre.edit().putInt("developer", isdeveloper).commit();
    }

    /**
     * 保存语言设置
     */
    public void saveLanuage( String lanuage ) {
        mSharePre.edit().putString("lanuage", lanuage).commit();
    }


    public void saveCurLanuage( String lanuage ) {
        mSharePre.edit().putString("curlanuage", lanuage).commit();
    }

    public String getCurLanuage() {
        return mSharePre.getString("curlanuage","");
    }

    public String getLanuage() {
        return mSharePre.getString("lanuage","flSystem");
    }

    public void setSuipingPoint(String pointJson) {
        mSharePre.edit().putString("suiPingPoint",pointJson).commit();
    }

    /**
     * Returns null when nothing is stored. Otherwise TParasJson parses the JSON into a SuipingDTO.
     */
    public SuipingDTO getSuiPingPoint() {
        String temp = mSharePre.getString("suiPingPoint","");
        SuipingDTO dto = null;
        if (!TextUtils.isEmpty(temp)) {
             dto =  (SuipingDTO)TParasJson.getObjectByJson(temp, SuipingDTO.class);
        }
        return  dto;
    }

    public void setSuipingPointConig(String pointConigJson) {
        mSharePre.edit().putString("suiPingPointConfig",pointConigJson).commit();
    }

    /**
     * Returns null rather than an empty list when nothing is stored, so callers must check for
     * null.
     */
    public ArrayList<SuiPingConfig> getSuiPingPointConfig() {
        String temp = mSharePre.getString("suiPingPointConfig","");
        ArrayList<SuiPingConfig> config = null;
        if (!TextUtils.isEmpty(temp)) {
             config = TParasJson.getListByJson(temp, SuiPingConfig.class);
        }
        return config;
    }

    /**
     * Creates the logger on demand if onCreate has not yet set it.
     */
    public static TLog getTLog() {
        if(mLyLog==null)
            mLyLog=TLog.tLog();
        return mLyLog;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Releases the static SoundPools held by MOContext.
        MOContext.cleanResource();
    }

    public static synchronized MoApplication getInstance() {

        if (instance == null) {
            instance = new MoApplication();
        }

        return instance;
    }


    /**
     * getBrand and getRom both return Build.MANUFACTURER. getBrands returns Build.BRAND, which can
     * differ from it.
     */
    public String getBrand(){
        return android.os.Build.MANUFACTURER;
    }

    public String getBrands(){
        return android.os.Build.BRAND;
    }

    public String getModel(){
        return android.os.Build.MODEL;
    }

    /**
     * 手机厂商（ROM），调用方转大写后与 AppConstants 中的 ROM 名比较
     */
    public String getRom(){
        return android.os.Build.MANUFACTURER;
    }

    /**
     * 系统版本号，如 "7.1.1"
     */
    public String getRelease(){
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * 本应用是否有界面正在显示
     */
    public boolean ifAppShow(){
        return startedActivities > 0;
    }

    /**
     * Returns null when the lookup throws, for example SecurityException without the phone-state
     * permission. It also returns null when getDeviceId itself returns null.
     */
    public String getIMEI(){
        String imei = null;
        try {
            TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
            imei = telephonyManager.getDeviceId();
        }catch (Exception e ){
            // getMessage() can be null, so it is converted with String.valueOf.
            LogUtils.e("getimei", String.valueOf(e.getMessage()));
        }
        return imei;
    }

    /**
     * Falls back to "1.0" if the package lookup fails. Concatenating with "" turns a null
     * versionName into the string "null".
     */
    public String getVersionName() {
        String version = "1.0";
        PackageManager packageManager = this.getPackageManager();
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version+"";
    }

    /**
     * Falls back to 1 if the package lookup fails.
     */
    public int getVersionCode() {
        int versionnum = 1;
        PackageManager packageManager = getPackageManager();
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionnum = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionnum;
    }

    /**
     * Posting to the main-thread handler lets callers on any thread request a toast.
     */
    public void ShowToast(String msg) {

        handler.post(new ToastHandler(msg));
    }

    public void ShowToast(int resid) {

        handler.post(new ToastHandler(getResources().getString(resid)));
    }

    private class ToastHandler implements Runnable {

        private String msg;

        private ToastHandler(String msg) {

            this.msg = msg;
        }

        @Override
        public void run() {

            // One Toast is reused: the first message creates it and later ones only replace its
            // text, instead of building a new Toast for each message.
            if (toast == null) {
                toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
            } else {
                toast.setText(msg);
            }

            VdsAgent.showToast(toast);
        }
    }
}
