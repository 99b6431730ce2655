/*
 * Gson model for the session start response. It combines the push opt-out and location tracking
 * flags with the geofence, polygonal geofence and beacon lists, an optional in-app notification
 * and the user's avatar URL. The flags have initial values for when their keys are absent.
 */
package com.obvora.internal.data.network.entities.response.session;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obvora.internal.data.entities.location.PulsateBeacon;
import com.obvora.internal.data.entities.location.PulsateGeofence;
import com.obvora.internal.data.entities.location.PulsatePolygonalGeofence;
import com.obvora.internal.data.network.entities.response.session.inappnotification.PulsateInAppNotification;

import java.util.List;

/**
 * Model for parsing the content of the start-and-get-data API response.
 */

public class PulsateStartAndGetDataResponse {

    /**
     * Starts false, so an absent key reads as not opted out. An explicit JSON null would replace
     * it with null, so unboxing must allow for that.
     */
    @SerializedName("opted_out_of_push")
    @Expose
    public Boolean optedOutOfPush = false;
    /**
     * Starts true, so tracking stays enabled unless the response sends false.
     */
    @SerializedName("location_tracking_enabled")
    @Expose
    public Boolean locationTrackingEnabled = true;
    /**
     * The three location lists default to null rather than empty, so each needs a null check
     * before use.
     */
    @SerializedName("geofences")
    @Expose
    public List<PulsateGeofence> geofences = null;
    @SerializedName("polygonal_geofences")
    @Expose
    public List<PulsatePolygonalGeofence> polygonalGeofences = null;
    @SerializedName("beacons")
    @Expose
    public List<PulsateBeacon> beacons = null;
    /**
     * Null when the response carries no in-app notification.
     */
    @SerializedName("in_app_notification")
    @Expose
    public PulsateInAppNotification inAppNotification;
    @SerializedName("user_avatar_url")
    @Expose
    public String userAvatarUrl;
}
