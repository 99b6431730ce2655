/*
 * Gson model for the admin who wrote a thread message. getJobTitle turns a missing title, or one
 * sent as the text "null", into an empty string for display.
 */
package com.obvora.internal.data.network.entities.response.inbox.messages;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Nested data class for {@link PulsateMessageResponse#admin}
 */

public class PulsateMessageAdminResponse {
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("job_title")
    @Expose
    public String jobTitle;
    @SerializedName("avatar")
    @Expose
    public String avatar;
    @SerializedName("username")
    @Expose
    public String username;

    /**
     * Any of null, "" or "null" yields "". Any other value, such as "Support", is returned as is.
     */
    public String getJobTitle() {
        if (jobTitle == null
                || jobTitle.isEmpty()
                || jobTitle.equals("null"))
            return "";

        return jobTitle;
    }
}
