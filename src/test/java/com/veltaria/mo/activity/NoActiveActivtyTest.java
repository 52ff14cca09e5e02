package com.veltaria.mo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.veltaria.mo.AppRunner;
import com.veltaria.mo.R;

import moserver.MoServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** The screens a device that is not activated sees: scan to activate, buy, call, copy the WeChat id. */
@RunWith(RobolectricTestRunner.class)
public class NoActiveActivtyTest {

    private final AppRunner runner = new AppRunner();

    @Before
    public void startServer() throws Exception {
        MoServer.start();
    }

    @Test
    public void offersScanToActivateAndTheStorePage() {
        Activity screen = runner.launch(new Intent(AppRunner.app(), NoActiveActivty.class));
        screen.findViewById(R.id.btn_activate).performClick();
        Intent scan = shadowOf(screen).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(2, scan.getIntExtra("mode", 0));
        screen.findViewById(R.id.btn_buy).performClick();
        Intent buy = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, buy.getAction());
        assertEquals("https://store.example/buy", buy.getDataString());
    }

    @Test
    public void questionScreenBuysThroughTheServersUrlAndCopiesTheWechatId() {
        ShadowBuild.setModel("MO-X2");
        Activity question = runner.launch(new Intent(AppRunner.app(), QuestionActivity.class));
        question.findViewById(R.id.btn_buy).performClick();
        runner.runFor(1500);
        assertTrue(runner.top() instanceof WebActivity);
        Intent web = runner.top().getIntent();
        assertEquals("https://store.example/buy?film=MO-X2", web.getStringExtra("url"));

        question.findViewById(R.id.rl_weixin).performClick();
        ClipboardManager clipboard = (ClipboardManager) AppRunner.app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(AppRunner.app().getString(R.string.app_weixin), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
