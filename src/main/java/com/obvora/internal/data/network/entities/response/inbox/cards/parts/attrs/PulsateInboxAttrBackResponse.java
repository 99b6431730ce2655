/*
 * Gson target for the attributes of one back part. One class serves every part type, so a reader
 * picks fields by the part's type. Fields absent from the JSON stay null, since none has a
 * non-null default.
 */
package com.obvora.internal.data.network.entities.response.inbox.cards.parts.attrs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Attributes of a card back part. Besides the front's part types the back has heading (text),
 * divider (no keys) and table (rows).
 */

public class PulsateInboxAttrBackResponse {
    @SerializedName("admin")
    @Expose
    public PulsateInboxAttrAdminResponse admin;
    @SerializedName("message")
    @Expose
    public String message;
    @SerializedName("text")
    @Expose
    public String text;
    @SerializedName("image_url")
    @Expose
    public String imageUrl;
    /**
     * Boxed, so an absent width or height reads as null rather than 0; unboxing it without a check
     * throws NullPointerException.
     */
    @SerializedName("width")
    @Expose
    public Integer width;
    @SerializedName("height")
    @Expose
    public Integer height;
    /**
     * Carries a table part's rows; null whenever the JSON omits the key.
     */
    @SerializedName("rows")
    @Expose
    public List<PulsateInboxAttrTableResponse> rows = null;
    @SerializedName("label")
    @Expose
    public String label;
    @SerializedName("destination_type")
    @Expose
    public String destinationType;
    @SerializedName("destination")
    @Expose
    public String destination;
    @SerializedName("in_app_events")
    @Expose
    public List<PulsateInboxInAppEventResponse> inAppEvents = null;
}
