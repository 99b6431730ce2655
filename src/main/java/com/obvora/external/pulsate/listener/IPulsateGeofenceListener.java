/*
 * Callback handed the raw Play services GeofencingEvent for a trigger.
 */
package com.obvora.external.pulsate.listener;

import com.google.android.gms.location.GeofencingEvent;

public interface IPulsateGeofenceListener {
    void onTrigger(GeofencingEvent geofencingEvent);
}
