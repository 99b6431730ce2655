/*
 * Gson model for the thread-messages response. It holds the thread guid and subject, the unread
 * count, and the list of PulsateMessageResponse entries that make up the thread.
 */
package com.obvora.internal.data.network.entities.response.inbox.messages;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Nested model for parsing content of API response function: {@link com.obvora.internal.data.network.interfaces.PulsateInboxApiInterface#getThreadMessages(java.util.Map)}
 */

public class PulsateGetMessageResponse {
    @SerializedName("talk_guid")
    @Expose
    public String talkGuid;
    /**
     * Boxed, so a missing user_messages_unread key leaves null rather than 0, and callers must
     * handle both.
     */
    @SerializedName("user_messages_unread")
    @Expose
    public Integer userMessagesUnread;
    /**
     * Null, not an empty list, when the response has no messages key, so iterate only after a null
     * check.
     */
    @SerializedName("messages")
    @Expose
    public List<PulsateMessageResponse> messages = null;
    @SerializedName("subject")
    @Expose
    public String subject;
}
