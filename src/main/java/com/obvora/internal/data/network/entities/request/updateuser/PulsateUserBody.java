/*
 * Snapshot of the stored user profile for the update body. Each field initializer reads its value
 * from the PulsateSharedPreferences singleton under a fixed key, so a new instance picks up the
 * values stored at that moment. Later preference changes appear only in a new instance.
 */
package com.obvora.internal.data.network.entities.request.updateuser;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obvora.internal.data.preferences.PulsateSharedPreferences;

public class PulsateUserBody {
    @Expose
    @SerializedName("email")
    public String email = PulsateSharedPreferences.getInstance().getString("PulsateEmail", true);

    @Expose
    @SerializedName("firstName")
    public String firstName = PulsateSharedPreferences.getInstance().getString("PulsateFirstname", true);

    @Expose
    @SerializedName("lastName")
    public String lastName = PulsateSharedPreferences.getInstance().getString("PulsateLastname", true);

    @Expose
    @SerializedName("age")
    public String age = PulsateSharedPreferences.getInstance().getString("PulsateAge", true);

    @Expose
    @SerializedName("gender")
    public String gender = PulsateSharedPreferences.getInstance().getString("PulsateGender", true);
}
