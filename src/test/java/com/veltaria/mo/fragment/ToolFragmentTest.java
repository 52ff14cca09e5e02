package com.veltaria.mo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.util.Size;
import android.widget.GridView;

import com.veltaria.mo.AppRunner;
import com.veltaria.mo.Gate;
import com.veltaria.mo.R;
import com.veltaria.mo.Singletons;
import com.veltaria.mo.activity.CamouflagDetailActicity;
import com.veltaria.mo.activity.FileManageActivity;
import com.veltaria.mo.activity.FloatBallActivity;
import com.veltaria.mo.activity.HomeActivity;
import com.veltaria.mo.constants.AppConstants;
import com.veltaria.mo.service.FloatWindowService;
import com.veltaria.mo.utils.RecordUtils;
import com.veltaria.mo.utils.SettingsUtils;
import android.app.Dialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import java.io.File;
import com.veltaria.mo.dto.bean.ShortCutBean;
import com.veltaria.mo.utils.EyeProtectManager;
import com.veltaria.mo.utils.FlashlightManager;
import com.veltaria.mo.utils.FloatingSwitchManager;
import com.veltaria.mo.utils.AudioRecordChecker;
import com.veltaria.mo.view.RecordFloatWindow;
import android.media.AudioFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.time.Duration;

/** The Tools tab: each tool runs at once from its grid cell. */
@RunWith(RobolectricTestRunner.class)
public class ToolFragmentTest {

    private final AppRunner runner = new AppRunner();
    private Activity home;

    @Before
    public void openToolsTab() throws Exception {
        Gate.activate(AppRunner.app());
        home = runner.launch(new Intent(AppRunner.app(), HomeActivity.class));
    }

    @After
    public void dropSingletons() throws Exception {
        Singletons.clear(EyeProtectManager.class, FlashlightManager.class, FloatingSwitchManager.class, RecordFloatWindow.class);
        Singletons.set(RecordUtils.class, "receiverRegistered", false);
    }

    private void tap(String key) {
        GridView grid = (GridView) home.findViewById(R.id.gv_home_use);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((ShortCutBean) grid.getAdapter().getItem(i)).getPack_name().endsWith(":" + key)) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no tool " + key);
    }

    private NotificationManager notifications() {
        return (NotificationManager) AppRunner.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void flashlightTurnsOnWithItsOffSwitch() throws Exception {
        shadowOf(AppRunner.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(back);
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(new Size(320, 240)).build());
        shadowOf((CameraManager) AppRunner.app().getSystemService(Context.CAMERA_SERVICE)).addCamera("0", back);
        int before = AppRunner.windows().size();

        tap("sc_light");
        runner.runFor(1500);
        assertFalse(FlashlightManager.getInstance(AppRunner.app()).torchWanted);
        assertEquals(before + 1, AppRunner.windows().size());
    }

    @Test
    public void eyeProtectionTintsTheScreenAndPostsItsNotification() {
        tap("sc_protect_eyes");
        runner.runFor(500);
        assertTrue(EyeProtectManager.getInstance(AppRunner.app()).isShowing());
        assertNotNull(shadowOf(notifications()).getNotification(20));
    }

    @Test
    public void fakeCallRingsAfterTheDelay() {
        ShadowBuild.setManufacturer("vivo"); // a ROM whose tips are shown as FloatToast
        tap("sc_camouflag_phone");
        assertTrue(AppRunner.texts().contains("5秒钟后模拟来电"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(AppRunner.texts().contains("5秒钟后模拟来电"));
        Intent call = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals(CamouflagDetailActicity.class.getName(), call.getComponent().getClassName());
        assertEquals("12345678900", call.getStringExtra("camouflag_phone"));
        Activity screen = runner.launch(call);
        assertTrue(AppRunner.texts().contains("小张"));
        screen.findViewById(R.id.tv_camouflag_answer).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(AppRunner.texts().contains("00:01"));
        screen.findViewById(R.id.tv_camouflag_refuse).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void fakeCallCancelledFromItsCountdownNotificationNeverRings() throws Exception {
        Robolectric.buildService(FloatWindowService.class).create().startCommand(0, 1);
        tap("sc_camouflag_phone");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(notifications()).getNotification(22).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(shadowOf(notifications()).getNotification(22));
        Intent started;
        while ((started = shadowOf(AppRunner.app()).getNextStartedActivity()) != null) {
            assertFalse(CamouflagDetailActicity.class.getName().equals(started.getComponent().getClassName()));
        }
    }

    @Test
    public void phoneBoostPlaysTheRocketThenTellsTheResult() {
        tap("sc_acceleration");
        Dialog rocket = ShadowDialog.getLatestDialog();
        assertTrue(rocket.isShowing());
        // view animations advance as their window is drawn
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40 && rocket.isShowing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            rocket.getWindow().getDecorView().draw(canvas);
        }
        assertFalse(rocket.isShowing());
        assertEquals(home.getString(R.string.phone_is_at_its_best), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordingRunsUnderItsNotificationAndIsSavedOnStop() {
        // Robolectric sizes the minimum buffer for mono whatever the channels asked for
        AudioRecordChecker.channelConfig = AudioFormat.CHANNEL_IN_MONO;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the recordings folder is fixed at first use and outlives a test
        File[] left = new File(AppConstants.RECORD_DIR).listFiles();
        for (int i = 0; left != null && i < left.length; i++) {
            left[i].delete();
        }
        tap("sc_take_record");
        runner.runFor(1100);
        assertEquals(1, RecordUtils.recordState);
        assertNotNull(shadowOf(notifications()).getNotification(1101));

        AppRunner.app().sendBroadcast(new Intent("com.veltaria.mo.intent.action.ButtonClick").putExtra("ButtonId", 2));
        runner.runFor(100);
        assertEquals(0, RecordUtils.recordState);
        File[] saved = new File(AppConstants.RECORD_DIR).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().startsWith("录音_"));
        Intent open = shadowOf(shadowOf(notifications()).getNotification(1101).contentIntent).getSavedIntent();
        assertEquals(FileManageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Record", open.getStringExtra("Type"));
    }

    @Test
    public void floatBallScreenTurnsTheBallOnAndOff() {
        tap("sc_floatball");
        runner.runFor(300);
        Activity screen = runner.top();
        assertTrue(screen instanceof FloatBallActivity);
        int before = AppRunner.windows().size();
        screen.findViewById(R.id.rl_float).performClick();
        assertTrue(SettingsUtils.getFloatToggle(screen));
        assertEquals(before + 1, AppRunner.windows().size());
        screen.findViewById(R.id.rl_float).performClick();
        runner.runFor(1000);
        assertFalse(SettingsUtils.getFloatToggle(screen));
        assertEquals(before, AppRunner.windows().size());
    }
}
