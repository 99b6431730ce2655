/*
 * Gson-annotated record of one custom tag change (key, value, type, action). The static method
 * returns the list held by the PulsateRealmManager singleton, which PulsateUpdateDataBody sends
 * under custom_tags.
 */
package com.obvora.internal.data.network.entities.request.updateuser;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obvora.internal.pulsate.managers.PulsateRealmManager;

import java.util.List;

public class PulsateUpdatePropertyBody {
    @Expose
    @SerializedName("key")
    public String key;

    @Expose
    @SerializedName("value")
    public String value;

    @Expose
    @SerializedName("type")
    public String type;

    @Expose
    @SerializedName("action")
    public String action;

    public static List<PulsateUpdatePropertyBody> getUpdatePropertyList() {
        return PulsateRealmManager.getInstance().getUpdatePropertyList();
    }
}
