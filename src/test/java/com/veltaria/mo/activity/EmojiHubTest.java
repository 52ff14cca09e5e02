package com.veltaria.mo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.veltaria.mo.AppRunner;
import com.veltaria.mo.Gate;
import com.veltaria.mo.R;
import com.veltaria.mo.fragment.CheckEmojiFragment;
import com.veltaria.mo.fragment.CheckEmojiLocalFragment;
import com.veltaria.mo.fragment.CheckHotEmojiFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmojiHubTest {

    static final String IMG = "http://pic.sogou.com/pic/emo/img/";
    final AppRunner runner = new AppRunner();

    @Before
    public void server() throws Exception {
        moserver.MoServer.start();
    }

    SosoCheckAllActivity openHub() {
        SosoCheckAllActivity hub = (SosoCheckAllActivity) runner.launch(new Intent(AppRunner.app(), SosoCheckAllActivity.class));
        runner.runFor(1500);
        return hub;
    }

    static View page(SosoCheckAllActivity hub, Class<?> type) {
        for (Fragment fragment : hub.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getUserVisibleHint()) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + type);
    }

    @Test
    public void categoryPageListsThePacksOfItsServedPage() throws Exception {
        Gate.activate(AppRunner.app());
        runner.launch(new Intent(AppRunner.app(), HomeActivity.class)).findViewById(R.id.ll_home_emoji_go).performClick();
        runner.runFor(1500);
        SosoCheckAllActivity hub = (SosoCheckAllActivity) runner.top();
        hub.viewPager.setCurrentItem(3);
        runner.runFor(1500);
        List<String> texts = AppRunner.texts();
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("开心小黄鸡", "12800人在用", "节日快乐", "3500人在用")));
        View category = page(hub, CheckEmojiFragment.class);
        assertEquals(2, ((ListView) category.findViewById(R.id.lv_check_member)).getAdapter().getCount());

        category.findViewById(R.id.rl_home_emoji_go_2).performClick();
        runner.runFor(1500);
        assertEquals(SosoEmojiCheckDetailActivity.class, runner.top().getClass());
        assertTrue(AppRunner.texts().toString(), AppRunner.texts().contains("开心小黄鸡"));
    }

    @Test
    public void hotPageShowsTheImagesOfTheFirstPacksCachedAtStartAndOpensThePager() throws Exception {
        runner.launch(AppRunner.launcherIntent());
        runner.runFor(2000);
        String cached = new String(Files.readAllBytes(new File(AppRunner.app().getCacheDir(), "hot_emoji.txt").toPath()), "UTF-8");
        assertTrue(cached, cached.contains(IMG + "p3_4.gif"));
        SosoCheckAllActivity hub = openHub();
        ListView grid = page(hub, CheckHotEmojiFragment.class).findViewById(R.id.gv_check_hot_emoji);
        assertEquals(1 + 4, grid.getAdapter().getCount());
        View row = grid.getAdapter().getView(1, null, grid);
        ((android.view.ViewGroup) row).getChildAt(1).performClick();
        Intent pager = shadowOf(AppRunner.app()).getNextStartedActivity();
        ArrayList<String> urls = pager.getStringArrayListExtra("show_url");
        assertEquals(12, urls.size());
        assertEquals(Arrays.asList(IMG + "p1_1.gif", IMG + "p2_1.gif", IMG + "p3_4.gif"), Arrays.asList(urls.get(0), urls.get(4), urls.get(11)));
        assertEquals(1, pager.getIntExtra("show_url_position", -1));
    }

    @Test
    public void clearingRecentDeletesTheSavedEmojis() throws Exception {
        File saved = new File(Environment.getExternalStorageDirectory(), "imageCache2/emoji/p1_1.gif");
        saved.getParentFile().mkdirs();
        new FileOutputStream(saved).close();
        SosoCheckAllActivity hub = openHub();
        hub.viewPager.setCurrentItem(1);
        runner.runFor(500);
        hub.findViewById(R.id.img_emoji_clear).performClick();
        runner.runFor(300);
        AppRunner.windows().get(AppRunner.windows().size() - 1).findViewById(R.id.btn_ok).performClick();
        runner.runFor(500);
        assertFalse(saved.exists());
        assertTrue(AppRunner.texts().contains("还没有表情记录"));
    }
}
