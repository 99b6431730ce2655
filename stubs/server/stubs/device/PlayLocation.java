/*
 * Stand-in for Google Play services' fused location and geofencing, which RxLocation reaches through a
 * GoogleApiClient and which can't run under Robolectric. Robolectric shadows of RxLocation's FusedLocation
 * and Geofencing, named in robolectric.properties: location updates are the fixes the device reports
 * (fix), geofences are kept as registered with their PendingIntent (a fence with a request id already
 * registered is replaced, as Play services does), and transition() fires that PendingIntent with the
 * extras GeofencingEvent.fromIntent reads, as Play services does when the device crosses a fence.
 */
package stubs.device;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationRequest;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.subjects.PublishSubject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class PlayLocation {
    private static final PublishSubject<Location> FIXES = PublishSubject.create();
    private static Location last;
    /** Registered geofences by PendingIntent, in the order registered. */
    private static final Map<PendingIntent, List<Geofence>> REGISTERED = new LinkedHashMap<>();

    /** The device reports a fix to every running location request. */
    public static Location fix(double lat, double lng) {
        Location location = new Location("fused");
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(20);
        location.setTime(System.currentTimeMillis());
        last = location;
        FIXES.onNext(location);
        return location;
    }

    /** Request ids of the geofences registered now, all PendingIntents together. */
    public static synchronized List<String> registeredIds() {
        List<String> ids = new ArrayList<>();
        for (List<Geofence> fences : REGISTERED.values()) for (Geofence fence : fences) ids.add(fence.getRequestId());
        return ids;
    }

    /** Play services reports a transition of the registered geofence whose request id starts with guid. */
    public static void transition(Context context, String guid, int transition) throws PendingIntent.CanceledException {
        PendingIntent target = null;
        Geofence found = null;
        synchronized (PlayLocation.class) {
            for (Map.Entry<PendingIntent, List<Geofence>> entry : REGISTERED.entrySet()) {
                for (Geofence fence : entry.getValue()) {
                    if (fence.getRequestId().startsWith(guid + ".")) {
                        target = entry.getKey();
                        found = fence;
                    }
                }
            }
        }
        if (target == null) throw new IllegalStateException("no geofence registered for " + guid);
        ArrayList<byte[]> fences = new ArrayList<>();
        Parcel parcel = Parcel.obtain();
        ((Parcelable) found).writeToParcel(parcel, 0);
        fences.add(parcel.marshall());
        parcel.recycle();
        Intent extras = new Intent();
        extras.putExtra("com.google.android.location.intent.extra.transition", transition);
        extras.putExtra("com.google.android.location.intent.extra.geofence_list", (Serializable) fences);
        extras.putExtra("com.google.android.location.intent.extra.triggering_location", last);
        target.send(context, 0, extras);
    }

    @Implements(className = "com.patloew.rxlocation.FusedLocation")
    public static class ShadowFusedLocation {
        @Implementation
        public Observable<Location> updates(LocationRequest request) {
            return FIXES;
        }

        @Implementation
        public Maybe<Location> lastLocation() {
            return last == null ? Maybe.empty() : Maybe.just(last);
        }
    }

    @Implements(className = "com.patloew.rxlocation.Geofencing")
    public static class ShadowGeofencing {
        @Implementation
        public Single<Status> add(GeofencingRequest request, PendingIntent pendingIntent) {
            return Single.fromCallable(() -> {
                synchronized (PlayLocation.class) {
                    List<Geofence> fences = REGISTERED.computeIfAbsent(pendingIntent, k -> new ArrayList<>());
                    for (Geofence fence : request.getGeofences()) {
                        fences.removeIf(old -> old.getRequestId().equals(fence.getRequestId()));
                        fences.add(fence);
                    }
                }
                return new Status(CommonStatusCodes.SUCCESS);
            });
        }

        @Implementation
        public Single<Status> remove(PendingIntent pendingIntent) {
            return Single.fromCallable(() -> {
                synchronized (PlayLocation.class) {
                    REGISTERED.remove(pendingIntent);
                }
                return new Status(CommonStatusCodes.SUCCESS);
            });
        }
    }
}
