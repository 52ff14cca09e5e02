package com.veltaria.mo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.veltaria.mo.AppRunner;
import com.veltaria.mo.Gate;
import com.veltaria.mo.R;

import moserver.MoServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecommendActivityTest {

    private final AppRunner runner = new AppRunner();
    private MoServer server;

    @Before
    public void activated() throws Exception {
        server = MoServer.start();
        server.stored.remove("set_recommend");
        Gate.activate(AppRunner.app());
    }

    private Activity submit(String code) {
        Activity recommend = runner.launch(new Intent(AppRunner.app(), RecommendActivity.class));
        runner.runFor(1000);
        ((EditText) recommend.findViewById(R.id.et_number)).setText(code);
        recommend.findViewById(R.id.btn_submit).performClick();
        runner.runFor(1000);
        return recommend;
    }

    private void press(int id) {
        View button = null;
        for (View root : AppRunner.windows()) {
            button = root.findViewById(id) != null && root.findViewById(id).isShown() ? root.findViewById(id) : button;
        }
        button.performClick();
        runner.runFor(1000);
    }

    @Test
    public void codeConfirmedIsRegisteredForThisSerialOnce() {
        Activity recommend = submit(" ab12 ");
        assertTrue(String.join("\n", AppRunner.texts()).contains("门店名称：中山路店"));
        press(R.id.btn_ok);
        assertEquals(View.VISIBLE, recommend.findViewById(R.id.ll_success).getVisibility());
        assertEquals("AB12", MoServer.text(server.stored.get("set_recommend").get(0), "recommend_num"));
        assertEquals("TEST-SERIAL", MoServer.text(server.stored.get("set_recommend").get(0), "serial"));

        Activity again = runner.launch(new Intent(AppRunner.app(), RecommendActivity.class));
        runner.runFor(1000);
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_repeat).getVisibility());
        assertTrue(AppRunner.texts().contains("推荐号：AB12"));
    }

    @Test
    public void unknownAndInactiveCodesAreRefused() {
        submit("ZZ99");
        assertTrue(AppRunner.texts().contains("推荐号不存在"));
        submit("CD34");
        assertTrue(AppRunner.texts().contains("推荐号未生效"));
        assertEquals(null, server.stored.get("set_recommend"));
    }
}
