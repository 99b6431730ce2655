/*
 * Gson model for the answer to creating an inbox thread: the new thread's guid and a nested admin
 * object, both left null when their keys are absent.
 */
package com.obvora.internal.data.network.entities.response.inbox.thread;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Model for parsing content of API response function: {@link com.obvora.internal.data.network.interfaces.PulsateInboxApiInterface#sendNewThread(com.obvora.internal.data.network.entities.request.inbox.PulsateCreateNewThreadBody)}
 */

public class PulsateCreateThreadResponse {
    /**
     * Identifier of the thread the server just created.
     */
    @SerializedName("guid")
    @Expose
    public String guid;
    /**
     * Parsed as its own nested model from the "admin" object.
     */
    @SerializedName("admin")
    @Expose
    public PulsateCreateThreadAdmin admin;
}
