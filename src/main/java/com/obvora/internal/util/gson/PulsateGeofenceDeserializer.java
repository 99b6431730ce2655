/*
 * Builds a PulsateGeofence from a JSON object with guid, type, name, radius and a two-element
 * location array.
 */
package com.obvora.internal.util.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.obvora.internal.data.entities.location.PulsateGeofence;

import java.lang.reflect.Type;

public class PulsateGeofenceDeserializer implements JsonDeserializer<PulsateGeofence> {

    @Override
    public PulsateGeofence deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Element 1 of location is passed before element 0, and the last argument is fixed at 0.0.
        // A missing key makes get return null, so the getAs call throws NullPointerException.
        return new PulsateGeofence(
                json.getAsJsonObject().get("guid").getAsString(),
                json.getAsJsonObject().get("type").getAsString(),
                json.getAsJsonObject().get("name").getAsString(),
                json.getAsJsonObject().get("radius").getAsInt(),
                json.getAsJsonObject().getAsJsonArray("location").get(1).getAsDouble(),
                json.getAsJsonObject().getAsJsonArray("location").get(0).getAsDouble(),
                0.0
        );
    }
}
