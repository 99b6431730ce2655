package com.obvora.internal.util.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.obvora.internal.data.network.entities.response.inbox.cards.PulsateInboxCardResponse;
import com.obvora.internal.data.network.entities.response.inbox.cards.PulsateInboxItemResponse;
import com.obvora.internal.data.network.entities.response.inbox.cards.PulsateInboxTalkResponse;

import java.lang.reflect.Type;

public class PulsateInboxItemDeserializer implements JsonDeserializer<PulsateInboxItemResponse> {

    @Override
    public PulsateInboxItemResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // A missing type throws. Reading as the concrete class avoids calling this deserializer
        // again, and any type other than "card" is read as talk.
        if (json.getAsJsonObject().get("type").getAsString().equals("card")) {
            return context.deserialize(json, PulsateInboxCardResponse.class);
        }
        return context.deserialize(json, PulsateInboxTalkResponse.class);
    }
}
