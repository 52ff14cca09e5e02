package com.veltaria.mo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.Looper;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioFormat;
import java.time.Duration;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import com.veltaria.mo.activity.shortcut.CamouflagPhoneActivity;
import com.veltaria.mo.activity.shortcut.RecordActivity;
import com.veltaria.mo.utils.AudioRecordChecker;
import com.veltaria.mo.utils.RecordUtils;
import com.veltaria.mo.utils.SettingsUtils;
import com.veltaria.mo.view.RecordFloatWindow;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltaria.mo.AppRunner;
import com.veltaria.mo.Gate;
import com.veltaria.mo.R;
import com.veltaria.mo.Singletons;
import com.veltaria.mo.TestApps;
import com.veltaria.mo.activity.shortcut.CaptureShortActivity;
import com.veltaria.mo.activity.shortcut.DialShortActivity;
import com.veltaria.mo.constants.AppConstants;
import com.veltaria.mo.database.FeatureKeyProvider;
import com.veltaria.mo.dto.bean.DialBean;
import com.veltaria.mo.utils.ScreenshotManager;
import com.veltaria.mo.utils.ShortCutUtils;
import com.veltaria.mo.view.DialDialog;
import com.veltaria.mo.view.PermissionDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Tools reached from their launcher shortcuts and bound keys, and the screens behind them. */
@RunWith(RobolectricTestRunner.class)
public class ToolScreensTest {

    private final AppRunner runner = new AppRunner();

    @Before
    public void activate() throws Exception {
        Gate.activate(AppRunner.app());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the recordings folder is fixed at first use and outlives a test
        File[] left = new File(AppConstants.RECORD_DIR).listFiles();
        for (int i = 0; left != null && i < left.length; i++) {
            left[i].delete();
        }
    }

    @After
    public void dropSingletons() throws Exception {
        Singletons.clear(ScreenshotManager.class, DialDialog.class, RecordFloatWindow.class);
        Singletons.set(RecordUtils.class, "receiverRegistered", false);
        Singletons.set(ShortCutUtils.class, "folderDialog", null);
    }

    @Test
    public void screenshotShortcutAsksForTheCaptureGrantAndAsksAgainAfterARefusal() {
        runner.launch(new Intent(AppRunner.app(), CaptureShortActivity.class));
        runner.runFor(200);
        Activity ask = runner.top();
        assertTrue(ask instanceof ScreenShotActivity);
        Intent grant = shadowOf(ask).getNextStartedActivityForResult().intent;
        assertTrue(ShotApplication.getInstance().getMediaProjectionManager() != null);

        shadowOf(ask).receiveResult(grant, Activity.RESULT_CANCELED, null);
        assertEquals("未获得截屏权限", ShadowToast.getTextOfLatestToast());
        assertTrue(ask.isFinishing());

        runner.launch(new Intent(AppRunner.app(), CaptureShortActivity.class));
        runner.runFor(200);
        assertTrue(runner.top() instanceof ScreenShotActivity && runner.top() != ask);
    }

    @Test
    public void quickDialCallsAStoredContactAndTheListHoldsSix() {
        for (int i = 1; i <= 6; i++) {
            DialBean dial = new DialBean();
            dial.name = "联系人" + i;
            dial.number = "1390000000" + i;
            FeatureKeyProvider.insertDial(dial);
        }
        runner.launch(new Intent(AppRunner.app(), DialShortActivity.class));
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) dialog.findViewById(R.id.gv_dial);
        assertEquals(6, grid.getAdapter().getCount());
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.btn_name).performClick();
        Intent call = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000002", call.getDataString());
        assertFalse(dialog.isShowing());

        Activity manage = runner.launch(new Intent(AppRunner.app(), DialActivity.class));
        assertFalse(manage.findViewById(R.id.ll_add_dial).isEnabled());
        assertTrue(AppRunner.texts().contains("添加常用联系人（已满）"));
    }

    @Test
    public void recordingsScreenDeletesTheCheckedFile() throws Exception {
        File dir = new File(AppConstants.RECORD_DIR);
        dir.mkdirs();
        File recording = new File(dir, "录音_20240101_101010.amr");
        new FileOutputStream(recording).close();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        Activity screen = runner.launch(new Intent(AppRunner.app(), FileManageActivity.class).putExtra("Type", "Record"));
        runner.runFor(300);
        ListView list = (ListView) screen.findViewById(R.id.lv_file);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(list.isShown() && list.getChildCount() == 1 && list.getHeight() > list.getChildAt(0).getHeight());

        screen.findViewById(R.id.tv_setting).performClick();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        screen.findViewById(R.id.tv_delete).performClick();
        ((PermissionDialog) ShadowDialog.getLatestDialog()).okButton.performClick();
        runner.runFor(300);
        assertFalse(recording.exists());
    }

    @Test
    public void oneTapCleanWithoutTheManagerOffersItsDownload() {
        ShortCutUtils.showFolderDialog("http://download.example/manager.apk");
        Dialog clean = ShadowDialog.getLatestDialog();
        View install = clean.findViewById(R.id.tv_install);
        assertEquals(View.VISIBLE, install.getVisibility());
        install.performClick();
        Intent open = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://download.example/manager.apk", open.getDataString());
        assertFalse(clean.isShowing());
    }

    @Test
    public void oneTapCleanWithTheManagerEndsWithNothingFound() {
        TestApps.install(new ComponentName("com.tencent.qqpimsecure", "com.tencent.qqpimsecure.Main"), "手机管家");
        shadowOf(AppRunner.app()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.tencent.tmsecurelite.SERVICE_0").setPackage("com.tencent.qqpimsecure"),
                new ComponentName("com.tencent.qqpimsecure", "com.tencent.qqpimsecure.Service"), new Binder());
        ShortCutUtils.showFolderDialog("http://download.example/manager.apk");
        runner.runFor(500);
        Dialog clean = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, clean.findViewById(R.id.tv_install).getVisibility());
        assertEquals("清理完成", ((TextView) clean.findViewById(R.id.tv_info)).getText().toString());
        assertEquals("已清理0K", ((TextView) clean.findViewById(R.id.tv_progress)).getText().toString());
    }

    @Test
    public void fakeCallSetToThirtySecondsRingsFromItsLauncherShortcut() {
        Activity settings = runner.launch(new Intent(AppRunner.app(), CamouflagSettingActivity.class));
        settings.findViewById(R.id.rl_camouflags_delay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_sidebar_number_2).performClick();
        runner.runFor(100);
        assertTrue(AppRunner.texts().contains("30秒后"));

        runner.launch(new Intent(AppRunner.app(), CamouflagPhoneActivity.class));
        NotificationManager nm = (NotificationManager) AppRunner.app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(22));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertNull(shadowOf(AppRunner.app()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(CamouflagDetailActicity.class.getName(), shadowOf(AppRunner.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recordSettingShowsTheRecordingWindow() {
        AudioRecordChecker.channelConfig = AudioFormat.CHANNEL_IN_MONO;
        Activity settings = runner.launch(new Intent(AppRunner.app(), RecordSettingActivity.class));
        boolean shown = SettingsUtils.getShowRecordDialog(settings);
        settings.findViewById(R.id.rl_record_show_dialog).performClick();
        assertEquals(!shown, SettingsUtils.getShowRecordDialog(settings));
        if (shown) {
            settings.findViewById(R.id.rl_record_show_dialog).performClick();
        }
        assertTrue(runner.launch(new Intent(AppRunner.app(), RecordActivity.class)).isFinishing());
        assertTrue(RecordFloatWindow.getInstance(AppRunner.app()).isShowing());
        RecordUtils.toggleRecording(AppRunner.app(), 0);
        assertFalse(RecordFloatWindow.getInstance(AppRunner.app()).isShowing());
    }
}
