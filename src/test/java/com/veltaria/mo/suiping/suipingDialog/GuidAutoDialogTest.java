package com.veltaria.mo.suiping.suipingDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ListView;

import com.veltaria.mo.AppRunner;
import com.veltaria.mo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class GuidAutoDialogTest {

    @Test
    public void brandGuideListsItsStepsAndOpensTheBrandsManager() {
        ShadowBuild.setManufacturer("vivo");
        Activity guide = new AppRunner().launch(new Intent().setComponent(new ComponentName(AppRunner.app(), GuidAutoDialog.class)));
        assertTrue(((ListView) guide.findViewById(R.id.lv)).getAdapter().getCount() > 0);

        guide.findViewById(R.id.tv_ok).performClick();
        assertEquals(new ComponentName("com.iqoo.secure", "com.iqoo.secure.MainGuideActivity"),
                shadowOf(guide).getNextStartedActivity().getComponent());
    }
}
