package com.veltaria.mo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.GridView;

import com.veltaria.mo.AppRunner;
import com.veltaria.mo.R;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EmojiOldHubTest {

    final AppRunner runner = new AppRunner();

    @Before
    public void server() throws Exception {
        moserver.MoServer.start();
    }

    @Test
    public void oldHubListsTopPacksAndHotTagsAndLeadsToTheirStickers() throws Exception {
        EmojiSosoActivity hub = (EmojiSosoActivity) runner.launch(new Intent(AppRunner.app(), EmojiSosoActivity.class));
        runner.runFor(2000);
        assertTrue(AppRunner.texts().toString(), AppRunner.texts().containsAll(Arrays.asList("开心小黄鸡", "生气的包子", "卖萌猫咪", "8700人在用", "开心", "晚安")));

        ViewGroup members = hub.findViewById(R.id.ll_emoji_member);
        members.getChildAt(1).findViewById(R.id.rl_home_emoji_go_2).performClick();
        runner.runFor(1500);
        assertEquals(SosoEmojiDetailActivity.class, runner.top().getClass());
        GridView pack = runner.top().findViewById(R.id.gv_detail_emoji);
        assertEquals(4, pack.getAdapter().getCount());
        pack.getOnItemLongClickListener().onItemLongClick(pack, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_system).performClick();
        assertEquals(Intent.ACTION_SEND, EmojiShareTest.nextSent().getAction());

        GridView hotTags = hub.findViewById(R.id.gv_hot_emoji);
        hotTags.performItemClick(null, 10, 10);
        runner.runFor(1500);
        assertEquals(EmojiDetailActivity.class, runner.top().getClass());
        GridView stickers = runner.top().findViewById(R.id.gv_detail_emoji);
        assertEquals(8, stickers.getAdapter().getCount());

        stickers.performItemClick(null, 5, 5);
        runner.runFor(500);
        assertEquals(EmojiDetailShowActivity.class, runner.top().getClass());
        runner.top().findViewById(R.id.iv_share_more).performClick();
        Intent sent = EmojiShareTest.nextSent();
        File file = new File(Environment.getExternalStorageDirectory(), "imageCache2/p9_2.gif");
        assertEquals(Uri.fromFile(file), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(file.length() > 0);
    }
}
