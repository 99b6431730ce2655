/*
 * Converts a stored custom event to its wire form, copying only its name and occurrence time under
 * the keys name and occurred_at.
 */
package com.obvora.internal.data.network.entities.request.event;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obvora.internal.data.entities.PulsateCustomEvent;

public class PulsateCustomEventBody {
    @Expose
    @SerializedName("name")
    public String name;

    @Expose
    @SerializedName("occurred_at")
    public String occurred_at;

    /**
     * customEvent must be non-null, and occurredAt is copied as the same string with no
     * reformatting.
     */
    public PulsateCustomEventBody(PulsateCustomEvent customEvent) {
        this.name = customEvent.eventName;
        this.occurred_at = customEvent.occurredAt;
    }
}
