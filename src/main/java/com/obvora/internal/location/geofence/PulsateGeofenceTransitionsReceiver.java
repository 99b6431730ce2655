/*
 * Handles geofence transition broadcasts. It reads a type marker extra and the Play services
 * geofencing event from the same intent. A failed event is only logged; a successful one goes to
 * the injected PulsateLocationManager, with a flag saying whether the fence is a polygon.
 */
package com.obvora.internal.location.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.GeofencingEvent;
import com.obvora.internal.dagger.PulsateInjector;
import com.obvora.internal.debug.PulsateDebugLogs;
import com.obvora.internal.location.PulsateLocationManager;

public class PulsateGeofenceTransitionsReceiver extends BroadcastReceiver
{
	private static final String TAG = "GeofenTransitionReceive";

	/**
	 * Extra key whose value tells the kind of fence. The sender of the intent is expected to put
	 * either GEOFENCE_TYPE or POLYGON_TYPE under it.
	 */
	public static final String GEOFENCE_KEY = "GEOFENCE_TYPE";
	public static final String GEOFENCE_TYPE = "GEOFENCE";
	public static final String POLYGON_TYPE = "POLYGON";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (context == null || intent == null)
		{
			return;
		}

		String eventType = intent.getStringExtra(PulsateGeofenceTransitionsReceiver.GEOFENCE_KEY);
		GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

		// Both the event and the type marker are required; if either is missing, the broadcast is
		// ignored without logging.
		if (geofencingEvent == null || eventType == null) return;

		if (geofencingEvent.hasError())
		{
			int errorCode = geofencingEvent.getErrorCode();

			PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_GEOFENCE_EVENTS, "GEOFENCE_EVENT", "Geofence Event Failed. Error: " + Integer.toString(errorCode));
		}
		else
		{
			PulsateLocationManager pulsateLocationManager = PulsateInjector.INSTANCE.getLocationManagerComponent().pulsateLocationManager();

			if (pulsateLocationManager != null)
			{
				// Only an exact match with POLYGON_TYPE sets the flag, so "GEOFENCE" or any other
				// value counts as a plain geofence.
				pulsateLocationManager.handleGeofencingEvent(geofencingEvent, eventType.equals(POLYGON_TYPE));
			}
		}
	}
}
