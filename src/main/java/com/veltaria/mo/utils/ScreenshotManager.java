/*
 * Captures the whole screen through MediaProjection and saves it as a PNG. Creating the singleton
 * runs initCapture, which fixes the screen size, the Pictures folder and an ImageReader.
 * captureScreen makes sure a projection exists and mirrors the screen into the reader's surface
 * with a new virtual display, showing a flash and playing a shutter sound. One second later,
 * takeScreenshot takes the latest frame, shows it in a preview dialog that closes after 4 seconds,
 * and hands it to SaveImageTask, which writes the file in the background and asks the media
 * scanner to index it. If setting up the projection throws, ScreenShotActivity is started instead.
 */
package com.veltaria.mo.utils;

import android.annotation.TargetApi;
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
import com.veltaria.mo.constants.AppConstants;
import com.veltaria.mo.view.ShareCaptureDialog;
import com.veltaria.mo.view.ShareGuideDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ScreenshotManager {
    private static ScreenshotManager instance;
    private Context context;
    private WindowManager windowManager;
    private SimpleDateFormat dateFormat = null;
    private String timeStamp = null;
    private String picturesDir = null;
    private String savePath = null;

    private MediaProjection mediaProjection = null;
    private VirtualDisplay virtualDisplay = null;
    private WindowManager displayWindowManager = null;
    private int screenWidth = 0;
    private int screenHeight = 0;
    private ImageReader imageReader = null;
    private DisplayMetrics displayMetrics = null;
    private int screenDensity = 0;

    /**
     * Returns the one shared instance; synchronized prevents two threads from building two
     * instances. The context from the first call is kept, and later context arguments are ignored.
     */
    public static synchronized ScreenshotManager getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenshotManager(context);
        }
        return instance;
    }

    /**
     * These public statics are overwritten by initProjection from the values stored on
     * ShotApplication; projectionManager is also set in initCapture.
     */
    public static int resultCode = 0;
    public static Intent projectionIntent = null;

    public static MediaProjectionManager projectionManager = null;
    private SoundPool soundPool;

    private ShareCaptureDialog screenshotDialog;
    private ShareGuideDialog cancelDialog;

    /**
     * Each call follows startVirtualDisplay, which has just released the previous pool, so a fresh
     * SoundPool is built and the shutter sound loaded. When loading completes, the listener plays
     * sample 1 once, at full volume and normal rate. A failure only sets
     * AppConstants.needRefreshFlag and prints.
     */
    private void loadShutterSound(Context context) {
        try {
            if (soundPool == null) {
                soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 1);
            }
            soundPool.load(context, R.raw.shut, 1);
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId,
                                           int status) {
                    soundPool.play(1, 1, 1, 0, 0, 1);

                }
            });
        } catch (Exception e) {
            AppConstants.needRefreshFlag = true;
            e.printStackTrace();
        }
    }

    boolean floatViewShown = false;
    View floatView;
    WindowManager.LayoutParams floatParams;

    @TargetApi(19)
    private void initCapture(Context context) {
        // The timestamp pattern contains only digits and underscores, so it can be used directly
        // as a file name. startVirtualDisplay replaces this first path before every capture.
        dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        timeStamp = dateFormat.format(new java.util.Date());
        picturesDir = Environment.getExternalStorageDirectory().getPath()
                + "/Pictures/";
        File picturesFile = new File(picturesDir);
        if (!picturesFile.exists()) {
            picturesFile.mkdirs();
        }
        savePath = picturesDir + timeStamp + ".png";

        projectionManager = (MediaProjectionManager) context
                .getSystemService(Context.MEDIA_PROJECTION_SERVICE);

        displayWindowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        displayWindowManager.getDefaultDisplay().getMetrics(metrics);

        screenWidth = metrics.widthPixels;
        // Width comes from getMetrics but height from getRealScreenHeight, the full display
        // height, so the capture includes areas such as the navigation bar. If that reflection
        // call fails, the height is 0.
        screenHeight = CommonUtils.getRealScreenHeight(context);
        screenDensity = metrics.densityDpi;

        imageReader = ImageReader.newInstance(screenWidth, screenHeight,
                PixelFormat.RGBA_8888, 2);
    }

    @TargetApi(19)
    private void takeScreenshot() {
        if (screenshotDialog != null && screenshotDialog.isShowing()) {
            screenshotDialog.dismiss();
            screenshotDialog = null;
        }

        // With no frame yet, captureScreen runs again: it rebuilds the virtual display and
        // schedules another attempt one second later, repeating until a frame arrives.
        Image img = imageReader.acquireLatestImage();
        if (img == null) {
            captureScreen();
        } else {
            SaveImageTask saveImageTask = new SaveImageTask();
            //开启截屏功能时关闭护眼
            protectEyes = SettingsUtils.getFloatProtectEyes(context);
            if (protectEyes) {
                SettingsUtils.setFloatProtectEyes(context, false);
            }

            if (screenshotDialog != null && screenshotDialog.isShowing()) {
                screenshotDialog.dismiss();
                screenshotDialog = null;
            }
            screenshotDialog = new ShareCaptureDialog(context);
            screenshotDialog.getWindow().setType(
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            screenshotDialog.show();
            screenshotDialog.showScreenshot(img, savePath);

            // The eye-protection value read above decides how the preview closes. When it was on,
            // the preview closes 4 seconds after the guide dialog is cancelled; otherwise it
            // closes 4 seconds after being shown.
            if (protectEyes) {
                cancelDialog = new ShareGuideDialog(context);
                cancelDialog.getWindow().
                        setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                cancelDialog.show();

                cancelDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        delayHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (screenshotDialog != null
                                        && screenshotDialog.isShowing()) {
                                    screenshotDialog.dismiss();
                                    screenshotDialog = null;
                                }
                            }
                        }, 4000);

                    }
                });
            } else {
                delayHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (screenshotDialog != null
                                && screenshotDialog.isShowing()) {
                            screenshotDialog.dismiss();
                            screenshotDialog = null;
                        }
                    }
                }, 4000);
            }

            // The image is given to showScreenshot before the background task starts, and the task
            // closes it when done. executeParallel runs the save alongside other AsyncTasks rather
            // than in the serial queue.
            AsyncTaskCompat.executeParallel(saveImageTask, img);

        }
    }

    /**
     * Shows a full-screen flash overlay for 500 ms. floatViewShown prevents adding the view a
     * second time while it is still attached. It is removed on the main thread.
     */
    private void showFloatView() {

        if (windowManager == null)
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        floatParams = new WindowManager.LayoutParams();
        floatParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        floatParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        floatParams.format = PixelFormat.TRANSLUCENT;
        // TYPE_SYSTEM_ERROR places the flash above other windows, and FLAG_NOT_FOCUSABLE leaves
        // key input with the window underneath.
        floatParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        floatParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        floatParams.windowAnimations = R.style.anim_screen_shoot;

        if (!floatViewShown) {
            floatView = inflater.inflate(R.layout.view_screen_shoot, null);
            windowManager.addView(floatView, floatParams);
            floatViewShown = true;
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    windowManager.removeView(floatView);
                    floatViewShown = false;
                }
            }, 500);
        }
    }

    private boolean protectEyes;

    public void captureScreen() {
        try {
            // ensureProjection starts mirroring and shows the flash at once; the one-second delay
            // gives the virtual display time to deliver a frame to imageReader before it is read.
            ensureProjection();

            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    takeScreenshot();
                }
            }, 1000);
        } catch (Exception e) {
            // Reached when the projection cannot be set up, such as when no usable permission
            // result is stored. A showing eye-protection overlay is stopped and the capture
            // settings are written before ScreenShotActivity starts. NEW_TASK is needed because
            // context may not be an activity.
            if (EyeProtectManager.getInstance(MoApplication.getInstance()).isShowing()) {
                SettingsUtils.setProtectEyesCapture(context, false);
                EyeProtectManager.getInstance(MoApplication.getInstance()).stopProtect(context);
                SpUtils.putBooleanPref(context, "moConfig", "protect_eyes_capture", true);
                SettingsUtils.setProtectEyesCapture(context, true);
            }
            Intent intent = new Intent(context, ScreenShotActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Both Handlers bind to the Looper of the thread that builds the singleton, so the posted
     * capture, view removal and dialog dismissal all run on that thread.
     */
    Handler mainHandler = new Handler();
    Handler delayHandler = new Handler();

    public void ensureProjection() {
        // The projection is kept between captures, but every call creates a new virtual display.
        if (mediaProjection != null) {
            startVirtualDisplay();
        } else {
            initProjection();
            startVirtualDisplay();
        }
    }

    @TargetApi(21)
    public void initProjection() {
        // Rebuilds the projection from the result code and intent stored on ShotApplication. If no
        // usable result is stored, this call or the following createVirtualDisplay fails, and
        // captureScreen falls back to ScreenShotActivity.
        projectionIntent = ShotApplication.getInstance().getIntent();
        resultCode = ShotApplication.getInstance().getResult();
        projectionManager = ShotApplication.getInstance()
                .getMediaProjectionManager();
        mediaProjection = projectionManager.getMediaProjection(resultCode,
                projectionIntent);
    }

    @TargetApi(21)
    private void startVirtualDisplay() {
        // The old display is released first, so only one mirror feeds imageReader's surface.
        if (virtualDisplay != null) {
            virtualDisplay.release();
        }
        virtualDisplay = mediaProjection.createVirtualDisplay("screen-mirror",
                screenWidth, screenHeight, screenDensity,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                imageReader.getSurface(), null, null);

        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        // Each capture gets a new name. Two captures within the same second get the same path, and
        // the later file overwrites the earlier one.
        timeStamp = dateFormat.format(new java.util.Date());
        savePath = picturesDir + timeStamp + ".png";

        showFloatView();

        loadShutterSound(context);


    }

    public class SaveImageTask extends AsyncTask<Image, Void, Bitmap> {
        private Bitmap screenBitmap;

        @Override
        @TargetApi(19)
        protected Bitmap doInBackground(Image... images) {
            return saveImage(images);
        }

        @TargetApi(19)
        private Bitmap saveImage(Image... images) {
            Image image = images[0];
            if (image != null) {
                int width = image.getWidth();
                int height = image.getHeight();
                final Image.Plane[] planes = image.getPlanes();
                final ByteBuffer buffer = planes[0].getBuffer();
                // 每个像素的间距
                int pixelStride = planes[0].getPixelStride();
                // 总的间距
                int rowStride = planes[0].getRowStride();
                // Rows can be wider than width * pixelStride. Example: width 1080, pixelStride 4
                // and rowStride 4352 give rowPadding 32, so the bitmap is built 1080 + 8 = 1088
                // pixels wide to take the whole buffer, then cropped back to 1080.
                int rowPadding = rowStride - pixelStride * width;
                screenBitmap = Bitmap.createBitmap(width + rowPadding
                        / pixelStride, height, Bitmap.Config.ARGB_8888);
                buffer.position(0);
                screenBitmap.copyPixelsFromBuffer(buffer);
                screenBitmap = Bitmap.createBitmap(screenBitmap, 0, 0, width,
                        height);
            }
            image.close();

            if (screenBitmap != null) {
                try {
                    // savePath is read when the task runs, so it holds the path set by the latest
                    // startVirtualDisplay; a file already there is overwritten.
                    File fileImage = new File(savePath);
                    if (!fileImage.exists()) {
                        fileImage.createNewFile();
                    }
                    FileOutputStream out = new FileOutputStream(fileImage);
                    if (out != null) {
                        try {
                            // compress reports a failed write (a full storage) by returning false.
                            if (!screenBitmap.compress(Bitmap.CompressFormat.PNG,
                                    100, out)) {
                                throw new IOException("screenshot not written");
                            }
                            out.flush();
                        } finally {
                            out.close();
                        }

                        // The media scan broadcast is sent only after the PNG has been written and
                        // the stream closed without error.
                        Intent media = new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri contentUri = Uri.fromFile(fileImage);
                        media.setData(contentUri);
                        context.sendBroadcast(media);
                    }
                } catch (FileNotFoundException e) {
                    AppConstants.needRefreshFlag = true;
                    MoApplication.getInstance().ShowToast("截图保存失败");
                    e.printStackTrace();
                } catch (Exception e) {
                    AppConstants.needRefreshFlag = true;
                    MoApplication.getInstance().ShowToast("截图保存失败");
                    e.printStackTrace();
                }
                AppConstants.needRefreshFlag = true;
            }
            // The result is always null; the saved file and the broadcast are the only output.
            return null;
        }
    }


    /**
     * Runs initCapture at once, so display size, save folder and ImageReader are fixed when the
     * singleton is first created.
     */
    public ScreenshotManager(Context context) {
        this.context = context;
        initCapture(context);
    }
}
