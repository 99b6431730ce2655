package com.obvora.internal.data.entities;

/**
 * One in-app event to send to the server. occurredAt is the time in seconds, as text.
 */
public class PulsateCustomEvent {
    public String eventName;
    public String occurredAt;

    public PulsateCustomEvent(String eventName, String occurredAt){
        this.eventName = eventName;
        this.occurredAt = occurredAt;
    }
}
