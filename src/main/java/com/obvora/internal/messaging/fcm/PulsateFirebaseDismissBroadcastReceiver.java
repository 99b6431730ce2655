/*
 * Handles broadcasts sent when a notification is dismissed. onReceive reads the
 * "pulsateDissmisedGuid" string from the intent extras, so the code that builds the delete intent
 * must put the id under that exact key.
 */
package com.obvora.internal.messaging.fcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * BroadcastReceiver for notification dismissed events
 */
public final class PulsateFirebaseDismissBroadcastReceiver extends WakefulBroadcastReceiver
{
    private static final String TAG = "NotificationDismissed";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();

        String pulsateDissmisedGuid = extras.getString("pulsateDissmisedGuid");
    }
}
