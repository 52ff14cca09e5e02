package com.veltaria.mo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.veltaria.mo.AppRunner;
import com.veltaria.mo.Gate;
import com.veltaria.mo.R;
import com.veltaria.mo.dto.ActivateSerialDTO;
import com.veltaria.mo.service.FloatWindowService;
import com.veltaria.mo.utils.SettingsUtils;
import com.veltaria.mo.view.FloatWindowSmallView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A setting changed on its screen is what the feature reading it sees: here the touch keys over the status bar. */
@RunWith(RobolectricTestRunner.class)
public class SettingsReadBackTest {

    private final AppRunner runner = new AppRunner();
    private final Context app = AppRunner.app();
    private ActivateSerialDTO serial;
    private FloatWindowSmallView key;

    @Before
    public void keyOnScreen() throws Exception {
        serial = Gate.activate(app);
    }

    /** The first key of the activated template, laid out the way FloatWindowManager adds it, then tapped once. */
    private int tapKey() {
        if (key == null) {
            key = new FloatWindowSmallView(app, 0, serial.templateDTOs.get(0).click_type, serial.templateDTOs.get(0).pointDTOs.get(0));
            ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).addView(key,
                    new WindowManager.LayoutParams(120, 60, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, 0, 0));
            runner.runFor(0);
        }
        int before = SettingsUtils.getNumber(app);
        long now = SystemClock.uptimeMillis();
        key.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 10, 0));
        key.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, 10, 0));
        return SettingsUtils.getNumber(app) - before;
    }

    private boolean vibrated() {
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    @Test
    public void vibrationSwitchIsWhatTheKeyPressReads() {
        Activity settings = runner.launch(new Intent(app, SettingActivity.class));
        tapKey();
        assertTrue(vibrated());
        ((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).cancel();

        assertTrue(settings.findViewById(R.id.rl_shock).getGlobalVisibleRect(new Rect()));
        settings.findViewById(R.id.rl_shock).performClick();
        assertEquals(1, tapKey());
        assertFalse(vibrated());
    }

    @Test
    public void stoppingTheShortcutServiceStopsTheKeys() {
        Activity settings = runner.launch(new Intent(app, SettingActivity.class));
        assertEquals(1, tapKey());
        settings.findViewById(R.id.btn_stop_shortcut).performClick();
        View ok = null;
        for (View root : AppRunner.windows()) {
            ok = root.findViewById(R.id.btn_ok) != null ? root.findViewById(R.id.btn_ok) : ok;
        }
        ok.performClick();
        assertEquals(0, tapKey());

        settings.findViewById(R.id.btn_stop_shortcut).performClick();
        assertEquals(1, tapKey());
    }

    @Test
    public void doubleClickChosenOnClickTypeMeansOneTapDoesNothing() {
        Activity settings = runner.launch(new Intent(app, SettingActivity.class));
        settings.findViewById(R.id.rl_click_type).performClick();
        runner.runFor(200);
        Activity clickType = runner.top();
        assertTrue(clickType instanceof ClickTypeActivity);
        shadowOf(AppRunner.app()).clearStartedServices();
        clickType.findViewById(R.id.rl_double_click).performClick();
        assertEquals(FloatWindowService.class.getName(), shadowOf(AppRunner.app()).getNextStartedService().getComponent().getClassName());

        assertEquals(0, tapKey());
        assertEquals(1, tapKey());
        Activity again = runner.launch(new Intent(app, SettingActivity.class));
        assertEquals(app.getString(R.string.double_click), ((android.widget.TextView) again.findViewById(R.id.tv_click_type)).getText().toString());
    }
}
