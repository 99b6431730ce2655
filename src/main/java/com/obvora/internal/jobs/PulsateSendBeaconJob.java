/*
 * Reports a beacon event to the server in the background. scheduleJob packs the beacon's three ids
 * and the event string into job extras and asks for a run between 1 second and 2 minutes later.
 * onRunJob rebuilds a Beacon from those extras and sends it through PulsateRequestManager. The job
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

import org.altbeacon.beacon.Beacon;

import retrofit2.HttpException;

/**
 * Pulsate Send Beacon Job
 * <p>
 * This makes sure we Send to the API the latest Beacon
 */


public class PulsateSendBeaconJob extends PulsateJob
{
    public static final String PULSATE_SEND_BEACON_JOB = "PULSATE_SEND_BEACON_JOB";
    /**
     * scheduleJob writes the beacon fields under these keys and onRunJob reads them back, so both
     * sides depend on the same strings.
     */
    private static final String BEACON_UUID = "BEACON_UUID";
    private static final String BEACON_MAJOR = "BEACON_MAJOR";
    private static final String BEACON_MINOR = "BEACON_MINOR";
    private static final String BEACON_EVENT = "BEACON_EVENT";

    @NonNull
    @Override
    protected Result onRunJob(Params params)
    {
        // The default is true, so a device with no stored value still sends beacon events.
        boolean isLocationUpdatesEnabled = PulsateSharedPreferences.getInstance().getBoolean("PulsateLocationEnabled", true, true);

        // If location updates are disabled, we dont collect locations
        if(!isLocationUpdatesEnabled)
        {
            return Result.SUCCESS;
        }

        PersistableBundleCompat extras = params.getExtras();
        // A missing extra falls back to an empty string, which is then used as the identifier.
        String beacon_uuid = extras.getString(BEACON_UUID, "");
        String beacon_major = extras.getString(BEACON_MAJOR, "");
        String beacon_minor = extras.getString(BEACON_MINOR, "");
        String event = extras.getString(BEACON_EVENT, "");

        // The rebuilt beacon carries only its three identifiers; distance, signal strength and the
        // other fields of the ranged beacon do not travel through the extras.
        Beacon beacon = new Beacon.Builder()
                .setId1(beacon_uuid)
                .setId2(beacon_major)
                .setId3(beacon_minor)
                .build();

        PulsateRequestManager pulsateRequestManager = PulsateRequestManager.getInstance();
        pulsateRequestManager.sendBeaconEvent(beacon, event, new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {}

            @Override
            public void onNext(Object o) {}

            @Override
            public void onError(Throwable e) {
                // Only HTTP errors are inspected; any other Throwable is ignored.
                if(e instanceof HttpException)
                {
                    HttpException exception = ((HttpException)e);

                    switch(exception.code())
                    {
                        // The server rejects location data, so location updates get disabled
                        case 460:
                            PulsateManager pulsateManager = PulsateInjector.INSTANCE.getPulsateManagerComponent().pulsateManager();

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

        // SUCCESS is returned whatever the observer receives, so the job library does not retry a
        // failed send.
        return Result.SUCCESS;
    }

    @Override
    protected void onReschedule(int newJobId) {}

    public static void scheduleJob(Beacon beacon, String event)
    {
        PulsateJob.scheduleJob();

        PersistableBundleCompat bundleCompat = new PersistableBundleCompat();
        // The UUID is upper-cased before it is stored, so the identifier sent is in upper case,
        // e.g. "abc…" becomes "ABC…".
        bundleCompat.putString(BEACON_UUID,beacon.getId1().toString().toUpperCase());
        bundleCompat.putString(BEACON_MAJOR,beacon.getId2().toString());
        bundleCompat.putString(BEACON_MINOR,beacon.getId3().toString());
        bundleCompat.putString(BEACON_EVENT,event);


        // No cancelAllForTag runs here, so each beacon event queues its own request, and every one
        // counts toward the 50-item limit that PulsateJob.scheduleJob checks.
        new JobRequest.Builder(PULSATE_SEND_BEACON_JOB)
                .setExtras(bundleCompat)
                .setExecutionWindow(TimeUnit.SECONDS.toMillis(1), TimeUnit.MINUTES.toMillis(2))
                .build()
                .schedule();
    }
}
