package com.veltaria.mo.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.veltaria.mo.constants.AppConstants;
import com.veltaria.mo.utils.CommonUtils;
import com.veltaria.mo.utils.EyeProtectManager;
import com.veltaria.mo.utils.ScreenshotManager;
import com.veltaria.mo.utils.SettingsUtils;

/**
 * 截屏授权页（透明）：向系统申请截屏（MediaProjection）权限，授权结果存入 ShotApplication，
 * 之后由 ScreenshotManager 截图。本页在截图前就关闭，不会被截进去。
 */
@TargetApi(21)
public class ScreenShotActivity extends Activity {
    private static final int REQUEST_MEDIA_PROJECTION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 旋转重建时系统授权框仍在，不再重复申请
        if (savedInstanceState == null) {
            MediaProjectionManager projectionManager = (MediaProjectionManager) getApplicationContext()
                    .getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            ShotApplication.getInstance().setMediaProjectionManager(projectionManager);
            startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_MEDIA_PROJECTION);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_MEDIA_PROJECTION) {
            return;
        }
        final Context context = getApplicationContext();
        long restoreDelay = 0;
        if (resultCode == RESULT_OK && data != null) {
            ShotApplication.getInstance().setResult(resultCode);
            ShotApplication.getInstance().setIntent(data);
            // captureScreen 自带 1 秒延迟，本页此时已关闭
            ScreenshotManager.getInstance(context).captureScreen();
            restoreDelay = 2000;
        } else {
            // 用户拒绝授权：放开截屏开关，下次点击还能再次申请
            AppConstants.needRefreshFlag = true;
            CommonUtils.showToast(context, "未获得截屏权限");
        }
        // 截屏前为不挡画面暂停了护眼（protect_eyes_capture），截完再恢复
        if (SettingsUtils.getProtectEyesCapture(context)) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    SettingsUtils.setProtectEyesCapture(context, false);
                    EyeProtectManager.getInstance(context).prepareAndShow(context);
                }
            }, restoreDelay);
        }
        finish();
    }
}
