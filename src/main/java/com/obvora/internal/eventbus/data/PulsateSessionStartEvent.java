/*
 * Reports the outcome of a session start. Each constructor sets the two flags: mIsError marks a
 * failure whose cause is in mThrowable, mHasData marks a delivered payload of beacons, geofences
 * and an in-app notification, and neither flag marks an empty result. The lists default to empty,
 * so the first two constructors leave them non-null.
 */
package com.obvora.internal.eventbus.data;

import com.obvora.internal.data.entities.location.PulsateBeacon;
import com.obvora.internal.data.entities.location.PulsateGeofence;
import com.obvora.internal.data.entities.location.PulsatePolygonalGeofence;
import com.obvora.internal.data.network.entities.response.session.inappnotification.PulsateInAppNotification;

import java.util.ArrayList;
import java.util.List;

/**
 * Pulsate Session Start Event
 */

public class PulsateSessionStartEvent
{
    public List<PulsateBeacon> mPulsateBeacons = new ArrayList<>();
    public List<PulsateGeofence> mPulsateGeofences = new ArrayList<>();
    public List<PulsatePolygonalGeofence> mPulsatePolygonalGeofence = new ArrayList<>();
    public PulsateInAppNotification mPulsateInAppNotification = null;
    public boolean mHasData = false;
    public boolean mIsError = false;
    public Throwable mThrowable = null;

    public PulsateSessionStartEvent()
    {
        this.mHasData = false;
        this.mIsError = false;
    }

    /**
     * Accepts any Throwable; the lists stay empty and mHasData stays false.
     */
    public PulsateSessionStartEvent(Throwable pulsateHttpException)
    {
        this.mThrowable = pulsateHttpException;
        this.mHasData = false;
        this.mIsError = true;
    }

    /**
     * Stores the lists exactly as given, so a null argument replaces the empty default with null.
     */
    public PulsateSessionStartEvent(List<PulsateBeacon> mPulsateBeacons, List<PulsateGeofence> mPulsateGeofences, List<PulsatePolygonalGeofence> mPulsatePolygonalGeofence, PulsateInAppNotification mPulsateInAppNotification)
    {
        this.mPulsateBeacons = mPulsateBeacons;
        this.mPulsateGeofences = mPulsateGeofences;
        this.mPulsatePolygonalGeofence = mPulsatePolygonalGeofence;
        this.mPulsateInAppNotification = mPulsateInAppNotification;
        this.mHasData = true;
        this.mIsError = false;
    }
}
