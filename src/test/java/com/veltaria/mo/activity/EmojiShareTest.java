package com.veltaria.mo.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.veltaria.mo.AppRunner;
import com.veltaria.mo.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class EmojiShareTest {

    final AppRunner runner = new AppRunner();

    @Before
    public void server() throws Exception {
        moserver.MoServer.start();
    }

    static File cached(String name) {
        return new File(Environment.getExternalStorageDirectory(), "imageCache2/emoji/" + name);
    }

    /** Runs the looper until the app starts an activity of another app, and returns it. */
    static Intent nextSent() throws InterruptedException {
        Intent sent = null;
        for (int i = 0; i < 100 && sent == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            sent = shadowOf(AppRunner.app()).getNextStartedActivity();
        }
        return sent;
    }

    static void install(String pkg, String shareScreen) throws Exception {
        ShadowPackageManager pm = shadowOf(AppRunner.app().getPackageManager());
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
        ComponentName share = new ComponentName(pkg, shareScreen);
        pm.addActivityIfNotPresent(share);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("image/*");
        pm.addIntentFilterForActivity(share, send);
    }

    @Test
    public void packImageIsDownloadedAndSentToTheSystemShare() throws Exception {
        Intent open = new Intent(AppRunner.app(), SosoEmojiCheckDetailActivity.class)
                .putExtra("soso_emoji_url", "http://pic.sogou.com/pic/emo/pack.jsp?id=2")
                .putExtra("soso_emoji_title", "生气的包子")
                .putParcelableArrayListExtra("soso_emoji_more", new ArrayList<>());
        SosoEmojiCheckDetailActivity pack = (SosoEmojiCheckDetailActivity) runner.launch(open);
        runner.runFor(1500);
        GridView grid = pack.findViewById(R.id.gv_detail_emoji);
        assertEquals(4, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 1);
        runner.runFor(500);
        assertEquals(EmojiDetailShowAllActivity.class, runner.top().getClass());

        runner.top().findViewById(R.id.iv_share_more).performClick();
        Intent sent = nextSent();
        File file = cached("p2_2.gif");
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(Uri.fromFile(file), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/emoji/img/p2_2.gif").toPath()), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void shareButtonsFollowTheInstalledAppsAndReachTheirShareScreens() throws Exception {
        ArrayList<String> urls = new ArrayList<>(Arrays.asList("http://pic.sogou.com/pic/emo/img/p5_1.gif", "http://pic.sogou.com/pic/emo/img/p5_2.gif"));
        Intent open = new Intent(AppRunner.app(), EmojiDetailShowAllActivity.class).putStringArrayListExtra("show_url", urls)
                .putExtra("show_url_position", 1).putExtra("show_url_title", "斗图大赛");
        runner.launch(open);
        assertEquals(View.GONE, runner.top().findViewById(R.id.iv_share_weibo).getVisibility());

        install("com.sina.weibo", "com.sina.weibo.composerinde.ComposerDispatchActivity");
        install("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        install("com.other.gallery", "com.other.gallery.SendActivity");
        runner.launch(open);
        assertEquals(View.VISIBLE, runner.top().findViewById(R.id.iv_share_weibo).getVisibility());
        runner.top().findViewById(R.id.iv_share_weibo).performClick();
        Intent sent = nextSent();
        assertEquals("com.sina.weibo.composerinde.ComposerDispatchActivity", sent.getComponent().getClassName());
        assertEquals(Uri.fromFile(cached("p5_2.gif")), sent.getParcelableExtra(Intent.EXTRA_STREAM));

        runner.top().findViewById(R.id.iv_share_wechat).performClick();
        sent = nextSent();
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", sent.getComponent().getClassName());
        assertEquals(Uri.fromFile(cached("p5_2.gif")), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("shared once", null, shadowOf(AppRunner.app()).getNextStartedActivity());
    }
}
