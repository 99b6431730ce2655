/*
 * A conversation-style card notification that Gson fills from the payload keys "aa", "an" and
 * "at". Here "at" is the sender's title, while the card notification reads the same key as an
 * attachment type. A tap opens "CardThreadActivity" for the campaign guid, either in the host
 * app's own "<package>.activities.InboxActivity" or, if that class is absent, in the library's
 * InboxActivity with expiry "0". Reply is always offered, and the sender avatar URL becomes the
 * large icon.
 */
package com.obvora.internal.messaging.fcm.notification;

import android.app.PendingIntent;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obvora.internal.messaging.inbox.InboxActivity;

public class PulsateCardTalkNotification extends PulsateNotification {

    @Expose
    @SerializedName("aa")
    private String mSenderAvatar;

    @Expose
    @SerializedName("an")
    private String mSenderName;

    @Expose
    @SerializedName("at")
    private String mSenderTitle;

    /**
     * These defaults remain for any key the payload omits, so the title can end up as a single
     * space and the large icon URL as empty.
     */
    public PulsateCardTalkNotification() {
        mSenderAvatar = "";
        mSenderName = "";
        mSenderTitle = "";
    }

    @Override
    @NonNull
    PendingIntent getPendingIntent() {
        Intent pulsateIntent;

        try {
            // The host-app branch puts no expiry extra, while the fallback passes "0". Screens
            // reached from either branch must handle both cases.
            Class<?> inboxActivityClass = Class.forName(mContext.getPackageName() + ".activities.InboxActivity");

            pulsateIntent = new Intent(mContext, inboxActivityClass);

            pulsateIntent.putExtra("PulsateInboxActivityName", "CardThreadActivity");
            pulsateIntent.putExtra("PulsateInboxActivityGuid", mCampaignGuid);

            pulsateIntent.putExtra("NotificationClick", true);
        } catch (ClassNotFoundException ex) {
            pulsateIntent = InboxActivity.createIntent(mContext, "CardThreadActivity", mCampaignGuid, "0");

            pulsateIntent.putExtra("NotificationClick", true);
        }
        catch (Exception e) {
            pulsateIntent = InboxActivity.createIntent(mContext, "CardThreadActivity", mCampaignGuid, "0");

            pulsateIntent.putExtra("NotificationClick", true);
        }

        // The request code is derived from the guid, and FLAG_UPDATE_CURRENT updates the extras of
        // an existing PendingIntent for the same campaign.
        return PendingIntent.getActivity(mContext, mCampaignGuid.hashCode(), pulsateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    @NonNull String getTitle() {
        // Name and title are joined with one space. For example, "Support" and "Team" give
        // "Support Team", and if both are missing the result is " ".
        return mSenderName + " " + mSenderTitle;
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
        // Talk notifications always allow a reply, which is routed to the "card" target just as
        // for card notifications.
        return "true";
    }

    @Override
    @NonNull String getReplyTarget() {
        return "card";
    }

    @Override
    @NonNull String getLargeIconUrl() {
        // The sender's avatar URL serves as the large icon. There is never an attachment, so the
        // attachment type and URL are empty.
        return mSenderAvatar;
    }

    @Override
    @NonNull String getAttachmentType() {
        return "";
    }

    @Override
    @NonNull String getAttachmentUrl() {
        return "";
    }
}
