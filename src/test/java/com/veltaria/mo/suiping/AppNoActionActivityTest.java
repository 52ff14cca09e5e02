package com.veltaria.mo.suiping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.widget.ListView;

import com.google.gson.Gson;
import com.veltaria.mo.AppRunner;
import com.veltaria.mo.DB.DbManager;
import com.veltaria.mo.R;
import com.veltaria.mo.database.FeatureKeyProvider;
import com.veltaria.mo.dto.bean.NoActionBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppNoActionActivityTest {

    @Test
    public void syncedFloatConfigIsToggledAndTurningOffIsConfirmed() {
        FeatureKeyProvider.syncFloats(new Gson().fromJson("{\"floatsSynTime\":7,\"floats\":[{\"id\":\"1\",\"name\":\"视频\","
                + "\"packname\":\"com.example.video\",\"type\":\"1\",\"usersetting\":\"0\"}]}", NoActionBean.class));
        Activity screen = new AppRunner().launch(new Intent().setComponent(new ComponentName(AppRunner.app(), AppNoActionActivity.class)));
        ListView list = screen.findViewById(R.id.lv_app);
        assertEquals(1, list.getAdapter().getCount());

        list.performItemClick(null, 0, 0);
        assertEquals("1", DbManager.getConifgList(true).get(0).usersetting);

        list.performItemClick(null, 0, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("1", DbManager.getConifgList(false).get(0).usersetting);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(confirm.findViewById(R.id.btn_right).getGlobalVisibleRect(new Rect()));
        confirm.findViewById(R.id.btn_right).performClick();
        assertEquals(0, DbManager.getConifgList(true).size());
    }
}
