/*
 * Gson model for the admin nested in an in-app notification. It holds an s_id, a name, a job title
 * and an avatar URL. getJobTitle turns a null, empty or "null" title into "".
 */
package com.obvora.internal.data.network.entities.response.session.inappnotification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Data model for parsing content of nested class: {@link PulsateInAppNotification#admin}
 */

public class PulsateFrontAdmin {
    /**
     * Read from the JSON key "s_id". It is null when that key is absent.
     */
    @SerializedName("s_id")
    @Expose
    public String sId;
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
     * Returns "" for null, "" or "null", and otherwise the stored title.
     */
    public String getJobTitle() {
        if (jobTitle == null
                || jobTitle.isEmpty()
                || jobTitle.equals("null"))
            return "";

        return jobTitle;
    }
}
