package com.obvora.internal.data.network.entities.response.session.inappnotification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One in-app event of a call to action: {@link PulsateFrontAttr#inAppEvents}
 */

public class PulsateFrontAttrEvents {
    @SerializedName("value")
    @Expose
    public String value;
}
