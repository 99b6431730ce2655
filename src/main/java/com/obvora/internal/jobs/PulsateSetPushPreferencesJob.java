/*
 * Sends a push-preferences opt-out flag for an alias to the server as a background job.
 * scheduleJob replaces any pending request for the tag with one carrying the new alias and flag.
 * onRunJob reads those extras back and calls PulsateRequestManager.setPushPreferences. On error,
 * scheduleFailedJob compares the failed values with each pending request. It drops the retry when
 * a pending request differs from them, and otherwise replaces any pending requests with a delayed
 * retry that requires a network connection.
 */
package com.obvora.internal.jobs;

import android.support.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.obvora.internal.data.network.PulsateRequestManager;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class PulsateSetPushPreferencesJob extends PulsateJob
{
    public static final String PULSATE_SET_PUSH_PREFERENCES_JOB = "PULSATE_SET_PUSH_PREFERENCES_JOB";
    private static final String PULSATE_ALIAS = "PULSATE_ALIAS";
    /**
     * Holds the opt-out flag in the extras. When the key is absent, it reads as false, meaning not
     * opted out.
     */
    private static final String OPT_OUT = "OPT_OUT";

    @NonNull
    @Override
    protected Result onRunJob(Params params)
    {
        PersistableBundleCompat extras = params.getExtras();
        final String alias = extras.getString(PULSATE_ALIAS, "");
        final boolean optOut = extras.getBoolean(OPT_OUT, false);

        PulsateRequestManager pulsateRequestManager = PulsateRequestManager.getInstance();
        // Only onError reacts. The other callbacks are empty.
        pulsateRequestManager.setPushPreferences(alias, optOut, new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d)
            {

            }

            @Override
            public void onNext(Object o)
            {

            }

            @Override
            public void onError(Throwable e)
            {
                e.printStackTrace();

                scheduleFailedJob(alias, optOut);
            }

            @Override
            public void onComplete()
            {

            }
        });

        // Returned before, and regardless of, the outcome reported to the observer. A failed
        // request is retried only through scheduleFailedJob.
        return Job.Result.SUCCESS;
    }

    @Override
    protected void onReschedule(int newJobId)
    {

    }

    public static void scheduleJob(String alias, boolean optOut)
    {
        PulsateJob.scheduleJob();

        // Cancelling before scheduling lets the latest call replace a request that has not run
        // yet.
        JobManager.instance().cancelAllForTag(PULSATE_SET_PUSH_PREFERENCES_JOB);

        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putString(PULSATE_ALIAS, alias);
        extras.putBoolean(OPT_OUT, optOut);

        JobRequest jobRequest = new JobRequest.Builder(PULSATE_SET_PUSH_PREFERENCES_JOB)
                .setExtras(extras)
                .setExecutionWindow(TimeUnit.SECONDS.toMillis(1), TimeUnit.MINUTES.toMillis(2))
                .build();
        jobRequest.schedule();
    }

    private static void scheduleFailedJob(String alias, boolean optOut)
    {
        // The retry is abandoned as soon as one pending request holds a different alias or flag,
        // because that request already carries other values. If every pending request matches the
        // failed values, or none is pending, execution continues and those requests are replaced.
        // Example: a pending ("a", true) with a failed ("a", false) returns early, while a pending
        // ("a", false) leads to a reschedule.
        for (JobRequest pendingRequest : JobManager.instance().getAllJobRequestsForTag(PULSATE_SET_PUSH_PREFERENCES_JOB))
        {
            PersistableBundleCompat pendingExtras = pendingRequest.getExtras();
            if (!alias.equals(pendingExtras.getString(PULSATE_ALIAS, ""))
                    || optOut != pendingExtras.getBoolean(OPT_OUT, false))
            {
                return;
            }
        }

        PulsateJob.scheduleJob();

        // Reached only when pending requests match or none exist, so cancelling here drops nothing
        // newer.
        JobManager.instance().cancelAllForTag(PULSATE_SET_PUSH_PREFERENCES_JOB);

        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putString(PULSATE_ALIAS, alias);
        extras.putBoolean(OPT_OUT, optOut);

        JobRequest jobRequest = new JobRequest.Builder(PULSATE_SET_PUSH_PREFERENCES_JOB)
                .setExtras(extras)
                .setExecutionWindow(TimeUnit.MINUTES.toMillis(1), TimeUnit.MINUTES.toMillis(60))
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                .setExtras(extras)
                .setRequirementsEnforced(true)
                .setUpdateCurrent(true)
                .build();
        jobRequest.schedule();
    }
}
