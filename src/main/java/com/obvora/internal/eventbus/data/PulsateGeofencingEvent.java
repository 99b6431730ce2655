package com.obvora.internal.eventbus.data;

import com.google.android.gms.location.GeofencingEvent;

/**
 * Pulsate event wrapping a google play geofencing event
 */

public class PulsateGeofencingEvent
{
    public GeofencingEvent geofencingEvent;

    /**
     * Carries the Play services geofencing event unchanged, for posting on the bus.
     */
    public PulsateGeofencingEvent(GeofencingEvent geofencingEvent)
    {
        this.geofencingEvent = geofencingEvent;
    }
}
