/*
 * Assembles the user-update request body when the constructor runs. It holds identity (GUID and
 * alias), an optional current location, a timestamp, and nested device, user, custom-tag and
 * user-action sections. The tag and action lists come from PulsateRealmManager, so the body holds
 * whatever was stored there at that moment. Unlike the session body, a missing location here only
 * leaves current_location null and sets no shared flag.
 */
package com.obvora.internal.data.network.entities.request.updateuser;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.support.v4.content.ContextCompat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obvora.internal.dagger.PulsateInjector;
import com.obvora.internal.util.PulsateUtils;

import java.util.ArrayList;
import java.util.List;

public class PulsateUpdateDataBody {

    @Expose
    @SerializedName("guid")
    public String guid;

    @Expose
    @SerializedName("alias")
    public String alias;

    @Expose
    @SerializedName("current_location")
    public List<Double> current_location;

    @Expose
    @SerializedName("user")
    public PulsateUserBody user;

    @Expose
    @SerializedName("device")
    public PulsateDeviceBody device;

    @Expose
    @SerializedName("occurred_at")
    public long occurred_at;

    @Expose
    @SerializedName("custom_tags")
    public List<PulsateUpdatePropertyBody> custom_tags;

    @Expose
    @SerializedName("user_actions")
    public List<PulsateUserActionBody> user_actions;

    public PulsateUpdateDataBody(String registrationToken) {

        Context mContext = PulsateInjector.INSTANCE.getAppContextComponent().applicationContext();

        this.guid = PulsateInjector.INSTANCE.getAppDataComponent().applicationGUID().toString();
        this.alias = PulsateUtils.getUserAlias();
        Location lastLocation = null;

        // Location is read only with fine-location permission; without the permission, or without
        // a fix, current_location stays null.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            lastLocation = PulsateInjector.INSTANCE.getLocationManagerComponent().pulsateLocationManager().getLastFusedLocation();
        }

        List<Double> pushList = new ArrayList<>();
        if (lastLocation != null) {
            pushList.add(lastLocation.getLatitude());
            pushList.add(lastLocation.getLongitude());
            this.current_location = pushList;
        }
        // Seconds since the epoch, truncated by integer division.
        this.occurred_at = System.currentTimeMillis() / 1000;
        this.device = new PulsateDeviceBody(registrationToken);
        this.user = new PulsateUserBody();
        this.custom_tags = PulsateUpdatePropertyBody.getUpdatePropertyList();
        this.user_actions = PulsateUserActionBody.getUserActionList();

    }

    /**
     * Delegates to the device section, which the constructor always sets.
     */
    public void showLog() {
        this.device.showLog();
    }
}
