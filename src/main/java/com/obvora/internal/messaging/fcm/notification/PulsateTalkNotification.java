/*
 * Talk message variant. Its title comes from the sender's name and title, and its large icon from
 * the avatar URL. A click opens the thread for mTalkGuid in an inbox activity. It always offers a
 * reply action aimed at "talk" and never shows an attachment.
 */
package com.obvora.internal.messaging.fcm.notification;

import android.app.PendingIntent;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obvora.internal.messaging.inbox.InboxActivity;

public class PulsateTalkNotification extends PulsateNotification {
    @Expose @SerializedName("aa") private String mSenderAvatar = "";
    @Expose @SerializedName("an")  private String mSenderName = "";
    /**
     * Same "at" key as the simple variant's attachment type, read here as the sender's title.
     */
    @Expose @SerializedName("at") private String mSenderTitle = "";

    @NonNull
    PendingIntent getPendingIntent() {
        //To open inbox by default
        Intent inboxIntent;

        // Looks up <app package>.activities.InboxActivity by reflection, for example
        // com.example.app.activities.InboxActivity. If found, that activity gets the thread name
        // and GUID as extras. Otherwise either catch falls back to the bundled InboxActivity with
        // the same thread target.
        try {
            //get InboxActivity from the client app
            Class inboxClientActivity = Class.forName(mContext.getPackageName() + ".activities.InboxActivity");
            //create intent to navigate to the client's Inbox Activity
            inboxIntent = new Intent(mContext, inboxClientActivity);
            inboxIntent.putExtra("PulsateInboxActivityName", "ThreadActivity");
            inboxIntent.putExtra("PulsateInboxActivityGuid", mTalkGuid);
            inboxIntent.putExtra(NOTIFICATION_CLICK, true);
        } catch (final ClassNotFoundException e) {
            // client does not implement InboxActivity
            inboxIntent = InboxActivity.createIntent(mContext, "ThreadActivity", mTalkGuid, "0");
            inboxIntent.putExtra(NOTIFICATION_CLICK, true);
        } catch (Exception e) {
            inboxIntent = InboxActivity.createIntent(mContext, "ThreadActivity", mTalkGuid, "0");
            inboxIntent.putExtra(NOTIFICATION_CLICK, true);
        }

        // FLAG_UPDATE_CURRENT keeps one PendingIntent per talk GUID and refreshes its extras.
        PendingIntent pendingIntentInbox = PendingIntent.getActivity(
                mContext,
                mTalkGuid.hashCode(),
                inboxIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        return  pendingIntentInbox;
    }

    @NonNull
    String getTitle() {
        // Joined with one space: "Support" and "Team" give "Support Team", and two empty values
        // give a single space.
        return mSenderName + " " + mSenderTitle;
    }

    boolean isTalk() { return true; }

    boolean isSimplePush() { return false; }

    @NonNull
    String getAllowReply() { return "true"; }

    @NonNull
    String getReplyTarget() { return "talk"; }

    @NonNull
    String getLargeIconUrl() { return mSenderAvatar; }

    @NonNull
    String getAttachmentType() { return ""; }

    @NonNull
    String getAttachmentUrl() { return ""; }

}
