/*
 * Request body for a logout call, carrying this installation's GUID and the current user alias,
 * both read once when the body is constructed.
 */
package com.obvora.internal.data.network.entities.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obvora.internal.dagger.PulsateInjector;
import com.obvora.internal.util.PulsateUtils;

public class PulsateLogoutBody {
    @Expose
    @SerializedName("guid")
    public String guid;

    @Expose
    @SerializedName("alias")
    public String alias;

    /**
     * Values are captured at construction, so an alias changed later does not reach a body that
     * was already built.
     */
    public PulsateLogoutBody() {
        guid = PulsateInjector.INSTANCE.getAppDataComponent().applicationGUID().toString();
        alias = PulsateUtils.getUserAlias();
    }
}
