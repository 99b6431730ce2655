/*
 * Gson model for the admin attached to an Inbox attribute item. Unlike the card admin model, its
 * fields have no defaults and stay null when a key is absent. getJobTitle is the null-free way to
 * read the title.
 */
package com.obvora.internal.data.network.entities.response.inbox.cards.parts.attrs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Nested data class for API Inbox AttributeItem: {@link com.obvora.internal.data.network.entities.response.inbox.cards.items.PulsateInboxResponseAttr#admin}
 */

public class PulsateInboxAttrAdminResponse {
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("job_title")
    @Expose
    public String jobTitle;
    @SerializedName("avatar_url")
    @Expose
    public String avatarUrl;

    /**
     * Maps null, "" and the literal text "null" all to "", and otherwise passes the stored title
     * through unchanged.
     */
    public String getJobTitle() {
        if (jobTitle == null
                || jobTitle.isEmpty()
                || jobTitle.equals("null"))
            return "";

        return jobTitle;
    }
}
