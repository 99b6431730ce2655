/*
 * Request body posting a message into an existing thread, addressed by either talk_guid or
 * campaign_guid, together with the installation GUID and alias.
 */
package com.obvora.internal.data.network.entities.request.inbox;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obvora.internal.dagger.PulsateInjector;
import com.obvora.internal.util.PulsateUtils;

public class PulsateSendMessageBody {
    @Expose
    @SerializedName("talk_guid")
    public String talk_guid = null;

    @Expose
    @SerializedName("campaign_guid")
    public String campaign_guid = null;

    @Expose
    @SerializedName("guid")
    public String guid;

    @Expose
    @SerializedName("alias")
    public String alias;

    @Expose
    @SerializedName("content")
    public String content;

    /**
     * isTalk decides which key receives threadGuid, and the other key keeps its null default. For
     * example, isTalk true sets talk_guid and leaves campaign_guid null, so only one thread key is
     * filled.
     */
    public PulsateSendMessageBody(boolean isTalk, String threadGuid, String message) {
        this.guid = PulsateInjector.INSTANCE.getAppDataComponent().applicationGUID().toString();
        this.alias = PulsateUtils.getUserAlias();

        if (isTalk) {
            this.talk_guid = threadGuid;
        } else {
            this.campaign_guid = threadGuid;
        }

        this.content = message;
    }

}
