/*
 * Builds the request body for a single geofence transition: the identity fields, the geofence's
 * GUID, the transition as text, and the last known coordinates when available. The constructor
 * maps the Play Services transition code to a string and then calls setLastKnownLocation. That
 * method depends on the fine-location permission and the location manager.
 */
package com.obvora.internal.data.network.entities.request.event;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.location.Geofence;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obvora.internal.dagger.PulsateInjector;
import com.obvora.internal.util.PulsateUtils;

import java.util.ArrayList;
import java.util.List;

public class PulsateSendGeofenceEventsBody {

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
    @SerializedName("geofence_guid")
    public String geofence_guid;

    @Expose
    @SerializedName("event")
    public String event;

    public PulsateSendGeofenceEventsBody(String geofence_guid, int event) {
        guid = PulsateInjector.INSTANCE.getAppDataComponent().applicationGUID().toString();
        alias = PulsateUtils.getUserAlias();
        this.geofence_guid = geofence_guid;

        // Only enter and exit are mapped, e.g. GEOFENCE_TRANSITION_ENTER gives "enter". Any other
        // code, such as dwell, leaves event null.
        if (event == Geofence.GEOFENCE_TRANSITION_ENTER) {
            this.event = "enter";
        } else if (event == Geofence.GEOFENCE_TRANSITION_EXIT) {
            this.event = "exit";
        }
        setLastKnownLocation();
    }

    /**
     * Unlike the beacon body, no preference is consulted here: coordinates are attached whenever
     * ACCESS_FINE_LOCATION is granted and a last fused location exists.
     */
    private void setLastKnownLocation() {

        Location location = null;
        if (ContextCompat.checkSelfPermission(PulsateInjector.INSTANCE.getAppContextComponent().applicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            location = PulsateInjector.INSTANCE.getLocationManagerComponent().pulsateLocationManager().getLastFusedLocation();
        }

        if (location != null) {
            // The list is stored as [latitude, longitude], the same order the beacon body uses.
            List<Double> location_ = new ArrayList<>();
            Double lat = location.getLatitude();
            Double lng = location.getLongitude();

            location_.add(lat);
            location_.add(lng);
            currentLocation = location_;
        }

    }
}
