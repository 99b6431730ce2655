package com.obvora.internal.eventbus.data;

/**
 * Pulsate Unread Count Update Event.
 */
public class PulsateUnreadCountUpdateEvent
{
    /**
     * Carries no fields; the event type itself is the whole message.
     */
    public PulsateUnreadCountUpdateEvent()
    {

    }
}
