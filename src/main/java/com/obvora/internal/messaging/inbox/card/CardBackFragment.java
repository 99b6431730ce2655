/*
 * Builds the back side of an inbox card and its call-to-action buttons. The card, its campaign id
 * and a reply flag come from setData or, after recreation, from the saved-state bundle where the
 * card is stored as JSON. onCreateView inflates a data-bound layout, and setupViews sets up the
 * header controls. createCard then sorts the card's back parts by position and has
 * createDynamicView append one view group per part to a vertical container. The buttons are filled
 * in only when the fragment's transition animation ends. Their click handlers use the managers
 * that onStart fetches from the injector.
 */
package com.obvora.internal.messaging.inbox.card;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.obvora.R;
import com.obvora.databinding.ActivityCardBackFragmentBinding;
import com.obvora.internal.dagger.PulsateInjector;
import com.obvora.internal.data.network.entities.response.inbox.cards.PulsateInboxCardResponse;
import com.obvora.internal.data.network.entities.response.inbox.cards.parts.PulsateInboxBackResponse;
import com.obvora.internal.data.network.entities.response.inbox.cards.parts.attrs.PulsateInboxAttrBackResponse;
import com.obvora.internal.data.network.entities.response.inbox.cards.parts.attrs.PulsateInboxAttrTableResponse;
import com.obvora.internal.data.network.entities.response.inbox.cards.parts.attrs.PulsateInboxInAppEventResponse;
import com.obvora.internal.messaging.inbox.PulsateInboxManager;
import com.obvora.internal.messaging.inbox.thread.CardThreadFragment;
import com.obvora.internal.pulsate.managers.PulsateManager;
import com.obvora.internal.util.PulsateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Displays one card's back; it has no factory, so the caller must call setData before the view is
 * created the first time.
 */
public final class CardBackFragment extends Fragment {

    /**
     * Fetched in onStart and passed to PulsateUtils.handleCallToAction by every call-to-action
     * click handler.
     */
    private PulsateManager manager;
    /**
     * Fetched in onStart; the reply click handler uses it to push the thread fragment.
     */
    private PulsateInboxManager mPulsateInboxManager;

    private ActivityCardBackFragmentBinding mBinding;

    /**
     * Set by setData or restored in onCreate; used both to hide the notification and to open the
     * thread.
     */
    private String campaignGuid;
    /**
     * Parsed card response; its back list drives both createCard and createCardButtons.
     */
    private PulsateInboxCardResponse card;
    /**
     * When false, setupViews removes the reply icon from the header.
     */
    private boolean allowReply;
    /**
     * Starts as an empty list and is replaced in createCardButtons by the attrs of the
     * call_to_action part; click handlers read it when clicked, not when attached.
     */
    private List<PulsateInboxAttrBackResponse> call_to_action = new ArrayList<PulsateInboxAttrBackResponse>();

    /**
     * Assigned in createCard before the part loop, because every createDynamicView case except the
     * admin header inflates through it.
     */
    private LayoutInflater layoutInflater;

    /**
     * Stores the references only; nothing is drawn until onCreateView, so this must run before the
     * fragment is added.
     */
    public void setData(String campaignGuid, boolean allowReply, PulsateInboxCardResponse card) {
        this.campaignGuid = campaignGuid;
        this.allowReply = allowReply;
        this.card = card;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no bundle this is a fresh creation, and the fields set by setData are kept.
        if (savedInstanceState != null) {
            this.campaignGuid = savedInstanceState.getString("campaignGuid");
            this.allowReply = savedInstanceState.getBoolean("allowReply");
            Gson gson = PulsateUtils.getGson();
            // The card was written as one JSON string by onSaveInstanceState with the same shared
            // Gson, so the restored object has the same back parts.
            this.card = gson.fromJson(savedInstanceState.getString("card"), PulsateInboxCardResponse.class);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Keys must match the ones read in onCreate: campaignGuid, allowReply and card.
        savedInstanceState.putString("campaignGuid", this.campaignGuid);
        savedInstanceState.putBoolean("allowReply", this.allowReply);
        Gson gson = PulsateUtils.getGson();
        savedInstanceState.putString("card", gson.toJson(this.card));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        mBinding = DataBindingUtil.inflate(inflater, R.layout.activity_card_back_fragment, container, false);

        // setupViews runs first so that its INVISIBLE avatar setting can be overridden by an admin
        // header part inside createCard.
        setupViews();
        // Builds all content views now; buttons wait for the transition animation to end.
        createCard();

        // Root of the binding, not a separately inflated view, so all binding fields refer to the
        // displayed layout.
        return mBinding.getRoot();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Loads whatever animation resource the transaction requests; enter is not checked, so the
        // listener is attached for both entering and leaving.
        Animation anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // The buttons are created at this point so that their slide-up starts after the card
            // transition rather than during it.
            @Override
            public void onAnimationEnd(Animation animation) {
                // Once the fragment animation ends, animate the call to action buttons onto the screen.
                createCardButtons();
            }
        });

        return anim;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Managers are looked up on every start; handlers attached earlier only read them on
        // click, after this has run.
        this.manager = PulsateInjector.INSTANCE.getPulsateManagerComponent().pulsateManager();
        this.mPulsateInboxManager = PulsateInjector.INSTANCE.getInboxManagerComponent().inboxManager();
        // Each time the card becomes visible, the notification for its campaign is hidden.
        this.mPulsateInboxManager.hideNotification(this.campaignGuid);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void setupViews() {
        // Hidden until an admin_header_with_message part turns it visible in createDynamicView.
        mBinding.textAdminAvatar.setVisibility(View.INVISIBLE);

        //back arrow above the card item
        mBinding.menuBackArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to the activity's back handling, so the back stack decides where the
                // user lands.
                getActivity().onBackPressed();
            }
        });

        // A GONE view takes no space and gets no clicks, so the listener set below has no effect
        // when replies are off.
        if(!allowReply) {
            this.mBinding.menuImageReply.setVisibility(View.GONE);
        }

        //goes to the thread screen above the card item
        mBinding.menuImageReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager manager = getActivity().getSupportFragmentManager();
                CardThreadFragment fragment = CardThreadFragment.getInstance(campaignGuid, -1);
                mPulsateInboxManager.addCardFragment(manager, fragment, true);
            }
        });

        //hide the call to action buttons until they are animated in
        mBinding.activityCardBackContent.buttonLeft.setVisibility(View.INVISIBLE);
        mBinding.activityCardBackContent.buttonRight.setVisibility(View.INVISIBLE);
        mBinding.activityCardBackContent.buttonMid.setVisibility(View.INVISIBLE);

        //change the color of the reply icon and the back arrow
        final PorterDuff.Mode mMode = PorterDuff.Mode.SRC_ATOP;
        int color = ContextCompat.getColor(getActivity(),R.color.pulsate_card_back_reply_icon_color);
        mBinding.menuImageReply.getDrawable().setColorFilter(color, mMode);

        color = ContextCompat.getColor(getActivity(),R.color.pulsate_back_button_color);
        final Drawable back_button = mBinding.menuBackArrow.getDrawable();
        back_button.setColorFilter(color, mMode);
        // Sets the tinted drawable back on the arrow view after the color filter is applied.
        mBinding.menuBackArrow.setImageDrawable(back_button);
    }

    private void createCardButtons() {
        // Reads the same back list that createCard has already sorted in place.
        List<PulsateInboxBackResponse> back = card.back;

        // Find the call to action that the back content contains.
        for (int i = 0; i < back.size(); i++) {
            for (int j = 0; j < back.size(); j++) {
                PulsateInboxBackResponse object = back.get(j);
                if (object.type.equals("call_to_action")) {
                    call_to_action = object.attrs;
                }
            }
        }

        // If no call to actions then don't show any buttons to user.
        if ((call_to_action == null) || (call_to_action.size() == 0)) {
            mBinding.activityCardBackContent.buttonLeft.setVisibility(View.GONE);
            mBinding.activityCardBackContent.buttonRight.setVisibility(View.GONE);
            mBinding.activityCardBackContent.buttonMid.setVisibility(View.GONE);
        } else {

            /* We have at least 1 call to action.
             * If only have 1 call to action then only display it on the middle button.
             */
            if (call_to_action.size() == 1) {
                mBinding.activityCardBackContent.buttonMid.setText(call_to_action.get(0).label);
                mBinding.activityCardBackContent.buttonMid.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The event values are collected on each click, so they reflect the list
                        // held by call_to_action at that moment.
                        List<String> in_app_events_list = new ArrayList<String>();

                        List<PulsateInboxInAppEventResponse> in_app_events = call_to_action.get(0).inAppEvents;
                        if(in_app_events != null) {
                            for (int i = 0; i < in_app_events.size(); i++) {
                                in_app_events_list.add(in_app_events.get(i).value);
                            }
                        }

                        // Hands the action's destination type, destination and collected event
                        // values to the shared handler, together with the activity and manager.
                        PulsateUtils.handleCallToAction(getActivity(), manager, "", call_to_action.get(0).destinationType, call_to_action.get(0).destination, in_app_events_list);
                    }
                });

                // Slide the button up into place.
                mBinding.activityCardBackContent.buttonMid.post(new Runnable() {
                    @Override
                    public void run() {
                        mBinding.activityCardBackContent.buttonMid.setTranslationY(mBinding.activityCardBackContent.buttonMid.getHeight());
                        mBinding.activityCardBackContent.buttonMid.setVisibility(View.VISIBLE);
                        mBinding.activityCardBackContent.buttonMid.animate().translationY(0).setDuration(300);
                        // Left and right stay INVISIBLE rather than GONE, so they keep their space
                        // and the middle button stays where the layout puts it.
                        mBinding.activityCardBackContent.buttonLeft.setVisibility(View.INVISIBLE);
                        mBinding.activityCardBackContent.buttonRight.setVisibility(View.INVISIBLE);
                    }
                });

            } else {

                /* More than 1 call to action.
                 * Display the first two on the left and right buttons.
                 */
                mBinding.activityCardBackContent.buttonLeft.setText(call_to_action.get(0).label);
                mBinding.activityCardBackContent.buttonLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<String> in_app_events_list = new ArrayList<String>();

                        List<PulsateInboxInAppEventResponse> in_app_events = call_to_action.get(0).inAppEvents;
                        if(in_app_events != null) {
                            for (int i = 0; i < in_app_events.size(); i++) {
                                in_app_events_list.add(in_app_events.get(i).value);
                            }
                        }

                        PulsateUtils.handleCallToAction(getActivity(), manager, "", call_to_action.get(0).destinationType, call_to_action.get(0).destination, in_app_events_list);
                    }
                });

                mBinding.activityCardBackContent.buttonRight.setText(call_to_action.get(1).label);
                mBinding.activityCardBackContent.buttonRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<String> in_app_events_list = new ArrayList<String>();

                        List<PulsateInboxInAppEventResponse> in_app_events = call_to_action.get(1).inAppEvents;
                        if(in_app_events != null) {
                            for (int i = 0; i < in_app_events.size(); i++) {
                                in_app_events_list.add(in_app_events.get(i).value);
                            }
                        }

                        PulsateUtils.handleCallToAction(getActivity(), manager, "", call_to_action.get(1).destinationType, call_to_action.get(1).destination, in_app_events_list);
                    }
                });

                // Slide both buttons up into place.
                mBinding.activityCardBackContent.buttonLeft.post(new Runnable() {
                    @Override
                    public void run() {
                        mBinding.activityCardBackContent.buttonLeft.setTranslationY(mBinding.activityCardBackContent.buttonLeft.getHeight());
                        mBinding.activityCardBackContent.buttonLeft.setVisibility(View.VISIBLE);
                        mBinding.activityCardBackContent.buttonRight.setTranslationY(mBinding.activityCardBackContent.buttonLeft.getHeight());
                        mBinding.activityCardBackContent.buttonRight.setVisibility(View.VISIBLE);
                        mBinding.activityCardBackContent.buttonRight.animate().translationY(0).setDuration(300);
                        mBinding.activityCardBackContent.buttonLeft.animate().translationY(0).setDuration(300);
                        mBinding.activityCardBackContent.buttonMid.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    private void createCard() {
        // Kept in the field so createDynamicView can inflate rows into the same container.
        layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Clearing first means rebuilding the view, for example after recreation, does not
        // duplicate rows.
        mBinding.activityCardBackContent.mainBackground.removeAllViews();

        List<PulsateInboxBackResponse> back = card.back;
        // Sorts card.back in place by ascending position, so the saved JSON and createCardButtons
        // also see this order.
        Collections.sort(back, new CardPartComparator());

        // One pass in position order, so views are appended top to bottom in that order.
        for (int i = 0; i < back.size(); i++) {
            PulsateInboxBackResponse object = back.get(i);
            createDynamicView(object, object.position);

            // Last item just add 1x vertical gap between last item and edge of fragment.
            if (i == (back.size()-1)) {
                layoutInflater.inflate(R.layout.card_item_margins, mBinding.activityCardBackContent.mainBackground);
            }
        }

    }

    /**
     * Most cases read only attrs.get(0). A type matching no case adds nothing. position is used
     * only by the image case.
     */
    private void createDynamicView(PulsateInboxBackResponse object, final int position) {

        switch (object.type) {
            // The admin header fills fixed views in the layout rather than adding rows to the
            // container.
            case "admin_header_with_message": {
                final PulsateInboxAttrBackResponse attrs = object.attrs.get(0);
                String admin_avatar_url = attrs.admin.avatarUrl;
                String message = attrs.message;

                // Glide loads the avatar with a circular crop; its request is tied to this
                // fragment's lifecycle.
                Glide.with(this)
                        .load(admin_avatar_url)
                        .apply(RequestOptions.circleCropTransform())
                        .into(mBinding.imageAdminAvatar);

                mBinding.textPersonalMessage.setText(message);
                mBinding.textAdminAvatar.setVisibility(View.VISIBLE);

                break;
            }
            case "heading":
                String text_heading = object.attrs.get(0).text;

                // Add a margin card item.
                layoutInflater.inflate(R.layout.card_item_margins, mBinding.activityCardBackContent.mainBackground);
                View cardItemHeadingText = layoutInflater.inflate(R.layout.card_item_heading, mBinding.activityCardBackContent.mainBackground);
                TextView headingTextView = (TextView) cardItemHeadingText.findViewById(R.id.item_text_heading);
                headingTextView.setGravity(Gravity.START);
                headingTextView.setText(text_heading);
                headingTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.pulsate_card_back_text_color));

                break;
            case "headline":
                String text_headline = object.attrs.get(0).text;

                // Add a margin card item.
                layoutInflater.inflate(R.layout.card_item_margins, mBinding.activityCardBackContent.mainBackground);
                View cardItemHeadlineText = layoutInflater.inflate(R.layout.card_item_headline, mBinding.activityCardBackContent.mainBackground);
                TextView headlineTextView = (TextView) cardItemHeadlineText.findViewById(R.id.item_text_header);
                headlineTextView.setGravity(Gravity.START);
                headlineTextView.setText(text_headline);
                headlineTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.pulsate_card_back_text_color));

                break;
            case "text":
                String text_text = object.attrs.get(0).text;

                // Add a margin card item.
                layoutInflater.inflate(R.layout.card_item_margins, mBinding.activityCardBackContent.mainBackground);
                View cardItemText = layoutInflater.inflate(R.layout.card_item_text, mBinding.activityCardBackContent.mainBackground);
                TextView textView = (TextView) cardItemText.findViewById(R.id.item_text);
                textView.setText(text_text);
                textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.pulsate_card_back_text_color));

                break;
            case "image":
                List<PulsateInboxAttrBackResponse> attrsList = object.attrs;
                PulsateInboxAttrBackResponse attrs = attrsList.get(0);

                final String image_url = attrs.imageUrl;
                final int image_width = attrs.width;
                final int image_height = attrs.height;

                // First position no margin above the image wanted.
                if (position != 0) {
                    //Top margin added
                    layoutInflater.inflate(R.layout.card_item_margins, mBinding.activityCardBackContent.mainBackground);
                }

                // The progress bar in this layout stays visible until Glide reports the image is
                // ready.
                final View cardItemImage = layoutInflater.inflate(R.layout.card_item_image, mBinding.activityCardBackContent.mainBackground);

                final ImageView item_imageView = (ImageView) cardItemImage.findViewById(R.id.item_image);
                final ProgressBar progressBar = (ProgressBar) cardItemImage.findViewById(R.id.item_progress);

                final Runnable o;
                // Posted so that the container has been measured and getWidth returns its real
                // width.
                mBinding.activityCardBackContent.mainBackground.post(o = new Runnable() {
                    @Override
                    public void run() {

                        //calculate scale based on the container width
                        float scale = (float) mBinding.activityCardBackContent.mainBackground.getWidth() / (float) image_width;
                        // The minimum height reserves the scaled space before the bitmap arrives,
                        // so rows below do not jump when it loads.
                        item_imageView.setMinimumHeight((int) (image_height * scale));

                        // The request is tied to this fragment, not the activity, so it follows
                        // the fragment's lifecycle.
                        Glide.with(CardBackFragment.this).load(image_url)
                                .apply(RequestOptions.centerCropTransform())
                                .apply(RequestOptions.overrideOf(mBinding.activityCardBackContent.mainBackground.getWidth(), (int) (image_height * scale)))
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        // Returning false leaves failure handling to Glide; the
                                        // progress bar is not hidden on this path.
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        // Returning false after hiding the spinner lets Glide
                                        // still set the drawable on the target.
                                        progressBar.setVisibility(View.GONE);
                                        return false;
                                    }
                                }).into(item_imageView);
                    }
                });

                break;
            case "divider":
                // Add a divider card item.
                layoutInflater.inflate(R.layout.card_item_divider, mBinding.activityCardBackContent.mainBackground);

                break;
            case "table":
                List<PulsateInboxAttrBackResponse> attrsList1 = object.attrs;
                PulsateInboxAttrBackResponse attrs1 = attrsList1.get(0);

                // Each row supplies one label and one value, and each row becomes a single
                // TextView.
                List<PulsateInboxAttrTableResponse> rows = attrs1.rows;

                // Add a margin card item.
                layoutInflater.inflate(R.layout.card_item_margins, mBinding.activityCardBackContent.mainBackground);
                View cardItemTable = layoutInflater.inflate(R.layout.card_item_table, mBinding.activityCardBackContent.mainBackground);

                LinearLayout linear = (LinearLayout) cardItemTable.findViewById(R.id.table_layout);

                for (int i = 0; i < rows.size(); i++) {
                    PulsateInboxAttrTableResponse tableObject = rows.get(i);

                    // The label and value are each wrapped in a font tag whose color attribute is
                    // the color resource's int value.
                    String label = "<font color='" + ContextCompat.getColor(getActivity(), R.color.pulsate_card_back_table_label_text_color) + "'>" + tableObject.label + "</font>";
                    String value = "<font color='" + ContextCompat.getColor(getActivity(), R.color.pulsate_card_back_table_value_text_color) + "'>" + tableObject.value + "</font>";

                    TextView text_label = new TextView(getActivity());
                    // The first row has no top padding; later rows get 10 raw pixels, not a
                    // density-scaled value.
                    if (i == 0) {
                        text_label.setPadding(0, 0, 0, 0);
                    } else {
                        text_label.setPadding(0, 10, 0, 0);
                    }

                    // 16 sp text, kept to one line and cut with an ellipsis at the end when label
                    // plus value are too wide.
                    text_label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    text_label.setMaxLines(1);
                    text_label.setEllipsize(TextUtils.TruncateAt.END);
                    // Five non-breaking spaces keep a fixed gap between label and value that HTML
                    // parsing would otherwise collapse.
                    text_label.setText(Html.fromHtml(label + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + value));
                    linear.addView(text_label);
                }

                break;
        }
    }

    //compare to sort the back attributes according to position
    private class CardPartComparator implements Comparator<PulsateInboxBackResponse> {
        @Override
        public int compare(PulsateInboxBackResponse object1, PulsateInboxBackResponse object2) {
            int position1 = object1.position;
            int position2 = object2.position;
            return Integer.signum(position1 - position2);
        }
    }
}
