package com.veltaria.mo.suiping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.veltaria.mo.AppRunner;
import com.veltaria.mo.R;
import com.veltaria.mo.suiping.yian.YianRegisterSuActivity;

import moserver.MoServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private final AppRunner runner = new AppRunner();
    private MoServer server;

    @Before
    public void setUp() throws Exception {
        server = MoServer.start();
    }

    private void imei(String imei) {
        shadowOf((TelephonyManager) AppRunner.app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
    }

    private Activity open(Class<? extends Activity> type) {
        return runner.launch(new Intent().setComponent(new ComponentName(AppRunner.app(), type)));
    }

    private static void fill(Activity form, String name, String id, String phone) {
        ((EditText) form.findViewById(R.id.et_name)).setText(name);
        ((EditText) form.findViewById(R.id.et_id)).setText(id);
        ((EditText) form.findViewById(R.id.et_phone)).setText(phone);
        form.findViewById(R.id.btn_register).performClick();
    }

    @Test
    public void formRejectsABadIdNumberAndPostsAGoodOneThenShowsThePolicy() {
        imei("860000000000001");
        Activity form = open(RegisterActivity.class);
        ((CheckBox) form.findViewById(R.id.ck_info)).setChecked(true);
        fill(form, "张三", "110105194912310021", "13800138000");
        TextView idErr = form.findViewById(R.id.tv_id_err);
        assertEquals(View.VISIBLE, idErr.getVisibility());
        assertEquals(form.getString(R.string.insurance_register_ids_err), idErr.getText().toString());

        fill(form, "张 三", "11010519491231002x", "138 0013 8000");
        runner.runFor(3000);
        assertTrue(runner.top() instanceof RegisterSuActivity);
        String stored = server.stored.get("insurance").toString();
        assertTrue(stored, stored.contains("\"idnum\":\"11010519491231002x\"") && stored.contains("\"name\":\"张三\"")
                && stored.contains("\"tel\":\"13800138000\""));
        assertEquals(View.VISIBLE, runner.top().findViewById(R.id.ll_su).getVisibility());
        assertTrue(AppRunner.texts().toString().contains("保单号:BX"));
    }

    @Test
    public void formChecksFieldsInOrderAndWantsConsent() {
        imei("860000000000002");
        Activity form = open(RegisterActivity.class);
        fill(form, " ", "11010519491231002X", "13800138000");
        assertEquals(View.VISIBLE, form.findViewById(R.id.tv_name_err).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.tv_id_err).getVisibility());
        fill(form, "李四", "11010519491231002X", "12800138000");
        assertEquals(form.getString(R.string.insurance_register_phone_err),
                ((TextView) form.findViewById(R.id.tv_phone_err)).getText().toString());
        fill(form, "李四", "11010519491231002X", "13800138000");
        runner.runFor(1000);
        assertTrue(runner.top() == form && !server.stored.getOrDefault("insurance", java.util.List.of()).toString().contains("李四"));
    }

    @Test
    public void uninsuredDeviceSeesTheFailureAndYianPolicyIsShown() {
        imei("860000000000003");
        open(RegisterSuActivity.class);
        runner.runFor(2000);
        assertEquals(View.VISIBLE, runner.top().findViewById(R.id.ll_fail).getVisibility());
        assertEquals(View.GONE, runner.top().findViewById(R.id.ll_su).getVisibility());
        assertTrue(AppRunner.texts().contains(AppRunner.app().getString(R.string.insurance_fail_info1)));

        imei("860000000000012");
        Activity yian = open(YianRegisterSuActivity.class);
        runner.runFor(2000);
        assertEquals(View.VISIBLE, yian.findViewById(R.id.ll_fail).getVisibility());
        assertTrue(((TextView) yian.findViewById(R.id.tv_info2_fail)).getText().toString().contains("YA2015030107"));
    }

    @Test
    public void aFailedStatusQueryShowsNoPolicy() {
        imei("860000000000004");
        // The phone cannot reach the insurer: every https request goes to a closed port.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "1");
        try {
            open(RegisterSuActivity.class);
            runner.runFor(2000);
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        assertEquals("保险状态查询失败", ShadowToast.getTextOfLatestToast());
        assertNotEquals(View.VISIBLE, runner.top().findViewById(R.id.ll_su).getVisibility());
        assertFalse(AppRunner.texts().toString(), AppRunner.texts().toString().contains("保单号:123456"));
    }
}
