/*
 * Gson model for the admin object nested in an Inbox admin card. Each field starts as an empty
 * string, so it stays "" when its key is absent from the JSON. getJobTitle also turns a null title
 * or the literal text "null" into "".
 */
package com.obvora.internal.data.network.entities.response.inbox.cards.parts;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Nested data class for API Inbox AdminItem: {@link com.obvora.internal.data.network.entities.response.inbox.cards.items.PulsateInboxResponseAdmin#admin}
 */

public class PulsateInboxAdminResponse {
    @SerializedName("job_title")
    @Expose
    public String jobTitle = "";
    @SerializedName("name")
    @Expose
    public String name = "";
    @SerializedName("avatar")
    @Expose
    public String avatar = "";

    /**
     * Returns "" for null, empty or the string "null", and otherwise returns the raw value, so
     * callers never see the placeholder text.
     */
    public String getJobTitle() {
        if (jobTitle == null
                || jobTitle.isEmpty()
                || jobTitle.equals("null"))
            return "";

        return jobTitle;
    }
}
