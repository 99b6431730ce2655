/*
 * Gson model for one part of an in-app message: its type, its position and a list of attribute
 * objects read as PulsateFrontAttr.
 */
package com.obvora.internal.data.network.entities.response.session.inappnotification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One part of an in-app message: {@link PulsateInAppNotification#front}
 */

public class PulsateInAppFront {
    @SerializedName("type")
    @Expose
    public String type;
    /**
     * Boxed so that a missing position stays null rather than 0.
     */
    @SerializedName("position")
    @Expose
    public Integer position;
    /**
     * Null, not empty, when the attrs key is absent.
     */
    @SerializedName("attrs")
    @Expose
    public List<PulsateFrontAttr> attrs = null;
}
