/*
 * Keeps the device's registered geofences in step with the user's location and turns their
 * transitions into server events. start() polls every 60 seconds, first after 10, until location
 * permission is granted and the feature preference allows it. It then opens balanced-power
 * location updates, and each fix more than 1000 m from the previous anchor rebuilds the circular
 * geofences from the realm manager and the circles drawn around stored polygons, sometimes after a
 * get-data request refreshes both. A polygon-circle enter starts high-accuracy updates that
 * checkPolygons tests against each polygon, sending enter and exit events; stop() removes both
 * registrations and cancels their subscriptions.
 */
package com.obvora.internal.location.geofence;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.gson.Gson;
import com.patloew.rxlocation.RxLocation;
import com.obvora.internal.dagger.PulsateInjector;
import com.obvora.internal.data.entities.location.PulsateGeofence;
import com.obvora.internal.data.entities.location.PulsatePolygonalGeofence;
import com.obvora.internal.data.network.PulsateRequestManager;
import com.obvora.internal.data.network.entities.response.session.PulsateGetDataResponse;
import com.obvora.internal.data.preferences.PulsateSharedPreferences;
import com.obvora.internal.debug.PulsateDebugLogs;
import com.obvora.internal.eventbus.data.PulsateGeofencingEvent;
import com.obvora.internal.pulsate.managers.PulsateRealmManager;
import com.obvora.internal.pulsate.managers.PulsateSessionManager;
import com.obvora.internal.util.PulsateUtils;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class PulsateGeofenceManager {
    private final String TAG = "PULSATE_GEOFENCE_MANAGER";

    /**
     * Eagerly built shared instance returned by getInstance(); the constructor is also public, so
     * another instance would keep its own separate state.
     */
    private static final PulsateGeofenceManager ourInstance = new PulsateGeofenceManager();
    /**
     * Built lazily by getGeofencePendingIntent and reused, so later add and remove calls pass the
     * same intent for the circular set.
     */
    private PendingIntent mGeofencePendingIntent;
    /**
     * Separate cached intent for the polygon circles, so removing one set leaves the other
     * registered.
     */
    private PendingIntent mPolygonGeofencePendingIntent;
    /**
     * Null until the first successful start tick creates it; getLastLocation returns empty while
     * it is null.
     */
    private RxLocation mRxLocation;
    /**
     * Anchor fix the current geofence lists were built around; replaced only by a fix over 1000 m
     * away and reset by stop() so the first fix after a restart rebuilds everything.
     */
    private Location mLastKnownLocation;
    /**
     * Subscription of the start polling loop, disposed once setup succeeds, on a repeated start()
     * or by stop().
     */
    private Disposable checkPermissionDisposable;
    /**
     * Polygons decoded from preferences; refilled by preparePolygonGeofenceList and walked by
     * checkPolygons, both holding this list's monitor.
     */
    public final List<PulsatePolygonalGeofence> mPolygonGeofenceList = new ArrayList<>();
    /**
     * Ids of polygon circles entered and not yet exited; being a list, a repeated enter for one id
     * adds a second entry and one exit removes only one.
     */
    public final List<String> mActivePolygonGeofence = new ArrayList<>();

    public List<PulsateGeofence> mPulsateGeofenceList = new ArrayList<>();

    /**
     * Set by the first successful start tick and cleared by stop(); it stops later ticks from
     * setting up twice and gates teardown.
     */
    private boolean mIsManagerActive = false;

    /**
     * Holds the balanced location stream, get-data and add-geofence subscriptions and the
     * permission retry timer, so stopGeofencing cancels them together.
     */
    private CompositeDisposable mGeofenceCompositeDisposable = new CompositeDisposable();
    /**
     * Holds the high-accuracy stream and its retry timer; cleared when the last polygon is exited
     * or microfencing stops.
     */
    private CompositeDisposable mMicrofenceCompositeDisposable = new CompositeDisposable();

    public static PulsateGeofenceManager getInstance() {
        return ourInstance;
    }

    public PulsateGeofenceManager() {
    }

    /**
     * Disposes any earlier polling loop first, so repeated start() calls never leave two pollers
     * running.
     */
    public void start() {
        if (checkPermissionDisposable != null && !checkPermissionDisposable.isDisposed())
            checkPermissionDisposable.dispose();
        Observable.interval(10, 60, TimeUnit.SECONDS)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Long>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Kept so onNext can end the loop after a successful setup and stop()
                            // can cancel it while still polling.
                            checkPermissionDisposable = d;
                        }

                        @Override
                        public void onNext(Long aLong) {
                            // Without fine or coarse permission the tick just returns and the next
                            // one comes 60 seconds later.
                            if (!isLocationPermissionGranted()) return;
                            if (mIsManagerActive) {
                                PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_GEOFENCE_MANAGER, TAG,"Trying to start manager but manager is active.");
                                return;
                            }
                            // The preference defaults to true, so geofencing runs unless it has
                            // been switched off.
                            boolean gpsManagerEnabled = PulsateSharedPreferences.getInstance().getBoolean("PulsateGeofenceEnabled",true, true);
                            if (!gpsManagerEnabled) {
                                PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_GEOFENCE_MANAGER, TAG,"Start Gps Manager Failed - Gps Manager disabled. Use setGpsManagerEnabled(true) to turn on Geofencing.");
                                return;
                            }
                            PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_GEOFENCE_MANAGER, TAG,"Start Gps Manager.");

                            Context context = PulsateInjector.INSTANCE.getAppContextComponent().applicationContext();
                            mRxLocation = new RxLocation(context);
                            // Marked active before location updates start, so a later tick logs
                            // and returns instead of creating a second RxLocation.
                            mIsManagerActive = true;
                            PulsateGeofenceManager.this.startWifiLocationUpdates();
                            // Ending the loop here means setup happens once per start();
                            // permission loss later is handled by the retry in
                            // startWifiLocationUpdates.
                            checkPermissionDisposable.dispose();
                    }
                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
    }

    public void stop() {
        PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_GEOFENCE_MANAGER, TAG, "Stop Gps Manager.");
        mLastKnownLocation = null;
        // mRxLocation is used only once start() has completed, hence the guard.
        if (checkPermissionDisposable != null && !checkPermissionDisposable.isDisposed())
            checkPermissionDisposable.dispose();
        // stopGeofencing and stopMicrofencing must run before the flag is cleared, because
        // stopMicrofencing checks the same flag and would otherwise do nothing.
        if (mIsManagerActive) {
            stopGeofencing();
            stopMicrofencing();
            mIsManagerActive = false;
        }
    }

    /**
     * Either fine or coarse permission is enough for this check.
     */
    private boolean isLocationPermissionGranted() {
        Context context = PulsateInjector.INSTANCE.getAppContextComponent().applicationContext();
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Without permission, schedules itself again in 60 seconds through the geofence composite, so
     * stop() also cancels the retry.
     */
    @SuppressLint("MissingPermission")
    private void startWifiLocationUpdates() {
        if (!isLocationPermissionGranted()) {
            PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_GEOFENCE_MANAGER, TAG, "Start Wifi Location Updates Failed - Location Permission Missing.");
            mGeofenceCompositeDisposable.add(Observable.timer(60,TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> PulsateGeofenceManager.this.startWifiLocationUpdates()));
            return;
        }

        // Balanced-power fixes every 5 minutes, accepted as often as every minute, drive the
        // coarse rebuild of the geofence lists.
        LocationRequest geofenceLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                .setInterval(TimeUnit.MINUTES.toMillis(5))
                .setFastestInterval(TimeUnit.MINUTES.toMillis(1));


        mRxLocation.location().updates(geofenceLocationRequest).subscribe(new Observer<Location>() {
            @Override
            public void onSubscribe(Disposable d) {
                mGeofenceCompositeDisposable.add(d);
            }

            @Override
            public void onNext(Location location) {
                PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_GEOFENCE_MANAGER, TAG,
                        "Wifi Location Updates onNext: " +
                                "Latitude: " +
                                location.getLatitude() +
                                " Longitude: " +
                                location.getLongitude() +
                                " Accuracy: " +
                                location.getAccuracy());
                // The first fix always rebuilds because the anchor is null; later ones only when
                // over 1000 m away, e.g. a fix 400 m from the anchor is logged and ignored.
                if (mLastKnownLocation == null || mLastKnownLocation.distanceTo(location) > 1000) {
                    mLastKnownLocation = location;
                    // The session flag is reset before the request, so later far fixes in the same
                    // session skip get-data; it is only sent while an activity is current.
                    if (PulsateSessionManager.shouldUseGetData && PulsateSessionManager.currentActivity != null) {
                        PulsateSessionManager.shouldUseGetData = false;
                        PulsateGeofenceManager.this.startGetDataRequest();
                    }
                    // Both lists are built from data already stored; when the get-data reply
                    // arrives it rebuilds the circular set again.
                    PulsateGeofenceManager.this.prepareGeofenceList();
                    PulsateGeofenceManager.this.preparePolygonGeofenceList();
                }
            }

            @Override
            public void onError(Throwable e) {
                PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_GEOFENCE_MANAGER, TAG, "Wifi Location Updates onError");
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
                PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_GEOFENCE_MANAGER, TAG, "Wifi Location Updates onComplete");
            }
        });
    }

    private void startGetDataRequest() {
        PulsateRequestManager pulsateRequestManager = PulsateRequestManager.getInstance();
        // Sends the anchor fix; the subscription joins the geofence composite, so stopGeofencing
        // cancels a pending request.
        pulsateRequestManager.getData(mLastKnownLocation, new Observer<PulsateGetDataResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                mGeofenceCompositeDisposable.add(d);
            }

            @Override
            public void onNext(PulsateGetDataResponse pulsateGetDataResponse) {
                // Circular geofences are always handed to the realm manager, while stored polygons
                // are overwritten only by a non-empty list; new polygons take effect at the next
                // preparePolygonGeofenceList call, which this reply does not trigger.
                PulsateRealmManager.getInstance().updateGeofences(pulsateGetDataResponse.geofences);
                if (pulsateGetDataResponse.polygonalGeofences != null && pulsateGetDataResponse.polygonalGeofences.size() != 0) {
                    Gson gson = PulsateUtils.getGson();
                    PulsateSharedPreferences.getInstance().addData("polygonal_geofences", gson.toJson(pulsateGetDataResponse.polygonalGeofences), false);
                }
                if (PulsateGeofenceManager.this.mLastKnownLocation != null) {
                    PulsateGeofenceManager.this.prepareGeofenceList();
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Empty without permission or before start() has created the RxLocation; otherwise the last
     * location RxLocation reports.
     */
    public Maybe<Location> getLastLocation() {
        if (!isLocationPermissionGranted()) {
            return Maybe.empty();
        } else if (mRxLocation == null) {
            return Maybe.empty();
        } else {
            return mRxLocation.location().lastLocation();
        }
    }

    /**
     * Returns the anchor fix rather than the newest one; null before the first fix or after
     * stop().
     */
    public Location getLastFusedLocation() {
        return mLastKnownLocation;
    }

    /**
     * This method creates {@link PulsateGeofencingEvent} so it can be accessible with EventBus.
     * It also handles geofence events.
     *
     * @param isPolygon Indicates if the event is for a microfence or a geofence.
     */
    public void handleGeofencingEvent(GeofencingEvent geofencingEvent, boolean isPolygon) {
        EventBus.getDefault().post(new PulsateGeofencingEvent(geofencingEvent));
        // Each triggering geofence is handled on its own against the same transition type.
        List<Geofence> triggerList = geofencingEvent.getTriggeringGeofences();
        for (Geofence geofence : triggerList) {
            String geofenceGuid = geofence.getRequestId();
            int geofenceTransition = geofencingEvent.getGeofenceTransition();
            // Skipped when the realm manager reports this id and transition already active at the
            // current epoch second; otherwise recorded before acting on it.
            if (PulsateRealmManager.getInstance().isActiveGeofence(geofenceGuid, geofenceTransition, System.currentTimeMillis() / 1000))
                continue;

            PulsateRealmManager.getInstance().saveActiveGeofence(geofenceGuid, geofenceTransition, System.currentTimeMillis() / 1000);

            // Request ids split on every dot, e.g. "abc.Store" gives guid "abc" and name "Store";
            // a name with more dots contributes only its first segment.
            String[] guid_data = geofenceGuid.split("\\.");
            PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_GEOFENCE_MANAGER, TAG, "Geofence Event. Guid: " + guid_data[0] + " Name: " + guid_data[1] + " Transition: " + geofenceTransition);
            // Polygon circles send no server event here; enter and exit only start or stop precise
            // tracking, and dwell transitions are ignored for them.
            if (isPolygon) {
                if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
                    onPolygonGeofenceEnter(guid_data[0]);
                } else if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                    onPolygonGeofenceExit(guid_data[0]);
                }
            } else {
                PulsateRequestManager.getInstance().sendGeofenceEvent(guid_data[0], guid_data[1], geofenceTransition);
            }
        }
    }

    /**
     * Needs an anchor fix; the list of nearest geofences comes from PulsateGeofence relative to
     * that fix and replaces the previous one in full.
     */
    public void prepareGeofenceList() {
        if (mLastKnownLocation == null) {
            PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_GEOFENCE_MANAGER, TAG, "prepareGeofenceList - mLastKnownLocation is null. Can't start geofencing.");
            return;
        }
        List<PulsateGeofence> pulsateGeofenceList = PulsateRealmManager.getInstance().getGeofenceList();
        mPulsateGeofenceList = PulsateGeofence.getNearestPulsateGeofenceList(mLastKnownLocation, pulsateGeofenceList);
        List<Geofence> geofences = new ArrayList<>();
        for (PulsateGeofence pulsateGeofence : mPulsateGeofenceList) {
            geofences.add(pulsateGeofence.toGeofence());
        }
        setupGeofences(geofences);
    }

    /**
     * Removes everything under the geofence intent and then adds the new list, so the device keeps
     * only the latest selection.
     */
    private void setupGeofences(List<Geofence> geofences) {
        PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_GEOFENCE_MANAGER, TAG, "setupGeofences");
        removeGeofences();
        addGeofences(geofences);
    }

    private void removeGeofences() {
        PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_GEOFENCE_MANAGER, TAG, "removeGeofences");
        // The result is discarded and errors are only printed.
        mRxLocation.geofencing().remove(getGeofencePendingIntent()).subscribe(status -> { }, Throwable::printStackTrace);
    }

    @SuppressLint("MissingPermission")
    private void addGeofences(List<Geofence> geofences) {
        // An empty list leaves nothing registered, since the removal has already been requested.
        if (geofences.isEmpty()) {
            PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_GEOFENCE_MANAGER, TAG, "addGeofences - Geofence List is empty. Can't start geofencing.");
            return;
        }
        mRxLocation.geofencing().add(getGeofencingRequest(geofences), getGeofencePendingIntent())
                .subscribe(new SingleObserver<Status>() {
                               @Override
                               public void onSubscribe(Disposable d) {
                                   mGeofenceCompositeDisposable.add(d);
                               }

                               @Override
                               public void onSuccess(Status status) {
                                   PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_GEOFENCE_MANAGER, TAG, "addGeofences - Successfully added geofences");
                               }

                               @Override
                               public void onError(Throwable e) {
                                   PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_GEOFENCE_MANAGER, TAG, "addGeofences - Error on adding geofences");
                                   e.printStackTrace();
                               }
                           }
                );

    }

    private void stopGeofencing() {
        removeGeofences();
        mGeofenceCompositeDisposable.clear();
    }

    /**
     * INITIAL_TRIGGER_ENTER makes a geofence the device is already inside report enter right after
     * registration.
     */
    private GeofencingRequest getGeofencingRequest(List<Geofence> geofences) {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);

        builder.addGeofences(geofences);
        return builder.build();
    }

    /**
     * Cached after first use so add and remove refer to the same broadcast.
     */
    private PendingIntent getGeofencePendingIntent() {
        if (mGeofencePendingIntent != null) {
            return mGeofencePendingIntent;
        }
        Context context = PulsateInjector.INSTANCE.getAppContextComponent().applicationContext();
        Intent intent = new Intent(context, PulsateGeofenceTransitionsReceiver.class);
        intent.putExtra("GEOFENCE_TYPE", "GEOFENCE");
        // Request code 0 here and 1 for polygons keep the two intents distinct;
        // FLAG_UPDATE_CURRENT refreshes the extras of a matching existing intent.
        mGeofencePendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return mGeofencePendingIntent;
    }

    // Microfencing

    @SuppressLint("MissingPermission")
    public void preparePolygonGeofenceList() {
        // Rebuilds the polygon list from preferences and registers a circle around each polygon,
        // which triggers precise tracking on entry; needs an anchor fix.
        if (mLastKnownLocation == null) {
            PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_GEOFENCE_MANAGER, TAG, "preparePolygonGeofenceList - mLastKnownLocation is null. Can't start microfencing.");
            return;
        }

        // Held while clearing and refilling so checkPolygons never walks a half-built list.
        synchronized (mPolygonGeofenceList) {
            // Microfencing defaults to off, unlike geofencing.
            boolean microfencingEnabled = PulsateSharedPreferences.getInstance().getBoolean("PulsateMicrofencingEnabled", false, true);
            if (!microfencingEnabled) {
                PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_GEOFENCE_MANAGER, TAG, "preparePolygonGeofenceList called but microfencing is disabled. Use setMicrofencingEnabled(true) to enable microfencing.");
                return;
            }

            try {
                // Cleared before parsing, so a parse failure leaves an empty list and the
                // exception is only printed.
                mPolygonGeofenceList.clear();

                String polygons = PulsateSharedPreferences.getInstance().getString("polygonal_geofences", false);

                // With nothing stored, the method returns before re-registering, so previously
                // registered polygon circles stay as they were.
                if (polygons.isEmpty()) {
                    return;
                }
                Gson gson = PulsateUtils.getGson();
                PulsatePolygonalGeofence[] pulsatePolygonalGeofences = gson.fromJson(polygons, PulsatePolygonalGeofence[].class);
                mPolygonGeofenceList.addAll(new ArrayList<>(Arrays.asList(pulsatePolygonalGeofences)));
                List<PulsateGeofence> pulsateGeofenceEntities = new ArrayList<>();
                for (PulsatePolygonalGeofence pulsatePolygonalGeofence : mPolygonGeofenceList) {
                    String guid = pulsatePolygonalGeofence.guid;
                    // Coordinates are stored longitude first, as in GeoJSON, hence index 1 for
                    // latitude and 0 for longitude.
                    Double lat = pulsatePolygonalGeofence.location.get(1);
                    Double lng = pulsatePolygonalGeofence.location.get(0);
                    String name = pulsatePolygonalGeofence.name;
                    // The circle's radius is the polygon's largest distance from its centre,
                    // truncated to an int, e.g. 149.8 becomes 149.
                    double radius = pulsatePolygonalGeofence.getMaxDistanceFromCenter();
                    PulsateGeofence pulsateGeofence = new PulsateGeofence(guid, "", name, (int) radius, lat, lng, 0.0);
                    pulsateGeofenceEntities.add(pulsateGeofence);
                }
                List<Geofence> geofences = PulsateGeofence.getGeofenceList(mLastKnownLocation, pulsateGeofenceEntities);
                setupPolygonalGeofences(geofences);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setupPolygonalGeofences(List<Geofence> geofences) {
        PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_GEOFENCE_MANAGER, TAG, "setupPolygonalGeofences");
        removePolygonalGeofences();
        addPolygonalGeofences(geofences);
    }

    /**
     * Removal uses the polygon intent, so the circular geofences are unaffected.
     */
    private void removePolygonalGeofences() {
        PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_GEOFENCE_MANAGER, TAG, "removePolygonalGeofences");
        mRxLocation.geofencing().remove(getPolygonalGeofencePendingIntent()).subscribe(status -> { }, Throwable::printStackTrace);
    }

    @SuppressLint("MissingPermission")
    private void addPolygonalGeofences(List<Geofence> geofences) {
        if (geofences.isEmpty()) {
            PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_GEOFENCE_MANAGER, TAG, "addPolygonalGeofences - Microfence List is empty. Can't start microfencing.");
            return;
        }
        mRxLocation.geofencing().add(getPolygonalGeofencingRequest(geofences), getPolygonalGeofencePendingIntent())
                .subscribe(new SingleObserver<Status>() {
                               // This disposable is not stored, so clearing the composites does
                               // not cancel a pending polygon add.
                               @Override
                               public void onSubscribe(Disposable d) {
                               }

                               @Override
                               public void onSuccess(Status status) {
                                   PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_GEOFENCE_MANAGER, TAG, "addPolygonalGeofences - Successfully added microfences");
                               }

                               @Override
                               public void onError(Throwable e) {
                                   PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_GEOFENCE_MANAGER, TAG, "addPolygonalGeofences - Error on adding microfences");
                                   e.printStackTrace();
                               }
                           }
                );
    }

    /**
     * Starts high-accuracy updates while inside a polygon circle; without permission it retries
     * every 60 seconds, and it does nothing while microfencing is disabled.
     */
    @SuppressLint("MissingPermission")
    private void startMicrofenceLocationUpdates() {
        if (!isLocationPermissionGranted()) {
            mMicrofenceCompositeDisposable.add(Observable.timer(60, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> PulsateGeofenceManager.this.startMicrofenceLocationUpdates()));
            return;
        }

        boolean microfencingEnabled = PulsateSharedPreferences.getInstance().getBoolean("PulsateMicrofencingEnabled", false, true);
        if (!microfencingEnabled) {
            PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_GEOFENCE_MANAGER, TAG, "startMicrofenceLocationUpdates called but microfencing is disabled. Use setMicrofencingEnabled(true) to enable microfencing.");
            return;
        }

        // Fixes every 60 seconds, accepted every 10, with the request expiring after 15 minutes;
        // the RxJava timeout errors the stream if 15 minutes pass without a fix.
        LocationRequest microfenceLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setExpirationDuration(TimeUnit.MINUTES.toMillis(15))
                .setInterval(TimeUnit.SECONDS.toMillis(60))
                .setFastestInterval(TimeUnit.SECONDS.toMillis(10));


        mRxLocation.location().updates(microfenceLocationRequest).timeout(15, TimeUnit.MINUTES, AndroidSchedulers.mainThread()).subscribe(new Observer<Location>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Clearing first disposes any earlier stream and retry timer, so repeated enters
                // keep one stream instead of stacking them.
                mMicrofenceCompositeDisposable.clear();
                mMicrofenceCompositeDisposable.add(d);
            }

            @Override
            public void onNext(Location location) {
                PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_GEOFENCE_MANAGER, TAG, "Microfence Location Updates onNext: " + location.getLatitude() + " " + location.getLongitude() + " " + location.getAccuracy());
                checkPolygons(location);
            }

            @Override
            public void onError(Throwable e) {
                PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_GEOFENCE_MANAGER, TAG, "Microfence Location Updates onError");
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
                PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_GEOFENCE_MANAGER, TAG, "Microfence Location Updates onComplete");
            }
        });
    }

    /**
     * Tests the fix against every polygon under the list's monitor, so a concurrent rebuild cannot
     * change it mid-loop.
     */
    private void checkPolygons(Location location) {
        synchronized (mPolygonGeofenceList) {
            for (PulsatePolygonalGeofence pulsatePolygonalGeofence : mPolygonGeofenceList) {
                if (pulsatePolygonalGeofence.IsInPolygon(location)) {
                    if (pulsatePolygonalGeofence.disposable != null) {
                        pulsatePolygonalGeofence.disposable.dispose();
                    }
                    // An enter already recorded as active is not sent again; otherwise it is
                    // recorded and then sent.
                    if (PulsateRealmManager.getInstance().isActiveGeofence(pulsatePolygonalGeofence.guid, Geofence.GEOFENCE_TRANSITION_ENTER, System.currentTimeMillis() / 1000))
                        continue;
                    PulsateRealmManager.getInstance().saveActiveGeofence(pulsatePolygonalGeofence.guid, Geofence.GEOFENCE_TRANSITION_ENTER, System.currentTimeMillis() / 1000);
                    PulsateRequestManager.getInstance().sendGeofenceEvent(pulsatePolygonalGeofence.guid, pulsatePolygonalGeofence.name, Geofence.GEOFENCE_TRANSITION_ENTER);
                } else {
                    // Outside a polygon, exit handling starts only if an enter is recorded as
                    // active, so polygons never entered send no exit.
                    if (PulsateRealmManager.getInstance().isActiveGeofence(pulsatePolygonalGeofence.guid, Geofence.GEOFENCE_TRANSITION_ENTER, System.currentTimeMillis() / 1000))
                        pulsatePolygonalGeofence.startExitObservable(pulsatePolygonalGeofence, new Consumer<PulsatePolygonalGeofence>() {
                            @Override
                            public void accept(PulsatePolygonalGeofence pulsatePolygonalGeofence) throws Exception {
                                PulsateRealmManager.getInstance().saveActiveGeofence(pulsatePolygonalGeofence.guid, Geofence.GEOFENCE_TRANSITION_EXIT, System.currentTimeMillis() / 1000);
                                PulsateRequestManager.getInstance().sendGeofenceEvent(pulsatePolygonalGeofence.guid, pulsatePolygonalGeofence.name, Geofence.GEOFENCE_TRANSITION_EXIT);
                            }
                        });
                }
            }
        }
    }

    /**
     * Called for polygon-circle enters; each enter restarts the precise stream through
     * startMicrofenceLocationUpdates.
     */
    public void onPolygonGeofenceEnter(String geofenceId) {
        synchronized (mActivePolygonGeofence) {
            mActivePolygonGeofence.add(geofenceId);
            PulsateGeofenceManager.this.startMicrofenceLocationUpdates();
        }
    }

    /**
     * Tracking stops only when no entered id remains, e.g. enter A, enter B, exit A keeps the
     * stream, and exit B clears it with any retry timer.
     */
    public void onPolygonGeofenceExit(String geofenceId) {
        synchronized (mActivePolygonGeofence) {
            mActivePolygonGeofence.remove(geofenceId);
            if (mActivePolygonGeofence.isEmpty()) {
                mMicrofenceCompositeDisposable.clear();
            }
        }
    }

    /**
     * Gated by the active flag, because removal needs the RxLocation created during start.
     */
    public void stopMicrofencing() {
        if (mIsManagerActive) {
            removePolygonalGeofences();
            mMicrofenceCompositeDisposable.clear();
        }
    }

    /**
     * Built like the circular request, so a circle already containing the device reports enter at
     * once.
     */
    private GeofencingRequest getPolygonalGeofencingRequest(List<Geofence> geofences) {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);

        builder.addGeofences(geofences);
        return builder.build();
    }

    /**
     * Uses request code 1 and a GEOFENCE_TYPE extra of "POLYGON", where the circular set uses 0
     * and "GEOFENCE", giving each set its own intent.
     */
    private PendingIntent getPolygonalGeofencePendingIntent() {

        if (mPolygonGeofencePendingIntent != null) {
            return mPolygonGeofencePendingIntent;
        }
        Context context = PulsateInjector.INSTANCE.getAppContextComponent().applicationContext();
        Intent intent = new Intent(context, PulsateGeofenceTransitionsReceiver.class);
        intent.putExtra("GEOFENCE_TYPE", "POLYGON");
        mPolygonGeofencePendingIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return mPolygonGeofencePendingIntent;

    }

}
