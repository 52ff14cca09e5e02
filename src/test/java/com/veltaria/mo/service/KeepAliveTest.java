package com.veltaria.mo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.veltaria.mo.AppRunner;
import com.veltaria.mo.TestApps;
import com.veltaria.mo.activity.NullActivity;
import com.veltaria.mo.authenticator.AuthenticatorService;
import com.veltaria.mo.authenticator.SyncService;
import com.veltaria.mo.activity.OnePxEmptyActivity;
import com.veltaria.mo.database.ShortCutDao;
import com.veltaria.mo.dto.bean.ShortPackageInfo;
import com.veltaria.mo.utils.FloatWindowManager;
import com.veltaria.mo.utils.SpUtils;
import com.veltaria.mo.view.FloatWindowSmallView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** What keeps the key service alive: the 1-pixel page while locked, the trampoline page, the account and sync services. */
@RunWith(RobolectricTestRunner.class)
public class KeepAliveTest {

    private final AppRunner runner = new AppRunner();

    @Before
    public void setUp() throws Exception {
        FloatWindowServiceTest.keysReady();
    }

    private void startKeyService() {
        Robolectric.buildService(FloatWindowService.class).create().startCommand(0, 1);
        runner.runFor(300);
    }

    @After
    public void removeWindows() {
        FloatWindowManager.removeAllViews();
    }

    private static void systemDialogsClosed(String reason) {
        AppRunner.app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lockingOpensTheOnePixelPageAndTheHomeKeyClosesIt() {
        startKeyService();
        while (shadowOf(AppRunner.app()).getNextStartedActivity() != null) ;
        systemDialogsClosed("lock");
        Intent started = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals(OnePxEmptyActivity.class.getName(), started.getComponent().getClassName());
        Activity onePx = runner.launch(started);
        assertEquals(1, onePx.getWindow().getAttributes().width);

        systemDialogsClosed("homekey");
        assertTrue(onePx.isFinishing());
    }

    @Test
    public void aKeyBoundToAnAppPassesThroughTheBlankPageWhenTheModeAsksForIt() {
        SpUtils.putIntPref(AppRunner.app(), "point", "needNullActivity", 1);
        ShortPackageInfo info = new ShortPackageInfo();
        info.setPackageName(TestApps.NOTES.getPackageName());
        info.setClassName(TestApps.NOTES.getPackageName());
        info.setPosition(0);
        new ShortCutDao(AppRunner.app()).insertShortPackageInfo(info);
        startKeyService();
        View key = null;
        for (View window : AppRunner.windows()) {
            if (window instanceof FloatWindowSmallView && key == null) {
                key = window;
            }
        }
        while (shadowOf(AppRunner.app()).getNextStartedActivity() != null) ;
        key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 5, 0));
        key.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();

        // newest first: the app, and before it the blank page
        Intent blank = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals(TestApps.NOTES, blank.getComponent());
        blank = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals(NullActivity.class.getName(), blank.getComponent().getClassName());
        assertFalse(blank.getBooleanExtra("ifAppShow", true));
        Activity page = runner.launch(blank);
        runner.runFor(200);
        assertTrue(page.isFinishing());
    }

    @Test
    public void theSystemFindsTheAccountAndSyncServicesAndBindsThem() {
        ResolveInfo auth = AppRunner.app().getPackageManager().queryIntentServices(new Intent("android.accounts.AccountAuthenticator").setPackage(AppRunner.app().getPackageName()), 0).get(0);
        assertEquals(AuthenticatorService.class.getName(), auth.serviceInfo.name);
        assertNotNull(Robolectric.buildService(AuthenticatorService.class).create().get()
                .onBind(new Intent("android.accounts.AccountAuthenticator")).queryLocalInterface("android.accounts.IAccountAuthenticator"));

        ResolveInfo sync = AppRunner.app().getPackageManager().queryIntentServices(new Intent("android.content.SyncAdapter").setPackage(AppRunner.app().getPackageName()), 0).get(0);
        assertEquals(SyncService.class.getName(), sync.serviceInfo.name);
        assertNotNull(Robolectric.buildService(SyncService.class).create().get()
                .onBind(new Intent("android.content.SyncAdapter")).queryLocalInterface("android.content.ISyncAdapter"));
    }
}
