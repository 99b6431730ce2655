/*
 * Gson model for the admin object returned when a new thread is created. getJobTitle turns a null,
 * empty or "null" title into "".
 */
package com.obvora.internal.data.network.entities.response.inbox.thread;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Nested data class for {@link PulsateCreateThreadResponse#admin}
 */

public class PulsateCreateThreadAdmin {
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
     * Reads jobTitle without a separate null check. null, "" and "null" all give "", and anything
     * else passes through.
     */
    public String getJobTitle() {
        if (jobTitle == null
                || jobTitle.isEmpty()
                || jobTitle.equals("null"))
            return "";

        return jobTitle;
    }
}
