/*
 * Request body sending the location-tracking flag for a caller-supplied alias, along with the
 * installation GUID; Gson maps the fields through their annotations.
 */
package com.obvora.internal.data.network.entities.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obvora.internal.dagger.PulsateInjector;

public class PulsateSetLocationTrackingBody {
    @Expose
    @SerializedName("guid")
    public String guid;

    @Expose
    @SerializedName("alias")
    public String alias;

    @Expose
    @SerializedName("location_tracking_enabled")
    public boolean location_tracking_enabled;

    /**
     * Unlike the logout and alias bodies, the alias is passed in here rather than read from
     * PulsateUtils, so the caller chooses which alias the flag applies to.
     */
    public PulsateSetLocationTrackingBody(String alias, boolean location_tracking_enabled) {
        guid = PulsateInjector.INSTANCE.getAppDataComponent().applicationGUID().toString();
        this.alias = alias;
        this.location_tracking_enabled = location_tracking_enabled;
    }
}
