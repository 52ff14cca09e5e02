/*
 * Runs on each scheduled wake-up to start FloatWindowService when it is not running, and on
 * releases starting with 7 reschedules itself for about 3 seconds later. onStartJob decides by ROM
 * how to check the service. One ROM uses only the static started flag; elsewhere the auto-open
 * preference, a running-service check and ShortCutUtils.isActdZero must all allow it. The params
 * are then posted to messageHandler, whose callback calls jobFinished; onStopJob removes that
 * pending message by the job id used as its what code.
 */
package com.veltaria.mo.service;

import android.annotation.SuppressLint;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.constants.AppConstants;
import com.veltaria.mo.utils.LogUtils;
import com.veltaria.mo.utils.ShortCutUtils;
import com.veltaria.mo.utils.SpUtils;

/**
 * Description: 定时唤醒Service
 */
@SuppressLint("NewApi")
public class JobSchedulerService extends JobService {
    /**
     * Finishing through a posted message lets onStartJob return true first; the false argument
     * means no retry.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            JobSchedulerService.this.jobFinished((JobParameters) msg.obj, false);
            return true;
        }
    });
    private JobInfo.Builder jobInfoBuilder;
    private JobScheduler jobScheduler;
    /**
     * Belongs to the service instance, so it starts at 1 each time the system creates the service.
     */
    private int jobId = 1;

    /**
     * @return true if the service needs to process the work (on a separate thread).
     * false if there's no more work to be done for this job.
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        LogUtils.debug("JobSchedulerService", "start");

        //mo启动
        boolean autoOpen = (boolean) SpUtils.getPref(this, "jobservice_auto_open", true);

        // On this ROM the static started flag replaces the preference, running-service and
        // isActdZero checks.
        if (AppConstants.ROM_DIRECT_RESTART.equals(MoApplication.getInstance().getRom().toUpperCase())) {
            LogUtils.info("devtest", "测试服务重启:" + FloatWindowService.started);//测试用

            if (!FloatWindowService.started) {
                startService(new Intent(this, FloatWindowService.class));
            }
        } else {
            if (autoOpen && !ShortCutUtils.isServiceRunning(getApplicationContext(), "com.veltaria.mo.service.FloatWindowService") && ShortCutUtils.isActdZero(getApplicationContext())) {
                startService(new Intent(this, FloatWindowService.class));
                if (AppConstants.ROM_RESCHEDULE_JOB.equals(MoApplication.getInstance().getRom().toUpperCase())) {
                    // A new id keeps the next job from replacing the one that is running now.
                    jobId++;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ShortCutUtils.scheduleJob((JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE), jobId);
                    }
                }
            }
        }
        // Matches any release string beginning with 7, e.g. 7.0 or 7.1.2.
        if (MoApplication.getInstance().getRelease().startsWith("7")) {
            LogUtils.debug("JobSchedulerService", "重新调度");
            if (jobScheduler == null) {
                jobScheduler = (JobScheduler) MoApplication.getInstance().getSystemService(Context.JOB_SCHEDULER_SERVICE);
            }
            if (jobInfoBuilder == null) {
                // The builder is built once, with the jobId current at that moment.
                jobInfoBuilder = new JobInfo.Builder(jobId, new ComponentName(MoApplication.getInstance().getPackageName(), JobSchedulerService.class.getName()));
            }
            jobInfoBuilder.setPersisted(true);
            // The minimum latency and the override deadline are both 3 seconds, so the next run
            // comes about 3 seconds later.
            jobInfoBuilder.setMinimumLatency(3 * 1000L);
            jobInfoBuilder.setOverrideDeadline(3 * 1000L);//设置超过多长时间任务就必须被执行
            // Cancelling first drops any pending job with this id before the new one is scheduled.
            jobScheduler.cancel(jobId);
            jobScheduler.schedule(jobInfoBuilder.build());
        }
        // what is jobId so onStopJob can remove this message; obj carries params for jobFinished.
        messageHandler.sendMessage(Message.obtain(messageHandler, jobId, params));
        // true tells the system the work goes on until jobFinished is called from the handler.
        return true;
    }

    /**
     * @return true to indicate to the JobManager whether you'd like to reschedule this job based on the retry criteria
     * provided at job creation-time. false to drop the job. Regardless of the value returned, your job must stop executing.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        messageHandler.removeMessages(jobId);
        // false asks the system not to reschedule this run.
        return false;
    }
}
