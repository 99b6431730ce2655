/*
 * Logging and debug-notification helpers. Public static boolean flags switch log categories on or
 * off, and callers pass a flag to showLog or showBigLog so that a message reaches Timber only when
 * its category is enabled. All output goes through Timber at error level, with the tag and the
 * message joined by a space. showNotification posts a visible notification that carries debug
 * data.
 */
package com.obvora.internal.debug;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.obvora.R;

import timber.log.Timber;

/*
 ** PulsateDebugLogs
 ** Some generic logging helpers
 */
public class PulsateDebugLogs
{
    /**
     * Every category flag starts false, so flagged logs stay silent until a caller sets the flag.
     */
    public static boolean LOG_NETWORK = false;
    public static boolean LOG_GEOFENCE_MANAGER = false;
    public static boolean LOG_GEOFENCE_EVENTS = false;
    public static boolean LOG_BEACON_MANAGER = false;
    public static boolean LOG_BEACON_EVENTS = false;
    public static boolean LOG_PULSATE_MANAGER = false;
    public static boolean LOG_PULSATE_MANAGER_LOW = false;
    public static boolean LOG_INAPP_MANAGER = false;
    public static boolean LOG_SESSION_MANAGER = false;
    public static boolean LOG_ACTIVITY_LIFE = false;
    public static boolean LOG_INBOX_MANAGER = false;

    public static String LOG_SESSION_UUID = "";

    /**
     * Logs whatever the flags say, since it takes no flag.
     */
    public static void showLog(String tag, String message)
    {
        Timber.e(tag + " " + message);
    }

    public static void showLog(boolean type, String tag, String message)
    {
        if(type)
            Timber.e(tag + " " + message);
    }

    /**
     * log_message must not be null once the flag is true, because its length is read.
     */
    public static void showBigLog(boolean log_type, String log_message)
    {
        if(!log_type)
            return;

        // Split the message into chunks so long logs are not truncated
        int maxLogSize = 1000;
        // The loop runs length/1000 + 1 times. A 2500-character message gives chunks 0–1000,
        // 1000–2000 and 2000–2500. A 2000-character message ends with an empty chunk from 2000 to
        // 2000, and an empty message logs one empty chunk.
        for(int i = 0; i <= log_message.length() / maxLogSize; i++)
        {
            int start = i * maxLogSize;
            int end = (i+1) * maxLogSize;
            // Clamps the last chunk to the end of the string so that substring does not throw.
            end = end > log_message.length() ? log_message.length() : end;
            showLog("Pulsate Logs", log_message.substring(start, end));
        }
    }

    public static void showNotification(Context context, String title, String data)
    {
        int icon = R.drawable.ic_notification;
        Bitmap icon_large = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification_large);
        // The first thing we have to do to get a simple notification working is:
        // 1. Set a small icon
        // 2. Set a title
        // 3. Set some text
        // 4. Set a pending Intent (no PI, won't work)

        Intent intent = new Intent();
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                0, intent, 0);

        // The channel id comes from a string resource; on Android 8 and later a notification shows
        // only on a channel that already exists.
        String channelId = context.getString(R.string.pulsate_notification_channel_id);
        // Set the intent that will fire when the user taps the notification
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId)
                .setContentIntent(contentIntent)
                .setSmallIcon(icon)
                .setLargeIcon(icon_large)
                .setContentTitle(title)
                .setContentText(data)
                .setAutoCancel(true)
                .setVibrate(new long[]{1000, 1000})
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(data));

        NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(context);

        // The id hashes title, data and the current time, so each call normally gets its own id
        // and posts a new notification under the "PULSATE" tag instead of replacing an earlier
        // one.
        mNotificationManager.notify("PULSATE", (title + data + System.currentTimeMillis()).hashCode(), mBuilder.build());
    }
}
