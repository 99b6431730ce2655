/*
 * Wraps one inbox item response in a public field that its only constructor sets.
 */
package com.obvora.internal.eventbus.inbox;

import com.obvora.internal.data.network.entities.response.inbox.cards.PulsateInboxItemResponse;

public class PulsateNewMessageEvent
{
    public PulsateInboxItemResponse pulsateInboxItemResponse;
    public PulsateNewMessageEvent(PulsateInboxItemResponse pulsateInboxItemResponse)
    {
        this.pulsateInboxItemResponse = pulsateInboxItemResponse;
    }
}
