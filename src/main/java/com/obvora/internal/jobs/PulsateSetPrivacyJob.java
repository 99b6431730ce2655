/*
 * Sends a privacy setting, an alias and a privacy type string, to the server as a background job.
 * scheduleJob stores both strings in the job extras and cancels any request already pending under
 * the same tag, so only the latest pair is queued. onRunJob reads them back and calls
 * PulsateRequestManager.setPrivacy. An error reported to the observer leads to scheduleFailedJob,
 * which queues a delayed, network-bound retry only when nothing else is pending for the tag.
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

public class PulsateSetPrivacyJob extends PulsateJob
{
    /**
     * Used both to build requests and to cancel or look them up, so first attempts and retries are
     * treated as one queue.
     */
    public static final String PULSATE_SET_PRIVACY_JOB = "PULSATE_SET_PRIVACY_JOB";
    private static final String PULSATE_ALIAS = "PULSATE_ALIAS";
    private static final String PRIVACY_TYPE = "PRIVACY_TYPE";

    @NonNull
    @Override
    protected Result onRunJob(Params params)
    {
        PersistableBundleCompat extras = params.getExtras();
        final String alias = extras.getString(PULSATE_ALIAS, "");
        // A missing type or alias is read as an empty string and is still sent as is.
        final String type = extras.getString(PRIVACY_TYPE, "");

        PulsateRequestManager pulsateRequestManager = PulsateRequestManager.getInstance();
        // The other three callbacks are empty, so only an error leads to any follow-up work.
        pulsateRequestManager.setPrivacy(alias, type, new Observer<Object>() {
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

                scheduleFailedJob(alias, type);
            }

            @Override
            public void onComplete()
            {

            }
        });

        // The job reports success whatever the server answers. Recovery happens through the new
        // request that onError schedules.
        return Job.Result.SUCCESS;
    }

    @Override
    protected void onReschedule(int newJobId)
    {

    }

    public static void scheduleJob(String alias, String type)
    {
        PulsateJob.scheduleJob();

        // Any not-yet-run privacy request is removed first, so a second call made before the first
        // runs overrides its type.
        JobManager.instance().cancelAllForTag(PULSATE_SET_PRIVACY_JOB);

        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putString(PULSATE_ALIAS, alias);
        extras.putString(PRIVACY_TYPE, type);

        JobRequest jobRequest = new JobRequest.Builder(PULSATE_SET_PRIVACY_JOB)
                .setExtras(extras)
                .setExecutionWindow(TimeUnit.SECONDS.toMillis(1), TimeUnit.MINUTES.toMillis(2))
                .setUpdateCurrent(true)
                .build();
        jobRequest.schedule();
    }

    private static void scheduleFailedJob(String alias, String type)
    {
        PulsateJob.scheduleJob();

        // A pending request was scheduled after this one started, so it carries the newer type.
        if (!JobManager.instance().getAllJobRequestsForTag(PULSATE_SET_PRIVACY_JOB).isEmpty())
        {
            return;
        }

        JobManager.instance().cancelAllForTag(PULSATE_SET_PRIVACY_JOB);

        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putString(PULSATE_ALIAS, alias);
        extras.putString(PRIVACY_TYPE, type);

        JobRequest jobRequest = new JobRequest.Builder(PULSATE_SET_PRIVACY_JOB)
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
