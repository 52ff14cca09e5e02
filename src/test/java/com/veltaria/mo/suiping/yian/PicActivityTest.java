package com.veltaria.mo.suiping.yian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.veltaria.mo.AppRunner;
import com.veltaria.mo.Gate;
import com.veltaria.mo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PicActivityTest {

    @Test
    public void qrPagesCarryTheSerialAndFollowTheDots() throws Exception {
        Gate.activate(AppRunner.app());
        Activity pics = new AppRunner().launch(new Intent().setComponent(new ComponentName(AppRunner.app(), PicActivity.class)));
        ViewPager pager = pics.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        TextView serial = pager.getChildAt(0).findViewById(R.id.tv_mo_num);
        assertEquals("序列号:TEST-SERIAL", serial.getText().toString());
        assertNotNull(((BitmapDrawable) ((ImageView) pager.getChildAt(0).findViewById(R.id.img_qr)).getDrawable()).getBitmap());
        pager.setCurrentItem(2);
        assertEquals(2, ((RadioGroup) pics.findViewById(R.id.radio_group)).getCheckedRadioButtonId());
    }
}
