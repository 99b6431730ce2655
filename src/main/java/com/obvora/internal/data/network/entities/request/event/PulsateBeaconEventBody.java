/*
 * Request body for one beacon event. The constructor copies the ranged beacon's three identifiers
 * and the event string, and Gson writes each field under its serialized name.
 */
package com.obvora.internal.data.network.entities.request.event;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.altbeacon.beacon.Beacon;

/**
 * Nested data class for {@link PulsateSendBeaconEventsBody#beacon_event}: the ranged beacon's
 * identifiers and "enter" or "exit".
 */
public class PulsateBeaconEventBody {

    @Expose
    @SerializedName("uuid")
    public String uuid;

    @Expose
    @SerializedName("major")
    public Integer major;

    @Expose
    @SerializedName("minor")
    public Integer minor;

    @Expose
    @SerializedName("event")
    public String event;

    /**
     * id1 is written as its string form, while id2 and id3 become ints via toInt. The beacon must
     * therefore carry at least three identifiers.
     */
    public PulsateBeaconEventBody(Beacon beacon, String event) {
        this.uuid = beacon.getId1().toString();
        this.major = beacon.getId2().toInt();
        this.minor = beacon.getId3().toInt();
        this.event = event;
    }
}
