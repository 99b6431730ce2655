/*
 * Request body sending a privacy setting, given as a free-form type string, for a caller-supplied
 * alias plus the installation GUID.
 */
package com.obvora.internal.data.network.entities.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obvora.internal.dagger.PulsateInjector;

public class PulsateSetPrivacyBody {
    @Expose
    @SerializedName("guid")
    public String guid;

    @Expose
    @SerializedName("alias")
    public String alias;

    @Expose
    @SerializedName("type")
    public String type;

    /**
     * The type string is stored exactly as given, with no validation, so a null type stays null in
     * the body.
     */
    public PulsateSetPrivacyBody(String alias, String type) {
        guid = PulsateInjector.INSTANCE.getAppDataComponent().applicationGUID().toString();
        this.alias = alias;
        this.type = type;
    }
}
