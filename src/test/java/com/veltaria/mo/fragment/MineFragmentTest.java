package com.veltaria.mo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.veltaria.mo.AppRunner;
import com.veltaria.mo.Gate;
import com.veltaria.mo.R;
import com.veltaria.mo.activity.HomeActivity;
import com.veltaria.mo.activity.SettingActivity;
import com.veltaria.mo.activity.WebActivity;
import com.veltaria.mo.suiping.AboutActivity;

import moserver.MoServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    private final AppRunner runner = new AppRunner();
    private Activity home;

    @Before
    public void openMineTab() throws Exception {
        MoServer.start();
        ShadowBuild.setModel("MO-X2");
        Gate.activate(AppRunner.app());
        home = runner.launch(new Intent(AppRunner.app(), HomeActivity.class));
        home.findViewById(R.id.tv_tab_mine).performClick();
        runner.runFor(1500);
        shadowOf(AppRunner.app()).clearNextStartedActivities();
    }

    @Test
    public void showsTheServersDiscountAndBannerOfThisPage() {
        assertTrue(AppRunner.texts().contains("智能膜限时优惠，立减20元"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.flyBanner).getVisibility());
        assertEquals(2, ((android.support.v4.view.ViewPager) ((android.view.ViewGroup) home.findViewById(R.id.flyBanner))
                .getChildAt(0)).getAdapter().getCount());
    }

    @Test
    public void buyOpensTheStorePageTheServerGivesForThisModel() {
        home.findViewById(R.id.rl_buy).performClick();
        runner.runFor(1500);
        assertTrue(runner.top() instanceof WebActivity);
        Intent web = runner.top().getIntent();
        assertEquals("https://store.example/buy?film=MO-X2", web.getStringExtra("url"));
    }

    @Test
    public void rowsOpenSettingsAndAbout() {
        home.findViewById(R.id.rl_setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(AppRunner.app()).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.rl_aboutus).performClick();
        Intent about = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertNotNull(about);
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
    }
}
