/*
 * Builds the body for the request that starts a session and gets data. The constructor reads the
 * user alias, the application GUID, a device section and, when one is known, the last fused
 * location, all through PulsateInjector. A missing location also sets the static
 * PulsateSessionManager.shouldUseGetData flag, so building this object changes shared session
 * state.
 */
package com.obvora.internal.data.network.entities.request.session;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.support.v4.content.ContextCompat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obvora.internal.dagger.PulsateInjector;
import com.obvora.internal.data.network.entities.request.updateuser.PulsateDeviceBody;
import com.obvora.internal.pulsate.managers.PulsateSessionManager;
import com.obvora.internal.util.PulsateUtils;

import java.util.ArrayList;
import java.util.List;

public class PulsateStartAndGetDataBody {

    @Expose
    @SerializedName("device")
    public PulsateDeviceBody device;

    @Expose
    @SerializedName("occurred_at")
    public long occurredAt;

    @Expose
    @SerializedName("alias")
    public String alias;

    @Expose
    @SerializedName("guid")
    public String guid;

    @Expose
    @SerializedName("withoutData")
    public boolean withoutData;

    /**
     * Stays null unless a location is known; with Gson's default settings a null field is left out
     * of the JSON.
     */
    @Expose
    @SerializedName("current_location")
    public List<Double> currentLocation = null;

    public PulsateStartAndGetDataBody(String registrationToken, boolean withoutData) {

        Context mContext = PulsateInjector.INSTANCE.getAppContextComponent().applicationContext();

        this.alias = PulsateUtils.getUserAlias();
        this.guid = PulsateInjector.INSTANCE.getAppDataComponent().applicationGUID().toString();
        this.device = new PulsateDeviceBody(registrationToken);

        Location lastLocation = null;

        // The location lookup runs only when fine-location permission is granted; otherwise
        // lastLocation stays null and the else branch below runs.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            lastLocation = PulsateInjector.INSTANCE.getLocationManagerComponent().pulsateLocationManager().getLastFusedLocation();
        }

        List<Double> pushList = new ArrayList<>();

        if (lastLocation != null) {
            pushList.add(lastLocation.getLatitude());
            pushList.add(lastLocation.getLongitude());
            this.currentLocation = pushList;
        } else {
            PulsateSessionManager.shouldUseGetData=true;
        }
        // Whole seconds since the epoch, because integer division drops the milliseconds:
        // 1,700,000,000,999 ms becomes 1,700,000,000.
        this.occurredAt = System.currentTimeMillis() / 1000;

        this.withoutData = withoutData;
    }
}
