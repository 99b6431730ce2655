package com.obvora.internal.data.network.entities.response.session.inappnotification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Data model for an in-app message, sent with the session start and as the answer to custom
 * events. size is "small" or big, type "personal" or corporate, position "top" or bottom.
 */

public class PulsateInAppNotification {
    @SerializedName("position")
    @Expose
    public String position;
    @SerializedName("size")
    @Expose
    public String size;
    @SerializedName("type")
    @Expose
    public String type;
    @SerializedName("campaign_guid")
    @Expose
    public String campaignGuid;
    @SerializedName("front")
    @Expose
    public List<PulsateInAppFront> front = null;
}
