/*
 * Request body sending push preferences for an alias. The GUID and alias sit at the top level, and
 * the opt-out flag is nested under push_preferences, giving JSON shaped like {guid, alias,
 * push_preferences: {opt_out}}.
 */
package com.obvora.internal.data.network.entities.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obvora.internal.dagger.PulsateInjector;

public class PulsateSetPushPreferencesBody {
    @Expose
    @SerializedName("guid")
    public String guid;

    @Expose
    @SerializedName("alias")
    public String alias;

    @Expose
    @SerializedName("push_preferences")
    public PulsatePushPreferences push_preferences;

    /**
     * Each outer body wraps the flag in a new nested preferences object of its own.
     */
    public PulsateSetPushPreferencesBody(String alias, boolean opt_out) {
        guid = PulsateInjector.INSTANCE.getAppDataComponent().applicationGUID().toString();
        this.alias = alias;
        push_preferences = new PulsatePushPreferences(opt_out);
    }

    /**
     * This non-static inner class ties each instance to an enclosing body, and it is only created
     * from the outer constructor.
     */
    public class PulsatePushPreferences {

        @Expose
        @SerializedName("opt_out")
        public boolean opt_out;

        public PulsatePushPreferences(boolean opt_out) {
            this.opt_out = opt_out;
        }
    }
}
