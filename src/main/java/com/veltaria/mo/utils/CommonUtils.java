/*
 * Static helpers for an Android app, covering file size, copy and delete; package, network,
 * storage and display queries; intents that dial, share or launch another app; toasts and a screen
 * wake lock; status bar control through reflection; and phone number grouping and checks. The
 * methods mostly stand alone: calculateDirSize and deleteFile recurse, copyFile and copyAsset
 * close through closeQuietly, getFileType uses bytesToHex, and showToastOnUiThread runs
 * ToastRunnable. Shared state lives in two static fields: the toast reused by ToastRunnable, and
 * the wake lock owned by setKeepScreenOn, so a lock taken with true stays held until a later false
 * call. Many methods print and swallow their exceptions and return a default instead of throwing.
 */
package com.veltaria.mo.utils;

import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.veltaria.mo.base.MoApplication;
import com.growingio.android.sdk.agent.VdsAgent;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.regex.Pattern;

public class CommonUtils {

    /**
     * Shared by every ToastRunnable: created once from the application context, after which only
     * its text is changed, so repeated calls reuse one Toast object.
     */
    private static Toast toast;

    /**
     * Written only by setKeepScreenOn, it holds at most one lock at a time.
     */
    private static PowerManager.WakeLock wakeLock;

    /**
     * Turns a position in the current list into its position in the cached list, given the cached
     * positions already removed.
     */
    public static int toCachedPosition(List<Integer> removed, int position) {
        // position grows whenever a removed index is at or below it, and the loop bound grows with
        // it, so removals past the original position are counted too. Example: removed = [1, 3],
        // position 2: i=1 raises it to 3, i=3 (now inside the bound) raises it to 4, i=4 adds
        // nothing, so the result is 4, the third kept entry of 0..4. An empty list returns
        // position unchanged.
        for (int i = 0; i <= position; i++) {
            if (removed.contains(i)) {
                position++;
            }
        }
        return position;
    }

    /**
     * Accepts null and ignores an IOException from close, so it can run in a finally block after
     * the stream may already have been closed.
     */
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Always uses the application context rather than a caller's, and hands the toast to
     * VdsAgent.showToast for display.
     */
    private static class ToastRunnable implements Runnable {

        private String message;

        private ToastRunnable(String message) {
            super();
            this.message = message;
        }

        @Override
        public void run() {
            if (toast == null) {
                toast = Toast.makeText(MoApplication.getInstance(), message, Toast.LENGTH_SHORT);
            } else {
                toast.setText(message);
            }
            VdsAgent.showToast(toast);
        }

    }


    /**
     * 计算文件夹大小
     */
    public static long calculateDirSize(File dir) {
        // Adds up file lengths recursively through subdirectories. If listFiles returns null (dir
        // is not a directory or cannot be read), the exception from files.length is caught and
        // printed, and the sum so far is returned, which is 0 at the top level.
        long size = 0;
        try {
            File[] files = dir.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    size += calculateDirSize(files[i]);
                } else {
                    size += files[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 格式化缓存文件大小
     */
    public static String formatFileSize(long size) {
        // Units step by 1024: below 1024 the raw count gets .0B plus a space; larger values are
        // divided down and printed with one decimal. Example: 1536 is below 1048576, so 1536 /
        // 1024 = 1.5 gives 1.5KB; 5 * 1048576 gives 5.0MB.
        DecimalFormat df = new DecimalFormat("####.0");
        String fileSizeString = "";
        if (size < 1024) {
            fileSizeString = size + ".0B ";
        } else if (size < 1048576) {
            fileSizeString = df.format(size / 1024F) + "KB";
        } else if (size < 1073741824) {
            fileSizeString = df.format(size / 1024F / 1024F) + "MB";
        } else if (size >= 1073741824) {
            fileSizeString = df.format(size / 1024F / 1024F / 1024F) + "GB";
        } else {
            fileSizeString = "size: error";
        }
        return fileSizeString;
    }

    public static String getSystemProperty(String name) {
        String value = null;
        BufferedReader bufferedReader = null;
        try {
            // Runs the shell getprop command and returns the first line it prints. Returns null
            // when the process cannot be started or prints nothing. The finally block closes the
            // reader again for the path where readLine throws.
            Process process = Runtime.getRuntime().exec("getprop " + name);
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            value = bufferedReader.readLine();
            bufferedReader.close();
        } catch (IOException ex) {
            return null;
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }
        }
        return value;
    }

    private static String bytesToHex(byte[] src) {
        StringBuilder builder = new StringBuilder();
        if (src == null || src.length <= 0) {
            return null;
        }
        String hv;
        for (int i = 0; i < src.length; i++) {

            // Masking with 0xFF turns the signed byte into 0..255, and single-digit results get a
            // leading 0, so each byte yields exactly two uppercase hex characters. For example,
            // byte -1 gives FF and 10 gives 0A. Null or empty input returns null.
            hv = Integer.toHexString(src[i] & 0xFF).toUpperCase();
            if (hv.length() < 2) {
                builder.append(0);
            }
            builder.append(hv);
        }
        return builder.toString();
    }

    /**
     * 拨打电话
     */
    public static void dialNumber(Context context, int stringRes) {
        // ACTION_DIAL only opens the dialer with the number from the string resource filled in;
        // the user still places the call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + context.getResources().getString(stringRes));
        intent.setData(data);
        context.startActivity(intent);
    }

    /**
     * 启动app
     */
    public static void launchApp(Context context, ResolveInfo app) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // NEW_TASK is needed when context is not an activity. Any failure, such as no activity
            // matching the component, is caught and ignored, so the caller gets no signal.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ComponentName cn = new ComponentName(app.activityInfo.packageName, app.activityInfo.name);
            intent.setComponent(cn);
            context.startActivity(intent);
        } catch (Exception ex) {
        }

    }

    public static void showToast(Context ctx, String msg) {
        // Unlike showToastOnUiThread, each call builds a new Toast from the given context on the
        // calling thread.
        Toast t = Toast.makeText(ctx, msg, Toast.LENGTH_SHORT);
        VdsAgent.showToast(t);
    }

    /**
     * 系统分享图片
     */
    public static void shareImage(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
        Intent chooser = Intent.createChooser(intent, "分享图片");
        // NEW_TASK lets a non-activity context start the chooser.
        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    public static void setKeepScreenOn(Context context, boolean keepScreenOn) {
        if (keepScreenOn) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // Each true call releases any lock already stored in the one static field, then creates
            // and acquires a new one. A false call releases only the lock currently stored there.
            if (wakeLock != null) {
                wakeLock.release();
            }
            // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness while held;
            // ON_AFTER_RELEASE keeps it lit a little longer after release.
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                    "==KeepScreenOn==");
            wakeLock.acquire();
        } else {
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
        }
    }

    public static void copyToClipboard(String text, Context context) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Uses the text-only setText of ClipboardManager; the text is trimmed first, so a null
        // text throws.
        cmb.setText(text.trim());
    }

    /**
     * 复制单个文件
     */
    public static void copyFile(String oldPath, String newPath) {
        try {
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) { // 文件存在时
                InputStream inStream = new FileInputStream(oldPath); // 读入原文件
                FileOutputStream fs = null;
                try {
                    fs = new FileOutputStream(newPath);
                    // Copies in 4096-byte chunks and prints the running byte total to stdout after
                    // each chunk. A missing source does nothing. Any error is printed and
                    // swallowed, and the finally block closes both streams even if the copy stops
                    // midway.
                    byte[] buffer = new byte[4096];
                    while ((byteread = inStream.read(buffer)) != -1) {
                        bytesum += byteread; // 字节数 文件大小
                        System.out.println(bytesum);
                        fs.write(buffer, 0, byteread);
                    }
                    inStream.close();
                    fs.close();
                } finally {
                    closeQuietly(inStream);
                    closeQuietly(fs);
                }
            }
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();

        }

    }

    public static void deleteFile(String filePath, boolean delteDir) {
        if (!TextUtils.isEmpty(filePath)) {
            try {
                File file = new File(filePath);
                // Directory contents are always removed, each entry with delteDir true, so nested
                // directories go too; delteDir only decides whether the path itself is removed.
                // Example: a directory with delteDir false ends up empty but kept, while a plain
                // file with delteDir false is left alone.
                if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        LogUtils.logDebug("hlb", "删除文件:" + files[i].getAbsolutePath());
                        deleteFile(files[i].getAbsolutePath(), true);
                    }
                }
                if (delteDir) {
                    if (!file.isDirectory()) {
                        file.delete();
                    } else if (file.listFiles().length == 0) {
                        file.delete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public static boolean isSdCardMounted() {
        String SDCardState = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(SDCardState);
    }

    /**
     * 获取wifi连接状态
     *
     * @param context
     *            Context
     * @return true表示wifi連接
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the active network is checked: with no active network, or an active one of another
        // type such as mobile, the result is false.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) { // wifi
            // 連接
            return true;
        }
        return false;
    }

    /**
     *
     * Copies an asset to the given path if no file exists there yet.
     *
     * @param ctx
     *            The app context.
     * @param assetName
     *            db name
     * @param dbPath
     *            The db path.
     * @return false if copying failed
     */
    public static boolean copyAsset(Context ctx, String assetName, String dbPath) {
        try {
            InputStream is = ctx.getAssets().open(assetName);
            FileOutputStream out = null;
            try {
                File file = new File(dbPath);
                // An existing file at dbPath is never overwritten; the method returns true without
                // copying. The asset is opened before this check, so a missing asset returns false
                // even when the file exists.
                if (!file.exists()) {
                    file.createNewFile();
                    out = new FileOutputStream(file);
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = is.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                    out.close();
                    is.close();
                } else {
                    return true;
                }
                return true;
            } finally {
                closeQuietly(out);
                closeQuietly(is);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isSystemApp(ApplicationInfo mAppInfo) {
        // 非系统应用或已更新的系统应用时返回true
        return (mAppInfo.flags & android.content.pm.ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0
                || (mAppInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) == 0;

    }

    /**
     * 获取版本号
     */
    public static int getVersionCode(Context mContext) {
        // 1 is returned when the app's own package info cannot be found.
        int versionCode = 1;
        PackageManager packageManager = mContext.getPackageManager();

        try {
            PackageInfo info = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            versionCode = info.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    /**
     * 根据包名获取ResolveInfo
     */
    public static ResolveInfo getLaunchInfo(String pkg, Context context) {
        ResolveInfo resolveInfo;

        PackageManager packageManager = context.getPackageManager();
        PackageInfo pi;
        try {
            pi = packageManager.getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            pi = null;
        }
        if (pi == null) {
            resolveInfo = null;
        } else {
            try {
                final Intent intentToResolve = new Intent(Intent.ACTION_MAIN, null);
                intentToResolve.addCategory(Intent.CATEGORY_LAUNCHER);
                intentToResolve.setPackage(pi.packageName);
                final List<ResolveInfo> ris = packageManager.queryIntentActivities(intentToResolve, 0);
                // The first launcher activity listed for the package is taken. An empty list makes
                // next() throw NoSuchElementException, which turns into null, and a package that
                // is not installed also gives null.
                resolveInfo = ris.iterator().next();
                if (!(resolveInfo != null)) {
                    resolveInfo = null;
                }
            } catch (NoSuchElementException e) {
                e.printStackTrace();
                resolveInfo = null;
            }
        }

        return resolveInfo;
    }

    public static void showToastById(Context context, int notifyId) {
        Toast t = Toast.makeText(context, context.getResources().getString(notifyId), Toast.LENGTH_SHORT);
        VdsAgent.showToast(t);
    }

    public static void launchAppWithPendingIntent(Context context, ResolveInfo info) {
        String activityPkg = info.activityInfo.packageName;
        String activityName = info.activityInfo.name;
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(activityPkg, activityName));
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        // The intent is wrapped in a PendingIntent with the fixed request code 15 and
        // FLAG_UPDATE_CURRENT, then sent at once, so the activity starts through the
        // PendingIntent. If the PendingIntent was cancelled, the error is only printed.
        final int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        int requestCode = 15;

        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent, flags);
        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e1) {
            e1.printStackTrace();
        }

    }

    public static void showToastOnUiThread(String message) {
        // Posting to ShortCutUtils.messageHandler lets this method be called from any thread; the
        // toast is shown on that handler's thread.
        ShortCutUtils.messageHandler.post(new ToastRunnable(message));
    }

    /**
     * 获得版本名字
     */
    public static String getVersionName(Context mContext) {
        String versionName = "1.0";
        PackageManager packageManager = mContext.getPackageManager();

        try {
            PackageInfo info = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }
        // String concatenation turns a null versionName into the text null; 1.0 is kept only when
        // the package lookup fails.
        return "" + versionName;
    }

    public static String getFileType(String file_name) {
        FileInputStream is = null;
        String value = null;
        try {
            is = new FileInputStream(file_name);
            // Reads the first three bytes and turns them into six hex characters through
            // bytesToHex. The count read is not checked, so a file shorter than three bytes leaves
            // zeros in the unread positions. If the file cannot be opened, value stays null.
            byte[] b = new byte[3];
            is.read(b, 0, b.length);
            value = bytesToHex(b);
        } catch (Exception e) {
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        LogUtils.logDebug("hlb", "类型:" + value);
        // Fixed hex prefixes are mapped to type names, and any value starting with 424D also maps
        // to jpg. Any other value is returned as the hex string itself, and null stays null.
        String type = value;
        if ("FFD8FF".equals(value)) {
            type = "jpg";

        }else  if ("FFD8FF".equals(value)) {
            type = "jpg";
        }else  if ("89504E".equals(value)) {
            type = "jpg";

        }else  if ("000000".equals(value)) {
            type = "mp4";

        }  else  if ("474946".equals(value)) {
        type = "gif";

    }else if (value != null && value.startsWith("424D")) {
                        type = "jpg";
                    }else if ("474946".equals(value)) {
        type = "474946";
    }
    return type;
}
    public static int getWeChatVersionCode(Context mContext) {
        int versionCode = 0;
        PackageManager packageManager = mContext.getPackageManager();

        try {
            // Reads versionCode of the fixed package name, and returns 0 when that package is not
            // installed.
            PackageInfo info = packageManager.getPackageInfo("com.tencent.mm", 0);
            if(info!=null){
                versionCode = info.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    public static String groupPhoneDigits(String phone) {

        StringBuilder buffer = new StringBuilder();
        if (phone != null && phone.length() != 0) {
            for (int i = 0; i < phone.length(); i++) {
                // Rebuilds the number without its blanks and inserts a blank whenever the buffer
                // reaches 4 or 9 characters, giving a 3-4-4 grouping. Characters at index 3 and 8
                // are appended even when they are blanks, and the last-character check then skips
                // the insert, so an already grouped number passes through unchanged. Example:
                // 13800001111 becomes 138 0000 1111, and 138 0000 1111 stays the same. Null or
                // empty input returns an empty string.
                if (i == 3 || i == 8) {
                    buffer.append(phone.charAt(i));

                    if ((buffer.length() == 4 || buffer.length() == 9)
                            && buffer.charAt(buffer.length() - 1) != ' ') {
                        //insert a blank before the 4th and 9th character
                        buffer.insert(buffer.length() - 1, ' ');
                    }
                } else {
                    if (phone.charAt(i) != ' ') {
                        buffer.append(phone.charAt(i));
                        if ((buffer.length() == 4 || buffer.length() == 9)
                                && buffer.charAt(buffer.length() - 1) != ' ') {
                            buffer.insert(buffer.length() - 1, ' ');
                        }
                    }
                }
            }
            return buffer.toString();
        } else {
            return buffer.toString();
        }
    }
    /**
     * Inserts a blank after the first 3 digits if the number starts with "01" or "02",
     * otherwise after the first 4 digits; numbers of up to 4 characters stay unchanged.
     *
     * @param phoneNumber
     * @return phoneNumber
     */
    public static String formatPhoneNumber(String phoneNumber) {
        // Example: 02012345678 becomes 020 12345678, and 07551234567 becomes 0755 1234567. A null
        // argument throws at the length check.
        if (phoneNumber.length() > 4) {
            if (phoneNumber.startsWith("01") || phoneNumber.startsWith("02")) {
                StringBuffer strBuffer = new StringBuffer(phoneNumber);
                strBuffer.insert(3, " ");
                phoneNumber = strBuffer.toString();
            } else {
                StringBuffer strBuffer = new StringBuffer(phoneNumber);
                strBuffer.insert(4, " ");
                phoneNumber = strBuffer.toString();
            }
        }
        return phoneNumber;
    }

    public static void expandStatusBar(Context context) {
        String methodName = null;
        Object service;
        try {
            service = context.getSystemService("statusbar");
            Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
            Method expand;
            // The status bar service's class is loaded by name and its method looked up by
            // reflection. The name depends on the platform level: expand below JELLY_BEAN_MR1 (API
            // 17), and expandNotificationsPanel from that level on.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                methodName = "expand";
                expand = statusbarManager.getMethod(methodName);
            } else {
                methodName = "expandNotificationsPanel";
                expand = statusbarManager.getMethod(methodName);
            }
            expand.invoke(service);
        } catch (Exception e) {
            // Failures are only logged. For an InvocationTargetException, the exception thrown
            // inside the invoked method is also logged, since the wrapper alone does not show it.
            if (e instanceof InvocationTargetException) {
                LogUtils.logError("InvocationTargetException", ((InvocationTargetException) e)
                        .getTargetException().toString());
            }
            e.printStackTrace();
        }
    }

    public static void collapseStatusBar(Context context) {
        try {
            Object statusBar = context.getSystemService("statusbar");
            Method collapse;
            // Here the method is looked up on the runtime class of the service object: collapse up
            // to JELLY_BEAN (API 16), and collapsePanels above it. Any failure is printed and
            // ignored.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                collapse = statusBar.getClass().getMethod("collapse");
            } else {
                collapse = statusBar.getClass().getMethod("collapsePanels");
            }
            collapse.invoke(statusBar);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isMobileNumber(String mobiles) {
        if (TextUtils.isEmpty(mobiles)) {
            return false;
        }
        // Exactly 11 digits: a 1, then one of 3, 4, 5, 7 or 8, then nine more digits. Example:
        // 13800000000 matches; 12800000000 or any 10-digit string does not. Null or empty input
        // returns false before the regex runs.
        String telRegex = "^(1[34578][0-9])\\d{8}$";
        return Pattern.compile(telRegex).matcher(mobiles).matches();
    }

    /**
     * 获取状态栏的高度
     */
    public static int getStatusBarHeight(Context context) {
        final int statusBarHeight;
        Resources resources = context.getResources();
        // Looks up the platform's status_bar_height dimension by name and converts it to pixels
        // for the current density. If the name were not found, the id would be 0 and
        // getDimensionPixelSize would throw Resources.NotFoundException.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = resources.getDimensionPixelSize(resourceId);
        return statusBarHeight;
    }

    /**
     * 座机号码正则
     *
     * @param phone
     * @return 判断座机号码（地区码应该3-4位，号码7-8位）
     */
    public static boolean isLandlineNumber(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        // The pattern is a 0, then an area part (10; a 2 followed by 0-5, 7, 8 or 9; or any three
        // digits), then 7 or 8 digits. Example: 01012345678 matches as 0, 10 and 12345678. A
        // number without the leading 0 never matches.
        String LANDLINE_NUMBER = "^0(10|2[0-5789]|\\d{3})\\d{7,8}$";
        return Pattern.compile(LANDLINE_NUMBER).matcher(phone).matches();
    }

    public static int getRealScreenHeight(Context context) {


        int mScreenHeight = 0;//屏幕高度

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();

        try {
            // getRealMetrics is called by reflection and sets heightPixels to the full display
            // height, including areas such as the navigation bar that getMetrics leaves out. If
            // the call fails, 0 is returned.
            Class<?> c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, displayMetrics);
            mScreenHeight = displayMetrics.heightPixels;//real screen height
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mScreenHeight;
    }
}
