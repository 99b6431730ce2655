package com.obvora.internal.data.network.entities.response.inbox.cards.parts;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of {@link com.obvora.internal.data.network.entities.response.inbox.cards.PulsateInboxTalkResponse#lastMessages}.
 * sender is "user" for the user's own messages; anything else is the admin.
 */

public class PulsateInboxLastMessageResponse {
    @SerializedName("sender")
    @Expose
    public String sender = "";
    @SerializedName("content")
    @Expose
    public String content = "";
    /**
     * Seconds; -1 hides the card's date.
     */
    @SerializedName("created_at")
    @Expose
    public Long createdAt = 0L;
}
