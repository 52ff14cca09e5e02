package com.veltaria.mo;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import java.io.File;

import moserver.MoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts the replacement server, launches the manifest's launcher
 * activity (or the activity named by -Dactivity=...), runs the main looper a few seconds, prints the
 * activity on top and the texts it shows, and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MoServer.start();
        String name = System.getProperty("activity", "");
        Intent intent = name.isEmpty() ? AppRunner.launcherIntent()
                : new Intent().setComponent(new ComponentName(AppRunner.app(), name.startsWith(".") ? "com.veltaria.mo" + name : name));
        AppRunner runner = new AppRunner();
        runner.launch(intent);
        runner.runFor(Long.getLong("seconds", 4) * 1000);
        Activity top = runner.top();
        System.out.println("Top activity: " + (top == null ? "none" : top.getClass().getName()));
        System.out.println("Texts shown: " + AppRunner.texts());
        File png = new File("target/screen.png");
        AppRunner.screenshot(png);
        System.out.println("Screen: " + png.getAbsolutePath());
    }
}
