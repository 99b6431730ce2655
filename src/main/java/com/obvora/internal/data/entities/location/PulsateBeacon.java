package com.obvora.internal.data.entities.location;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A beacon region the server asks to range for, read from the "beacons" list of the session
 * response or rebuilt from the stored beacons.
 */
public class PulsateBeacon {

    @Expose
    @SerializedName("uuid")
    public String uuid;

    public PulsateBeacon(String uuid){
        this.uuid = uuid;
    }
}
