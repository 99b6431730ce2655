/*
 * Turns one push payload into a posted Android notification. Subclasses supply the title, click
 * intent, avatar and attachment URLs, and reply settings. createAndShow first asks the inbox
 * manager whether to show anything. It then zips two single-item image loads, a large icon and an
 * optional attachment, and passes the merged pair to createNotification on the main thread.
 * createNotification picks a big-picture or big-text style, posts a group summary when a group is
 * set, and attaches dismiss, button and reply intents. It issues the notification under the tag
 * "PULSATE", with an id taken from the campaign GUID or, failing that, the talk GUID.
 */
package com.obvora.internal.messaging.fcm.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.RemoteInput;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.obvora.R;
import com.obvora.internal.dagger.PulsateInjector;
import com.obvora.internal.messaging.fcm.PulsateFirebaseDismissBroadcastReceiver;
import com.obvora.internal.messaging.inbox.PulsateInboxManager;
import com.obvora.internal.util.PulsateUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public abstract class PulsateNotification {
    /**
     * Extra key that the talk subclass sets to true on its click intent.
     */
    final String NOTIFICATION_CLICK = "NotificationClick";
    /**
     * An empty value means absent; getNotificationGUID prefers this over mTalkGuid.
     */
    @Expose @SerializedName("cg") public String  mCampaignGuid       = "";
    @Expose @SerializedName("tg")  public String mTalkGuid           = "";
    @Expose @SerializedName("message") public String mMessage        = "";
    /**
     * The exact value "default" selects the system notification ringtone; any other value names a
     * raw resource, as getSoundUri shows.
     */
    @Expose @SerializedName("sound") public String mSound            = "default";
    /**
     * Passed unchanged into every button's click intent and into the simple-push click intent.
     */
    @Expose @SerializedName("ea") public String mExpiry              = "";
    /**
     * Empty means no grouping, and then createSummaryGroup posts nothing; otherwise the value is
     * both the group key and the summary's subtext.
     */
    @Expose @SerializedName("thread-id") public String mGroup        = "";
    /**
     * JSON array text that addButtonsToNotification parses into PulsateNotificationButton entries;
     * empty means no custom buttons.
     */
    @Expose @SerializedName("b") private String mButtons             = "";
    public Context mContext;
    private PulsateInboxManager mPulsateInboxManager;

    /**
     * Runs before any subclass field initializer, so subclass initializers can already use
     * mContext, as the simple variant's title default does.
     */
    public PulsateNotification() {
        this.mContext = PulsateInjector.INSTANCE.getAppContextComponent().applicationContext();
        this.mPulsateInboxManager = PulsateInjector.INSTANCE.getInboxManagerComponent().inboxManager();
    }

    /**
     * Shows nothing unless the inbox manager approves this GUID and type. Otherwise it loads both
     * images and builds the notification once the pair arrives.
     */
    public void createAndShow() {
        if (mPulsateInboxManager.shouldShowNotification(getNotificationGUID(), isTalk(), isSimplePush())) {
            final PulsateNotification notification = this;
            // zip waits for one item from each source and pairs them. Subscribing on the main
            // thread means both sources start their Glide requests there.
            Observable.zip(
                    this.getLargeIcon(),
                    this.getAttachmentImage(),
                    new BiFunction<PulsateNotificationImages, PulsateNotificationImages, PulsateNotificationImages>() {
                        public PulsateNotificationImages apply(PulsateNotificationImages iconNotificationImages, PulsateNotificationImages attachementNotificationImages)
                        {
                            // The inner class is non-static, so it needs an outer instance. The
                            // icon comes from the first source and the attachment from the second;
                            // the other field of each input is null.
                            return notification.new PulsateNotificationImages(iconNotificationImages.mLargeIcon, attachementNotificationImages.mAttachment);
                        }
                    })
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<PulsateNotificationImages>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(PulsateNotificationImages notificationImages) {
                    // Runs once per combined pair, so one notification is posted per createAndShow
                    // call that gets this far.
                    createNotification(notificationImages);

                }

                @Override
                public void onError(Throwable e) {
                    // An error ends the chain with nothing posted; it is only printed.
                    e.printStackTrace();
                }

                @Override
                public void onComplete() {
                }
            });
        }
    }

    /**
     * Builds and issues the notification. A repost with the same tag and id replaces an existing
     * one, so a repeated GUID updates its notification instead of adding another. The group
     * summary is posted just before the child. The vibration pattern waits 1000 ms, then vibrates
     * for 1000 ms.
     */
    private void createNotification(PulsateNotificationImages notificationImages) {
        //Get Default sound or custom sound from campaign
        Uri soundUri = getSoundUri();

        //Get Notification title
        String title = getTitle();

        //property to set icon
        int smallIcon = R.drawable.ic_notification;

        //Intent opened when the notification is clicked
        PendingIntent pendingIntentInbox = getPendingIntent();

        //init largeIcon and style
        Bitmap largeIcon;
        NotificationCompat.Style style;

        // create a big picture(with attachment) or big text style
        if(notificationImages.mAttachment != null) {
            // With an attachment, the picture also serves as the collapsed large icon.
            // bigLargeIcon(null) hides it in the expanded view, where the big picture already
            // shows it.
            largeIcon = notificationImages.mAttachment;
            style = new NotificationCompat.BigPictureStyle()
                    .setBigContentTitle(title)
                    .setSummaryText(mMessage)
                    .bigPicture(notificationImages.mAttachment)
                    .bigLargeIcon(null);
        } else {
            // Without an attachment, the bitmap from getLargeIcon is used and the full message
            // becomes expandable text.
            largeIcon = notificationImages.mLargeIcon;
            style = new NotificationCompat.BigTextStyle()
                    .setBigContentTitle(title)
                    .bigText(mMessage);
        }

        //create summary group notification
        createSummaryGroup();

        //set channel id
        String channelId = mContext.getString(R.string.pulsate_notification_channel_id);

        //Build Customer Notification
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, channelId)
                .setDeleteIntent(createOnDismissedIntent(mContext, getNotificationGUID()))
                .setContentIntent(pendingIntentInbox)
                .setSmallIcon(smallIcon)
                .setLargeIcon(largeIcon)
                .setContentTitle(title)
                .setContentText(mMessage)
                .setAutoCancel(true)
                .setVibrate(new long[] {1000, 1000})
                .setPriority(Notification.PRIORITY_HIGH)
                .setSound(soundUri)
                .setGroup(mGroup)
                .setStyle(style);

        // add notification buttons
        this.addButtonsToNotification(mBuilder);

        // Gets an instance of the NotificationManagerCompat service
        NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(mContext);

        // Builds the notification and issues it.
        mNotificationManager.notify("PULSATE", this.getNotificationGUID().hashCode(), mBuilder.build());
    }

    /**
     * Posts a group summary so grouped notifications collapse under one entry. It is skipped for
     * an empty group and below API 24.
     */
    private void createSummaryGroup(){
        if(mGroup.isEmpty()) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // Android version is lesser than 7.0 (API level 24)
            return;
        }

        String channelId = mContext.getString(R.string.pulsate_notification_channel_id);
        // The id is the group's hashCode under the same tag as the children. Every notification in
        // one group therefore shares a single summary, which is replaced on each post.
        Notification summaryNotification = new NotificationCompat.Builder(mContext, channelId)
                .setSubText(mGroup)
                .setSmallIcon(R.drawable.ic_notification)
                .setGroup(mGroup)
                .setGroupSummary(true)
                .build();

        // Gets an instance of the NotificationManagerCompat service
        NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(mContext);
        // Build the notification and issues it.
        mNotificationManager.notify("PULSATE", this.mGroup.hashCode(), summaryNotification);
    }

    /**
     * Broadcast to the dismiss receiver that carries the GUID. PendingIntent matching ignores
     * extras, so the GUID's hashCode as request code keeps each GUID apart. With flags 0, an
     * existing match keeps its original extras.
     */
    private PendingIntent createOnDismissedIntent(Context context, String notificationGuid) {
        Intent intent = new Intent(context, PulsateFirebaseDismissBroadcastReceiver.class);
        intent.putExtra("pulsateDissmisedGuid", notificationGuid);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(),
                notificationGuid.hashCode(), intent, 0);
        return pendingIntent;
    }

    /**
     * Picks the campaign GUID first, then the talk GUID. For example, cg "" and tg "t1" give "t1".
     * With both empty it returns the empty string.
     */
    private String getNotificationGUID() {
        if(!mCampaignGuid.isEmpty()) {
            return mCampaignGuid;
        }if(!mTalkGuid.isEmpty()) {
            return mTalkGuid;
        }
        return "";
    }

    /**
     * Loads the avatar URL circle-cropped. An empty URL, a failed load or a cleared load falls
     * back to the bundled large icon, so one item is always emitted.
     */
    private Observable<PulsateNotificationImages> getLargeIcon() {
        final PulsateNotification notification =  this;
        return Observable.create(new ObservableOnSubscribe<PulsateNotificationImages>() {
            @Override
            public void subscribe(final ObservableEmitter<PulsateNotificationImages> emitter) {
                if (!notification.getLargeIconUrl().isEmpty()) {
                    // circleCropTransform crops the avatar into a circle. Glide delivers these
                    // target callbacks on the main thread.
                    Glide.with(mContext)
                            .asBitmap()
                            .load(notification.getLargeIconUrl())
                            .apply( RequestOptions.circleCropTransform() )
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(
                                        @NonNull Bitmap resource,
                                        @Nullable Transition<? super Bitmap> transition) {
                                    emitter.onNext(new PulsateNotificationImages(resource, null));
                                    emitter.onComplete();
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {
                                    super.onLoadCleared(placeholder);

                                    //Fall back to the default large icon when the load is cleared
                                    emitDefaultLargeIcon(emitter);
                                }

                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    super.onLoadFailed(errorDrawable);

                                    //Fall back to the default large icon when the load fails
                                    emitDefaultLargeIcon(emitter);
                                }
                            });
                } else {
                    //Set default large icon if no image is found
                    emitDefaultLargeIcon(emitter);
                }
            }
        });
    }

    /**
     * Emits the bundled large icon and completes.
     */
    private void emitDefaultLargeIcon(ObservableEmitter<PulsateNotificationImages> emitter) {
        // Decodes the bundled drawable again on every call; nothing is cached here.
        Bitmap largeIcon = BitmapFactory.decodeResource(
                mContext.getResources(),
                R.drawable.ic_notification_large
        );
        emitter.onNext(new PulsateNotificationImages(largeIcon, null));
        emitter.onComplete();
    }

    /**
     * Emits one pair whose attachment is either the loaded picture or null. Only the exact
     * lowercase types "jpg" and "png" start a load; "JPG" or "gif" emit null at once. A failed or
     * cleared load also emits null, so zip still fires and the notification falls back to big-text
     * style.
     */
    private Observable<PulsateNotificationImages> getAttachmentImage() {
        final PulsateNotification notification =  this;
        return Observable.create(new ObservableOnSubscribe<PulsateNotificationImages>() {
            @Override
            public void subscribe(final ObservableEmitter<PulsateNotificationImages> emitter) {
                if (notification.getAttachmentType().equals("jpg") || notification.getAttachmentType().equals("png")) {
                    // overrideOf(600, 300) has Glide size the bitmap to 600 by 300 pixels,
                    // whatever the source image's size.
                    Glide.with(mContext)
                            .asBitmap()
                            .load(notification.getAttachmentUrl())
                            .apply(RequestOptions.overrideOf(600, 300))
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(
                                        @NonNull Bitmap resource,
                                        @Nullable Transition<? super Bitmap> transition) {
                                    emitter.onNext(new PulsateNotificationImages(null, resource));
                                    emitter.onComplete();
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {
                                    super.onLoadCleared(placeholder);
                                    emitter.onNext(new PulsateNotificationImages(null, null));
                                    emitter.onComplete();
                                }

                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    super.onLoadFailed(errorDrawable);
                                    emitter.onNext(new PulsateNotificationImages(null, null));
                                    emitter.onComplete();
                                }
                            });
                } else {
                    emitter.onNext(new PulsateNotificationImages(null, null));
                    emitter.onComplete();
                }
            }
        });
    }

    /**
     * Case-sensitive check: only "default" maps to the system ringtone.
     */
    private Uri getSoundUri() {
        if(mSound.equals("default")) {
            return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        } else {
            // raw resources are referenced without their file extension
            int extensionIndex = mSound.lastIndexOf('.');
            return Uri.parse("android.resource://"
                    + mContext.getPackageName()
                    + "/raw/"
                    + (extensionIndex < 0 ? mSound : mSound.substring(0, extensionIndex)));
        }
    }

    /**
     * Adds one action per parsed button and, when the subclass allows it, a reply action with text
     * input. Actions are added in that order.
     */
    private void addButtonsToNotification(NotificationCompat.Builder mBuilder) {
        if(!mButtons.isEmpty()) {
            Type listType = new TypeToken<ArrayList<PulsateNotificationButton>>() {
            }.getType();
            // Gson builds the list through the TypeToken's generic type; malformed JSON text makes
            // fromJson throw.
            List<PulsateNotificationButton> buttonsList = new Gson().fromJson(mButtons, listType);
            for (PulsateNotificationButton button : buttonsList) {
                Intent btnIntent = PulsateUtils.createNotificationPendingIntent(
                        mContext,
                        button.destination_type,
                        button.destination,
                        button.in_app_events,
                        mExpiry,
                        getNotificationGUID()
                );

                // The request code hashes the GUID plus the label, so buttons on one notification
                // get distinct PendingIntents; GUID "c1" with label "Yes" hashes "c1Yes".
                // FLAG_UPDATE_CURRENT swaps in the newest extras for a matching one.
                PendingIntent pendingBtnIntent = PendingIntent.getActivity(
                        mContext,
                        (getNotificationGUID() + button.label).hashCode(),
                        btnIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

                // Icon 0 means the action has no icon; known labels are shown as an emoji.
                mBuilder.addAction(new NotificationCompat.Action( 0, changeLabelToEmoji(button.label), pendingBtnIntent ));
            }
        }

        // An exact string comparison: the simple variant returns "false" and the talk variant
        // returns "true".
        if(this.getAllowReply().equals("true")) {
            // Key for the string that's delivered in the action's intent.
            String KEY_TEXT_REPLY = "key_text_reply";

            String replyLabel = mContext.getString(R.string.pulsate_reply_button_label);

            // The typed reply reaches the service intent's remote-input results under
            // KEY_TEXT_REPLY.
            RemoteInput remoteInput = new RemoteInput.Builder(KEY_TEXT_REPLY)
                    .setLabel(replyLabel)
                    .build();

            Intent btnIntent = PulsateUtils.getCallToActionService(
                    mContext,
                    getNotificationGUID(),
                    this.getReplyTarget()
            );

            // The request code is the GUID plus "reply", which keeps it apart from the button
            // intents of the same notification.
            PendingIntent pendingBtnIntent = PendingIntent.getService(
                    mContext,
                    (getNotificationGUID() + "reply").hashCode(),
                    btnIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );

            // The action title is the literal "Reply"; the resource string replyLabel is only the
            // input field's label.
            NotificationCompat.Action replyAction = new NotificationCompat.Action.Builder(
                    0,
                    "Reply",
                    pendingBtnIntent
            ).addRemoteInput(remoteInput).build();

            mBuilder.addAction(replyAction);
        }

    }

    /**
     * Maps five fixed label names to one emoji string each. Any other label, including a case
     * variant such as "emojilike", is returned unchanged.
     */
    private String changeLabelToEmoji(String label) {
        if(label.equals("EmojiLike")) {
            return "\uD83D\uDE00";
        } else if(label.equals("EmojiNeutral")) {
            return "\uD83D\uDE10";
        } else if(label.equals("EmojiDislike")) {
            return "\uD83D\uDE1E";
        } else if(label.equals("EmojiUpvote")) {
            return "\uD83D\uDC4D";
        } else if(label.equals("EmojiDownvote")) {
            return "\uD83D\uDC4E";
        } else {

            return label;
        }
    }

    @NonNull
    abstract PendingIntent getPendingIntent();
    @NonNull
    abstract String getTitle();
    @NonNull
    abstract String getAllowReply();
    @NonNull
    abstract String getReplyTarget();
    @NonNull
    abstract String getLargeIconUrl();
    /**
     * Both flags go only to the inbox manager's show check.
     */
    abstract boolean isTalk();
    abstract boolean isSimplePush();
    @NonNull
    abstract String getAttachmentType();
    @NonNull
    abstract String getAttachmentUrl();

    /**
     * Uses the label's string resource when labelRes is set. When it is 0, the label is read from
     * nonLocalizedLabel.
     */
    public String getApplicationName() {
        ApplicationInfo applicationInfo = mContext.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : mContext.getString(stringId);
    }

    /**
     * Holds the two bitmaps. Each source fills one field and leaves the other null, and
     * createNotification treats a null attachment as no picture.
     */
    class PulsateNotificationImages {
        public Bitmap mLargeIcon;
        public Bitmap mAttachment;

        public PulsateNotificationImages(Bitmap largeIcon, Bitmap attachment) {
            this.mLargeIcon = largeIcon;
            this.mAttachment = attachment;
        }
    }
}
