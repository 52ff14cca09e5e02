package com.veltaria.mo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.veltaria.mo.AppRunner;
import com.veltaria.mo.R;
import com.veltaria.mo.dto.bqssbean.BQSSWebSticker;
import com.veltaria.mo.utils.HistoryStore;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmojiSearchTest {

    final AppRunner runner = new AppRunner();

    @Before
    public void server() throws Exception {
        moserver.MoServer.start();
    }

    SosoEmojiCheckDetailSearchActivity search(String keyword) {
        runner.launch(new Intent(AppRunner.app(), EmojiSearchActivity.class));
        ((EditText) runner.top().findViewById(R.id.search_editview)).setText(keyword);
        runner.top().findViewById(R.id.btn_search_emoji).performClick();
        runner.runFor(1500);
        return (SosoEmojiCheckDetailSearchActivity) runner.top();
    }

    @Test
    public void keywordSearchShowsTheMatchingStickersPageByPage() {
        SosoEmojiCheckDetailSearchActivity results = search("搞笑");
        assertEquals("搞笑", HistoryStore.getHistory().get(0));
        GridView grid = results.findViewById(R.id.gv_detail_emoji);
        assertEquals(21, grid.getAdapter().getCount());
        assertEquals("http://open-api.biaoqingmm.com/img/p1_1.gif", ((BQSSWebSticker) grid.getAdapter().getItem(0)).getMain());

        TwinklingRefreshLayout more = results.findViewById(R.id.refresh_search_emoji);
        more.startLoadMore();
        runner.runFor(1000);
        assertEquals(24, grid.getAdapter().getCount());
        assertEquals("http://open-api.biaoqingmm.com/img/p9_4.gif",
                ((BQSSWebSticker) grid.getAdapter().getItem(23)).getMain());
    }

    @Test
    public void aKeywordWithoutStickersEndsInTheEmptyState() {
        search("没有这个词");
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
            runner.runFor(100);
        }
        assertTrue(AppRunner.texts().toString(), AppRunner.texts().contains("没有找到表情"));
    }
}
