/*
 * Talk card's user, read from JSON. Gson keeps the empty-string initializers when a key is absent,
 * but an explicit JSON null overwrites them.
 */
package com.obvora.internal.data.network.entities.response.inbox.cards.parts;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Nested data class for {@link com.obvora.internal.data.network.entities.response.inbox.cards.PulsateInboxTalkResponse#user}
 */

public class PulsateInboxUserResponse {
    @SerializedName("fullname")
    @Expose
    public String fullname = "";
    @SerializedName("avatar")
    @Expose
    public String avatar = "";
}
