/*
 * Reports a geofence event to the server in the background. scheduleJob stores the guid, a name
 * and an integer event in job extras and asks for a run between 1 second and 2 minutes later.
 * onRunJob reads them back and sends the guid and the event through PulsateRequestManager. It
 * sends nothing while the "PulsateLocationEnabled" preference is false, and an HTTP 460 reply
 * makes it turn location updates off.
 */
package com.obvora.internal.jobs;

import android.support.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.obvora.internal.dagger.PulsateInjector;
import com.obvora.internal.data.network.PulsateRequestManager;
import com.obvora.internal.data.preferences.PulsateSharedPreferences;
import com.obvora.internal.pulsate.managers.PulsateManager;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import retrofit2.HttpException;

/**
 * Pulsate Send Geofence Job
 * <p>
 * This makes sure we Send to the API the latest Geofence
 */


public class PulsateSendGeofenceJob extends PulsateJob
{
    public static final String PULSATE_SEND_GEOFENCE_JOB = "PULSATE_SEND_GEOFENCE_JOB";
    /**
     * scheduleJob writes under these keys and onRunJob reads from them, so both must use the same
     * strings.
     */
    private static final String GEOFENCE_GUID = "GEOFENCE_GUID";
    private static final String GEOFENCE_NAME = "GEOFENCE_NAME";
    private static final String GEOFENCE_EVENT = "GEOFENCE_EVENT";

    @NonNull
    @Override
    protected Result onRunJob(Params params)
    {
        // The default is true, so a device with no stored value still sends geofence events.
        boolean isLocationUpdatesEnabled = PulsateSharedPreferences.getInstance().getBoolean("PulsateLocationEnabled", true, true);

        // If location updates are disabled, we dont collect locations
        if(!isLocationUpdatesEnabled)
        {
            return Result.SUCCESS;
        }

        PersistableBundleCompat extras = params.getExtras();
        String geofence_guid = extras.getString(GEOFENCE_GUID, "");
        String geofence_name = extras.getString(GEOFENCE_NAME, "");
        // A missing event is read as 0 and sent unchanged.
        int event = extras.getInt(GEOFENCE_EVENT, 0);

        PulsateRequestManager pulsateRequestManager = PulsateRequestManager.getInstance();
        // Only the guid and the event go to the server; the geofence name read above is not part
        // of the request.
        pulsateRequestManager.sendGeofenceEvent(geofence_guid, event, new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {}

            @Override
            public void onNext(Object o) {}

            @Override
            public void onError(Throwable e) {
                // Only HTTP errors are examined; any other Throwable is ignored.
                if(e instanceof HttpException)
                {
                    HttpException exception = ((HttpException)e);

                    switch(exception.code())
                    {
                        // The server rejects location data, so location updates get disabled
                        case 460:
                            PulsateManager pulsateManager = PulsateInjector.INSTANCE.getPulsateManagerComponent().pulsateManager();

                            // Without a manager from the injector, the 460 reply has no effect.
                            if(pulsateManager != null) {
                                pulsateManager.setLocationUpdatesEnabled(false);
                            }
                        break;
                    }
                }
            }

            @Override
            public void onComplete() {}
        });

        // SUCCESS is returned in every case, so a failed send is never rescheduled by the job
        // library.
        return Result.SUCCESS;
    }

    @Override
    protected void onReschedule(int newJobId) {}

    public static void scheduleJob(String guid, String name, int event)
    {
        PulsateJob.scheduleJob();

        PersistableBundleCompat bundleCompat = new PersistableBundleCompat();
        bundleCompat.putString(GEOFENCE_GUID,guid);
        bundleCompat.putString(GEOFENCE_NAME,name);
        bundleCompat.putInt(GEOFENCE_EVENT,event);

        // No earlier request for this tag is cancelled, so each geofence transition schedules its
        // own request, and all of them count toward the 50-item queue limit.
        new JobRequest.Builder(PULSATE_SEND_GEOFENCE_JOB)
                .setExtras(bundleCompat)
                .setExecutionWindow(TimeUnit.SECONDS.toMillis(1), TimeUnit.MINUTES.toMillis(2))
                .build()
                .schedule();
    }
}
