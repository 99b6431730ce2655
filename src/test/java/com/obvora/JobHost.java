package com.obvora;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;

import com.evernote.android.job.v21.PlatformJobService;

import java.util.HashSet;
import java.util.Set;

import org.robolectric.Robolectric;

/**
 * The device's JobScheduler as the host plays it: Robolectric only records scheduled jobs, so once
 * their window has opened the host starts android-job's JobService with the job's parameters, as
 * the system does.
 */
public class JobHost {
    private final Application app;
    private final Set<Integer> started = new HashSet<>();

    public JobHost(Application app) {
        this.app = app;
    }

    /**
     * Runs the jobs planted to start at once (JobRequest.Builder.startNow): android-job hands them to
     * PlatformAlarmService as JobIntentService work, whose work item Robolectric's JobScheduler drops;
     * the host runs each as that service's onHandleWork does.
     */
    public int runStartNow() {
        int count = 0;
        for (com.evernote.android.job.JobRequest request : com.evernote.android.job.JobManager.instance().getAllJobRequests()) {
            if (!request.isExact() || request.getStartMs() != 1) continue;
            com.evernote.android.job.JobProxy.Common common = new com.evernote.android.job.JobProxy.Common(
                    Robolectric.setupService(com.evernote.android.job.v14.PlatformAlarmService.class),
                    new com.evernote.android.job.util.JobCat("JobHost"), request.getJobId());
            com.evernote.android.job.JobRequest pending = common.getPendingRequest(true, true);
            if (pending == null) continue;
            common.executeJobRequest(pending, null);
            count++;
        }
        return count;
    }

    /** Starts each one-off android-job job not started yet whose earliest start is within the given time. */
    public int runDue(long withinMs) {
        int count = 0;
        for (JobInfo info : app.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            if (!info.getService().getClassName().equals(PlatformJobService.class.getName()) || info.isPeriodic()
                    || info.getMinLatencyMillis() > withinMs || !started.add(info.getId())) continue;
            JobParameters params = new JobParameters(null, null, info.getId(), info.getExtras(), info.getTransientExtras(),
                    null, 0, false, false, false, null, null, null);
            Robolectric.setupService(PlatformJobService.class).onStartJob(params);
            count++;
        }
        return count;
    }
}
