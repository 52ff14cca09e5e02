package com.veltaria.mo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.veltaria.mo.AppRunner;
import com.veltaria.mo.Gate;
import com.veltaria.mo.TestApps;
import com.veltaria.mo.database.ShortCutDao;
import com.veltaria.mo.dto.ActivateSerialDTO;
import com.veltaria.mo.dto.PointDTO;
import com.veltaria.mo.dto.bean.ShortPackageInfo;
import com.veltaria.mo.service.FloatWindowService;
import com.veltaria.mo.utils.FloatWindowManager;
import com.veltaria.mo.utils.HintViewManager;
import com.veltaria.mo.utils.SettingsUtils;
import com.veltaria.mo.utils.SpUtils;
import com.veltaria.mo.utils.ShortCutUtils;
import com.veltaria.mo.view.FloatWindowSmallView;

import java.util.ArrayList;
import java.util.List;

import moserver.MoServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowServiceTest {

    private final AppRunner runner = new AppRunner();

    @Before
    public void setUp() throws Exception {
        keysReady();
    }

    /** An activated device with single-tap keys, overlay permission and an app to bind; key windows not yet laid out. */
    static void keysReady() throws Exception {
        MoServer.start();
        // single-tap keys: the template's second dot is unset
        ActivateSerialDTO serial = Gate.activate(AppRunner.app());
        for (PointDTO point : serial.templateDTOs.get(0).pointDTOs) {
            point.dotB.x = 0;
        }
        ShortCutUtils.saveActivateSerial(AppRunner.app(), serial);
        TestApps.grantOverlay();
        TestApps.installNotes();
        // the key windows' manager is kept for the process; each test is a new process
        for (String name : new String[]{"windowManager", "statusBarView", "smallView0", "smallView1", "smallView2", "smallView3"}) {
            ReflectionHelpers.setStaticField(FloatWindowManager.class, name, null);
        }
        FloatWindowService.context = null;
        ReflectionHelpers.setStaticField(HintViewManager.class, "instance", null);
    }

    @After
    public void removeWindows() {
        FloatWindowManager.removeAllViews();
        HintViewManager.getInstance(AppRunner.app()).hide();
    }

    private ServiceController<FloatWindowService> startService() {
        ServiceController<FloatWindowService> service = Robolectric.buildService(FloatWindowService.class).create().startCommand(0, 1);
        runner.runFor(300);
        return service;
    }

    private static List<FloatWindowSmallView> keys() {
        shadowOf(Looper.getMainLooper()).idle();
        List<FloatWindowSmallView> keys = new ArrayList<>();
        for (View window : AppRunner.windows()) {
            if (window instanceof FloatWindowSmallView) {
                keys.add((FloatWindowSmallView) window);
            }
        }
        return keys;
    }

    private void tap(View key) {
        key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 5, 0));
        key.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void bind(int slot, String packageName) {
        ShortPackageInfo info = new ShortPackageInfo();
        info.setPackageName(packageName);
        info.setClassName(packageName);
        info.setPosition(slot);
        new ShortCutDao(AppRunner.app()).insertShortPackageInfo(info);
    }

    @Test
    public void keyWindowsFollowTheTemplateAndATapRunsTheBoundApp() {
        bind(0, TestApps.NOTES.getPackageName());
        startService();
        List<FloatWindowSmallView> keys = keys();
        assertEquals(4, keys.size());
        // template x 100 and 380 on a screen whose centre is the window origin
        int half = AppRunner.app().getResources().getDisplayMetrics().widthPixels / 2;
        assertEquals(100 - half, ((WindowManager.LayoutParams) keys.get(0).getLayoutParams()).x);
        assertEquals(380 - half, ((WindowManager.LayoutParams) keys.get(1).getLayoutParams()).x);
        assertEquals(120, keys.get(0).getLayoutParams().width);

        tap(keys.get(0));
        Intent started = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals(TestApps.NOTES, started.getComponent());
        assertEquals(1, SettingsUtils.getNumber(AppRunner.app()));

        // key 3 holds a built-in action: it runs through ShortCutUtils
        bind(2, "_I_think_none_will_use_this_packname__1024__:sc_home");
        tap(keys.get(2));
        assertTrue(shadowOf(AppRunner.app()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        // key 2 is unset: with the pull-down hints on, the hint strip instead of an app
        SpUtils.putPref(AppRunner.app(), "remind_toggle", true);
        tap(keys.get(1));
        assertEquals("该快捷键尚未设置", ShadowToast.getTextOfLatestToast());
        assertNotNull(HintViewManager.getInstance(AppRunner.app()).hintView);
    }

    @Test
    public void doubleClickTypeNeedsTwoTaps() {
        bind(0, TestApps.NOTES.getPackageName());
        SettingsUtils.setClickType(AppRunner.app(), 2);
        startService();
        FloatWindowSmallView key = keys().get(0);
        tap(key);
        assertNull(shadowOf(AppRunner.app()).getNextStartedActivity());
        tap(key);
        assertEquals(TestApps.NOTES, shadowOf(AppRunner.app()).getNextStartedActivity().getComponent());
    }

    @Test
    public void windowsGoAwayInLandscapeAndDuringCallsAndComeBack() {
        ServiceController<FloatWindowService> service = startService();
        Configuration landscape = new Configuration();
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        service.get().onConfigurationChanged(landscape);
        assertEquals(0, keys().size());
        Configuration portrait = new Configuration();
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        service.get().onConfigurationChanged(portrait);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertEquals(4, keys().size());

        TelephonyManager telephony = (TelephonyManager) AppRunner.app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        AppRunner.app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        runner.runFor(100);
        assertEquals(0, keys().size());
        shadowOf(AppRunner.app()).clearStartedServices();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        AppRunner.app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        runner.runFor(100);
        assertEquals(FloatWindowService.class.getName(), shadowOf(AppRunner.app()).getNextStartedService().getComponent().getClassName());
    }
}
