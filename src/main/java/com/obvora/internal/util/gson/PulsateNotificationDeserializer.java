/*
 * Chooses a notification subclass from which of the keys dt, tg and cg are present, then lets Gson
 * fill that class.
 */
package com.obvora.internal.util.gson;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.obvora.internal.messaging.fcm.notification.PulsateCardNotification;
import com.obvora.internal.messaging.fcm.notification.PulsateCardTalkNotification;
import com.obvora.internal.messaging.fcm.notification.PulsateNotification;
import com.obvora.internal.messaging.fcm.notification.PulsateSimpleNotification;
import com.obvora.internal.messaging.fcm.notification.PulsateTalkNotification;

import java.lang.reflect.Type;

public class PulsateNotificationDeserializer implements JsonDeserializer<PulsateNotification> {

    private final String NOTIFICATION_DESTINATION_TYPE = "dt";
    private final String NOTIFICATION_TALK_GUID = "tg";
    private final String NOTIFICATION_CAMPAIGN_GUID = "cg";

    @Override
    public PulsateNotification deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();

        // Presence is all that counts: a key holding JSON null yields JsonNull, not Java null, so
        // it still selects a branch.
        JsonElement dt = jsonObject.get(NOTIFICATION_DESTINATION_TYPE);
        JsonElement tg = jsonObject.get(NOTIFICATION_TALK_GUID);
        JsonElement cg = jsonObject.get(NOTIFICATION_CAMPAIGN_GUID);

        // dt wins over the others, so dt, tg and cg together give a simple notification. Without
        // dt, tg and cg give card-talk, tg alone gives talk, and cg alone gives card.
        if (dt != null) {
            return context.deserialize(jsonObject, PulsateSimpleNotification.class);
        }

        if (tg != null && cg != null) {
            return context.deserialize(jsonObject, PulsateCardTalkNotification.class);
        }

        if (tg != null) {
            return context.deserialize(jsonObject, PulsateTalkNotification.class);
        }

        if (cg != null) {
            return context.deserialize(jsonObject, PulsateCardNotification.class);
        }

        // A fresh Gson is used because the context would route PulsateNotification back into this
        // deserializer. The fresh instance has none of the custom adapters or the @Expose
        // filtering.
        return new Gson().fromJson(jsonObject, PulsateNotification.class);
    }
}
