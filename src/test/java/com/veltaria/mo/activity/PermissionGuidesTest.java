package com.veltaria.mo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;

import com.veltaria.mo.AppRunner;
import com.veltaria.mo.Gate;
import com.veltaria.mo.OverlayOps;
import com.veltaria.mo.R;
import com.veltaria.mo.utils.SettingsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = OverlayOps.class)
public class PermissionGuidesTest {

    private final AppRunner runner = new AppRunner();

    @Before
    public void setUp() throws Exception {
        Gate.activate(AppRunner.app());
        Context app = AppRunner.app();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(24, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
    }

    @Test
    public void autoStartGuideShowsTheBrandStepsAndOpensItsManager() {
        ShadowBuild.setManufacturer("samsung");
        Activity guide = runner.launch(new Intent(AppRunner.app(), GuidAutoActivity.class).putExtra("type", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppRunner.texts().contains("3、进入“自动运行应用程序”，找到“魔屏”"));

        guide.findViewById(R.id.tv_ok).performClick();
        assertEquals("com.samsung.android.sm.app.dashboard.SmartManagerDashBoardActivity",
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        // Closed while the overlay permission is still missing: the caller is told so.
        guide.findViewById(R.id.tv_cancel).performClick();
        assertTrue(guide.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(guide).getResultCode());
    }

    @Test
    public void lockGuideFollowsTheRomsGesture() {
        ShadowBuild.setManufacturer("Xiaomi");
        Activity xiaomi = runner.launch(new Intent(AppRunner.app(), LockProtectActivity.class));
        assertEquals(View.VISIBLE, xiaomi.findViewById(R.id.rl_type2).getVisibility());
        assertEquals(View.GONE, xiaomi.findViewById(R.id.btn_set).getVisibility());
        assertTrue(AppRunner.texts().contains("2、找到魔屏，下滑后松开，即成为加锁状态"));

        ShadowBuild.setManufacturer("HUAWEI");
        Activity other = runner.launch(new Intent(AppRunner.app(), LockProtectActivity.class));
        assertEquals(View.VISIBLE, other.findViewById(R.id.iv_type1).getVisibility());
        assertEquals(View.VISIBLE, other.findViewById(R.id.btn_set).getVisibility());
    }

    @Test
    public void finishingTheGuideMarksItDone() {
        Activity finish = runner.launch(new Intent(AppRunner.app(), GuideFinishActivity.class));
        finish.findViewById(R.id.btn_guide_finish).performClick();
        assertEquals(3, SettingsUtils.getGuideNum(finish));
        assertTrue(finish.isFinishing());
    }
}
