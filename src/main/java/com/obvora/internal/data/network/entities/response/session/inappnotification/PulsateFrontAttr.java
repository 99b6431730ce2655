/*
 * Gson model that holds every attribute key any in-app part may carry, in one flat class; keys a
 * part does not send leave their fields null, so a reader must check each field before use.
 */
package com.obvora.internal.data.network.entities.response.session.inappnotification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Attributes of one in-app part: {@link PulsateInAppFront#attrs}. Which keys are present depends
 * on the part type.
 */

public class PulsateFrontAttr {
    @SerializedName("admin")
    @Expose
    public PulsateFrontAdmin admin;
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
     * Boxed Integer, not int, so a missing width or height stays null instead of reading as 0.
     */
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
    /**
     * Starts null and stays null when in_app_events is absent, so an empty list and no list are
     * not the same.
     */
    @SerializedName("in_app_events")
    @Expose
    public List<PulsateFrontAttrEvents> inAppEvents = null;
}
