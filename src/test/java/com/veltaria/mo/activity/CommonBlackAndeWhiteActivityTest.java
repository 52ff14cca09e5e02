package com.veltaria.mo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.GridView;
import android.widget.TextView;

import com.veltaria.mo.AppRunner;
import com.veltaria.mo.Gate;
import com.veltaria.mo.R;
import com.veltaria.mo.TestApps;
import com.veltaria.mo.database.ShortCutDao;
import com.veltaria.mo.view.CommonUseAppDialogTest;

import java.util.Arrays;

import moserver.MoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pinned and hidden apps of the common-apps panel, chosen on their screens. */
@RunWith(RobolectricTestRunner.class)
public class CommonBlackAndeWhiteActivityTest {

    private final AppRunner runner = new AppRunner();

    /** From the common-apps settings, opens a list screen, adds the app with the label, and comes back to the list. */
    private Activity pick(int row, String label) {
        Activity settings = runner.launch(new Intent(AppRunner.app(), CommonUseAppSettingActivity.class));
        settings.findViewById(row).performClick();
        runner.runFor(100);
        Activity list = runner.top();
        GridView apps = (GridView) list.findViewById(R.id.gl_recent_black);
        apps.getAdapter().getView(apps.getAdapter().getCount() - 1, null, apps).findViewById(R.id.shortcut_icon).performClick();
        runner.runFor(100);
        Activity select = runner.top();
        GridView choices = (GridView) select.findViewById(R.id.gv_utility_func);
        for (int i = 0; i < 40 && choices.getAdapter() == null; i++) {
            runner.runFor(50);
        }
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            if (label.equals(((TextView) choices.getAdapter().getView(i, null, choices).findViewById(R.id.shortcut_tx)).getText().toString())) {
                choices.performItemClick(null, i, 0);
            }
        }
        select.findViewById(R.id.tv_setting).performClick();
        shadowOf(list).receiveResult(select.getIntent(), Activity.RESULT_CANCELED, null);
        return list;
    }

    private static String label(Activity list, int position) {
        GridView apps = (GridView) list.findViewById(R.id.gl_recent_black);
        return ((TextView) apps.getAdapter().getView(position, null, apps).findViewById(R.id.shortcut_tx)).getText().toString();
    }

    @Test
    public void pinnedAppComesFirstAndHiddenAppIsLeftOut() throws Exception {
        MoServer.start();
        Gate.activate(AppRunner.app());
        TestApps.installNotes();
        TestApps.install(CommonUseAppDialogTest.MAPS, "地图");
        TestApps.used(TestApps.NOTES, 9000);
        TestApps.used(CommonUseAppDialogTest.MAPS, 2000);

        Activity pinned = pick(R.id.rl_common_app_must_show, "地图");
        assertEquals("在常用应用中保持显示这些应用", ((TextView) pinned.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("地图", label(pinned, 0));
        assertEquals(Arrays.asList("com.example.maps"), new ShortCutDao(pinned).getRecentWhitePackages());
        assertEquals(Arrays.asList("地图", "笔记"), CommonUseAppDialogTest.shown(CommonUseAppDialogTest.openPanel(runner)));

        Activity hidden = pick(R.id.rl_common_app_none_show, "笔记");
        assertEquals("不在常用应用中显示这些应用", ((TextView) hidden.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("笔记", label(hidden, 0));
        assertEquals(Arrays.asList("地图"), CommonUseAppDialogTest.shown(CommonUseAppDialogTest.openPanel(runner)));
    }

    @Test
    public void anAppWithTwoLauncherEntriesIsPinnedOnce() throws Exception {
        MoServer.start();
        Gate.activate(AppRunner.app());
        TestApps.install(CommonUseAppDialogTest.MAPS, "地图");
        // a second launcher entry in the same package
        ComponentName search = new ComponentName("com.example.maps", "com.example.maps.Search");
        shadowOf(AppRunner.app().getPackageManager()).addActivityIfNotPresent(search);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(AppRunner.app().getPackageManager()).addIntentFilterForActivity(search, launcher);

        Activity pinned = pick(R.id.rl_common_app_must_show, "地图");
        assertEquals(Arrays.asList("com.example.maps"), new ShortCutDao(pinned).getRecentWhitePackages());
    }
}
