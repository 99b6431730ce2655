/*
 * Gson model for the sender shown with an inbox message: a display name and an avatar, each read
 * from its own JSON key.
 */
package com.obvora.internal.data.network.entities.response.inbox.messages;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Nested data class for {@link PulsateMessageResponse#user}
 */

public class PulsateMessageUserResponse {
    /**
     * Either key may be absent; its field then stays null.
     */
    @SerializedName("fullname")
    @Expose
    public String fullname;
    @SerializedName("avatar")
    @Expose
    public String avatar;
}
