package com.veltaria.mo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.veltaria.mo.AppRunner;
import com.veltaria.mo.Gate;
import com.veltaria.mo.TestApps;
import com.veltaria.mo.R;
import com.veltaria.mo.activity.HomeActivity;
import com.veltaria.mo.activity.SelectAppActivity;
import com.veltaria.mo.database.ShortCutDao;
import com.veltaria.mo.service.FloatWindowService;
import com.veltaria.mo.utils.SettingsUtils;

import androidx.test.platform.app.InstrumentationRegistry;

import moserver.MoServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShortCutHomeFragmentTest {

    private final AppRunner runner = new AppRunner();

    @Before
    public void setUp() throws Exception {
        MoServer.start();
        Gate.activate(AppRunner.app());
        TestApps.installNotes();
    }

    private ViewGroup slots(Activity home) {
        return (ViewGroup) home.findViewById(R.id.ll_set_content);
    }

    private TextView slotTitle(Activity home, int index) {
        return (TextView) slots(home).getChildAt(index).findViewById(R.id.tv_title_new);
    }

    /** The user comes back to the dashboard from another screen. */
    private void reenter(Activity home) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        runner.runFor(100);
    }

    @Test
    public void bindingAnAppToKeyOneShowsItOnTheDashboard() {
        Activity home = runner.launch(new Intent(AppRunner.app(), HomeActivity.class));
        runner.runFor(300);
        assertEquals(4, slots(home).getChildCount());
        assertEquals("1号键设置", slotTitle(home, 0).getText().toString());

        slots(home).getChildAt(0).findViewById(R.id.iv_icon).performClick();
        runner.runFor(300);
        Activity select = runner.top();
        assertTrue(select instanceof SelectAppActivity);
        assertEquals(0, select.getIntent().getIntExtra("number", -1));

        // the key service fills the app list the picker shows
        Robolectric.buildService(FloatWindowService.class).create().startCommand(0, 1);
        runner.runFor(800);
        GridView apps = (GridView) select.findViewById(R.id.gv_user_app);
        assertEquals(View.VISIBLE, apps.getVisibility());
        int notes = -1;
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            View cell = apps.getAdapter().getView(i, null, apps);
            if ("笔记".equals(((TextView) cell.findViewById(R.id.shortcut_tx)).getText().toString())) {
                notes = i;
            }
        }
        apps.performItemClick(null, notes, 0);
        assertTrue(select.isFinishing());
        assertEquals(TestApps.NOTES.getPackageName(), new ShortCutDao(home).getShortPackageInfo(0, 0).getPackageName());

        reenter(home);
        assertEquals("1号键已设置", ShadowToast.getTextOfLatestToast());
        assertEquals("笔记", slotTitle(home, 0).getText().toString());
        // half a second later the guide over the status bar points at the key just set
        runner.runFor(600);
        boolean guide = false;
        for (View window : AppRunner.windows()) {
            guide |= window.findViewById(R.id.iv_topview_circle_big) != null;
        }
        assertTrue(guide);
    }

    @Test
    public void thePickerListsEachAppOnceWhenTheAppListArrivesAgain() {
        Activity home = runner.launch(new Intent(AppRunner.app(), HomeActivity.class));
        runner.runFor(300);
        slots(home).getChildAt(0).findViewById(R.id.iv_icon).performClick();
        runner.runFor(300);
        Activity select = runner.top();

        // the key service loads the app list, and loads it again when it is started again
        ServiceController<FloatWindowService> service = Robolectric.buildService(FloatWindowService.class).create().startCommand(0, 1);
        runner.runFor(800);
        service.startCommand(0, 2);
        runner.runFor(800);
        GridView apps = (GridView) select.findViewById(R.id.gv_user_app);
        int notes = 0;
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            View cell = apps.getAdapter().getView(i, null, apps);
            if ("笔记".equals(((TextView) cell.findViewById(R.id.shortcut_tx)).getText().toString())) {
                notes++;
            }
        }
        assertEquals(1, notes);
    }

    @Test
    public void longPressDeletesTheKeyAndTheSwitchReopensTheService() {
        Activity home = runner.launch(new Intent(AppRunner.app(), HomeActivity.class));
        runner.runFor(300);
        // a bound app offers delete on long press
        com.veltaria.mo.dto.bean.ShortPackageInfo info = new com.veltaria.mo.dto.bean.ShortPackageInfo();
        info.setPackageName(TestApps.NOTES.getPackageName());
        info.setClassName(TestApps.NOTES.getPackageName());
        info.setPosition(1);
        new ShortCutDao(home).insertShortPackageInfo(info);
        reenter(home);
        assertEquals("笔记", slotTitle(home, 1).getText().toString());

        slots(home).getChildAt(1).findViewById(R.id.iv_icon).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete_shortcut).performClick();
        assertEquals("1", new ShortCutDao(home).getShortPackageInfo(1, 0).getPackageName());
        assertEquals("2号键设置", slotTitle(home, 1).getText().toString());

        // service switch off: the keys are hidden until the user opens it again
        SettingsUtils.setOpenShortcut(home, false);
        SettingsUtils.setNumber(home);
        reenter(home);
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_stop_shortcut).getVisibility());
        assertEquals(View.GONE, slots(home).getVisibility());
        assertEquals("已点击按键1次", ((TextView) home.findViewById(R.id.tv_click_number)).getText().toString());
        home.findViewById(R.id.btn_open_shortCut).performClick();
        assertTrue(SettingsUtils.getOpenShortcut(home));
        assertEquals(View.VISIBLE, slots(home).getVisibility());
        assertFalse(home.findViewById(R.id.ll_stop_shortcut).isShown());
    }
}
