package com.veltaria.mo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.veltaria.mo.AppRunner;
import com.veltaria.mo.Gate;
import com.veltaria.mo.R;
import com.veltaria.mo.activity.shortcut.SmallAppShortActivity;
import com.veltaria.mo.dto.ActivateSerialDTO;
import com.veltaria.mo.utils.ShortCutUtils;

import moserver.MoServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmallAppActivityTest {

    private final AppRunner runner = new AppRunner();

    @Before
    public void setUp() throws Exception {
        MoServer.start();
        ActivateSerialDTO serial = Gate.activate(AppRunner.app());
        serial.rec_app = 1;
        ShortCutUtils.saveActivateSerial(AppRunner.app(), serial);
    }

    private GridView firstPage(SmallAppActivity panel) {
        ViewPager pager = (ViewPager) panel.findViewById(R.id.viewpager);
        return (GridView) pager.getChildAt(0);
    }

    @org.junit.After
    public void tearDown() throws Exception {
        com.veltaria.mo.activity.shortcut.OpenShortcutsTest.freshProcess();
    }

    @Test
    public void panelShowsServedAndRecommendedAppsAndOpensOneInTheWebPage() {
        runner.launch(new Intent(AppRunner.app(), SmallAppShortActivity.class));
        runner.runFor(2500);
        SmallAppActivity panel = (SmallAppActivity) runner.top();
        List<String> texts = AppRunner.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("天气", "快递查询", "火车票", "支付宝", "微信")));

        ((android.widget.EditText) panel.findViewById(R.id.et_search)).setText("快递");
        panel.findViewById(R.id.iv_search).performClick();
        Intent search = shadowOf(panel).getNextStartedActivity();
        assertEquals(com.veltaria.mo.constants.ApiUrls.searchUrl + "快递", search.getStringExtra("url"));
        panel.findViewById(R.id.iv_scan).performClick();
        assertEquals(1, shadowOf(panel).getNextStartedActivity().getIntExtra("type", 0));

        GridView grid = firstPage(panel);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        runner.runFor(200);
        assertTrue(runner.top() instanceof WebActivity);
        assertEquals("http://www.app.example/h5/weather", runner.top().getIntent().getStringExtra("url"));
    }

    @Test
    public void anAppAddedFromTheHotListJoinsThePanel() {
        runner.launch(new Intent(AppRunner.app(), SmallAppActivity.class));
        runner.runFor(2500);
        SmallAppActivity panel = (SmallAppActivity) runner.top();
        GridView grid = firstPage(panel);
        int addTile = grid.getAdapter().getCount() - 1;
        grid.performItemClick(grid.getChildAt(addTile), addTile, 0);
        runner.runFor(300);
        AddAppActivity add = (AddAppActivity) runner.top();
        ListView hot = (ListView) add.findViewById(R.id.listview);
        assertTrue(AppRunner.texts().contains("新闻"));
        hot.getChildAt(0).findViewById(R.id.btn_add).performClick();
        runner.runFor(100);
        assertEquals(View.VISIBLE, hot.getChildAt(0).findViewById(R.id.ll_has_add).getVisibility());

        shadowOf(panel).receiveResult(new Intent(panel, AddAppActivity.class), shadowOf(add).getResultCode(), null);
        runner.runFor(200);
        assertTrue(AppRunner.texts().toString(), texts(panel).contains("新闻"));
    }

    private static List<String> texts(SmallAppActivity panel) {
        List<String> out = new java.util.ArrayList<>();
        collect(panel.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view instanceof android.widget.TextView) {
            out.add(((android.widget.TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
