package com.veltaria.mo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.veltaria.mo.service.FloatWindowService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WatchServiceTest {

    @Test
    public void watchServiceKeepsTheKeyServiceRunningAndItsBinderStopsIt() throws Exception {
        WatchService watch = Robolectric.buildService(WatchService.class).create().get();
        assertEquals(FloatWindowService.class.getName(), shadowOf(AppRunner.app()).getNextStartedService().getComponent().getClassName());

        IMyAidlService binder = (IMyAidlService) watch.onBind(new Intent());
        binder.stopService();
        assertEquals(FloatWindowService.class.getName(), shadowOf(AppRunner.app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void bootBroadcastStartsTheKeyService() {
        AppRunner.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(AppRunner.app().getPackageName()));
        new AppRunner().runFor(0);
        assertEquals(FloatWindowService.class.getName(), shadowOf(AppRunner.app()).getNextStartedService().getComponent().getClassName());
    }
}
