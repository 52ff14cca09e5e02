package com.veltaria.mo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.veltaria.mo.AppRunner;
import com.veltaria.mo.Gate;
import com.veltaria.mo.R;
import com.veltaria.mo.utils.ShortCutUtils;

import moserver.MoServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private final AppRunner runner = new AppRunner();

    @Before
    public void startServer() throws Exception {
        MoServer.start();
    }

    @Test
    public void refusedActivationLeavesTheScanToActivateScreen() {
        runner.launch(AppRunner.launcherIntent());
        runner.runFor(2500);

        Activity top = runner.top();
        assertTrue(top instanceof ScanActivity);
        assertEquals(View.VISIBLE, top.findViewById(R.id.scan_content).getVisibility());
        assertEquals(View.GONE, top.findViewById(R.id.startup_bg).getVisibility());
        assertFalse(ShortCutUtils.isActdZero(top));

        top.findViewById(R.id.tv_question).performClick();
        assertEquals(QuestionActivity.class.getName(), shadowOf(top).getNextStartedActivity().getComponent().getClassName());
        top.findViewById(R.id.btn_scan).performClick();
        assertEquals(CaptureActivity.class.getName(), shadowOf(top).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void activatedDeviceGoesHomeWithItsThreeTabs() throws Exception {
        Gate.activate(AppRunner.app());
        runner.launch(AppRunner.launcherIntent());
        runner.runFor(2500);

        Activity top = runner.top();
        assertTrue(top instanceof HomeActivity);
        assertTrue(top.getIntent().getBooleanExtra("Capture_result", false));
        assertEquals(3, ((ViewPager) top.findViewById(R.id.vp_home)).getAdapter().getCount());
        assertTrue(AppRunner.texts().containsAll(java.util.Arrays.asList("快捷键", "工具", "我的")));

        top.findViewById(R.id.tv_tab_mine).performClick();
        assertEquals(2, ((ViewPager) top.findViewById(R.id.vp_home)).getCurrentItem());
    }

    @Test
    public void offlineStartAsksForTheNetworkUnlessActivated() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) AppRunner.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        runner.launch(AppRunner.launcherIntent());
        runner.runFor(2000);
        assertTrue(AppRunner.texts().contains(AppRunner.app().getString(R.string.net_msg)));

        Gate.activate(AppRunner.app());
        AppRunner again = new AppRunner();
        again.launch(AppRunner.launcherIntent());
        again.runFor(2000);
        assertTrue(again.top() instanceof HomeActivity);
    }

    @Test
    public void homeRestartsTheKeyServiceOnBack() throws Exception {
        Gate.activate(AppRunner.app());
        Activity home = runner.launch(new Intent(AppRunner.app(), HomeActivity.class));
        shadowOf(AppRunner.app()).clearStartedServices();
        ((HomeActivity) home).onNewIntent(new Intent(home, HomeActivity.class).setAction("back"));
        assertEquals(com.veltaria.mo.service.FloatWindowService.class.getName(),
                shadowOf(AppRunner.app()).getNextStartedService().getComponent().getClassName());
        assertEquals("back", home.getIntent().getAction());
    }
}
