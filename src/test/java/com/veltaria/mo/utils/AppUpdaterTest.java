package com.veltaria.mo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.veltaria.mo.AppRunner;
import com.veltaria.mo.R;
import com.veltaria.mo.suiping.AboutActivity;

import java.io.File;

import moserver.MoServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The update the user accepts on the About screen: downloaded under a progress dialog, then handed to the installer. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdaterTest {

    private final AppRunner runner = new AppRunner();

    @Before
    public void startServer() throws Exception {
        MoServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void acceptedUpdateIsDownloadedWithProgressAndInstalled() throws Exception {
        ShadowBuild.setModel("MO-X2");
        Activity about = runner.launch(new Intent(AppRunner.app(), AboutActivity.class));
        about.findViewById(R.id.rl_version).performClick();
        runner.runFor(1500);
        View update = null;
        for (View root : AppRunner.windows()) {
            update = root.findViewById(R.id.btn_right) != null ? root.findViewById(R.id.btn_right) : update;
        }
        update.performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        Intent install = null;
        for (int i = 0; i < 100 && install == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            install = shadowOf(AppRunner.app()).getNextStartedActivity();
        }
        File apk = new File(Environment.getExternalStorageDirectory(), "download/YaoMo_魔屏2.0.apk");
        assertEquals("file://" + apk, install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(apk.length() > 1000);
        assertTrue(((ProgressBar) progress.findViewById(R.id.update_progress)).getProgress() >= 99);
        assertFalse(progress.isShowing());
    }
}
