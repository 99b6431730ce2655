/*
 * Gson target for one front part: a type string, a position and the part's attribute list.
 */
package com.obvora.internal.data.network.entities.response.inbox.cards.parts;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obvora.internal.data.network.entities.response.inbox.cards.parts.attrs.PulsateInboxAttrFrontResponse;

import java.util.List;

/**
 * One part of a card's front: {@link com.obvora.internal.data.network.entities.response.inbox.cards.PulsateInboxCardResponse#front}
 */

public class PulsateInboxFrontResponse {
    @SerializedName("type")
    @Expose
    public String type;
    @SerializedName("position")
    @Expose
    public Integer position;
    /**
     * Stays null when the JSON omits the key, so it needs a null check before iterating.
     */
    @SerializedName("attrs")
    @Expose
    public List<PulsateInboxAttrFrontResponse> attrs = null;
}
