package com.veltaria.mo.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import com.veltaria.mo.AppRunner;
import com.veltaria.mo.Gate;
import com.veltaria.mo.R;
import com.veltaria.mo.TestApps;
import com.veltaria.mo.utils.FloatingMusicPlayer;
import com.veltaria.mo.utils.ShortCutUtils;

import moserver.MoServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class QuickFileDialogTest {

    private final AppRunner runner = new AppRunner();
    private final List<DataSource> played = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        MoServer.start();
        Gate.activate(AppRunner.app());
        com.veltaria.mo.activity.shortcut.OpenShortcutsTest.freshProcess();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(180000, 0);
        });
    }

    private static GridView page(QuickFileDialog dialog) {
        ViewPager pager = (ViewPager) dialog.findViewById(R.id.vp_quick_file);
        return (GridView) pager.getChildAt(0).findViewById(R.id.gv_quick_file_app);
    }

    @org.junit.After
    public void tearDown() throws Exception {
        com.veltaria.mo.activity.shortcut.OpenShortcutsTest.freshProcess();
    }

    @Test
    public void folderKeysOpenTheirFolderAndTheMusicFolderPlaysTheBillboard() {
        TestApps.installNotes();
        ShortCutUtils.handleShortcut(AppRunner.app(), "_I_think_none_will_use_this_packname__1024__:sc_quick_file_social", 0);
        runner.runFor(200);
        QuickFileDialog dialog = QuickFileDialog.getInstance(null);
        assertTrue(dialog.isShowing());
        assertEquals("社交", ((TextView) dialog.findViewById(R.id.tv_quick_file_title)).getText().toString());
        assertTrue(AppRunner.texts().contains("未安装社交类App"));

        ShortCutUtils.handleShortcut(AppRunner.app(), "_I_think_none_will_use_this_packname__1024__:sc_quick_file_social", 0);
        ShortCutUtils.handleShortcut(AppRunner.app(), "_I_think_none_will_use_this_packname__1024__:sc_quick_file_music", 0);
        runner.runFor(2000);
        assertEquals("音乐", ((TextView) dialog.findViewById(R.id.tv_quick_file_title)).getText().toString());
        GridView grid = page(dialog);
        assertTrue(AppRunner.texts().contains("音乐电台"));
        assertFalse(AppRunner.texts().contains("未安装音乐类App"));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        runner.runFor(1000);
        assertTrue(!dialog.isShowing());

        FloatingMusicPlayer player = FloatingMusicPlayer.getInstance(null);
        String title = ((TextView) player.floatView.findViewById(R.id.tv_playing_song)).getText().toString();
        String singer = ((TextView) player.floatView.findViewById(R.id.tv_playing_singer)).getText().toString();
        Map<String, String[]> songs = Map.of("晴天", new String[]{"歌手甲", "1001"}, "小幸运", new String[]{"歌手乙", "1002"},
                "平凡之路", new String[]{"歌手丙", "1003"});
        assertTrue(title, songs.containsKey(title));
        assertEquals(songs.get(title)[0], singer);
        assertTrue(played.contains(DataSource.toDataSource("http://tingapi.ting.baidu.com/file/" + songs.get(title)[1] + ".mp3")));
    }

    @Test
    public void aFolderPickedForAKeyIsStoredForThatKey() {
        com.veltaria.mo.activity.QuickFileActivity picker = (com.veltaria.mo.activity.QuickFileActivity) runner.launch(
                new android.content.Intent(AppRunner.app(), com.veltaria.mo.activity.QuickFileActivity.class).putExtra("number", 1));
        GridView grid = (GridView) picker.findViewById(R.id.gv_quick_file);
        assertTrue(AppRunner.texts().containsAll(List.of("新闻", "社交", "音乐", "生活")));
        // On the first visit the help panel below the grid opens by itself; its toggle closes it.
        android.view.View panel = picker.findViewById(R.id.tv_quick_file_buttom);
        int bar = panel.getLayoutParams().height;
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(800));
        assertTrue(panel.getLayoutParams().height > bar);
        picker.findViewById(R.id.rl_change_buttom_type).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(800));
        assertEquals(bar, panel.getLayoutParams().height);
        grid.performItemClick(grid.getChildAt(3), 3, 0);
        assertTrue(picker.isFinishing());
        assertEquals("_I_think_none_will_use_this_packname__1024__:sc_quick_file_music",
                new com.veltaria.mo.database.ShortCutDao(AppRunner.app()).getShortPackageInfo(1, 0).getPackageName());
    }
}
