package com.obvora.internal.data.network.entities.response.inbox.cards.parts.attrs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One row of a card back table: {@link PulsateInboxAttrBackResponse#rows}
 */

public class PulsateInboxAttrTableResponse {
    @SerializedName("label")
    @Expose
    public String label;
    @SerializedName("value")
    @Expose
    public String value;
}
