package com.veltaria.mo.suiping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.veltaria.mo.AppRunner;
import com.veltaria.mo.R;

import moserver.MoServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    private final AppRunner runner = new AppRunner();

    @Before
    public void startServer() throws Exception {
        MoServer.start();
    }

    @Test
    public void updateIsOfferedWhenTheServersVersionIsNewer() {
        ShadowBuild.setModel("MO-X2");
        Activity about = runner.launch(new Intent(AppRunner.app(), AboutActivity.class));
        about.findViewById(R.id.rl_version).performClick();
        runner.runFor(1500);
        assertTrue(AppRunner.texts().contains(AppRunner.app().getString(R.string.update_title) + "魔屏2.0"));
    }

    @Test
    public void sameVersionSaysUpToDate() {
        Activity about = runner.launch(new Intent(AppRunner.app(), AboutActivity.class));
        about.findViewById(R.id.rl_version).performClick();
        runner.runFor(1500);
        assertEquals(AppRunner.app().getString(R.string.update_no), ShadowToast.getTextOfLatestToast());
    }
}
