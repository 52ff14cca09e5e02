package com.veltaria.mo.suiping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ListView;

import com.veltaria.mo.AppRunner;
import com.veltaria.mo.R;
import com.veltaria.mo.activity.FeedBackActivity;
import com.veltaria.mo.activity.FileManageActivity;
import com.veltaria.mo.base.MoApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityfixTest {

    private final AppRunner runner = new AppRunner();

    @Test
    public void languageChoiceIsSaved() {
        Activity settings = runner.launch(new Intent().setComponent(new ComponentName(AppRunner.app(), SettingActivityfix.class)));
        settings.findViewById(R.id.rl_language).performClick();
        runner.runFor(200);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.lv);
        list.getAdapter().getView(2, null, list).findViewById(R.id.rl_content).performClick();
        dialog.findViewById(R.id.btn_right).performClick();

        assertEquals("US", MoApplication.getInstance().getLanuage());
        assertEquals("en", settings.getResources().getConfiguration().locale.getLanguage());
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
    }

    @Test
    public void rowsOpenTheCurrentScreens() {
        Activity settings = runner.launch(new Intent().setComponent(new ComponentName(AppRunner.app(), SettingActivityfix.class)));
        int[] rows = {R.id.rl_feedback, R.id.rl_recode_file, R.id.rl_aboutus};
        Class<?>[] screens = {FeedBackActivity.class, FileManageActivity.class, AboutActivity.class};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
