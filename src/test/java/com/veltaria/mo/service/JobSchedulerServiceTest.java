package com.veltaria.mo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.veltaria.mo.AppRunner;
import com.veltaria.mo.Gate;
import com.veltaria.mo.activity.HomeActivity;
import com.veltaria.mo.utils.SpUtils;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class JobSchedulerServiceTest {

    private static JobScheduler scheduler() {
        return (JobScheduler) AppRunner.app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    private static String runJob() {
        shadowOf(AppRunner.app()).clearStartedServices();
        Robolectric.setupService(JobSchedulerService.class).onStartJob(null);
        Intent started = shadowOf(AppRunner.app()).getNextStartedService();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void homeSchedulesTheJobThatRestartsTheKeyService() throws Exception {
        Gate.activate(AppRunner.app());
        new AppRunner().launch(new Intent(AppRunner.app(), HomeActivity.class));

        List<JobInfo> jobs = scheduler().getAllPendingJobs();
        assertEquals(JobSchedulerService.class.getName(), jobs.get(0).getService().getClassName());
        assertEquals(FloatWindowService.class.getName(), runJob());
    }

    @Test
    public void theJobRespectsTheLicenceAndTheSwitchAndReschedulesOnAndroid7() throws Exception {
        assertNull("not activated", runJob());

        Gate.activate(AppRunner.app());
        SpUtils.putPref(AppRunner.app(), "jobservice_auto_open", false);
        assertNull("switched off", runJob());

        ShadowBuild.setVersionRelease("7.1.1");
        scheduler().cancelAll();
        runJob();
        JobInfo again = scheduler().getAllPendingJobs().get(0);
        assertEquals(3000L, again.getMinLatencyMillis());
        assertEquals(JobSchedulerService.class.getName(), again.getService().getClassName());
    }
}
