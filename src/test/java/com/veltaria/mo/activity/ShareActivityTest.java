package com.veltaria.mo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import com.veltaria.mo.AppRunner;
import com.veltaria.mo.Gate;
import com.veltaria.mo.R;
import com.veltaria.mo.utils.SettingsUtils;
import com.veltaria.mo.view.ShareDialog3;

import java.text.SimpleDateFormat;
import java.util.Date;

import moserver.MoServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sharing the app's picture to WeChat: from the share screen, and from the home screen's promotion dialogs. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    private final AppRunner runner = new AppRunner();

    @Before
    public void activate() throws Exception {
        MoServer.start();
        Gate.activate(AppRunner.app());
    }

    @Test
    public void shareScreenTellsWhenWeChatIsMissingAndPostsToTheTimelineWhenInstalled() throws Exception {
        Activity share = runner.launch(new Intent(AppRunner.app(), ShareActivity.class));
        share.findViewById(R.id.ll_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("微信未安装", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(AppRunner.app()).getNextStartedActivity());

        EmojiShareTest.install("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        share.findViewById(R.id.ll_share).performClick();
        Intent sent = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", sent.getComponent().getClassName());
        Uri picture = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(BitmapFactory.decodeFile(picture.getPath()) != null);
    }

    private Activity homeAfterDays(int days) {
        SettingsUtils.setFirstActiveTime(AppRunner.app(),
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - days * 86400000L)));
        return runner.launch(new Intent(AppRunner.app(), HomeActivity.class));
    }

    private static Dialog promotion() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ShareDialog3 && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void promotionAfterThreeDaysAndElevenPressesSendsToAWeChatFriendOnlyOnce() throws Exception {
        for (int i = 0; i < 11; i++) {
            SettingsUtils.setNumber(AppRunner.app());
        }
        EmojiShareTest.install("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        homeAfterDays(2);
        assertNull(promotion());

        homeAfterDays(3);
        shadowOf(AppRunner.app()).clearNextStartedActivities();
        promotion().findViewById(R.id.iv_friend).performClick();
        Intent sent = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", sent.getComponent().getClassName());
        assertNull(promotion());

        homeAfterDays(3);
        assertNull(promotion());
    }

    @Test
    public void promotionAfterFiftyDaysOpensTheStorePageTheServerGives() {
        ShadowBuild.setModel("MO-X2");
        homeAfterDays(55);
        promotion().findViewById(R.id.iv_bg).performClick();
        assertNull(promotion());
        runner.runFor(1500);
        assertTrue(runner.top() instanceof WebActivity);
        assertEquals("https://store.example/buy?film=MO-X2", runner.top().getIntent().getStringExtra("url"));
    }
}
