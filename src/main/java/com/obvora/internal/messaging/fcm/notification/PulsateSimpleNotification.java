/*
 * Simple push variant that reads destination, title and attachment fields from the payload. A
 * click opens the destination. It never offers reply or an avatar icon, and its attachment type
 * and URL let the base class show a big picture.
 */
package com.obvora.internal.messaging.fcm.notification;

import android.app.PendingIntent;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obvora.internal.util.PulsateUtils;

import java.util.ArrayList;

public class PulsateSimpleNotification extends PulsateNotification {
    @Expose @SerializedName("d") private String mDestination = "";
    @Expose @SerializedName("dt") private String mDestinationType = "";
    /**
     * This initializer runs after the base constructor has set mContext, so the app name is the
     * default when the payload has no title.
     */
    @Expose @SerializedName("title") private String mTitle = getApplicationName();
    @Expose @SerializedName("at") private String mAttachmentType = "";
    @Expose @SerializedName("au") private String mAttachmentUrl = "";

    @NonNull
    @Override
    PendingIntent getPendingIntent() {
        Intent intent = PulsateUtils.createNotificationPendingIntent(
                mContext,
                mDestinationType,
                mDestination,
                new ArrayList<>(),
                mExpiry,
                mCampaignGuid
        );

        // FLAG_CANCEL_CURRENT drops any earlier intent with the same campaign-GUID request code,
        // so the newest destination is the one used.
        PendingIntent pendingIntentInbox = PendingIntent.getActivity(
                mContext,
                mCampaignGuid.hashCode(),
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT
        );

        return  pendingIntentInbox;
    }

    @NonNull
    @Override
    String getTitle() {
        // Also covers a payload that sets the title to null or empty, falling back to the app
        // name.
        if (mTitle != null && !mTitle.isEmpty()) {
            return mTitle;
        } else {
            return getApplicationName();
        }
    }

    boolean isTalk() { return false; }

    boolean isSimplePush() { return true; }

    @NonNull
    String getAllowReply() { return "false"; }

    @NonNull
    String getReplyTarget() { return ""; }

    @NonNull
    String getLargeIconUrl() { return ""; }

    @NonNull
    String getAttachmentType() { return mAttachmentType; }

    @NonNull
    String getAttachmentUrl() { return mAttachmentUrl; }
}
