/*
 * Gson-annotated record of one user action and its occurrence time strings. The static method
 * returns the list held by the PulsateRealmManager singleton for user_actions.
 */
package com.obvora.internal.data.network.entities.request.updateuser;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obvora.internal.pulsate.managers.PulsateRealmManager;

import java.util.ArrayList;
import java.util.List;

public class PulsateUserActionBody {

    @Expose
    @SerializedName("guid")
    public String guid;

    @Expose
    @SerializedName("action")
    public String action;

    /**
     * Starts empty rather than null, so an instance given no times serializes an empty array.
     */
    @Expose
    @SerializedName("occurred_at_array")
    public List<String> occurred_at_array = new ArrayList<>();

    public static List<PulsateUserActionBody> getUserActionList() {
        return PulsateRealmManager.getInstance().getUserActionList();
    }

}
