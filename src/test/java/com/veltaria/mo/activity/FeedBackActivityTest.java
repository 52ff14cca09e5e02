package com.veltaria.mo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.veltaria.mo.AppRunner;
import com.veltaria.mo.R;

import java.util.List;

import moserver.MoServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    private final AppRunner runner = new AppRunner();
    private MoServer server;
    private Activity feedback;

    @Before
    public void open() throws Exception {
        server = MoServer.start();
        server.stored.remove("set_wq_feed");
        feedback = runner.launch(new Intent(AppRunner.app(), FeedBackActivity.class));
    }

    @Test
    public void feedbackReachesTheServerAndClosesTheScreen() {
        ((EditText) feedback.findViewById(R.id.et_content)).setText("按键 不灵");
        feedback.findViewById(R.id.tv_setting).performClick();
        runner.runFor(1500);

        List<JsonObject> posted = server.stored.get("set_wq_feed");
        assertEquals(1, posted.size());
        assertEquals("按键不灵", MoServer.text(posted.get(0), "contents"));
        assertEquals("空", MoServer.text(posted.get(0), "tel"));
        assertTrue(feedback.isFinishing());
        assertEquals(AppRunner.app().getString(R.string.feedback_su), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blankTextIsRefusedAndLongTextCut() {
        EditText content = (EditText) feedback.findViewById(R.id.et_content);
        content.setText("   ");
        feedback.findViewById(R.id.tv_setting).performClick();
        runner.runFor(500);
        assertEquals(null, server.stored.get("set_wq_feed"));
        assertFalse(feedback.isFinishing());
        assertEquals(AppRunner.app().getString(R.string.feedback_str_input_content), ShadowToast.getTextOfLatestToast());

        content.setText(new String(new char[310]).replace('\0', 'a'));
        assertEquals(300, content.length());
        assertEquals("300/300", ((TextView) feedback.findViewById(R.id.tv_num)).getText().toString());
    }
}
