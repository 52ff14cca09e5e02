package com.veltaria.mo.suiping;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.veltaria.mo.AppRunner;
import com.veltaria.mo.R;

import moserver.MoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    private final AppRunner runner = new AppRunner();

    @Test
    public void aSubmitShowsTheServiceErrorOnlyWhenTheRequestFails() throws Exception {
        MoServer.start();
        Activity feedback = runner.launch(new Intent(AppRunner.app(), FeedBackActivity.class));
        ((EditText) feedback.findViewById(R.id.et_content)).setText("按键不灵");
        ((EditText) feedback.findViewById(R.id.et_phone)).setText("13800138000");
        feedback.findViewById(R.id.tv_right).performClick();
        runner.runFor(1500);
        // the feedback host is not served here, so the one toast is the failure's
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(AppRunner.app().getString(R.string.service_err), ShadowToast.getTextOfLatestToast());
    }
}
