/*
 * Builds the request body for one beacon event: the installation GUID, the user alias, a nested
 * beacon event body and, optionally, the device's last known coordinates. The constructor fills
 * the identity fields first, then the beacon part, and then calls setLastKnownLocation. That
 * method reads a shared preference, checks the fine-location permission and queries the location
 * manager. current_location stays null unless every one of these conditions holds.
 */
package com.obvora.internal.data.network.entities.request.event;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.support.v4.content.ContextCompat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obvora.internal.dagger.PulsateInjector;
import com.obvora.internal.data.preferences.PulsateSharedPreferences;
import com.obvora.internal.util.PulsateUtils;

import java.util.ArrayList;
import java.util.List;

import org.altbeacon.beacon.Beacon;

public class PulsateSendBeaconEventsBody {

    /**
     * When set, this is a two-element list ordered latitude first, then longitude.
     */
    @Expose
    @SerializedName("current_location")
    public java.util.List<Double> currentLocation = null;

    @Expose
    @SerializedName("guid")
    public String guid;

    @Expose
    @SerializedName("alias")
    public String alias;

    @Expose
    @SerializedName("beacon")
    public PulsateBeaconEventBody beacon_event;

    public PulsateSendBeaconEventsBody(Beacon beacon, String event) {
        guid = PulsateInjector.INSTANCE.getAppDataComponent().applicationGUID().toString();
        alias = PulsateUtils.getUserAlias();

        this.beacon_event = new PulsateBeaconEventBody(beacon, event);
        setLastKnownLocation();
    }

    /**
     * Coordinates are attached only when the sendLocationWithBeaconEvents preference reads true
     * (default false) and ACCESS_FINE_LOCATION is granted. A null last fused location also leaves
     * currentLocation null.
     */
    private void setLastKnownLocation() {
        boolean userOptedOut = PulsateSharedPreferences.getInstance().getBoolean("sendLocationWithBeaconEvents", false, true);
        if (userOptedOut && ContextCompat.checkSelfPermission(PulsateInjector.INSTANCE.getAppContextComponent().applicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Location location = PulsateInjector.INSTANCE.getLocationManagerComponent().pulsateLocationManager().getLastFusedLocation();
            if (location != null) {
                List<Double> location_ = new ArrayList<>();
                Double lat = location.getLatitude();
                Double lng = location.getLongitude();
                    location_.add(lat);
                    location_.add(lng);
                currentLocation = location_;
            }
        }
    }

}
