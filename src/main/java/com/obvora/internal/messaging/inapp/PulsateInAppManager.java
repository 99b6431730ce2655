/*
 * Shows one server-defined in-app message at a time over the current activity, either as a small
 * sliding banner or as a large card, each hosted in a PopupWindow. Callers set the activity and
 * the notification first, then call showInAppMessage. That method checks a busy flag and a stored
 * enable flag, then posts to the content view and picks a small personal, small corporate or big
 * layout from the notification's size and type strings. Small banners slide in and hide after a
 * timer or a swipe; big cards are built row by row from the front list sorted by position. Close
 * buttons, call-to-action taps, swipes, the timer and the big popup's own dismissal all end in
 * dismissInAppMessage, which cancels the timer, clears the message and the flag, and dismisses the
 * popup.
 */
package com.obvora.internal.messaging.inapp;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.obvora.R;
import com.obvora.databinding.BigInAppMessageWhiteBinding;
import com.obvora.databinding.SmallInAppCorporateMessageBinding;
import com.obvora.databinding.SmallInAppPersonalMessageBinding;
import com.obvora.internal.dagger.PulsateInjector;
import com.obvora.internal.data.network.entities.response.session.inappnotification.PulsateFrontAttr;
import com.obvora.internal.data.network.entities.response.session.inappnotification.PulsateFrontAttrEvents;
import com.obvora.internal.data.network.entities.response.session.inappnotification.PulsateInAppFront;
import com.obvora.internal.data.network.entities.response.session.inappnotification.PulsateInAppNotification;
import com.obvora.internal.data.preferences.PulsateSharedPreferences;
import com.obvora.internal.debug.PulsateDebugLogs;
import com.obvora.internal.pulsate.managers.PulsateManager;
import com.obvora.internal.util.PulsateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Process-wide singleton: ourInstance is created when the class is initialised, and its
 * constructor pulls collaborators from PulsateInjector, so the injector must be ready before first
 * access.
 */
public class PulsateInAppManager {

    private static final String LOG_TAG_INAPP = "PULSATE_IN_APP_MANAGER";
    /**
     * Key of the stored flag checked before each show; when the read returns false, nothing is
     * displayed and no state changes.
     */
    private static final String PREF_IN_APP_ENABLED = "PulsateInAppEnabled";
    /**
     * Matched with contains, not equals, so any size string containing this text takes the banner
     * path; every other size, including unknown ones, builds the big card.
     */
    private static final String SIZE_SMALL_IN_APP = "small";
    /**
     * Also matched with contains; a small message whose type lacks it uses the corporate layout,
     * which has no title view.
     */
    private static final String PERSONAL_IN_APP = "personal";
    /**
     * Compared with equals; any other position value places and animates the banner from the
     * bottom edge.
     */
    private static final String IN_APP_POSITION_TOP = "top";
    /**
     * Front types the small banner understands; addViewToCard matches the big card's types with
     * inline literals instead.
     */
    private static final String IN_APP_ADMIN_HEADER_WITH_MESSAGE = "admin_header_with_message";
    private static final String IN_APP_IMAGE_HEADER_WITH_MESSAGE = "image_header_with_message";
    private static final String IN_APP_CALLTOACTION = "call_to_action";

    private PulsateManager pulsateManager;
    private Context context;
    /**
     * Obtained once from the application context in the constructor and used for every inflation
     * in this class.
     */
    private final LayoutInflater layoutInflater;


    /**
     * Host for the popups, the UI-thread hops and the display size; only setCurrentActivity
     * assigns it, and this class never clears it.
     */
    Activity currentActivity = null;
    /**
     * Message being shown or about to be shown; dismissInAppMessage sets it to null, which is why
     * posted work and click listeners check it again before use.
     */
    PulsateInAppNotification mPulsateInAppNotification = null;
    /**
     * Set true in four places and reset to false only by dismissInAppMessage; while true,
     * showInAppMessage refuses to start another message.
     */
    private boolean popupvisible = false;
    /**
     * One popup shared by both message sizes; each create replaces it, and dismissInAppMessage
     * dismisses whichever one is current.
     */
    private PopupWindow popWindow;
    /**
     * Auto-hide timer for small banners; every restart cancels the previous timer, so only the
     * latest schedule can fire.
     */
    private Timer mSmallInAppTimer;
    private TimerTask mSmallInAppTimerTask;

    public static String json = "{\"created_at\":1499957087,\"guid\":\"-UBQUdgq\",\"position\":\"top\",\"size\":\"large\",\"type\":\"corporate\",\"campaign_guid\":\"iWNKARNc\",\"allow_reply\":true,\"front\":[{\"type\":\"image\",\"position\":0,\"attrs\":[{\"name\":\"android9.jpg\",\"image_url\":\"https://images.example/system/mobile/app/campaign/parts/images/5967/875f/636f/6ed4/b212/0500/original/android9.jpg?1499957087\",\"width\":800,\"height\":400}]},{\"type\":\"headline\",\"position\":1,\"attrs\":[{\"text\":\"This is a test headline\",\"placeholder\":\"Grab your users attention\"}]},{\"type\":\"text\",\"position\":2,\"attrs\":[{\"text\":\"This is a test text This is a test text This is a test text This is a test text This is a test text This is a test text This is a test text This is a test text This is a test text This is a test text This is a test text This is a test text This is a test text This is a test text This is a test text This is a test text This is a test text This is a test text \",\"placeholder\":\"Add 1 or 2 extra lines to make your notification tempting to tap!\"}]},{\"type\":\"call_to_action\",\"position\":3,\"attrs\":[{\"label\":\"View More\",\"destination_type\":\"dismiss\",\"in_app_events\":null,\"destination\":null}]}]}";
    private static final PulsateInAppManager ourInstance = new PulsateInAppManager();

    public static PulsateInAppManager getInstance() {
        return ourInstance;
    }

    /**
     * Resolves the manager, the application context and the inflater through PulsateInjector;
     * initInAppManagerComponent receives this instance before the other two lookups run.
     */
    public PulsateInAppManager() {
        PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_PULSATE_MANAGER,
                LOG_TAG_INAPP,
                "PulsateInAppManager()");

        PulsateInjector.INSTANCE.initInAppManagerComponent(this);
        this.pulsateManager = PulsateInjector.INSTANCE.getPulsateManagerComponent().pulsateManager();
        this.context = PulsateInjector.INSTANCE.getAppContextComponent().applicationContext();
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Must be called before showInAppMessage; a show request made without an activity is dropped,
     * not queued.
     */
    public void setCurrentActivity(Activity activity) {
        this.currentActivity = activity;
    }

    /**
     * Stores the message the next showInAppMessage call will display; the visible message's click
     * listeners read this same field when tapped.
     */
    public void setInAppMessage(PulsateInAppNotification inApp_) {
        mPulsateInAppNotification = inApp_;
    }

    // --------------------------IN APP -------------------------

    /**
     * showInAppMessage
     * Create layout according inapp message type
     *
     */
    public void showInAppMessage() {
        // Checks run in order: busy flag, activity, message, then the stored enable flag; a
        // failing check only logs and returns.
        PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_PULSATE_MANAGER,
                LOG_TAG_INAPP,
                "showInAppMessage()");

        // Only one message is shown at a time. The flag is set as soon as a message is scheduled
        // and cleared when that message is dismissed.
        if(popupvisible) {
            PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_PULSATE_MANAGER,
                    LOG_TAG_INAPP,
                    "popupvisible");
            return;
        }
        if(currentActivity == null) {
            PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_PULSATE_MANAGER,
                    LOG_TAG_INAPP,
                    "currentActivity == null");
            return;
        }
        if(mPulsateInAppNotification == null) {
            PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_PULSATE_MANAGER,
                    LOG_TAG_INAPP,
                    "mPulsateInAppNotification == null");
            return;
        }

        boolean inAppEnabled = PulsateSharedPreferences.getInstance().getBoolean(PREF_IN_APP_ENABLED, true, true);
        if(!inAppEnabled) {
            PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_PULSATE_MANAGER,
                    LOG_TAG_INAPP,
                    "!inAppEnabled");
            return;
        }

        // Get the content view
        View mainLayout = currentActivity.getWindow().getDecorView().findViewById(android.R.id.content);

        // Raised before the posted work runs, so a second call arriving before the layout is built
        // is rejected rather than creating a second popup.
        popupvisible = true;
        // Posting to the content view defers building until that view's message queue runs, so the
        // layout work happens on the main thread after the current call returns.
        mainLayout.post(() -> {
            // Example: size "small" with type "personal" inflates the personal banner with a title
            // view; size "small" with type "corporate" uses the corporate banner; size "large"
            // builds the big card.
            if (mPulsateInAppNotification.size.contains(SIZE_SMALL_IN_APP)) {
                PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_PULSATE_MANAGER,
                        LOG_TAG_INAPP,
                        "mPulsateInAppNotification.size.contains(small)");

                if (mPulsateInAppNotification.type.contains(PERSONAL_IN_APP)) {
                    PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_PULSATE_MANAGER,
                            LOG_TAG_INAPP,
                            "mPulsateInAppNotification.type.contains(personal)");

                    SmallInAppPersonalMessageBinding itemBinding = SmallInAppPersonalMessageBinding.inflate(layoutInflater);

                    // Passing a title view is what makes createSmallInAppViews fill the
                    // admin-header front for this layout.
                    createSmallInAppMessage(itemBinding.getRoot()
                            ,itemBinding.textAdminTitle
                            ,itemBinding.textMessage
                            ,itemBinding.imageAvatar
                            ,itemBinding.imageClose);

                } else {
                    PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_PULSATE_MANAGER,
                            LOG_TAG_INAPP,
                            "mPulsateInAppNotification.type.contains(corporate)");

                    SmallInAppCorporateMessageBinding itemBinding = SmallInAppCorporateMessageBinding.inflate(layoutInflater);

                    // Passing null for the title makes createSmallInAppViews skip admin headers
                    // and fill the image-header front instead.
                    createSmallInAppMessage(itemBinding.getRoot()
                            ,null
                            ,itemBinding.textMessage
                            ,itemBinding.imageAvatar
                            ,itemBinding.imageClose);

                }
            } else {
                PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_PULSATE_MANAGER,
                        LOG_TAG_INAPP,
                        "mPulsateInAppNotification.size.contains(big)");

                createBigInAppMessage();
            }
        });
    }

    // INAPP SMALL
    private void createSmallInAppMessage(View rootView
            , TextView inAppTitle
            , TextView inAppMessage
            , ImageView inAppAvatar
            , ImageView inAppCloseBtn){

        // Creates the popup sized to the measured banner, then on the UI thread fills the views,
        // starts the auto-hide timer and shows the popup.
        PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_PULSATE_MANAGER,
                LOG_TAG_INAPP,
                "createSmallInAppMessage()");

        // The popup must exist before showSmallInApp, which calls showAtLocation on popWindow.
        createPopupWindow(rootView);

        // runOnUiThread runs the block at once when already on the main thread, as it is when
        // reached from the block posted in showInAppMessage.
        currentActivity.runOnUiThread(() -> {
            // If the message was dismissed between the post and this point, nothing is filled,
            // timed or shown.
            if ((mPulsateInAppNotification == null) || (mPulsateInAppNotification.front == null)) {
                PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_PULSATE_MANAGER,
                        LOG_TAG_INAPP,
                        "mPulsateInAppNotification == null || mPulsateInAppNotification.front == null");

                return;
            }

            // Listeners and text go in first, then the timer starts, then the popup appears, so
            // the banner is complete when it becomes visible.
            createSmallInAppViews(rootView, inAppTitle, inAppMessage, inAppAvatar, inAppCloseBtn);
            createSmallInAppDismissTimer(rootView);
            showSmallInApp();
        });
    }

    /**
     * Walks the front list in stored order and fills the banner from the first attr of each front,
     * ignoring unknown types. It then wires the close button, the swipe listener and the slide-in
     * animation.
     */
    private void createSmallInAppViews(View rootView
            , TextView inAppTitle
            , TextView inAppMessage
            , ImageView inAppAvatar
            , ImageView inAppCloseBtn){

        PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_PULSATE_MANAGER,
                LOG_TAG_INAPP,
                "createSmallInAppViews()");

        // Unlike the big card, the banner does not sort fronts; a later front of the same kind
        // overwrites the text and image set by an earlier one.
        for (int i = 0; i < mPulsateInAppNotification.front.size(); i++) {
            PulsateInAppFront inAppFront = mPulsateInAppNotification.front.get(i);

            PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_PULSATE_MANAGER,
                    LOG_TAG_INAPP,
                    "Creating " + inAppFront.type);

            // A switch on a String compares with equals, so each front's type must be non-null.
            switch (inAppFront.type) {
                case IN_APP_ADMIN_HEADER_WITH_MESSAGE:
                    // The admin header is filled only when a title view exists, which is the
                    // personal layout.
                    if (inAppTitle != null) {
                        PulsateFrontAttr attrs = inAppFront.attrs.get(0);
                        String admin_avatar_url = attrs.admin.avatarUrl;
                        String admin_name = attrs.admin.name;
                        String admin_job_title = attrs.admin.getJobTitle();
                        String message_txt = attrs.message;

                        Glide.with(context)
                                .load(admin_avatar_url)
                                .apply(RequestOptions.circleCropTransform())
                                .into(inAppAvatar);

                        // Example: name "Ops" and job title "Lead" give "Ops, " followed by a grey
                        // font span, shown as "Ops, Lead"; an empty job title leaves just "Ops"
                        // and drops the span, so getJobTitle must return non-null.
                        String adminTitle = admin_name + ", ";
                        String adminJobTitle = "<font color='#999999'>" + admin_job_title + "</font>";

                        if (admin_job_title.isEmpty()) {
                            adminTitle = admin_name;
                            adminJobTitle = "";
                        }

                        // Html.fromHtml turns the font tag into a colour span over the job title.
                        inAppTitle.setText(Html.fromHtml(adminTitle + adminJobTitle));

                        inAppMessage.setText(message_txt);
                    }
                    break;

                case IN_APP_IMAGE_HEADER_WITH_MESSAGE:
                    // The image header is filled only for the corporate layout, which passes a
                    // null title view.
                    if (inAppTitle == null) {
                        PulsateFrontAttr attrs = inAppFront.attrs.get(0);
                        String image_url = attrs.imageUrl;
                        String message = attrs.message;

                        // Loads without the circle crop that admin avatars get.
                        Glide.with(context)
                                .load(image_url)
                                .into(inAppAvatar);

                        inAppMessage.setText(message);
                    }
                    break;

                case IN_APP_CALLTOACTION:
                    // Only the first attr drives the banner's action; the click listener below
                    // captures it.
                    final PulsateFrontAttr attrs = inAppFront.attrs.get(0);

                    // Tapping the message runs its call to action
                    rootView.setOnClickListener(v -> {
                        // Taps arriving after dismissal find the message cleared and do nothing,
                        // since the campaign guid is read from it.
                        if (mPulsateInAppNotification == null) {
                            return;
                        }

                        // Collects event values in attr order; a null events list gives an empty
                        // list rather than null.
                        List<String> in_app_events = new ArrayList<>();
                        if (attrs.inAppEvents != null) {
                            for (PulsateFrontAttrEvents pulsateFrontAttrEvent : attrs.inAppEvents) {
                                in_app_events.add(pulsateFrontAttrEvent.value);
                            }
                        }

                        // Open inApp destination
                        PulsateUtils.handleCallToAction(
                                null,
                                pulsateManager,
                                mPulsateInAppNotification.campaignGuid,
                                attrs.destinationType,
                                attrs.destination,
                                in_app_events);

                        // Dismisses after handing off the action, so the banner closes whatever
                        // the destination type.
                        dismissInAppMessage();
                    });
                    break;

                default:
                    break;
            }
        }

        // The close button is wired for every banner, whichever fronts were present.
        inAppCloseBtn.setOnClickListener(v -> dismissInAppMessage());

        // Position "top" picks DIRECTION_TOP and anything else DIRECTION_BOTTOM, matching the edge
        // showSmallInApp anchors the banner to.
        int DISMISS_DIRECTION =
                mPulsateInAppNotification.position.equals(IN_APP_POSITION_TOP) ?
                        PulsateInAppSwipeListener.DIRECTION_TOP :
                        PulsateInAppSwipeListener.DIRECTION_BOTTOM;

        // Each swipe event restarts the 6350 ms auto-hide countdown; a dismiss event closes the
        // message at once.
        rootView.setOnTouchListener(new PulsateInAppSwipeListener(DISMISS_DIRECTION) {
            @Override
            public void onSwipeEvent() {
                createSmallInAppDismissTimer(rootView);
            }

            @Override
            public void onDismissEvent() {
                dismissInAppMessage();
            }
        });

        // Posted so getHeight returns the laid-out height. The banner starts one full height
        // beyond its anchored edge and slides to 0 over 350 ms; for example, a 200 px banner at
        // the top starts at -200. Before Lollipop it simply appears in place.
        rootView.post(() -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                float show_y = 0;
                if (mPulsateInAppNotification.position.equals(IN_APP_POSITION_TOP)) {
                    show_y = -rootView.getHeight();
                } else {
                    show_y = rootView.getHeight();
                }

                rootView.setTranslationY(show_y);
                rootView.animate().setDuration(350).translationY(0);
            }
        });
    }

    /**
     * Restarts the auto-hide countdown: cancels any running timer, then schedules a one-shot task
     * on a new Timer whose thread is not a daemon.
     */
    private void createSmallInAppDismissTimer(View view){
        if(mSmallInAppTimer != null) {
            mSmallInAppTimer.cancel();
        }

        // A cancelled Timer cannot take new tasks, so a fresh one is built on every restart.
        mSmallInAppTimer = new Timer("mSmallInAppTimer",false);

        mSmallInAppTimerTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's background thread, so the animation is moved to
                // the UI thread.
                currentActivity.runOnUiThread(() -> {
                    // If the message was already cleared, show_y stays 0, the view does not move,
                    // and the animation end still calls dismissInAppMessage.
                    float show_y = 0;
                    if(mPulsateInAppNotification != null) {
                        if (mPulsateInAppNotification.position.equals(IN_APP_POSITION_TOP)) {
                            show_y = -view.getHeight();
                        } else {
                            show_y = view.getHeight();
                        }
                    }

                    // Slides the banner back past its edge over 350 ms, mirroring the slide-in,
                    // and dismisses when the animation ends.
                    view.animate()
                            .setDuration(350)
                            .translationY(show_y)
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    // A view reuses one property animator, so the listener is
                                    // cleared to keep later animate() calls on this view from
                                    // dismissing again.
                                    view.animate().setListener(null);
                                    dismissInAppMessage();
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {

                                }
                            });
                });
            }
        };

        // Fires once after 6350 ms; with the 350 ms slide-out, the banner closes about 6.7 s after
        // the countdown starts.
        mSmallInAppTimer.schedule(mSmallInAppTimerTask, 6350);
    }

    /**
     * Anchors the popup to the activity's content view at the top or bottom edge with no offset;
     * here a null position falls to the bottom branch.
     */
    private void showSmallInApp() {
        PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_PULSATE_MANAGER,
                LOG_TAG_INAPP,
                "showSmallInApp()");

        popupvisible = true;
        View v = currentActivity.getWindow().getDecorView().findViewById(android.R.id.content);

        if (mPulsateInAppNotification.position != null && mPulsateInAppNotification.position.equals(IN_APP_POSITION_TOP)) {
            PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_PULSATE_MANAGER,
                    LOG_TAG_INAPP,
                    "showSmallInApp() TOP");

            popWindow.showAtLocation(v, Gravity.TOP, 0, 0);
        } else {
            PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_PULSATE_MANAGER,
                    LOG_TAG_INAPP,
                    "showSmallInApp() BOTTOM");

            popWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        }
    }

    //INAPP BIG
    private void createBigInAppMessage(){

        // Builds the full-screen card: inflates it hidden, shows the popup at once, fills its rows
        // after layout, and reveals it when the last row has been laid out.
        PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_PULSATE_MANAGER,
                LOG_TAG_INAPP,
                "createBigInAppMessage()");

        BigInAppMessageWhiteBinding itemBinding = BigInAppMessageWhiteBinding.inflate(layoutInflater);
        // Kept invisible so the popup never shows a half-built card while the posted block adds
        // rows.
        itemBinding.getRoot().setVisibility(View.INVISIBLE);

        // Specify the size of the popup
        Display display = currentActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // The top level container view
        View v = currentActivity.getWindow().getDecorView().findViewById(android.R.id.content);

        // Create dialog popup
        popWindow = new PopupWindow(
                itemBinding.getRoot(),            // view container to participate in the popup
                size.x,               // width
                size.y - 10,          // height
                true    // focusable
        );
        // Any dismissal of this focusable popup, such as a back press, runs dismissInAppMessage,
        // so the message and the flag are cleared even without the close button.
        popWindow.setOnDismissListener(this::dismissInAppMessage);

        // Display the popup.
        popWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        // The flag is already true from showInAppMessage; it is set again after showAtLocation.
        popupvisible = true;

        // Fill the card once the root view has been laid out
        itemBinding.getRoot().post(() -> {
            // Runs after the root is laid out, so image rows can scale against its measured width.
            if (mPulsateInAppNotification.front == null) {
                return;
            }
            if (mPulsateInAppNotification.front.isEmpty()) {
                dismissInAppMessage();
                return;
            }

            // Sort the contents by position value
            Collections.sort(mPulsateInAppNotification.front, (o1, o2) -> {
                // Positions are compared as Double, so the order is numeric, and Collections.sort
                // is stable, so equal positions keep their list order. Example: positions 3, 0, 2,
                // 1 become 0, 1, 2, 3. The notification's own list is reordered in place.
                Double p1 = Double.valueOf(o1.position);
                Double p2 = Double.valueOf(o2.position);
                return p1.compareTo(p2);
            });

            for (int i = 0; i < mPulsateInAppNotification.front.size(); i++) {
                // Each front is added as visible: admin headers go into contentAdminHeader, other
                // rows into contentLayout, and buttons are looked up on the root.
                PulsateInAppFront inAppFront = mPulsateInAppNotification.front.get(i);

                // Adding views to in app message
                addViewToCard(inAppFront, itemBinding.contentAdminHeader, itemBinding.contentLayout, itemBinding.getRoot(), View.VISIBLE);

                // Show the in app message when the last view was added
                if (i == mPulsateInAppNotification.front.size() - 1) {
                    // Posting to contentLayout makes the card visible only after the rows just
                    // added have been laid out. An empty front list is dismissed before the loop.
                    itemBinding.contentLayout.post(() -> itemBinding.getRoot().setVisibility(View.VISIBLE));
                }
            }

            // The close listener is not attached when front is null or empty because of the early
            // returns.
            itemBinding.imageClose.setOnClickListener(v1 -> { dismissInAppMessage(); } );
        });
    }

    /**
     * Inflates one row for the front's type and fills it from its attrs. Admin headers attach to
     * headerLayout, image, headline and text rows are appended to contentLayout, and
     * call_to_action reveals one or two of the card's fixed buttons. Unknown types add nothing.
     */
    private void addViewToCard(PulsateInAppFront inAppFront, LinearLayout headerLayout, LinearLayout contentLayout, View view, int individialVis)
    {
        PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_PULSATE_MANAGER,
                LOG_TAG_INAPP,
                "addViewToCard() " + inAppFront.type);

        switch (inAppFront.type) {
            case "admin_header_with_message":
                if (headerLayout == null) {
                    return;
                }

                PulsateFrontAttr adminAttrs = inAppFront.attrs.get(0);
                String admin_avatar_url = adminAttrs.admin.avatarUrl;
                String admin_name = adminAttrs.admin.name;
                String admin_job_title = adminAttrs.admin.getJobTitle();
                String message = adminAttrs.message;

                // inflate with a root attaches the header and returns headerLayout itself, so the
                // following findViewById calls search the whole header container.
                View cardItemHeader = layoutInflater.inflate(R.layout.big_in_app_item_admin_header, headerLayout);

                final ImageView imageAvatar = (ImageView) cardItemHeader.findViewById(R.id.image_avatar);

                // Load the image from URL
                Glide.with(context)
                        .load(admin_avatar_url)
                        .apply(RequestOptions.circleCropTransform())
                        .into(imageAvatar);

                // Add admins name and title
                TextView admin_title = (TextView) cardItemHeader.findViewById(R.id.text_admin_title);

                String adminTitle = admin_name + ", ";
                // The colour int is concatenated in decimal and may be negative; for example,
                // opaque grey 0xFF999999 would appear as -6710887 inside the font tag.
                String adminJobTitle = "<font color='" + ContextCompat.getColor(context,R.color.pulsate_card_admin_title_text_color) + "'>" + admin_job_title + "</font>";

                if(admin_job_title.isEmpty()) {
                    adminTitle = admin_name;
                    adminJobTitle = "";
                }

                // Sets the base colour that the name part keeps; only the job-title span gets the
                // font colour.
                admin_title.setTextColor(ContextCompat.getColor(context,R.color.pulsate_card_admin_name_text_color));
                admin_title.setText(Html.fromHtml(adminTitle + adminJobTitle));

                // Admin message
                TextView text_message = (TextView) cardItemHeader.findViewById(R.id.text_message);
                text_message.setText(message);

                break;

            case "image":
                if (contentLayout == null) {
                    return;
                }

                PulsateFrontAttr imageAttrs = inAppFront.attrs.get(0);
                String image_url = imageAttrs.imageUrl;
                int image_width = imageAttrs.width;
                int image_height = imageAttrs.height;

                // Inflated unattached so it gets contentLayout's layout params, then appended at
                // the end, keeping rows in sorted order.
                View cardItemImage = layoutInflater.inflate(R.layout.card_item_image, contentLayout, false);
                contentLayout.addView(cardItemImage);

                // Callers pass View.VISIBLE, so each inflated row is shown as soon as it is added.
                cardItemImage.setVisibility(individialVis);

                final ImageView item_image = (ImageView) cardItemImage.findViewById(R.id.item_image);
                final ProgressBar progressBar = (ProgressBar) cardItemImage.findViewById(R.id.item_progress);

                // Calculate scaled height based on ratios of the inputted values
                float heightRatio = view.getWidth() / (float) image_width;
                int calculatedHeight = (int) (image_height * heightRatio);

                // Set the minimum height of the image view before loading the image
                item_image.setMinimumHeight(calculatedHeight);

                /* SUBSCRIBE TO LISTEN FOR WHEN GLIDE IS DONE LOADING THE IMAGE */
                RequestListener listener = new RequestListener <Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target <Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target <Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                };

                // Download the image using Glide
                Glide.with(context)
                        .load(image_url)
                        .listener(listener)
                        .into(item_image);

                break;

            // Headline and text rows follow the same steps: inflate unattached, append, show, then
            // set the first attr's text centred.
            case "headline":
                if (contentLayout == null) {
                    return;
                }

                PulsateFrontAttr headlineAttrs = inAppFront.attrs.get(0);
                String message_txt = headlineAttrs.text;

                View cardItemHeader2 = layoutInflater.inflate(R.layout.big_in_app_item_headline, contentLayout, false);
                contentLayout.addView(cardItemHeader2);

                cardItemHeader2.setVisibility(individialVis);

                final TextView item_text_header = (TextView) cardItemHeader2.findViewById(R.id.item_text_header);

                item_text_header.setText(message_txt);
                item_text_header.setGravity(Gravity.CENTER);

                break;

            case "text":
                if (contentLayout == null) {
                    return;
                }

                PulsateFrontAttr textAttrs = inAppFront.attrs.get(0);
                String text = textAttrs.text;

                View cardItemText = layoutInflater.inflate(R.layout.big_in_app_item_text, contentLayout, false);
                contentLayout.addView(cardItemText);

                cardItemText.setVisibility(individialVis);

                final TextView item_text = (TextView) cardItemText.findViewById(R.id.item_text);

                item_text.setText(text);
                item_text.setGravity(Gravity.CENTER);

                break;

            // One attr shows only the middle button. Otherwise attr 1 goes to the left button and
            // attr 0 to the right, so the two-button branch reads indexes 0 and 1 and ignores any
            // further attrs.
            case "call_to_action":
                List<PulsateFrontAttr> attr2 = inAppFront.attrs;

                if (attr2.size() == 1) {
                    final PulsateFrontAttr attr22222 = attr2.get(0);

                    // Buttons are fixed slots found on the card root, not inflated rows, so a
                    // second call_to_action front rewrites the same buttons.
                    Button btn_yes_no = (Button) view.findViewById(R.id.button_inapp_mid);

                    btn_yes_no.setVisibility(View.VISIBLE);
                    btn_yes_no.setText(attr22222.label);
                    // Collects the attr's event values, hands them with the campaign guid read at
                    // tap time to handleCallToAction, then dismisses the card.
                    btn_yes_no.setOnClickListener(v -> {
                        List<String> in_app_events = new ArrayList<>();

                        if (attr22222.inAppEvents != null) {
                            for (PulsateFrontAttrEvents pulsateFrontAttrEvent : attr22222.inAppEvents) {
                                in_app_events.add(pulsateFrontAttrEvent.value);
                            }
                        }

                        // Open inApp destination
                        PulsateUtils.handleCallToAction(
                                null,
                                pulsateManager,
                                mPulsateInAppNotification.campaignGuid,
                                attr22222.destinationType,
                                attr22222.destination,
                                in_app_events);

                        dismissInAppMessage();
                    });
                }
                else {
                    final PulsateFrontAttr message_attrs = attr2.get(1);

                    Button btn_no = (Button) view.findViewById(R.id.button_inapp_left);

                    btn_no.setVisibility(View.VISIBLE);
                    btn_no.setText(message_attrs.label);
                    // Same tap flow as the middle button, using the second attr.
                    btn_no.setOnClickListener(v -> {
                        List<String> in_app_events = new ArrayList<>();

                        if (message_attrs.inAppEvents != null) {
                            for (PulsateFrontAttrEvents pulsateFrontAttrEvent : message_attrs.inAppEvents) {
                                in_app_events.add(pulsateFrontAttrEvent.value);
                            }
                        }

                        // Open inApp destination
                        PulsateUtils.handleCallToAction(
                                null,
                                pulsateManager,
                                mPulsateInAppNotification.campaignGuid,
                                message_attrs.destinationType,
                                message_attrs.destination,
                                in_app_events);

                        dismissInAppMessage();
                    });

                    final PulsateFrontAttr attr_obj2 = attr2.get(0);

                    Button btn_yes = (Button) view.findViewById(R.id.button_inapp_right);


                    btn_yes.setVisibility(View.VISIBLE);
                    btn_yes.setText(attr_obj2.label);
                    // Same tap flow, using the first attr.
                    btn_yes.setOnClickListener(v -> {
                        List<String> in_app_events = new ArrayList<>();

                        if (attr_obj2.inAppEvents != null) {
                            for (PulsateFrontAttrEvents pulsateFrontAttrEvent : attr_obj2.inAppEvents) {
                                in_app_events.add(pulsateFrontAttrEvent.value);
                            }
                        }

                        // Open inApp destination
                        PulsateUtils.handleCallToAction(
                                null,
                                pulsateManager,
                                mPulsateInAppNotification.campaignGuid,
                                attr_obj2.destinationType,
                                attr_obj2.destination,
                                in_app_events);

                        dismissInAppMessage();
                    });
                }

                break;
        }
    }

    /**
     * CREATING INAPP POPUP
     * @param rootView the view shown inside the popup
     */
    private void createPopupWindow(View rootView) {
        // Measures the banner against the screen size, then builds a focusable popup as wide as
        // the screen and as tall as the measured height, and raises the busy flag.
        PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_PULSATE_MANAGER,
                LOG_TAG_INAPP,
                "createPopupWindow(View rootView)");

        // Plain pixel sizes passed to measure act as MeasureSpecs whose mode bits are zero, which
        // is UNSPECIFIED, so the measured height is the banner's natural height.
        Display display = currentActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // Measure the inputted view before the popup dialog
        rootView.measure(size.x, size.y);

        // Create dialog popup
        popWindow = new PopupWindow(
                rootView,
                size.x, // width
                rootView.getMeasuredHeight(), // height
                true // focusable
        );

        popupvisible = true;
    }


    public void dismissInAppMessage() {
        // Public, and reached from every close path in this class. For the big card,
        // popWindow.dismiss fires the dismiss listener, which enters this method a second time and
        // repeats the same resets.
        PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_PULSATE_MANAGER,
                LOG_TAG_INAPP,
                "dismissInAppMessage()");

        // Cancelling drops a task not yet run, so a banner closed early by a tap or a swipe is not
        // dismissed again by the timer.
        if(mSmallInAppTimer != null)
            mSmallInAppTimer.cancel();
        // Clearing the message makes pending posted work and later taps find null and stop, and
        // lets the next show pass its checks once a new message is set.
        mPulsateInAppNotification = null;
        popupvisible = false;

        if(popWindow != null)
            popWindow.dismiss();
    }
}
