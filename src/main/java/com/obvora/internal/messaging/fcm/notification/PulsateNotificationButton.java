package com.obvora.internal.messaging.fcm.notification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One action button of a push, read from the JSON array text in the payload's "b" field.
 */
public class PulsateNotificationButton {
    @Expose @SerializedName("label") public String label;
    @Expose @SerializedName("destination_type") public String destination_type;
    @Expose @SerializedName("destination") public String destination;
    @Expose @SerializedName("in_app_events") public List<String> in_app_events;
}
