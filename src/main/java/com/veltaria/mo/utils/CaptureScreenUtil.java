/*
 * Takes a screenshot through MediaProjection: a virtual display mirrors the screen into an
 * ImageReader, and one second later the latest frame is shown in a system-alert preview dialog and
 * written as a PNG under the external Pictures folder by a background task. startCapture drives
 * the sequence. prepareProjection gets a projection from ShotApplication if none is held, then
 * rebuilds the virtual display, picks a new timestamped path, flashes an overlay and plays a
 * shutter sound. showScreenshot then reads the frame. The preview dialog and the save task both
 * read the shared filePath field. If preparing throws, ScreenShotActivity is started instead.
 */
package com.veltaria.mo.utils;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioManager;
import android.media.Image;
import android.media.ImageReader;
import android.media.SoundPool;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.os.AsyncTaskCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.veltaria.mo.R;
import com.veltaria.mo.activity.ScreenShotActivity;
import com.veltaria.mo.activity.ShotApplication;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.view.ShareGuideDialog;
import com.veltaria.mo.view.ShareCaptureDialog;
import com.veltaria.mo.constants.AppConstants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CaptureScreenUtil {
    /**
     * Shared instance, built with the first context passed to getInstance; contexts passed on
     * later calls are ignored.
     */
    private static CaptureScreenUtil sInstance;
    private Context context;
    private SimpleDateFormat dateFormat = null;
    private String timeStamp = null;
    private String saveDir = null;
    private String filePath = null;
    /**
     * These three statics are overwritten by loadProjection from the values ShotApplication holds.
     */
    public static int resultCode = 0;
    public static Intent resultData = null;
    public static MediaProjectionManager projectionManager = null;
    private MediaProjection mediaProjection = null;
    private VirtualDisplay virtualDisplay = null;
    private WindowManager windowManager = null;
    private int screenWidth = 0;
    private int screenHeight = 0;
    private ImageReader imageReader = null;
    private DisplayMetrics displayMetrics = null;
    private int screenDensity = 0;
    View overlayView;
    WindowManager.LayoutParams layoutParams;
    /**
     * True while the flash view is attached, so showOverlay never adds it a second time.
     */
    boolean overlayShowing = false;
    private Bitmap bitmap;
    private boolean isSaving = false;
    /**
     * Extra key and button value that ButtonBroadcastReceiver compares against; a missing extra
     * reads as 0 and matches nothing.
     */
    private String buttonIdKey = "buttonId";
    private int shareClickValue = 1;
    private int cancelClickValue = 2;
    private NotificationManager notificationManager;
    private WindowManager overlayWindowManager;
    private SoundPool soundPool;
    /**
     * Handler() binds to the looper of the constructing thread, so the delayed dismissals, overlay
     * removal and screenshot read run there.
     */
    Handler mainHandler = new Handler();
    Handler delayHandler = new Handler();
    private ShareCaptureDialog screenshotDialog;
    private ShareGuideDialog eyeProtectDialog;
    private boolean protectEyesEnabled;

    /**
     * A sample cannot be played until loading finishes, so playback happens in the load-complete
     * listener. createVirtualDisplay releases the pool before each call, so a fresh pool is built
     * here on every capture. Any exception only sets the refresh flag and prints the trace.
     */
    private void initSound(final Context context){
        try{
            if(soundPool == null) {
                soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 1);
            }
            soundPool.load(context,R.raw.shut, 1);
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    soundPool.play(1,1, 1, 0, 0, 1);;
                }
            });
        }catch (Exception e){
            AppConstants.needRefreshFlag = true;
            e.printStackTrace();
        }
    }


    /**
     * All setup runs here, so the display size, density and reader are fixed once; later size
     * changes are not picked up.
     */
    public CaptureScreenUtil(Context context) {
        this.context = context;
        initCapture(context);
    }

    /**
     * Synchronized so that two threads making the first call still create one instance.
     */
    public static synchronized CaptureScreenUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CaptureScreenUtil(context);
        }
        return sInstance;
    }

    @TargetApi(19)
    private void initCapture(Context context) {
        // Names take the form yyyy_MM_dd_HH_mm_ss plus ".png", so two captures within the same
        // second share one name and the later write replaces the earlier file.
        dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        timeStamp = dateFormat.format(new Date());
        saveDir = Environment.getExternalStorageDirectory().getPath() + "/Pictures/";
        File saveFile = new File(saveDir);
        if (!saveFile.exists()) {
            saveFile.mkdirs();
        }
        filePath = saveDir + timeStamp + ".png";
        projectionManager = (MediaProjectionManager)context.getSystemService(context.MEDIA_PROJECTION_SERVICE);
        windowManager = (WindowManager)context.getSystemService(context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        // Height comes from CommonUtils.getRealScreenHeight rather than from the metrics used for
        // width and density.
        screenHeight = CommonUtils.getRealScreenHeight(context);
        screenDensity = metrics.densityDpi;
        // RGBA_8888 gives 4 bytes per pixel, which matches the ARGB_8888 bitmap that saveBitmap
        // copies the buffer into.
        imageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 2);
    }

    @TargetApi(19)
    private void showScreenshot() {
        if (screenshotDialog != null && screenshotDialog.isShowing()) {
            screenshotDialog.dismiss();
            screenshotDialog = null;
        }

        Image image = imageReader.acquireLatestImage();

        if (image == null) {
            startCapture();
        } else {
            SaveScreenshotTask saveTask = new SaveScreenshotTask();
            // When the floating eye-protect setting is on, the protect-eyes-capture flag is
            // cleared and a guide dialog is shown over the preview.
            protectEyesEnabled = SettingsUtils.getFloatProtectEyes(context);

            if (protectEyesEnabled) {
                SettingsUtils.setProtectEyesCapture(context, false);
            }
            if (screenshotDialog != null && screenshotDialog.isShowing()) {
                screenshotDialog.dismiss();
                screenshotDialog = null;
            }

            screenshotDialog = new ShareCaptureDialog(context);
            // TYPE_SYSTEM_ALERT lets the dialog open from a non-activity context, above other
            // apps.
            screenshotDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            screenshotDialog.show();

            screenshotDialog.showScreenshot(image, filePath);

            if (protectEyesEnabled) {
                eyeProtectDialog = new ShareGuideDialog(context);
                eyeProtectDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                eyeProtectDialog.show();

                eyeProtectDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // With the guide shown, the 4-second countdown to hide the preview starts
                        // only once the guide is cancelled.
                        delayHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (screenshotDialog != null && screenshotDialog.isShowing()) {
                                    screenshotDialog.dismiss();
                                    screenshotDialog = null;
                                }
                            }
                        }, 4000);
                    }
                });
            } else {
                // Without the guide, the preview hides itself 4 seconds after it appears.
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (screenshotDialog != null && screenshotDialog.isShowing()) {
                            screenshotDialog.dismiss();
                            screenshotDialog = null;
                        }
                    }
                }, 4000);
            }

            // executeParallel keeps the save from queueing behind other tasks on the serial
            // AsyncTask executor.
            AsyncTaskCompat.executeParallel(saveTask, new Image[]{image});
        }
    }

    /**
     * Shows a full-screen, non-focusable flash view for 500 ms, animated by the anim_screen_shoot
     * style.
     */
    private void showOverlay() {
        if(overlayWindowManager == null) {
            overlayWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        overlayView = inflater.inflate(R.layout.view_screen_shoot, null);
        layoutParams.windowAnimations = R.style.anim_screen_shoot;//动画
        // This guard stops the same view from being added twice while one flash is still on
        // screen. The main handler clears it after 500 ms.
        if(!overlayShowing) {
            overlayWindowManager.addView(overlayView, layoutParams);
            overlayShowing = true;
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    overlayWindowManager.removeView(overlayView);
                    overlayShowing = false;
                }
            }, 500);
        }
    }

    /**
     * Precondition: mediaProjection is not null. The old display is released first so that only
     * one display mirrors into the reader surface.
     */
    @TargetApi(21)
    private void createVirtualDisplay() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        virtualDisplay = mediaProjection.createVirtualDisplay("screen-mirror",
                screenWidth, screenHeight, screenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                imageReader.getSurface(), null, null);
        if(soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        // A new path is chosen for each capture, before the frame is read one second later.
        timeStamp = dateFormat.format(new Date());
        filePath = saveDir + timeStamp + ".png";
        showOverlay();
        initSound(context);
    }

    /**
     * prepareProjection runs synchronously and the frame read is posted afterwards. If preparing
     * throws, the eye-protect overlay, when showing, is stopped with protect_eyes_capture stored
     * as true and the float setting restored. ScreenShotActivity then starts in a new task,
     * because context may not be an activity.
     */
    public void startCapture() {
        try {
            prepareProjection();
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showScreenshot();
                }
            },1000);
        } catch (Exception e) {
            if (EyeProtectManager.getInstance(MoApplication.getInstance()).isShowing()) {
                SettingsUtils.setFloatProtectEyes(context, false);
                EyeProtectManager.getInstance(MoApplication.getInstance()).stopProtect(context);
                SpUtils.putBooleanPref(context, "moConfig", "protect_eyes_capture", true);
                SettingsUtils.setFloatProtectEyes(context, true);
            }
            Intent intent = new Intent(context, ScreenShotActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * An existing projection is reused. Every call releases the previous virtual display and
     * creates a new one that mirrors into the same reader surface.
     */
    public void prepareProjection() {
        if (mediaProjection != null) {
            createVirtualDisplay();
        } else {
            loadProjection();
            createVirtualDisplay();
        }
    }

    /**
     * Builds the projection from the permission result code and data kept on ShotApplication.
     */
    @TargetApi(21)
    public void loadProjection() {
        resultData = ShotApplication.getInstance().getIntent();
        resultCode = ShotApplication.getInstance().getResult();
        projectionManager = ShotApplication.getInstance().getMediaProjectionManager();
        mediaProjection =projectionManager.getMediaProjection(resultCode, resultData);
    }
    /**
     * Handles the ShareClick action: when the button extra is 1, it cancels notification 1104,
     * collapses the status bar and shares the file named by the "path" extra, if present.
     */
    public class ButtonBroadcastReceiver extends BroadcastReceiver {
        CaptureScreenUtil captureUtil = CaptureScreenUtil.this;

        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.veltaria.mo.intent.action.ShareClick")) {
                int buttonId = intent.getIntExtra(captureUtil.buttonIdKey, 0);
                if (buttonId == captureUtil.shareClickValue) {
                    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1104);
                    CommonUtils.collapseStatusBar(captureUtil.context);
                    //分享图片
                    final String filePath = intent.getStringExtra("path");
                    if (filePath != null) {
                        CommonUtils.shareImage(captureUtil.context.getApplicationContext(), filePath);
                    }

                }
            }
        }
    }

    /**
     * Returns null, so nothing reaches onPostExecute; all work and error reporting happen in the
     * background.
     */
    public class SaveScreenshotTask extends AsyncTask {

        @TargetApi(19)
        @Override
        protected Object doInBackground(Object[] images) {
            return saveBitmap((Image[]) images);
        }

        @TargetApi(19)
        protected Bitmap saveBitmap(Image... mImage) {
            // Only the first image is used.
            Image image = mImage[0];
            Bitmap bitmap = null;
            if (image != null) {
                int width = image.getWidth();
                int height = image.getHeight();
                Image.Plane[] planes = image.getPlanes();
                ByteBuffer buffer = planes[0].getBuffer();
                int pixelStride = planes[0].getPixelStride();
                int rowStride = planes[0].getRowStride();
                // Rows can be longer than width * pixelStride bytes. With width 1080, pixelStride
                // 4 and rowStride 4352, rowPadding is 32 bytes, so the bitmap is made 1088 pixels
                // wide to take whole rows, and the second createBitmap crops it back to 1080.
                int rowPadding = rowStride - pixelStride * width;
                bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
                ((Buffer) buffer).position(0);
                bitmap.copyPixelsFromBuffer(buffer);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
            }
            // Closing returns the buffer to the reader, which holds at most 2 images, so later
            // captures can get frames.
            image.close();
            if (bitmap != null) {
                try {
                    // filePath is read when the task runs, not when it was created, so a capture
                    // started in between changes where this one is written.
                    File fileImage = new File(filePath);
                    if (!fileImage.exists()) {
                        fileImage.createNewFile();
                    }
                    FileOutputStream out = new FileOutputStream(fileImage);
                    if (out != null) {
                        try {
                            // compress reports a failed write (a full storage) by returning false.
                            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                                throw new IOException("screenshot not written");
                            }
                            out.flush();
                        } finally {
                            out.close();
                        }
                        // The media scan broadcast makes the new file visible to gallery apps.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri contentUri = Uri.fromFile(fileImage);
                        mediaScanIntent.setData(contentUri);
                        context.sendBroadcast(mediaScanIntent);
                    }
                } catch(FileNotFoundException e1) {
                    AppConstants.needRefreshFlag = true;
                    MoApplication.getInstance().ShowToast("截图保存失败");
                    e1.printStackTrace();
                } catch (IOException e2) {
                    AppConstants.needRefreshFlag = true;
                    MoApplication.getInstance().ShowToast("截图保存失败");
                    e2.printStackTrace();
                }
                // Set whenever a bitmap was made, whether or not the write succeeded.
                AppConstants.needRefreshFlag = true;
            }
            return null;
        }
    }
}
