/*
 * Top-level inbox response holding an unread total and two lists. Zero and empty-list defaults
 * mean that keys absent from the JSON leave usable values rather than null.
 */
package com.obvora.internal.data.network.entities.response.inbox.cards;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PulsateInboxResponse {
    @Expose
    @SerializedName("total_unread")
    public int totalUnread = 0;

    @Expose
    @SerializedName("categories")
    public List<Object> categories = new ArrayList<>();

    @Expose
    @SerializedName("inbox_items")
    public List<PulsateInboxItemResponse> inboxItems = new ArrayList<>();
}
