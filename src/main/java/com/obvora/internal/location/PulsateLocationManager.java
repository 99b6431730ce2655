/*
 * Serves as the single shared entry point to the beacon and geofence subsystems. The instance is
 * built when the class loads. Its constructor sets up injection, takes the beacon and geofence
 * manager singletons, registers on the default EventBus and starts both managers. Callers then
 * switch each manager on or off from the stored location preference and push new geofence, polygon
 * and beacon data. They also read state straight from the managers' fields. Geofencing and
 * beacon-ranging events from the bus are passed to optional app listeners on the main thread.
 */
package com.obvora.internal.location;

import android.location.Location;

import com.google.android.gms.location.GeofencingEvent;
import com.google.gson.Gson;
import com.obvora.external.pulsate.listener.IPulsateBeaconRangeNotifierListener;
import com.obvora.external.pulsate.listener.IPulsateGeofenceListener;
import com.obvora.internal.dagger.PulsateInjector;
import com.obvora.internal.data.entities.location.PulsateBeacon;
import com.obvora.internal.data.entities.location.PulsateGeofence;
import com.obvora.internal.data.entities.location.PulsatePolygonalGeofence;
import com.obvora.internal.data.preferences.PulsateSharedPreferences;
import com.obvora.internal.eventbus.data.PulsateGeofencingEvent;
import com.obvora.internal.eventbus.data.PulsateRangeBeaconsInRegionEvent;
import com.obvora.internal.jobs.PulsateRestartLocationManagerJob;
import com.obvora.internal.location.beacon.PulsateBeaconManager;
import com.obvora.internal.location.geofence.PulsateGeofenceManager;
import com.obvora.internal.pulsate.managers.PulsateRealmManager;
import com.obvora.internal.util.PulsateUtils;

import io.reactivex.Maybe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PulsateLocationManager
{
    /**
     * Created eagerly, so the constructor below runs, and both managers start, as soon as the
     * class is first used.
     */
    private static final PulsateLocationManager ourInstance = new PulsateLocationManager();

    private PulsateBeaconManager mPulsateBeaconManager;
    private PulsateGeofenceManager mPulsateGeofenceManager;
    private IPulsateBeaconRangeNotifierListener mBeaconRangeNotifierListener;
    private IPulsateGeofenceListener mGeofenceListener;

    public static PulsateLocationManager getInstance()
    {
        return ourInstance;
    }

    public PulsateLocationManager()
    {
        //Inject Dependencies
        PulsateInjector.INSTANCE.initPulsateLocationManagerComponent(this);

        mPulsateBeaconManager = PulsateBeaconManager.getInstance();
        mPulsateGeofenceManager = PulsateGeofenceManager.getInstance();

        // Registering lets the two @Subscribe methods at the end of this class receive bus events.
        EventBus.getDefault().register(this);

        // Called last because start() uses both manager fields assigned just above.
        start();
    }

    public void start()
    {
        // Asks PulsateRestartLocationManagerJob to schedule its job every time the managers are
        // started, not only on construction.
        PulsateRestartLocationManagerJob.scheduleDailyJob();

        mPulsateBeaconManager.start();
        mPulsateGeofenceManager.start();
    }

    public void updateBeaconManager()
    {
        // A missing preference counts as enabled, so beacon scanning starts unless location has
        // been switched off explicitly.
        boolean isLocationEnabled = PulsateSharedPreferences.getInstance()
                .getBoolean("PulsateLocationEnabled", true, true);

        if (isLocationEnabled)
        {
            mPulsateBeaconManager.start();
        }
        else
        {
            mPulsateBeaconManager.stop();
        }
    }

    public void updateGpsManager()
    {
        // Reads the same preference with the same default as updateBeaconManager, but drives the
        // geofence manager.
        boolean isLocationEnabled = PulsateSharedPreferences.getInstance()
                .getBoolean("PulsateLocationEnabled", true, true);

        if (isLocationEnabled)
        {
            mPulsateGeofenceManager.start();
        }
        else
        {
            mPulsateGeofenceManager.stop();
        }
    }

    public void setMicrofencingEnabled(boolean microfencingEnabled)
    {
        final String KEY = "PulsateMicrofencingEnabled";

        // The flag is saved before acting on it. Enabling rebuilds the geofence list, while
        // disabling stops microfencing.
        PulsateSharedPreferences.getInstance().addData(KEY, microfencingEnabled, true);

        if (microfencingEnabled)
        {
            mPulsateGeofenceManager.prepareGeofenceList();
        }
        else
        {
            mPulsateGeofenceManager.stopMicrofencing();
        }
    }

    public void setBeaconRangeNotifierListener(IPulsateBeaconRangeNotifierListener listener)
    {
        mBeaconRangeNotifierListener = listener;
    }

    public void setGeofenceListener(IPulsateGeofenceListener listener)
    {
        mGeofenceListener = listener;
    }

    public Location getLastFusedLocation()
    {
        return mPulsateGeofenceManager.getLastFusedLocation();
    }

    public HashMap<Beacon, Long> getVisibleBeacons()
    {
        // Hands back the beacon manager's own map object, not a copy, so both sides see the same
        // entries.
        return mPulsateBeaconManager.mVisibleBeaconList;
    }

    public List<PulsateGeofence> getActiveGeofences()
    {
        // Like the polygon getter below, this exposes the geofence manager's list itself.
        return mPulsateGeofenceManager.mPulsateGeofenceList;
    }

    public List<PulsatePolygonalGeofence> getAllPolygons()
    {
        return mPulsateGeofenceManager.mPolygonGeofenceList;
    }

    public List<PulsatePolygonalGeofence> getActivePolygons()
    {
        List<PulsatePolygonalGeofence> activePolygons = new ArrayList<>();

        // Keeps the order of the active guid list and takes the first polygon whose guid matches.
        // Guids with no polygon are skipped, and a guid listed twice adds its polygon twice.
        // Example: active ["a", "c"] over polygons [a, b, c] gives [a, c].
        for (String activePolygonGeofence : mPulsateGeofenceManager.mActivePolygonGeofence)
        {
            for (PulsatePolygonalGeofence polygonalGeofence : mPulsateGeofenceManager.mPolygonGeofenceList)
            {
                if (polygonalGeofence.guid.equals(activePolygonGeofence))
                {
                    activePolygons.add(polygonalGeofence);
                    break;
                }
            }
        }

        return activePolygons;
    }

    public Maybe<Location> getLastLocation()
    {
        return mPulsateGeofenceManager.getLastLocation();
    }

    public void updateGeofences(List<PulsateGeofence> geofences, List<PulsatePolygonalGeofence> polygonalGeofences)
    {
        // Without a geofence manager, nothing is stored or rebuilt, not even the circular
        // geofences.
        if (mPulsateGeofenceManager == null)
        {
            return;
        }

        // Circular geofences are always handed to PulsateRealmManager, whatever the polygon list
        // holds.
        PulsateRealmManager.getInstance().updateGeofences(geofences);

        // A null or empty polygon list skips the write. Whatever JSON was stored earlier under
        // "polygonal_geofences" stays in place.
        if (polygonalGeofences != null && polygonalGeofences.size() != 0)
        {
            Gson gson = PulsateUtils.getGson();
            PulsateSharedPreferences.getInstance().addData("polygonal_geofences", gson.toJson(polygonalGeofences), false);
        }

        // Both lists are rebuilt only after the new data has been stored.
        mPulsateGeofenceManager.prepareGeofenceList();
        mPulsateGeofenceManager.preparePolygonGeofenceList();
    }

    public void updateBeacons(List<PulsateBeacon> pulsateBeacons)
    {
        // Beacon updates are dropped when the beacon manager is absent.
        if (mPulsateBeaconManager == null)
        {
            return;
        }

        mPulsateBeaconManager.updateBeacons(pulsateBeacons);
    }

    public void handleGeofencingEvent(GeofencingEvent geofencingEvent, boolean isPolygon)
    {
        mPulsateGeofenceManager.handleGeofencingEvent(geofencingEvent, isPolygon);
    }

    /**
     * With MAIN thread mode, EventBus delivers this call on the Android main thread even when the
     * event was posted from another thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPulsateGeofencingEvent(PulsateGeofencingEvent pulsateGeofencingEvent)
    {
        //If no listener is set, do nothing
        if (mGeofenceListener != null)
        {
            mGeofenceListener.onTrigger(pulsateGeofencingEvent.geofencingEvent);
        }
    }

    /**
     * Also delivered on the main thread, and ignored while no listener is set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPulsateRangeBeaconsInRegionEvent(PulsateRangeBeaconsInRegionEvent pulsateRangeBeaconsInRegionEvent)
    {
        //If no listener is set, do nothing
        if (mBeaconRangeNotifierListener != null)
        {
            mBeaconRangeNotifierListener.didRangeBeaconsInRegion(pulsateRangeBeaconsInRegionEvent.beaconCollection, pulsateRangeBeaconsInRegionEvent.region);
        }
    }
}
