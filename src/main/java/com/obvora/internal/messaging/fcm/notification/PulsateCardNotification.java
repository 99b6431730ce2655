/*
 * A card-type push notification whose fields Gson fills from the payload keys "cs", "title", "ar",
 * "at" and "au". The base class reads the overrides for title, reply, icon and attachment when it
 * builds the notification, and uses getPendingIntent for the tap action. A tap opens the host
 * app's "<package>.activities.InboxActivity" if that class exists, otherwise the library's
 * InboxActivity, in both cases on "CardFrontActivity" with the campaign guid and expiry.
 */
package com.obvora.internal.messaging.fcm.notification;

import android.app.PendingIntent;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obvora.internal.messaging.inbox.InboxActivity;

public class PulsateCardNotification extends PulsateNotification {

    @Expose
    @SerializedName("cs")
    private String mCampaignSubject;

    @Expose
    @SerializedName("title")
    private String mTitle;

    @Expose
    @SerializedName("ar")
    private String mAllowReply;

    @Expose
    @SerializedName("at")
    private String mAttachmentType;

    @Expose
    @SerializedName("au")
    private String mAttachmentUrl;

    /**
     * Gson calls this no-argument constructor and then overwrites only the keys present in the
     * payload. Missing keys therefore keep these empty strings, and the title falls back to the
     * application name.
     */
    public PulsateCardNotification() {
        mCampaignSubject = "";
        mTitle = getApplicationName();
        mAllowReply = "";
        mAttachmentType = "";
        mAttachmentUrl = "";
    }

    @Override
    @NonNull
    PendingIntent getPendingIntent() {
        Intent pulsateIntent;

        try {
            // The activity class is looked up by name at runtime, so a host app can supply its own
            // inbox screen in the "activities" subpackage of its package name.
            Class<?> inboxActivityClass = Class.forName(mContext.getPackageName() + ".activities.InboxActivity");

            pulsateIntent = new Intent(mContext, inboxActivityClass);

            pulsateIntent.putExtra("PulsateInboxActivityName", "CardFrontActivity");
            pulsateIntent.putExtra("PulsateInboxActivityExpiry", mExpiry);
            pulsateIntent.putExtra("PulsateInboxActivityGuid", mCampaignGuid);

            pulsateIntent.putExtra("NotificationClick", true);
        } catch (ClassNotFoundException ex) {
            // If the host app has no such class, the library's InboxActivity builds an intent with
            // the same screen name, guid and expiry.
            pulsateIntent = InboxActivity.createIntent(mContext, "CardFrontActivity", mCampaignGuid, mExpiry);

            pulsateIntent.putExtra("NotificationClick", true);
        }
        catch(Exception ex) {
            pulsateIntent = InboxActivity.createIntent(mContext, "CardFrontActivity", mCampaignGuid, mExpiry);

            pulsateIntent.putExtra("NotificationClick", true);
        }

        // The request code comes from the campaign guid's hashCode, so each campaign gets its own
        // PendingIntent. FLAG_UPDATE_CURRENT replaces the extras of an earlier one with the same
        // guid instead of creating a second.
        return PendingIntent.getActivity(mContext, mCampaignGuid.hashCode(), pulsateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    @NonNull String getTitle() {
        // The payload can still set the title to null or to "". In either case the application
        // name is shown, so an empty "title" key never produces a blank heading.
        return (mTitle != null && !mTitle.isEmpty())?mTitle: getApplicationName();
    }

    @Override
    boolean isTalk() {
        return false;
    }

    @Override
    boolean isSimplePush() {
        return false;
    }

    @Override
    @NonNull String getAllowReply() {
        return mAllowReply;
    }

    @Override
    @NonNull String getReplyTarget() {
        // Replies to this notification are always routed to the "card" target, and there is no
        // large icon, so the base class gets an empty URL.
        return "card";
    }

    @Override
    @NonNull String getLargeIconUrl() {
        return "";
    }

    @Override
    @NonNull String getAttachmentType() {
        return mAttachmentType;
    }

    @Override
    @NonNull String getAttachmentUrl() {
        return mAttachmentUrl;
    }
}
