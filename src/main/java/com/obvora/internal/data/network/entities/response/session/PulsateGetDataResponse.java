package com.obvora.internal.data.network.entities.response.session;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obvora.internal.data.entities.location.PulsateGeofence;
import com.obvora.internal.data.entities.location.PulsatePolygonalGeofence;

import java.util.List;

/**
 * Model for parsing the content of the get-data API response: the geofences around the location
 * sent with the request.
 */

public class PulsateGetDataResponse {

    /**
     * Both lists stay null when their keys are absent.
     */
    @SerializedName("geofences")
    @Expose
    public List<PulsateGeofence> geofences = null;
    @SerializedName("polygonal_geofences")
    @Expose
    public List<PulsatePolygonalGeofence> polygonalGeofences = null;
}
