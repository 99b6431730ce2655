package com.obvora.internal.jobs;

import android.support.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.obvora.internal.data.network.PulsateRequestManager;
import com.obvora.internal.data.realm.PulRealmActionEntities;
import com.obvora.internal.data.realm.PulRealmUpdateUserEntities;
import com.obvora.internal.pulsate.managers.PulsateRealmManager;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * PulsateEndSessionJob - Sends the latest user data (db entries) to the server and then clears them from Realm
 *
 */

public class PulsateEndSessionJob extends PulsateJob
{
    /**
     * Job tag; must match the case for it in PulsateJobCreator.
     */
    public static final String PULSATE_END_SESSION_JOB = "PULSATE_END_SESSION_JOB";

    /**
     * Sends the remaining data to the server and clears the sent entities on completion
     *
     * @return result
     */
    @Override
    @NonNull
    protected Result onRunJob(Params params)
    {
        PulsateRequestManager pulsateRequestManager = PulsateRequestManager.getInstance();

        // The request runs asynchronously and SUCCESS is returned before it finishes, so the job
        // manager never sees a failed upload.
        pulsateRequestManager.endSessionUpdateData(new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {

            }

            // On error nothing is deleted, so the action and user-update entities stay in Realm.
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            // Entities are cleared only after the upload completes.
            @Override
            public void onComplete() {
                PulsateRealmManager.getInstance().deleteClassFromRealm(PulRealmActionEntities.class);
                PulsateRealmManager.getInstance().deleteClassFromRealm(PulRealmUpdateUserEntities.class);
            }
        });

        return Result.SUCCESS;
    }

    @Override
    protected void onReschedule(int newJobId) {}

    public static void scheduleJob()
    {
        PulsateJob.scheduleJob(); // creates the job manager and cancels all jobs if too many are queued

        // Drops any pending end-session job so at most one stays queued.
        JobManager.instance().cancelAllForTag(PULSATE_END_SESSION_JOB);

        new JobRequest.Builder(PULSATE_END_SESSION_JOB)
            .startNow()
            .build()
            .schedule();
    }
}
