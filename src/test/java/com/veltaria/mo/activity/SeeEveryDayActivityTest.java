package com.veltaria.mo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.veltaria.mo.AppRunner;
import com.veltaria.mo.Gate;
import com.veltaria.mo.R;
import com.veltaria.mo.database.ShortCutDao;
import com.veltaria.mo.utils.ShortCutUtils;

import moserver.MoServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SeeEveryDayActivityTest {

    private final AppRunner runner = new AppRunner();

    @Before
    public void setUp() throws Exception {
        MoServer.start();
        Gate.activate(AppRunner.app());
        com.veltaria.mo.activity.shortcut.OpenShortcutsTest.freshProcess();
    }

    @org.junit.After
    public void tearDown() throws Exception {
        com.veltaria.mo.activity.shortcut.OpenShortcutsTest.freshProcess();
    }

    @Test
    public void aPickedPageIsBoundToTheKeyAndTheKeyOpensIt() {
        SelectAppActivity picker = (SelectAppActivity) runner.launch(
                new Intent(AppRunner.app(), SelectAppActivity.class).putExtra("number", 2));
        picker.findViewById(R.id.tv_see_everyday).performClick();
        runner.runFor(2000);
        SeeEveryDayActivity list = (SeeEveryDayActivity) runner.top();
        GridView grid = (GridView) list.findViewById(R.id.gv_see_everyday);
        assertEquals(3, grid.getAdapter().getCount());
        assertTrue(AppRunner.texts().containsAll(List.of("今日头条", "每日一笑", "星座运势")));

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(200, shadowOf(list).getResultCode());
        shadowOf(picker).receiveResult(new Intent(picker, SeeEveryDayActivity.class), 200, null);
        assertTrue(picker.isFinishing());
        String key = new ShortCutDao(AppRunner.app()).getShortPackageInfo(2, 0).getPackageName();
        assertEquals("_I_think_none_will_use_this_packname__1024__:sc_see_day0", key);

        ShortCutUtils.handleShortcut(AppRunner.app(), key, 2);
        Intent page = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals("http://www.app.example/h5/top", page.getStringExtra("url"));
    }
}
