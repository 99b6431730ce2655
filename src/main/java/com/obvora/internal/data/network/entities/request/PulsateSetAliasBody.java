/*
 * Request body pairing the installation GUID with the alias currently stored through PulsateUtils,
 * both read when the body is constructed.
 */
package com.obvora.internal.data.network.entities.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obvora.internal.dagger.PulsateInjector;
import com.obvora.internal.util.PulsateUtils;

public class PulsateSetAliasBody {
    @Expose
    @SerializedName("guid")
    public String guid;

    @Expose
    @SerializedName("alias")
    public String alias;

    /**
     * There is no alias argument, so the new alias must already be stored before this body is
     * built.
     */
    public PulsateSetAliasBody() {
        guid = PulsateInjector.INSTANCE.getAppDataComponent().applicationGUID().toString();
        alias = PulsateUtils.getUserAlias();
    }
}
