/*
 * Gson model for one message in a thread. It carries the text, a sender string and nested user and
 * admin objects, plus app and company names. It is reused by the send-message call and by the
 * thread-messages list.
 */
package com.obvora.internal.data.network.entities.response.inbox.messages;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PulsateMessageResponse {
    /**
     * Boxed Long, so it is null when created_at is missing. Its time unit is not fixed here.
     */
    @SerializedName("created_at")
    @Expose
    public Long createdAt;
    @SerializedName("id")
    @Expose
    public String id;
    @SerializedName("content")
    @Expose
    public String content;
    @SerializedName("sender")
    @Expose
    public String sender;
    /**
     * The user and admin objects are parsed independently. Either one can be null if its key is
     * absent.
     */
    @SerializedName("user")
    @Expose
    public PulsateMessageUserResponse user;
    @SerializedName("admin")
    @Expose
    public PulsateMessageAdminResponse admin;
    @SerializedName("app_name")
    @Expose
    public String appName;
    @SerializedName("company_name")
    @Expose
    public String companyName;
}
