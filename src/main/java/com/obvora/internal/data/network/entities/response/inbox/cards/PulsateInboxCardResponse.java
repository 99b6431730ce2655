/*
 * Builds and wires the inbox card view for one campaign, deserialized by Gson from the server's
 * front and back parts and read state. Callers run setupCard first, which stores the adapter,
 * managers, activity, holder and inflater and sets up the buttons and date; setupFront relies on
 * those fields and then fills the card body from the sorted front parts. Every click handler
 * shares the static InboxRecyclerAdapter.clickingEnabled flag as a one-second debounce across all
 * cards. Call-to-action clicks send in-app events and record the user action, then open a
 * card-back fragment, a browser URL or a deeplink, and finally mark the campaign read and refresh
 * the row.
 */
package com.obvora.internal.data.network.entities.response.inbox.cards;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obvora.R;
import com.obvora.internal.data.network.entities.response.inbox.cards.parts.PulsateInboxBackResponse;
import com.obvora.internal.data.network.entities.response.inbox.cards.parts.PulsateInboxFrontResponse;
import com.obvora.internal.data.network.entities.response.inbox.cards.parts.attrs.PulsateInboxAttrAdminResponse;
import com.obvora.internal.data.network.entities.response.inbox.cards.parts.attrs.PulsateInboxAttrFrontResponse;
import com.obvora.internal.debug.PulsateDebugLogs;
import com.obvora.internal.messaging.inbox.InboxRecyclerAdapter;
import com.obvora.internal.messaging.inbox.PulsateInboxManager;
import com.obvora.internal.messaging.inbox.card.CardBackFragment;
import com.obvora.internal.messaging.inbox.thread.CardThreadFragment;
import com.obvora.internal.messaging.inbox.utils.CardPartComparator;
import com.obvora.internal.messaging.inbox.utils.InboxViewHolders;
import com.obvora.internal.pulsate.managers.PulsateManager;
import com.obvora.internal.util.PulsateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Inbox item of card type; lastInteractionAt and userMessagesUnread used below are inherited from
 * PulsateInboxItemResponse.
 */
public class PulsateInboxCardResponse extends PulsateInboxItemResponse {
    /**
     * When true, the reply button reads as a conversation (view conversation, or a new-message
     * count) instead of a plain reply label.
     */
    @Expose
    @SerializedName("is_both_replied")
    public Boolean isBothReplied = false;

    /**
     * Drives the active or inactive colour of the right-hand buttons; any call-to-action click
     * sets it to false.
     */
    @Expose
    @SerializedName("is_campaign_unread")
    public Boolean isCampaignUnread = true;

    @Expose
    @SerializedName("last_sender")
    public String lastSender = "";

    /**
     * Key used when archiving, saving user actions and opening the thread or back fragments.
     */
    @Expose
    @SerializedName("campaign_guid")
    public String campaignGuid = "";

    /**
     * When false, setupCardButtons never calls updateCardReplyButton, so the reply button stays
     * hidden and btnYesNo stays visible.
     */
    @Expose
    @SerializedName("allow_reply")
    public Boolean allowReply = true;

    /**
     * Card parts for the front face; setupFront sorts them in place and maps each type to a
     * section of the layout.
     */
    @Expose
    @SerializedName("front")
    public List<PulsateInboxFrontResponse> front = new ArrayList<>();

    @Expose
    @SerializedName("back")
    public List<PulsateInboxBackResponse> back = new ArrayList<>();

    /**
     * View-side state, all assigned by setupCard and reused by the click listeners created
     * afterwards.
     */
    AppCompatActivity activity;
    InboxViewHolders.CardViewHolder holder;
    private InboxRecyclerAdapter adapter;
    private PulsateInboxManager inboxManager;
    private PulsateManager pulsateManager;
    private LayoutInflater layoutInflater;


    /**
     * Must run before setupFront: it stores the collaborators that every other method reads, then
     * configures buttons and the date row for the current holder.
     */
    public void setupCard(InboxRecyclerAdapter adapter,
                          PulsateManager pulsateManager,
                          PulsateInboxManager inboxManager,
                          AppCompatActivity activity,
                          InboxViewHolders.CardViewHolder holder,
                          LayoutInflater layoutInflater) {
        this.adapter = adapter;
        this.inboxManager = inboxManager;
        this.pulsateManager = pulsateManager;
        this.activity = activity;
        this.holder = holder;
        this.layoutInflater = layoutInflater;

        // Buttons are set up before the date; the two touch separate views, so this order has no
        // effect on the result.
        setupCardButtons();
        setupCardDate();
    }

    //This is the main function which is responsible for handling front of card
    public void setupFront() {
        // Clears any call-to-action listener left on the holder from an earlier bind;
        // setupCardCallToAction sets it again only when a call_to_action part exists.
        holder.binding.cardContent.cardView.setOnClickListener(null);

        //If front doesn't have any element
        if (front == null) {
            return;
        }

        // A tagged placeholder marking where a spacer belongs; it is never added itself, the
        // rebuild loop swaps each occurrence for an inflated card_item_margins layout.
        View margin = new View(this.activity);
        margin.setTag("margin");

        //Sort the card parts
        Collections.sort(front, new CardPartComparator());
        // Ordered sequence of section views and margin markers that the rebuild loop turns into
        // the container's children.
        List<View> viewList = new ArrayList<>();

        for (int i = 0; i < front.size(); i++) {
            PulsateInboxFrontResponse frontElement = front.get(i);
            // Each part type shows its fixed section of the layout and fills it from the part's
            // first attr.
            if (frontElement.type.equals("admin_header_with_message")) {
                holder.binding.cardContent.layoutAdminHeader.setVisibility(View.VISIBLE);
                setupCardAdminHeaderWithMessage(frontElement);
                viewList.add(holder.binding.cardContent.layoutAdminHeader);


            } else if (frontElement.type.equals("headline")) {
                holder.binding.cardContent.layoutHeadline.setVisibility(View.VISIBLE);
                setupCardHeadline(frontElement);
                // A headline second from the end gets a margin on both sides, otherwise only
                // before it; with four parts, a headline at index 2 yields margin, headline,
                // margin.
                if (i == front.size() - 2) {
                    viewList.add(margin);
                    viewList.add(holder.binding.cardContent.layoutHeadline);
                    viewList.add(margin);
                } else {
                    viewList.add(margin);
                    viewList.add(holder.binding.cardContent.layoutHeadline);
                }

            } else if (frontElement.type.equals("text")) {
                holder.binding.cardContent.layoutText.setVisibility(View.VISIBLE);
                setupCardText(frontElement);
                if (i == front.size() - 2) {
                    viewList.add(margin);
                    viewList.add(holder.binding.cardContent.layoutText);
                    viewList.add(margin);
                } else {
                    viewList.add(margin);
                    viewList.add(holder.binding.cardContent.layoutText);
                }

            } else if (frontElement.type.equals("image")) {
                // Only the first attr is read; an empty attrs list throws here.
                List<PulsateInboxAttrFrontResponse> attrsList = frontElement.attrs;
                PulsateInboxAttrFrontResponse attrs = attrsList.get(0);
                holder.binding.cardContent.layoutImage.setVisibility(View.VISIBLE);
                // Any URL containing .gif goes to the WebView section so the animation plays;
                // other images go through Glide into the image section.
                if (attrs.imageUrl.contains(".gif")) {
                    setupGif(frontElement);
                    // Images at index 0, 1 or the last index get no leading margin; with five
                    // parts, an image at index 2 or 3 is preceded by a margin.
                    if (i == 0 || i == 1 || i == front.size() - 1) {
                        viewList.add(holder.binding.cardContent.layoutWebview);
                    } else {
                        viewList.add(margin);
                        viewList.add(holder.binding.cardContent.layoutWebview);
                    }
                } else {
                    setupCardImage(frontElement);
                    if (i == 0 || i == 1 || i == front.size() - 1) {

                        viewList.add(holder.binding.cardContent.layoutImage);
                    } else {
                        viewList.add(margin);
                        viewList.add(holder.binding.cardContent.layoutImage);
                    }
                }


            } else if (frontElement.type.equals("call_to_action")) {
                // Adds no view to the body; it only attaches click listeners and button labels.
                setupCardCallToAction(frontElement);
            }

            // The container is cleared and rebuilt from viewList on every pass of the outer loop,
            // so after the last part it holds the full sequence.
            holder.binding.cardContent.layoutCardContent.removeAllViews();
            for (int j = 0; j < viewList.size(); j++) {
                // Real section views are added at index j; anything tagged margin is replaced by
                // inflating the spacer layout, which attaches it to the end of the container.
                if (viewList.get(j) == null || viewList.get(j).getTag() == null || !viewList.get(j).getTag().equals("margin")) {
                    holder.binding.cardContent.layoutCardContent.addView(viewList.get(j), j);
                } else {
                    this.layoutInflater.inflate(R.layout.card_item_margins, holder.binding.cardContent.layoutCardContent);
                }
            }

        }

    }

    /**
     * Resets the button row to its non-reply state: reply and once-off buttons hidden, the
     * view-more button shown, then switches to the reply layout only when replies are allowed.
     */
    private void setupCardButtons() {
        //hide reply button
        holder.binding.cardContent.btnNo.setTextColor(ContextCompat.getColor(this.activity, R.color.pulsate_card_reply_text_color));
        holder.binding.cardContent.btnNo.setVisibility(View.GONE);

        // Hide once-off buttons
        holder.binding.cardContent.btnYes.setVisibility(View.GONE);

        // Make the view more button available
        holder.binding.cardContent.btnYesNo.setVisibility(View.VISIBLE);

        // Colours reflect isCampaignUnread even when btnYes is hidden, so they are right if the
        // reply layout shows it later.
        updateCardViewMoreButton();

        // Make the reply button available
        if (allowReply) {
            updateCardReplyButton();
        }

        //Setup the click listener to the delete button
        holder.binding.imageButtonDelete.setOnClickListener(v -> {

            // Static flag shared by every card; while false any card button click is ignored.
            if (!InboxRecyclerAdapter.clickingEnabled) {
                return;
            }

            InboxRecyclerAdapter.clickingEnabled = false;

            // Non-daemon timer that turns clicking back on after 1000 ms and then cancels itself,
            // ending its thread; the task runs on the timer thread, not the main thread.
            Timer buttonTimerClickable = new Timer("clickingEnabled", false);
            buttonTimerClickable.schedule(new TimerTask() {
                @Override
                public void run() {
                    InboxRecyclerAdapter.clickingEnabled = true;
                    buttonTimerClickable.cancel();
                }
            }, 1000);

            // Delete selected card
            adapter.removeItemFromList(holder.getAdapterPosition());
            // Removes the row from the adapter's list first, then tells the RecyclerView so it
            // animates the removal.
            adapter.notifyItemRemoved(holder.getAdapterPosition());
            // Archives the campaign on the inbox manager with the card type.
            inboxManager.archiveInboxItem(campaignGuid, "card");

            // Load more data if the list has less than 4 items
            if (adapter.getInboxObjects().size() <= 3) {
                inboxManager.loadMoreData();
            }

        });

    }

    /**
     * Shows the relative time of the last interaction, hidden for a single-card inbox or when
     * lastInteractionAt is -1.
     */
    private void setupCardDate() {
        holder.binding.cardDate.dateCardView.setVisibility(View.VISIBLE);
        if (InboxRecyclerAdapter.singleCard) {
            holder.binding.cardDate.dateCardView.setVisibility(View.GONE);
        }

        // -1 marks a card with no interaction time; the text below is still set but the row stays
        // hidden.
        if (lastInteractionAt == -1L) {
            holder.binding.cardDate.dateCardView.setVisibility(View.GONE);
        }

        // lastInteractionAt is in seconds and DateUtils expects milliseconds, hence the factor of
        // 1000.
        if (DateUtils.getRelativeTimeSpanString(lastInteractionAt * 1000L).equals("0 minutes ago")) {
            holder.binding.cardDate.textDate.setText("Just now");
            holder.binding.cardDate.textDate.setTextColor(Color.parseColor("#bcbdbf"));

        } else {
            // Shortens units, e.g. 5 minutes ago becomes 5 mins ago and 1 minute ago becomes 1 min
            // ago; hour and day strings pass through unchanged.
            String date =
                    DateUtils.getRelativeTimeSpanString(lastInteractionAt * 1000L).toString();
            holder.binding.cardDate.textDate.setText(date.replace("minutes", "mins")
                    .replace("minute", "min"));
            holder.binding.cardDate.textDate.setTextColor(Color.parseColor("#bcbdbf"));

        }
    }

    /**
     * Chooses active colours for unread campaigns and inactive colours once read; both right-hand
     * buttons are recoloured so whichever is visible matches.
     */
    private void updateCardViewMoreButton() {
        if (!isCampaignUnread) {
            holder.binding.cardContent.btnYes.setTextColor(ContextCompat.getColor(this.activity, R.color.pulsate_card_inactive_right_button_text_color));
            holder.binding.cardContent.btnYesNo.setTextColor(ContextCompat.getColor(this.activity, R.color.pulsate_card_inactive_right_button_text_color));
        } else {
            holder.binding.cardContent.btnYes.setTextColor(ContextCompat.getColor(this.activity, R.color.pulsate_card_active_right_button_text_color));
            holder.binding.cardContent.btnYesNo.setTextColor(ContextCompat.getColor(this.activity, R.color.pulsate_card_active_right_button_text_color));
        }
    }

    /**
     * Switches the row to its reply layout (reply plus once-off button, view-more hidden) and sets
     * the reply label from the unread count and isBothReplied; also called again after a click
     * resets the count.
     */
    public void updateCardReplyButton() {

        // Make the reply button available
        holder.binding.cardContent.btnNo.setVisibility(View.VISIBLE);

        // Make once-off buttons available
        holder.binding.cardContent.btnYes.setVisibility(View.VISIBLE);
        holder.binding.cardContent.btnYesNo.setVisibility(View.GONE);

        //handle reply button click event
        holder.binding.cardContent.btnNo.setOnClickListener(v -> {

            // Same one-second shared debounce as the delete button.
            if (!InboxRecyclerAdapter.clickingEnabled) {
                return;
            }

            InboxRecyclerAdapter.clickingEnabled = false;

            Timer buttonTimerClickable = new Timer("clickingEnabled", false);
            buttonTimerClickable.schedule(new TimerTask() {
                @Override
                public void run() {
                    InboxRecyclerAdapter.clickingEnabled = true;
                    buttonTimerClickable.cancel();
                }
            }, 1000);

            // Read before any refresh so the thread fragment receives the position this card had
            // at click time.
            int position = holder.getAdapterPosition();

            // Clearing the unread count before opening the thread makes the refreshed label drop
            // the count, e.g. 2 new messages turns into view conversation.
            if (userMessagesUnread != 0) {

                // Reset the number of unread messages to 0
                userMessagesUnread = 0;

                // Update the reply state
                updateCardReplyButton();

                // Notify the card has updated
                adapter.notifyItemChanged(position);

            }

            // Get the position of the card
            int[] location = new int[2];
            holder.binding.cardContent.cardView.getLocationOnScreen(location);
            int height = holder.binding.cardContent.cardView.getHeight();
            int width = holder.binding.cardContent.cardView.getWidth();

            // Open the fragment
            Fragment fragment = CardThreadFragment.getInstance(campaignGuid, position);
            LoadFragment(fragment);

        });

        // Handle unread messages
        if (userMessagesUnread != 0) {
            // With unread messages, a conversation both sides replied to shows a bullet and the
            // count, e.g. 3 with the plural label, 1 with the singular label; otherwise the plain
            // reply label.
            if (isBothReplied) {
                String txt_update = this.activity.getString(R.string.pulsate_new_messages_button_label);
                if (userMessagesUnread == 1) {
                    txt_update = this.activity.getString(R.string.pulsate_new_message_button_label);
                }

                // Builds the label as a bullet, two spaces, the count, a space and the label.
                holder.binding.cardContent.btnNo.setText("\u25CF " + " " + userMessagesUnread + " " + txt_update);
                holder.binding.cardContent.btnNo.setTextColor(ContextCompat.getColor(this.activity, R.color.pulsate_thread_card_new_message_text_color));
            } else {
                holder.binding.cardContent.btnNo.setText(this.activity.getString(R.string.pulsate_reply_button_label));
                holder.binding.cardContent.btnNo.setTextColor(ContextCompat.getColor(this.activity, R.color.pulsate_thread_card_new_message_text_color));
            }
        } else {
            // No unread messages: the conversation label only once both sides have replied,
            // otherwise the reply label, both in the normal reply colour.
            if (isBothReplied) {
                holder.binding.cardContent.btnNo.setText(this.activity.getString(R.string.pulsate_view_conversation_button_label));
                holder.binding.cardContent.btnNo.setTextColor(ContextCompat.getColor(this.activity, R.color.pulsate_card_reply_text_color));
            } else {
                holder.binding.cardContent.btnNo.setText(this.activity.getString(R.string.pulsate_reply_button_label));
                holder.binding.cardContent.btnNo.setTextColor(ContextCompat.getColor(this.activity, R.color.pulsate_card_reply_text_color));
            }
        }

    }


    /**
     * Fills the admin header from the first attr: initials as fallback text, avatar loaded by
     * Glide with a circle crop, and a bold name optionally followed by the job title.
     */
    private void setupCardAdminHeaderWithMessage(PulsateInboxFrontResponse frontElement) {

        PulsateInboxAttrFrontResponse attrs = frontElement.attrs.get(0);

        PulsateInboxAttrAdminResponse admin = attrs.admin;
        String admin_avatar_url = admin.avatarUrl;
        String admin_name = admin.name;
        // Must not be null, since isEmpty is called on it below.
        String admin_job_title = admin.getJobTitle();
        String message = attrs.message;

        ImageView admin_avatar = holder.binding.cardContent.imageAvatar;
        TextView text_avatar = holder.binding.cardContent.textAvatar;
        TextView text_admin_title = holder.binding.cardContent.textAdminTitle;
        TextView text_message = holder.binding.cardContent.textMessage;

        text_avatar.setText(PulsateUtils.getInitials(admin_name));
        Glide.with(this.activity).load(admin_avatar_url).apply(RequestOptions.circleCropTransform()).into(admin_avatar);

        // Markup parsed by Html.fromHtml so only the name is bold.
        String first = "<b>" + admin_name + "</b>";

        String next = "";

        // The separator and the coloured job title are appended only when a title exists, so a
        // missing title leaves just the bold name.
        if (!admin_job_title.isEmpty()) {
            next = " - <font color='" + ContextCompat.getColor(this.activity, R.color.pulsate_card_admin_title_text_color) + "'>" + admin_job_title + "</font>";
        }

        text_admin_title.setTextColor(ContextCompat.getColor(this.activity, R.color.pulsate_card_admin_name_text_color));
        text_admin_title.setText(Html.fromHtml(first + next));

        text_message.setText(message);
        text_message.setTextColor(ContextCompat.getColor(this.activity, R.color.pulsate_card_text_color));
    }


    /**
     * Headline text from the first attr, start-aligned in the card text colour.
     */
    private void setupCardHeadline(PulsateInboxFrontResponse frontElement) {
        PulsateInboxAttrFrontResponse attrs = frontElement.attrs.get(0);
        String text = attrs.text;
        TextView textView = holder.binding.cardContent.itemTextHeader;
        textView.setGravity(Gravity.START);
        textView.setText(text);

        textView.setTextColor(ContextCompat.getColor(this.activity, R.color.pulsate_card_text_color));
    }


    /**
     * Body text from the first attr, start-aligned in the card text colour.
     */
    private void setupCardText(PulsateInboxFrontResponse frontElement) {
        PulsateInboxAttrFrontResponse attrs = frontElement.attrs.get(0);
        String text = attrs.text;

        TextView textView = holder.binding.cardContent.itemText;
        textView.setGravity(Gravity.START);
        textView.setText(text);

        textView.setTextColor(ContextCompat.getColor(this.activity, R.color.pulsate_card_text_color));

    }

    /**
     * Shows a GIF in a WebView as an img scaled to 100% width, with minimum height scaled by the
     * same ratio as the card width to the image width.
     */
    private void setupGif(PulsateInboxFrontResponse frontElement) {
        PulsateInboxAttrFrontResponse attrs = frontElement.attrs.get(0);
        String image_url = attrs.imageUrl;
        int image_width = attrs.width;
        int image_height = attrs.height;

        int card_width = holder.binding.cardContent.cardView.getWidth();
        // Example: a 1080 wide card and a 540 by 300 image give multiplier 2.0 and a minimum
        // height of 600; an unmeasured card has width 0, making both minimums 0.
        float multiplier = (float) holder.binding.cardContent.cardView.getWidth() / image_width;

        holder.binding.cardContent.webView1.setVisibility(View.VISIBLE);

        holder.binding.cardContent.webView1.getSettings().setLoadWithOverviewMode(true);
        holder.binding.cardContent.webView1.getSettings().setUseWideViewPort(true);
        holder.binding.cardContent.webView1.setBackgroundColor(Color.TRANSPARENT);

        String htmlString = "<!DOCTYPE html>" +
                "<html>" +
                "<body style = \"text-align:center\">" +
                "<img src=\"" + image_url + "\" alt=\"pageNo\" width=\"100%\">" +
                "</body>" +
                "</html>";

        // The HTML is loaded as a string with a null base URL; the image comes from the absolute
        // URL embedded in it.
        holder.binding.cardContent.webView1.loadDataWithBaseURL(null, htmlString, "text/html", "utf-8", "");
        holder.binding.cardContent.webView1.setMinimumWidth(card_width);
        holder.binding.cardContent.webView1.setMinimumHeight((int) (image_height * multiplier));
    }

    /**
     * Shows a progress indicator over a background while Glide loads the image, then swaps in the
     * image once it is ready.
     */
    private void setupCardImage(PulsateInboxFrontResponse frontElement) {

        PulsateInboxAttrFrontResponse attrs = frontElement.attrs.get(0);
        String image_url = attrs.imageUrl;
        int image_width = attrs.width;
        int image_height = attrs.height;
        holder.binding.cardContent.itemImageProgress.setVisibility(View.VISIBLE);
        holder.binding.cardContent.itemImageBackground.setVisibility(View.VISIBLE);
        holder.binding.cardContent.itemImage.setVisibility(View.INVISIBLE);

        // Handle the view size later
        holder.binding.cardContent.layoutCardContent.post(() -> {

            // Example: a 1000 wide container and an 800 by 600 image give multiplier 1.25, so
            // image, progress and background each get a minimum height of 750.
            float multiplier = (float) holder.binding.cardContent.layoutCardContent.getWidth() / image_width;

            holder.binding.cardContent.itemImage.setMinimumWidth(holder.binding.cardContent.layoutCardContent.getWidth());
            holder.binding.cardContent.itemImageProgress.setMinimumWidth(holder.binding.cardContent.layoutCardContent.getWidth());
            holder.binding.cardContent.itemImageBackground.setMinimumWidth(holder.binding.cardContent.layoutCardContent.getWidth());

            holder.binding.cardContent.itemImage.setMinimumHeight((int) (image_height * multiplier));
            holder.binding.cardContent.itemImageProgress.setMinimumHeight((int) (image_height * multiplier));
            holder.binding.cardContent.itemImageBackground.setMinimumHeight((int) (image_height * multiplier));
            Glide.with(this.activity).
                    load(image_url).
                    listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false lets Glide handle the failure itself; the progress
                            // and background stay visible because only onResourceReady hides them.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Reveals the image and hides the placeholders; returning false still
                            // lets Glide set the drawable into the view.
                            holder.binding.cardContent.itemImage.setVisibility(View.VISIBLE);
                            holder.binding.cardContent.itemImageProgress.setVisibility(View.GONE);
                            holder.binding.cardContent.itemImageBackground.setVisibility(View.GONE);
                            return false;
                        }
                    }).
                    into(holder.binding.cardContent.itemImage);

        });

    }

    /**
     * Attaches the same call-to-action behaviour to three targets, the whole card, btnYes and
     * btnYesNo, and labels both buttons with the first attr's label.
     */
    private void setupCardCallToAction(PulsateInboxFrontResponse frontElement) {
        PulsateInboxAttrFrontResponse attrs = frontElement.attrs.get(0);

        // Tapping anywhere on the card triggers the call to action.
        holder.binding.cardContent.cardView.setOnClickListener(v -> {

            if (!InboxRecyclerAdapter.clickingEnabled) {
                return;
            }

            // Blocks every card's clicks for one second before handling this one.
            InboxRecyclerAdapter.clickingEnabled = false;

            Timer buttonTimerClickable = new Timer("clickingEnabled", false);
            buttonTimerClickable.schedule(new TimerTask() {
                @Override
                public void run() {
                    InboxRecyclerAdapter.clickingEnabled = true;
                    buttonTimerClickable.cancel();
                }
            }, 1000);

            // Forwards the value of each in-app event, in order, to the manager in one call.
            if (attrs.inAppEvents != null) {
                List<String> events = new ArrayList<>();

                for (int i = 0; i < attrs.inAppEvents.size(); i++) {
                    events.add(attrs.inAppEvents.get(i).value);
                }

                pulsateManager.createEvents(events);
            }

            // The user action, with a seconds timestamp, is saved only when the inbox is not in
            // single-card mode.
            if (!InboxRecyclerAdapter.singleCard) {
                PulsateUtils.saveUserAction(campaignGuid, "front_card_cta_click", System.currentTimeMillis() / 1000);
            }

            // Unknown destination types skip navigation, but events, the saved action and the
            // read-state update still happen.
            if (attrs.destinationType.equals("card_back")) {

                // Get the position of the card
                int[] location = new int[2];
                holder.binding.cardContent.cardView.getLocationOnScreen(location);
                int height = holder.binding.cardContent.cardView.getHeight();
                int width = holder.binding.cardContent.cardView.getWidth();

                Fragment fragment = new CardBackFragment();
                ((CardBackFragment) fragment).setData(campaignGuid, allowReply, PulsateInboxCardResponse.this);
                LoadFragment(fragment);
            } else if (attrs.destinationType.equals("link") || attrs.destinationType.equals("url")) {
                Uri uri;
                if (attrs.destination.startsWith("http://") || attrs.destination.startsWith("https://")) {
                    uri = Uri.parse(attrs.destination);
                } else {
                    uri = Uri.parse("http://" + attrs.destination);
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                this.activity.startActivity(intent);
            } else if (attrs.destinationType.equals("deeplink")) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(attrs.destination));
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    this.activity.startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    PulsateDebugLogs.showLog("Test", "Cannot find activity for deeplink " + attrs.destination);
                }
            }

            // First call-to-action click marks the campaign read, recolours the buttons and asks
            // the adapter to rebind the row; later clicks skip this.
            if (isCampaignUnread) {
                isCampaignUnread = false;
                updateCardViewMoreButton();
                int position = holder.getAdapterPosition();
                adapter.notifyItemChanged(position);
            }

        });


        // Once-off button shown in the reply layout, with the same handling as the card click.
        holder.binding.cardContent.btnYes.setText(attrs.label);
        holder.binding.cardContent.btnYes.setOnClickListener(v -> {

            if (!InboxRecyclerAdapter.clickingEnabled) {
                return;
            }

            InboxRecyclerAdapter.clickingEnabled = false;

            Timer buttonTimerClickable = new Timer("clickingEnabled", false);
            buttonTimerClickable.schedule(new TimerTask() {
                @Override
                public void run() {
                    InboxRecyclerAdapter.clickingEnabled = true;
                    buttonTimerClickable.cancel();
                }
            }, 1000);

            if (attrs.inAppEvents != null) {
                List<String> events = new ArrayList<>();

                for (int i = 0; i < attrs.inAppEvents.size(); i++) {
                    events.add(attrs.inAppEvents.get(i).value);
                }

                pulsateManager.createEvents(events);
            }

            if (!InboxRecyclerAdapter.singleCard) {
                PulsateUtils.saveUserAction(campaignGuid, "front_card_cta_click", System.currentTimeMillis() / 1000);
            }

            if (attrs.destinationType.equals("card_back")) {
                Fragment fragment = new CardBackFragment();
                ((CardBackFragment) fragment).setData(campaignGuid, allowReply, PulsateInboxCardResponse.this);
                LoadFragment(fragment);
            } else if (attrs.destinationType.equals("link") || attrs.destinationType.equals("url")) {
                Uri uri;
                if (attrs.destination.startsWith("http://") || attrs.destination.startsWith("https://")) {
                    uri = Uri.parse(attrs.destination);
                } else {
                    uri = Uri.parse("http://" + attrs.destination);
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                this.activity.startActivity(intent);
            } else if (attrs.destinationType.equals("deeplink")) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(attrs.destination));
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    this.activity.startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    PulsateDebugLogs.showLog("Test", "Cannot find activity for deeplink " + attrs.destination);
                }
            }

            if (isCampaignUnread) {
                isCampaignUnread = false;
                updateCardViewMoreButton();
                int position = holder.getAdapterPosition();
                adapter.notifyItemChanged(position);
            }

        });

        // View-more button shown when replies are not allowed, with the same call-to-action
        // handling.
        holder.binding.cardContent.btnYesNo.setText(attrs.label);
        holder.binding.cardContent.btnYesNo.setOnClickListener(v -> {

            if (!InboxRecyclerAdapter.clickingEnabled) {
                return;
            }

            InboxRecyclerAdapter.clickingEnabled = false;

            Timer buttonTimerClickable = new Timer("clickingEnabled", false);
            buttonTimerClickable.schedule(new TimerTask() {
                @Override
                public void run() {
                    InboxRecyclerAdapter.clickingEnabled = true;
                    buttonTimerClickable.cancel();
                }
            }, 1000);

            if (attrs.inAppEvents != null) {
                List<String> events = new ArrayList<>();

                for (int i = 0; i < attrs.inAppEvents.size(); i++) {
                    events.add(attrs.inAppEvents.get(i).value);
                }

                pulsateManager.createEvents(events);
            }

            if (!InboxRecyclerAdapter.singleCard) {
                PulsateUtils.saveUserAction(campaignGuid, "front_card_cta_click", System.currentTimeMillis() / 1000);
            }

            if (attrs.destinationType.equals("card_back")) {
                Fragment fragment = new CardBackFragment();
                ((CardBackFragment) fragment).setData(campaignGuid, allowReply, PulsateInboxCardResponse.this);
                LoadFragment(fragment);
            } else if (attrs.destinationType.equals("link") || attrs.destinationType.equals("url")) {
                Uri uri;
                if (attrs.destination.startsWith("http://") || attrs.destination.startsWith("https://")) {
                    uri = Uri.parse(attrs.destination);
                } else {
                    uri = Uri.parse("http://" + attrs.destination);
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // This button starts link intents with FLAG_ACTIVITY_NEW_TASK, while the other two
                // targets use FLAG_ACTIVITY_MULTIPLE_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.activity.startActivity(intent);
            } else if (attrs.destinationType.equals("deeplink")) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(attrs.destination));
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    this.activity.startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    PulsateDebugLogs.showLog("Test", "Cannot find activity for deeplink " + attrs.destination);
                }
            }

            if (isCampaignUnread) {
                isCampaignUnread = false;
                updateCardViewMoreButton();
                int position = holder.getAdapterPosition();
                adapter.notifyItemChanged(position);
            }

        });


    }

    /**
     * Hands the fragment and the activity's support fragment manager to the inbox manager, which
     * performs the transaction.
     */
    public void LoadFragment(Fragment fragment) {
        FragmentManager fragmentManager = this.activity.getSupportFragmentManager();
        inboxManager.addCardFragment(fragmentManager, fragment, true);
    }

}
