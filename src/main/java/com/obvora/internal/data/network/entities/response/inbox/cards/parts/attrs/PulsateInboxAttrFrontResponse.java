package com.obvora.internal.data.network.entities.response.inbox.cards.parts.attrs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Attributes of a card front part. Which keys are present depends on the part type:
 * admin_header_with_message (admin, message), headline and text (text), image (image_url, width,
 * height), call_to_action (label, destination_type, destination, in_app_events).
 */

public class PulsateInboxAttrFrontResponse {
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
    @SerializedName("width")
    @Expose
    public Integer width;
    @SerializedName("height")
    @Expose
    public Integer height;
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
