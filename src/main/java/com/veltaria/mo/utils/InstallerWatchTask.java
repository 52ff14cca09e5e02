package com.veltaria.mo.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.util.List;

/**
 * 监听安装器是否在前台：进入前台时发布100，退出时发布200
 */
public class InstallerWatchTask extends AsyncTask<Void, Integer, Void> {
    private boolean shownInstaller = false;
    Context context;

    public InstallerWatchTask(Context context) {
        this.context = context;

    }

    @Override
    protected Void doInBackground(Void... params) {
        // Outer poll every 2 s; while the installer is up the inner loop checks every 400 ms so
        // leaving is noticed quickly.
        while (!this.isCancelled()) {
            if (isInstallerForeground()) {
                shownInstaller = true;
                publishProgress(100);
            }
            // Exits only through the break once the installer is gone; a cancel does not end this
            // inner loop.
            while (shownInstaller) {
                if (isInstallerForeground()) {
                    try {
                        Thread.sleep(400);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    shownInstaller = false;
                    publishProgress(200);
                    break;
                }
            }
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }
        }

        return null;
    }

    /**
     * Matches any foreground process whose package name contains "packageinstaller".
     */
    public boolean isInstallerForeground() {
        boolean installer = false;
        List<AndroidAppProcess> processes = AndroidProcesses.getRunningAppProcesses();
        for (AndroidAppProcess ap : processes) {
            if (ap.getPackageName().contains("packageinstaller") && ap.foreground) {
                installer = true;
                break;
            }
        }
        return installer;
    }
}
