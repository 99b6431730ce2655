package com.obvora.internal.data.network.entities.response.inbox.cards.parts.attrs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One in-app event of a call to action; value is the event name sent when it is tapped.
 */

public class PulsateInboxInAppEventResponse {
    @SerializedName("value")
    @Expose
    public String value;
}
