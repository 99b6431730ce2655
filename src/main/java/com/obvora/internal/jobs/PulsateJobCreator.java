/*
 * Maps a job tag to a new job instance for the job library. It first repeats the same queue trim
 * as PulsateJob.scheduleJob: on API 21 and later, more than 50 jobs or requests cancels all of
 * them. It recognises seven tags, and any other tag returns null, which tells the library that
 * this creator does not handle it.
 */
package com.obvora.internal.jobs;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.obvora.internal.dagger.PulsateInjector;
import com.obvora.internal.debug.PulsateDebugLogs;

import java.util.Set;

/**
 * Creates the Pulsate job matching a job tag.
 */

public class PulsateJobCreator implements JobCreator
{

    @Nullable
    @Override
    public Job create(@NonNull String tag)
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
        // A switch on a String throws NullPointerException for a null tag, so the @NonNull
        // contract must hold.
        switch(tag)
        {
            case PulsateRestartLocationManagerJob.PULSATE_GPS_JOB:
                return new PulsateRestartLocationManagerJob();
            case PulsateSendBeaconJob.PULSATE_SEND_BEACON_JOB:
                return new PulsateSendBeaconJob();
            case PulsateSendGeofenceJob.PULSATE_SEND_GEOFENCE_JOB:
                return new PulsateSendGeofenceJob();
            case PulsateEndSessionJob.PULSATE_END_SESSION_JOB:
                return new PulsateEndSessionJob();
            // These three tags are string literals, not constants, so they must match exactly the
            // tags those job classes schedule with, or their jobs are never created.
            case "PULSATE_SET_PRIVACY_JOB":
                return new PulsateSetPrivacyJob();
            case "PULSATE_SET_LOCATION_UPDATES_JOB":
                return new PulsateSetLocationUpdatesJob();
            case "PULSATE_SET_PUSH_PREFERENCES_JOB":
                return new PulsateSetPushPreferencesJob();
            default:
                return null;
        }
    }
}
