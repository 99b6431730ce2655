/*
 * Abstract base for the library's jobs. Subclasses call its static scheduleJob before they build a
 * request, so that the JobManager exists and an overlong queue is trimmed. On API 21 and later,
 * more than 50 jobs or more than 50 job requests cancels every job of every tag and logs under
 * LOG_PULSATE_MANAGER.
 */
package com.obvora.internal.jobs;

import android.os.Build;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.obvora.internal.dagger.PulsateInjector;
import com.obvora.internal.debug.PulsateDebugLogs;

import java.util.Set;

/**
 * Pulsate Job
 */
public abstract class PulsateJob extends Job {

    public static void scheduleJob()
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
    }
}
