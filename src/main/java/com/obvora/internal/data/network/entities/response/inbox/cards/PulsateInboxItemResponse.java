/*
 * Gson model for one inbox item returned by the server. Every field starts as an empty string or
 * zero, so a key missing from the JSON keeps that default instead of becoming null.
 */
package com.obvora.internal.data.network.entities.response.inbox.cards;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PulsateInboxItemResponse {

    @Expose
    @SerializedName("guid")
    public String guid = "";

    @Expose
    @SerializedName("type")
    public String type = "";

    @Expose
    @SerializedName("inbox_item_guid")
    public String inboxItemGuid = "";

    @Expose
    @SerializedName("last_interaction_at")
    public Long lastInteractionAt = 0L;

    @Expose
    @SerializedName("expiry_at")
    public Long expiryAt = 0L;

    @Expose
    @SerializedName("user_messages_unread")
    public Integer userMessagesUnread = 0;
}
