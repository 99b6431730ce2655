/*
 * Restarts the location manager once a day. scheduleDailyJob trims the queue as PulsateJob does,
 * drops any pending request for its tag and registers a daily window. The job library then calls
 * onRunDailyJob, which starts the injected location manager and reports success.
 */
package com.obvora.internal.jobs;

import android.os.Build;
import android.support.annotation.NonNull;

import com.evernote.android.job.DailyJob;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.obvora.internal.dagger.PulsateInjector;
import com.obvora.internal.debug.PulsateDebugLogs;
import com.obvora.internal.location.PulsateLocationManager;

import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Pulsate Restart Location Manager Job
 * This restarts the location manager once a day
 */

public class PulsateRestartLocationManagerJob extends DailyJob
{
    public static final String PULSATE_GPS_JOB = "PULSATE_GPS_JOB";


    @NonNull
    @Override
    protected DailyJobResult onRunDailyJob(Params params)
    {
        PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_PULSATE_MANAGER, "PulsateGeofenceJob", "onStartJob");

        PulsateLocationManager pulsateLocationManager = PulsateInjector.INSTANCE.getLocationManagerComponent().pulsateLocationManager();
        pulsateLocationManager.start();

        return DailyJobResult.SUCCESS;
    }

    static public void scheduleDailyJob()
    {
        JobManager jobManager = JobManager.create(PulsateInjector.INSTANCE.getAppContextComponent().application());
        // Cancel all jobs if too many are queued
        if (Build.VERSION.SDK_INT >= 21) {
            Set<Job> getallJobs = jobManager.getAllJobs();
            Set<JobRequest> getallJobRequest = jobManager.getAllJobRequests();
            if (getallJobs.size() > 50 || getallJobRequest.size() > 50) {
                jobManager.cancelAll();
                PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_PULSATE_MANAGER,"Pulsate", "Job scheduled was above 50, cancelling all");
            }
        }
        // Cancelling the tag first keeps a single pending daily request, so repeated calls do not
        // stack copies.
        JobManager.instance().cancelAllForTag(PULSATE_GPS_JOB);

        JobRequest.Builder joBuilder = new JobRequest.Builder(PULSATE_GPS_JOB);
        // DailyJob.schedule takes its start and end as milliseconds after midnight, so the job
        // runs once a day between 11:00 and 20:00.
        DailyJob.schedule(joBuilder, TimeUnit.HOURS.toMillis(11), TimeUnit.HOURS.toMillis(20));
    }
}
