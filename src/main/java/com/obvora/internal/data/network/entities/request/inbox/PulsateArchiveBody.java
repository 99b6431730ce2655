/*
 * Request body archiving one inbox item. The item's GUID goes into either talks_guids or
 * campaigns_guids according to type, leaving the other list empty, and the installation GUID and
 * alias are attached.
 */
package com.obvora.internal.data.network.entities.request.inbox;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obvora.internal.dagger.PulsateInjector;
import com.obvora.internal.util.PulsateUtils;

import java.util.ArrayList;
import java.util.List;

public class PulsateArchiveBody {
    @Expose
    @SerializedName("talks_guids")
    public List<String> talks_guids = new ArrayList<>();

    @Expose
    @SerializedName("campaigns_guids")
    public List<String> campaigns_guids = new ArrayList<>();

    @Expose
    @SerializedName("guid")
    public String guid;

    @Expose
    @SerializedName("alias")
    public String alias;

    /**
     * type must be non-null. Only the exact string "talk" selects talks_guids; any other value,
     * including "Talk" or "campaign", falls through to campaigns_guids.
     */
    public PulsateArchiveBody(String campaign_guid, String type) {
        guid = PulsateInjector.INSTANCE.getAppDataComponent().applicationGUID().toString();
        alias = PulsateUtils.getUserAlias();
        if (type.equals("talk")) {
            talks_guids.add(campaign_guid);
        } else {
            campaigns_guids.add(campaign_guid);
        }
    }
}
