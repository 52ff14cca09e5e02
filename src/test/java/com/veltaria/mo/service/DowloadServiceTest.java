package com.veltaria.mo.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.veltaria.mo.AppRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import moserver.MoServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;

/** The silent download of the version the server reports as newer. */
@RunWith(RobolectricTestRunner.class)
public class DowloadServiceTest {

    private final AppRunner runner = new AppRunner();
    private File dir;

    @Before
    public void storage() throws Exception {
        MoServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        dir = new File(Environment.getExternalStorageDirectory(), "download");
        dir.mkdirs();
    }

    private DowloadService start() {
        DowloadService service = Robolectric.buildService(DowloadService.class,
                new Intent(AppRunner.app(), DowloadService.class)).create().startCommand(0, 1).get();
        for (int i = 0; i < 60 && !shadowOf(service).isStoppedBySelf(); i++) {
            runner.runFor(50);
        }
        return service;
    }

    @Test
    public void newerVersionIsDownloadedAndOlderPackagesRemoved() throws Exception {
        ShadowBuild.setModel("MO-X2");
        File old = new File(dir, "YaoMo_魔屏1.0.apk");
        Files.write(old.toPath(), new byte[]{1});

        DowloadService service = start();

        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(old.exists());
        try (InputStream served = new URL("http://www.server.example/download/mo.apk").openStream()) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(new File(dir, "YaoMo_魔屏2.0.apk").toPath()));
        }
    }

    @Test
    public void sameVersionDownloadsNothing() {
        DowloadService service = start();
        assertFalse(shadowOf(service).isStoppedBySelf());
        assertFalse(new File(dir, "YaoMo_魔屏1.0.apk").exists());
    }
}
