/*
 * Posts hand-built sample notifications on the Pulsate notification channel so that the layouts
 * can be compared on a device. There are four big-text and four big-picture variants: plain title
 * and subtitle, a title containing a newline, a title followed by a subtitle in an HTML font
 * colour, and builder texts that a style call overrides. showNotifications posts big-text variant
 * 3 and then big-picture variant 3. Every variant uses its own method name's hashCode as both the
 * PendingIntent request code and the notification id under tag "PULSATE", so posting a variant
 * again replaces its earlier notification instead of stacking.
 */
package com.obvora.internal.messaging.fcm.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;

import com.obvora.R;
import com.obvora.internal.dagger.PulsateInjector;

public class PulsateDebugNotification
{
    /**
     * The application context comes from the injector, so this object holds no reference to an
     * activity.
     */
    private final Context mContext;

    public PulsateDebugNotification()
    {
        mContext = PulsateInjector.INSTANCE.getAppContextComponent().applicationContext();
    }

    /**
     * Each call re-posts both notifications. Because their tag and ids are fixed, the ones already
     * showing are replaced rather than duplicated.
     */
    public void showNotifications()
    {
        showBigTextNotification3();

        showBigPictureNotification3();
    }

    /**
     * Baseline variant. The subtitle is set both as the collapsed sub-text and as the style's
     * summary text, so the two placements can be compared.
     */
    private void showBigTextNotification1()
    {
        String title = "Title";
        String subTitle = "Subtitle";
        String message = "Message";
        int appIcon = R.drawable.ic_notification;
        // The same drawable resource is decoded anew on each call and used as the large icon.
        Bitmap largeIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_notification_large);

        // The content intent wraps an Intent with no action or component.
        Intent intent = new Intent();

        // FLAG_CANCEL_CURRENT cancels any PendingIntent with this request code before creating a
        // new one. The request code equals the notification id used in notify below.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, "showBigTextNotification1".hashCode(), intent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.BigTextStyle bigTextStyle = new android.support.v4.app.NotificationCompat.BigTextStyle().setBigContentTitle(title)
                .setSummaryText(subTitle)
                .bigText(message);

        // This channel id must match the one registered in
        // PulsateFirebaseInstanceIdService.createChannels, because on API 26 and above a
        // notification is tied to an existing channel.
        String pushChannelId= mContext.getString(R.string.pulsate_notification_channel_id);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, pushChannelId).setContentIntent(pendingIntent)
                .setSmallIcon(appIcon)
                .setLargeIcon(largeIcon)
                .setContentTitle(title)
                .setSubText(subTitle)
                .setContentText(message)
                .setAutoCancel(true)
                .setVibrate(new long[]{1000, 1000})
                .setPriority((NotificationCompat.PRIORITY_HIGH))
                .setStyle(bigTextStyle);

        android.support.v4.app.NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(mContext);

        String notificationTag = "PULSATE";
        // The tag and id pair identifies the notification. Posting the same pair again updates it
        // in place.
        mNotificationManager.notify(notificationTag, "showBigTextNotification1".hashCode(), mBuilder.build());
    }

    /**
     * Same as variant 1, except that the title contains a line break so its effect in both the
     * collapsed and expanded layouts can be seen.
     */
    private void showBigTextNotification2()
    {
        String title = "Title \n Subtitle";
        String subTitle = "Subtitle";
        String message = "Message";
        int appIcon = R.drawable.ic_notification;
        Bitmap largeIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_notification_large);

        Intent intent = new Intent();

        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, "showBigTextNotification2".hashCode(), intent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.BigTextStyle bigTextStyle = new android.support.v4.app.NotificationCompat.BigTextStyle().setBigContentTitle(title)
                .setSummaryText(subTitle)
                .bigText(message);

        String pushChannelId= mContext.getString(R.string.pulsate_notification_channel_id);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, pushChannelId).setContentIntent(pendingIntent)
                .setSmallIcon(appIcon)
                .setLargeIcon(largeIcon)
                .setContentTitle(title)
                .setSubText(subTitle)
                .setContentText(message)
                .setAutoCancel(true)
                .setVibrate(new long[]{1000, 1000})
                .setPriority((NotificationCompat.PRIORITY_HIGH))
                .setStyle(bigTextStyle);

        android.support.v4.app.NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(mContext);

        String notificationTag = "PULSATE";
        mNotificationManager.notify(notificationTag, "showBigTextNotification2".hashCode(), mBuilder.build());
    }

    /**
     * The title is followed by " - " and then the subtitle wrapped in a font tag, and
     * Html.fromHtml turns the whole string into a styled CharSequence. No separate sub-text is
     * set, so the colored subtitle appears only inside the title.
     */
    private void showBigTextNotification3()
    {
        String title = "This is a longer Title";
        String subTitle = "This is a very very very longer Subtitle";
        String message = "Message";

        String contentTitle = title + " - ";
        // ContextCompat.getColor returns a packed ARGB int, which string concatenation writes as a
        // signed decimal. For example, opaque black (0xFF000000) becomes "-16777216".
        String contentSubtitle = "<font color='" + ContextCompat.getColor(mContext, R.color.pulsate_thread_card_admin_bubble_date_color) + "'>" + subTitle + "</font>";
        int appIcon = R.drawable.ic_notification;
        Bitmap largeIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_notification_large);

        Intent intent = new Intent();

        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, "showBigTextNotification3".hashCode(), intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // The expanded view uses the same HTML title but no summary text, so nothing appears below
        // the message apart from what the builder sets.
        NotificationCompat.BigTextStyle bigTextStyle = new android.support.v4.app.NotificationCompat.BigTextStyle()
                .setBigContentTitle(Html.fromHtml(contentTitle + contentSubtitle))
                .bigText(message);

        String pushChannelId= mContext.getString(R.string.pulsate_notification_channel_id);

        // setColor tints the small icon and header with the app's primary color. Among the
        // variants, only this one and variant 4 do that.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, pushChannelId)
                .setContentIntent(pendingIntent)
                .setSmallIcon(appIcon)
                .setLargeIcon(largeIcon)
                .setContentTitle(Html.fromHtml(contentTitle + contentSubtitle))
                .setContentText(message)
                .setColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
                .setAutoCancel(true)
                .setVibrate(new long[]{1000, 1000})
                .setPriority((NotificationCompat.PRIORITY_HIGH))
                .setStyle(bigTextStyle);

        android.support.v4.app.NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(mContext);

        String notificationTag = "PULSATE";
        mNotificationManager.notify(notificationTag, "showBigTextNotification3".hashCode(), mBuilder.build());
    }

    /**
     * Fills every builder text with its setter's name and then calls setStyle twice, so the
     * notification shows which call supplies each visible text. The expanded view shows "bigText2"
     * with "setSummaryText", and "bigText1" never appears.
     */
    private void showBigTextNotification4()
    {
        int appIcon = R.drawable.ic_notification;
        Bitmap largeIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_notification_large);

        Intent intent = new Intent();

        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, "showBigTextNotification4".hashCode(), intent, PendingIntent.FLAG_CANCEL_CURRENT);

        String pushChannelId= mContext.getString(R.string.pulsate_notification_channel_id);

        // setStyle overrides any previous values
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, pushChannelId).setContentIntent(pendingIntent)
                .setSmallIcon(appIcon)
                .setLargeIcon(largeIcon)
                .setContentTitle("setContentTitle")
                .setSubText("setSubText")
                .setContentText("setContentText")
                .setAutoCancel(true)
                .setVibrate(new long[]{1000, 1000})
                .setPriority((NotificationCompat.PRIORITY_HIGH))
                .setColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
                .setStyle(new android.support.v4.app.NotificationCompat.BigTextStyle()
                        .bigText("bigText1"))
                .setStyle(new android.support.v4.app.NotificationCompat.BigTextStyle()
                        .bigText("bigText2")
                        .setSummaryText("setSummaryText"));

        android.support.v4.app.NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(mContext);

        String notificationTag = "PULSATE";
        mNotificationManager.notify(notificationTag, "showBigTextNotification4".hashCode(), mBuilder.build());
    }

    /**
     * Big-picture baseline. One bitmap serves as the large icon, the picture and the expanded
     * large icon, and the message doubles as the summary text under the picture.
     */
    private void showBigPictureNotification1()
    {
        String title = "Title";
        String subTitle = "Subtitle";
        String message = "Message";
        int appIcon = R.drawable.ic_notification;
        Bitmap largeIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_notification_large);

        Intent intent = new Intent();

        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, "showBigPictureNotification1".hashCode(), intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // bigLargeIcon sets the icon shown while the notification is expanded, which here is the
        // same bitmap as the collapsed large icon.
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle().setBigContentTitle(title)
                .setSummaryText(message)
                .bigPicture(largeIcon)
                .bigLargeIcon(largeIcon);

        String pushChannelId= mContext.getString(R.string.pulsate_notification_channel_id);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, pushChannelId).setContentIntent(pendingIntent)
                .setSmallIcon(appIcon)
                .setLargeIcon(largeIcon)
                .setContentTitle(title)
                .setSubText(subTitle)
                .setContentText(message)
                .setAutoCancel(true)
                .setVibrate(new long[]{1000, 1000})
                .setPriority((NotificationCompat.PRIORITY_HIGH))
                .setStyle(bigPictureStyle);

        android.support.v4.app.NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(mContext);

        String notificationTag = "PULSATE";
        mNotificationManager.notify(notificationTag, "showBigPictureNotification1".hashCode(), mBuilder.build());
    }

    /**
     * Same as big-picture variant 1, except that the title contains a line break, to show how both
     * the collapsed and expanded title handle it.
     */
    private void showBigPictureNotification2()
    {
        String title = "Title \n Subtitle";
        String subTitle = "Subtitle";
        String message = "Message";
        int appIcon = R.drawable.ic_notification;
        Bitmap largeIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_notification_large);

        Intent intent = new Intent();

        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, "showBigPictureNotification2".hashCode(), intent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle().setBigContentTitle(title)
                .setSummaryText(message)
                .bigPicture(largeIcon)
                .bigLargeIcon(largeIcon);

        String pushChannelId= mContext.getString(R.string.pulsate_notification_channel_id);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, pushChannelId).setContentIntent(pendingIntent)
                .setSmallIcon(appIcon)
                .setLargeIcon(largeIcon)
                .setContentTitle(title)
                .setSubText(subTitle)
                .setContentText(message)
                .setAutoCancel(true)
                .setVibrate(new long[]{1000, 1000})
                .setPriority((NotificationCompat.PRIORITY_HIGH))
                .setStyle(bigPictureStyle);

        android.support.v4.app.NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(mContext);

        String notificationTag = "PULSATE";
        mNotificationManager.notify(notificationTag, "showBigPictureNotification2".hashCode(), mBuilder.build());
    }

    /**
     * Counterpart of big-text variant 3 for the picture layout. It uses the same " - " plus
     * font-colored subtitle, but a different color resource, and sets no accent color.
     */
    private void showBigPictureNotification3()
    {
        String title = "Title";
        String subTitle = "Subtitle";
        String message = "Message";
        String contentTitle = title + " - ";
        String contentSubtitle = "<font color='" + ContextCompat.getColor(mContext, R.color.pulsate_thread_message_hint_color) + "'>" + subTitle + "</font>";
        int appIcon = R.drawable.ic_notification;
        Bitmap largeIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_notification_large);

        Intent intent = new Intent();

        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, "showBigPictureNotification3".hashCode(), intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // The styled title is set both here and on the builder, so the collapsed and expanded
        // headers show the same colored subtitle.
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle().setBigContentTitle(Html.fromHtml(contentTitle + contentSubtitle))
                .setSummaryText(message)
                .bigPicture(largeIcon)
                .bigLargeIcon(largeIcon);

        String pushChannelId= mContext.getString(R.string.pulsate_notification_channel_id);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, pushChannelId).setContentIntent(pendingIntent)
                .setSmallIcon(appIcon)
                .setLargeIcon(largeIcon)
                .setContentTitle(Html.fromHtml(contentTitle + contentSubtitle))
                .setContentText(message)
                .setAutoCancel(true)
                .setVibrate(new long[]{1000, 1000})
                .setPriority((NotificationCompat.PRIORITY_HIGH))
                .setStyle(bigPictureStyle);

        android.support.v4.app.NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(mContext);

        String notificationTag = "PULSATE";
        mNotificationManager.notify(notificationTag, "showBigPictureNotification3".hashCode(), mBuilder.build());
    }

    /**
     * Every text is its setter's name, so the rendered notification shows which of the builder's
     * and the style's title and summary values wins in the collapsed and expanded states.
     */
    private void showBigPictureNotification4()
    {
        int appIcon = R.drawable.ic_notification;
        Bitmap largeIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_notification_large);

        Intent intent = new Intent();

        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, "showBigPictureNotification4".hashCode(), intent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle().setBigContentTitle("setBigContentTitle")
                .setSummaryText("setSummaryText")
                .bigPicture(largeIcon)
                .bigLargeIcon(largeIcon);

        String pushChannelId= mContext.getString(R.string.pulsate_notification_channel_id);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, pushChannelId).setContentIntent(pendingIntent)
                .setSmallIcon(appIcon)
                .setLargeIcon(largeIcon)
                .setContentTitle("setContentTitle")
                .setSubText("setSubText")
                .setContentText("setContentText")
                .setAutoCancel(true)
                .setVibrate(new long[]{1000, 1000})
                .setPriority((NotificationCompat.PRIORITY_HIGH))
                .setStyle(bigPictureStyle);

        android.support.v4.app.NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(mContext);

        String notificationTag = "PULSATE";
        // Posted under its own id and the shared "PULSATE" tag, like the other seven variants.
        mNotificationManager.notify(notificationTag, "showBigPictureNotification4".hashCode(), mBuilder.build());
    }
}
