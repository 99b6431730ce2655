/*
 * Writes an inbox item as its card or talk subtype, chosen by its type string.
 */
package com.obvora.internal.util.gson;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.obvora.internal.data.network.entities.response.inbox.cards.PulsateInboxCardResponse;
import com.obvora.internal.data.network.entities.response.inbox.cards.PulsateInboxItemResponse;
import com.obvora.internal.data.network.entities.response.inbox.cards.PulsateInboxTalkResponse;

import java.lang.reflect.Type;

public class PulsateInboxItemSerializer implements JsonSerializer<PulsateInboxItemResponse> {

    @Override
    public JsonElement serialize(PulsateInboxItemResponse src, Type typeOfSrc, JsonSerializationContext context) {
        // Exactly "card" picks the card class; any other value picks talk. Serializing as a
        // subclass avoids re-entering this serializer, which getGson registers for the base type
        // only.
        if (src.type.equals("card")) {
            return context.serialize(src, PulsateInboxCardResponse.class);
        }
        return context.serialize(src, PulsateInboxTalkResponse.class);
    }
}
