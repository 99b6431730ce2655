/*
 * Maps a Gson-parsed talk item in the inbox and binds it into a TalkViewHolder. setupTalk stores
 * the adapter, manager, activity and holder and wires the click listeners, so it must run before
 * setupFront, whose helpers all write into that holder and read strings and colors from that
 * activity. setupFront walks lastMessages in order: index 0 sets lastMessageFrom, the header and
 * the first bubble, and later entries fill the second bubble of their sender.
 * updateTalkReplyButton then labels the action button from the inherited unread count, bothReplied
 * and lastMessageFrom. The static InboxRecyclerAdapter.clickingEnabled flag is shared by every
 * card and debounces taps for one second.
 */
package com.obvora.internal.data.network.entities.response.inbox.cards;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obvora.R;
import com.obvora.internal.data.network.entities.response.inbox.cards.parts.PulsateInboxAdminResponse;
import com.obvora.internal.data.network.entities.response.inbox.cards.parts.PulsateInboxLastMessageResponse;
import com.obvora.internal.data.network.entities.response.inbox.cards.parts.PulsateInboxUserResponse;
import com.obvora.internal.data.preferences.PulsateSharedPreferences;
import com.obvora.internal.messaging.inbox.InboxRecyclerAdapter;
import com.obvora.internal.messaging.inbox.PulsateInboxManager;
import com.obvora.internal.messaging.inbox.thread.ThreadFragment;
import com.obvora.internal.messaging.inbox.utils.InboxViewHolders;
import com.obvora.internal.util.PulsateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Used to represent a Talk object in the Inbox recyclerview data set.
 */
public class PulsateInboxTalkResponse extends PulsateInboxItemResponse{

    /**
     * Chooses between the "replied to your message" and "sent a message" admin header lines, and
     * between the unread-count label and the plain reply label. It stays false when the key is
     * absent, because Gson builds this class through its implicit no-arg constructor, which runs
     * the initializer.
     */
    @Expose
    @SerializedName("both_replied")
    public Boolean bothReplied = false;
    /**
     * Read in list order. Index 0 decides the header and the first bubble. Every later entry goes
     * to the second bubble slot of its sender, so a third message from the same sender rebinds
     * that slot and overwrites the second.
     */
    @Expose
    @SerializedName("last_messages")
    public List<PulsateInboxLastMessageResponse> lastMessages = new ArrayList<>();
    /**
     * Supplies the avatar URL, the name and the job title for the header when the first message is
     * not from the user.
     */
    @Expose
    @SerializedName("admin")
    public PulsateInboxAdminResponse admin = new PulsateInboxAdminResponse();
    /**
     * Supplies the avatar URL and full name for the header when the first message is from the
     * user.
     */
    @Expose
    @SerializedName("user")
    public PulsateInboxUserResponse user = new PulsateInboxUserResponse();


    AppCompatActivity activity;
    private InboxRecyclerAdapter adapter;
    /**
     * The holder this item was last bound to. Every setup method and click listener writes into
     * its binding, so it is replaced on each setupTalk call.
     */
    private InboxViewHolders.TalkViewHolder holder;
    private PulsateInboxManager inboxManager;
    /**
     * SRC_ATOP tints only the pixels the drawable already paints, so bubble and icon shapes keep
     * their outline while taking the sender color.
     */
    private PorterDuff.Mode mMode = PorterDuff.Mode.SRC_ATOP;
    /**
     * Starts as "" and becomes "user" or "admin" only when setupFront reaches index 0. With an
     * empty list it keeps its previous value, and "" falls into the admin/reply branches of the
     * header and button code.
     */
    private String lastMessageFrom = "";

    /**
     * Must be called before setupFront. The listeners it installs capture this item, so a recycled
     * holder takes on the listeners of whichever item bound it last.
     */
    public void setupTalk(InboxRecyclerAdapter adapter, PulsateInboxManager inboxManager, AppCompatActivity activity, InboxViewHolders.TalkViewHolder holder) {
        this.adapter = adapter;
        this.inboxManager = inboxManager;
        this.activity = activity;
        this.holder = holder;
        setupTalkButtons();
    }

    /**
     * Builds viewList in message order, then moves each view to index i of layoutCardContent.
     * Example: messages [user, admin] give header at 0, firstUserMessageLayout at 1 and
     * secondAdminMessageLayout at 2, so the on-screen order follows the conversation.
     */
    public void setupFront() {
        List<View> viewList = new ArrayList<>();

        // loop through the last messages


            List<PulsateInboxLastMessageResponse> lastMessages = this.lastMessages;

            for (int i = 0; i < lastMessages.size(); i++){
                PulsateInboxLastMessageResponse object = lastMessages.get(i);
                // Any sender other than exactly "user", including "admin", takes the admin branch.
                if (object.sender.equals("user")) {
                    if (i == 0) {
                        //load in first user message and user header
                        lastMessageFrom = "user";
                        setupTalkHeader();
                        setupFirstUserMessage(object);
                        viewList.add(holder.binding.cardTalkContent.layoutAdminHeader);
                        viewList.add(holder.binding.cardTalkContent.firstUserMessageLayout);
                    } else {
                        //load in second message
                        setupSecondUserMessage(object);
                        viewList.add(holder.binding.cardTalkContent.secondUserMessageLayout);
                    }
                } else { //from admin
                    if (i == 0){
                        //load in first admin message and admin header
                        lastMessageFrom = "admin";
                        setupTalkHeader();
                        setupFirstAdminMessage(object);
                        viewList.add(holder.binding.cardTalkContent.layoutAdminHeader);
                        viewList.add(holder.binding.cardTalkContent.firstAdminMessageLayout);
                    } else {
                        //load in second admin message
                        setupSecondAdminMessage(object);
                        viewList.add(holder.binding.cardTalkContent.secondAdminMessageLayout);
                    }
                }
            }

        // Each view is removed before being re-added, because a view that still has a parent
        // cannot be added again. Removing a view that is not a child changes nothing, and index i
        // then fixes its position.
        for (int i = 0; i < viewList.size(); i++){
            holder.binding.cardTalkContent.layoutCardContent.removeView(viewList.get(i));
            holder.binding.cardTalkContent.layoutCardContent.addView(viewList.get(i),i);
        }
        // Runs last so the label sees the lastMessageFrom value just set by index 0.
        updateTalkReplyButton();

    }

    /**
     * All three listeners share one debounce. The first tap on any card clears the static flag,
     * and every card ignores taps until the timer sets it back after 1000 ms.
     */
    private void setupTalkButtons() {
        // Inside the anonymous TimerTask, `this` is the task, so this alias is what lets the task
        // reach the activity.
        PulsateInboxTalkResponse response = this;
        holder.binding.imageButtonDelete.setOnClickListener(v -> {
            if (!InboxRecyclerAdapter.clickingEnabled) return;
            InboxRecyclerAdapter.clickingEnabled = false;
            // The timer task runs on the timer's own thread, so it posts the flag reset to the UI
            // thread and then cancels the timer so that thread ends.
            Timer timer = new Timer("clickingEnabled", false);
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    response.activity.runOnUiThread(() -> InboxRecyclerAdapter.clickingEnabled = true);
                    timer.cancel();
                }
            };
            timer.schedule(task, 1000L);

            // Removes the card from the adapter data and animates the removal, then asks the
            // manager to archive this guid with the type "talk".
            adapter.removeItemFromList(holder.getAdapterPosition());
            adapter.notifyItemRemoved(holder.getAdapterPosition());
            inboxManager.archiveInboxItem(guid, "talk");

            // Example: with 4 cards, deleting one leaves 3, which meets the threshold and requests
            // the next page.
            if (adapter.getInboxObjects().size() <= 3){
                //Starts new pagination request if there are 3 or fewer cards left
                inboxManager.loadMoreData();
            }

        });

        // A card tap clears the unread count locally so the button drops its count label, then
        // opens the thread for this guid at the holder's current adapter position.
        holder.binding.cardTalkContent.cardView.setOnClickListener(v -> {
            if (!InboxRecyclerAdapter.clickingEnabled) return;
            InboxRecyclerAdapter.clickingEnabled = false;
            Timer timer = new Timer("clickingEnabled", false);
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    response.activity.runOnUiThread(() -> InboxRecyclerAdapter.clickingEnabled = true);
                    timer.cancel();
                }
            };
            timer.schedule(task, 1000L);

            int position = holder.getAdapterPosition();

            if (userMessagesUnread != 0){
                userMessagesUnread = 0;
                updateTalkReplyButton();
            }

            ThreadFragment fragment = ThreadFragment.getInstance(guid, position);
            LoadFragment(fragment);
        });

        // The action button behaves exactly like a card tap: it clears unread and opens the same
        // ThreadFragment.
        holder.binding.cardTalkContent.btnYesNo.setOnClickListener(v -> {
            if (!InboxRecyclerAdapter.clickingEnabled) return;
            InboxRecyclerAdapter.clickingEnabled = false;
            Timer timer = new Timer("clickingEnabled", false);
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    response.activity.runOnUiThread(() -> InboxRecyclerAdapter.clickingEnabled = true);
                    timer.cancel();
                }
            };
            timer.schedule(task, 1000L);

            int position = holder.getAdapterPosition();

            if (userMessagesUnread != 0){
                userMessagesUnread = 0;
                updateTalkReplyButton();
            }

            ThreadFragment fragment = ThreadFragment.getInstance(guid, position);
            LoadFragment(fragment);
        });
    }

    /**
     * Example: 1 unread with bothReplied gives "● 1 " plus the singular label, and 3 unread gives
     * the plural label, both in the new-message color. Unread without bothReplied shows the reply
     * label in that color. With no unread, a first message from the user shows "view
     * conversation", and anything else shows reply, both in the reply text color.
     */
    private void updateTalkReplyButton() {
        if (userMessagesUnread != 0){
            if (bothReplied){
                String txt_update = activity.getString(R.string.pulsate_new_messages_button_label);
                if (userMessagesUnread == 1) txt_update = activity.getString(R.string.pulsate_new_message_button_label);
                holder.binding.cardTalkContent.btnYesNo.setText("\u25CF  " + userMessagesUnread + " " + txt_update );
                holder.binding.cardTalkContent.btnYesNo.setTextColor(ContextCompat.getColor(activity, R.color.pulsate_thread_card_new_message_text_color));
            } else {
                holder.binding.cardTalkContent.btnYesNo.setText(activity.getString(R.string.pulsate_reply_button_label));
                holder.binding.cardTalkContent.btnYesNo.setTextColor(ContextCompat.getColor(activity, R.color.pulsate_thread_card_new_message_text_color));
            }
        } else {
            if (lastMessageFrom.equals("user")){
                holder.binding.cardTalkContent.btnYesNo.setText(activity.getString(R.string.pulsate_view_conversation_button_label));
                holder.binding.cardTalkContent.btnYesNo.setTextColor(ContextCompat.getColor(activity, R.color.pulsate_card_reply_text_color));
            } else {
                holder.binding.cardTalkContent.btnYesNo.setText(activity.getString(R.string.pulsate_reply_button_label));
                holder.binding.cardTalkContent.btnYesNo.setTextColor(ContextCompat.getColor(activity, R.color.pulsate_card_reply_text_color));
            }
        }
    }


    /**
     * The user branch shows the user's avatar, or initials, or a tinted placeholder, beside
     * "<name> sent a message". The admin branch shows the admin avatar and initials, and a
     * name/job-title line that is shortened to fit.
     */
    private void setupTalkHeader(){
        if (lastMessageFrom.equals("user")) {

            TextView avatarText = holder.binding.cardTalkContent.textAvatar;
            ImageView avatarImage = holder.binding.cardTalkContent.imageAvatar;
            boolean useInitials =  PulsateSharedPreferences.getInstance().getBoolean("PulsateUseInitialsForUserAvatar", true, false);
            // Avatar URLs containing "anony" are treated as having no photo. Clearing Glide first
            // cancels any pending load into this recycled ImageView so an older image cannot land
            // later.
            if (!user.avatar.contains("anony")) {
                Glide.with(activity).load(user.avatar).apply(RequestOptions.circleCropTransform()).into(avatarImage);
                avatarImage.setVisibility(View.VISIBLE);
            } else {
                Glide.with(activity).clear(avatarImage);
                // When initials are enabled and the name is real, the image is hidden but still
                // takes space. Otherwise the person icon is shown, tinted with anonyColor.
                if (useInitials && !user.fullname.equals("") && !user.fullname.equals(" ") && !user.fullname.equals("Unknown User")) {
                    avatarImage.setVisibility(View.INVISIBLE);
                } else {
                    avatarImage.setImageResource(R.drawable.ic_person_white_36dp);
                    avatarImage.getDrawable().setColorFilter(InboxRecyclerAdapter.anonyColor, mMode);
                    avatarImage.setVisibility(View.VISIBLE);
                }
            }

            TextView textUserName = holder.binding.cardTalkContent.textAdminTitle;
            String first = "<b>" + user.fullname + "</b>";
            // Uses the "you" string instead of the name when initials are off or the name is "", "
            // " or "Unknown User".
            if (!useInitials || user.fullname.equals("") || user.fullname.equals(" ") || user.fullname.equals("Unknown User")){
                first = "<b>" + activity.getString(R.string.pulsate_YOU_in_message_card) + "</b>";
            }
            // The color is inserted as its int value from ContextCompat.getColor into the font
            // tag.
            String next = "<font color='" + ContextCompat.getColor(activity, R.color.pulsate_card_admin_title_text_color)+ "'>" + activity.getString(R.string.pulsate_sent_a_message) + "</font>";
            textUserName.setTextColor(ContextCompat.getColor(activity, R.color.pulsate_card_admin_name_text_color));
            textUserName.setText(Html.fromHtml(first + " " + next));

            // Initials are set only when enabled. Otherwise textAvatar keeps whatever text the
            // holder already had.
            if (useInitials) {
                avatarText.setText(PulsateUtils.getInitials(user.fullname));
            }
        } else {
            TextView avatarText = holder.binding.cardTalkContent.textAvatar;
            ImageView avatarImage = holder.binding.cardTalkContent.imageAvatar;

            Glide.with(activity).load(admin.avatar).apply(RequestOptions.circleCropTransform()).into(avatarImage);

            TextView textUserName = holder.binding.cardTalkContent.textAdminTitle;
            // Posted so the code runs after layout, when textAdminTitle has a measured width.
            // Before layout getWidth returns 0, and every prefix would be cut.
            textUserName.post(() ->  {
                String admin_name = admin.name;
                String job_title = admin.getJobTitle();

                // Both sizes are character counts, not pixels. newSize is the length of the
                // longest prefix that fits the view.
                int originalSize = (admin_name + " - " + job_title).length();
                int newSize = getMaxTextWidth(admin_name + " - " + job_title, textUserName);

                if (originalSize != newSize){
                    // The 6 reserves room for " - " and "...". Example: "Ann - Customer Success"
                    // has 22 characters, and if 15 fit, jobLength = 15 - 3 - 6 = 6, giving
                    // "Custom...". A negative result is clamped to 0, leaving just "...".
                    int jobLength = (newSize - admin_name.length()) - 6;
                    if (jobLength < 0) jobLength = 0;
                    job_title = job_title.substring(0, jobLength) + "...";
                }

                String first1 = "<b>" + admin_name + "</b>";
                String second;
                // The separator is omitted only for an empty title. A title truncated to nothing
                // still shows "...".
                if(job_title.isEmpty()){
                    second = "";
                }else{
                    second = " - <font color='" + ContextCompat.getColor(activity, R.color.pulsate_card_admin_title_text_color)+ "'>" + job_title + "</font>";
                }
                String third;

                if (bothReplied){
                    third = "<font color='" + ContextCompat.getColor(activity, R.color.pulsate_card_admin_title_text_color)+ "'><br>" + activity.getString(R.string.pulsate_replied_to_your_message) + "</font>";
                } else {
                    third = "<font color='" + ContextCompat.getColor(activity, R.color.pulsate_card_admin_title_text_color)+ "'><br>" + activity.getString(R.string.pulsate_sent_a_message) + "</font>";
                }
                textUserName.setText(Html.fromHtml(first1 + second + third));
            });

            // Set right away rather than inside the posted block, so the initials appear before
            // layout finishes.
            avatarText.setText(PulsateUtils.getInitials(admin.name));
        }
    }

    /**
     * Returns how many leading characters of text fit within textAdminTitle's current pixel width,
     * measured with textView's paint. It drops one trailing character per recursive call until the
     * text fits, so recursion depth equals the number of characters removed. An empty string
     * measures 0 wide and ends the recursion with 0.
     */
    private int getMaxTextWidth(String text, TextView textView){
        Rect bounds = new Rect();
        Paint textPaint = textView.getPaint();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        bounds.height();
        int width = bounds.width();
        if ( width > holder.binding.cardTalkContent.textAdminTitle.getWidth()) {
            return getMaxTextWidth(text.substring(0, text.length()-1), textView);
        } else {
            return text.length();
        }

    }

    /**
     * createdAt is in seconds, and multiplying by 1000 gives the milliseconds DateUtils expects.
     * The relative text "0 minutes ago" is shown as "Just now". This message also drives the
     * card-level date badge.
     */
    private void setupFirstUserMessage(PulsateInboxLastMessageResponse object) {
        holder.binding.cardTalkContent.firstUserMessageLayout.setVisibility(View.VISIBLE);
        String text = object.content;
        long time = object.createdAt;

        //get the bubble and set color
        RelativeLayout relativeLayout = holder.binding.cardTalkContent.firstUserBubbleLayout;
        relativeLayout.getBackground().setColorFilter(InboxRecyclerAdapter.userColor, mMode);
        //get the text and set text
        TextView text_message = holder.binding.cardTalkContent.firstUserTextMessage;
        text_message.setText(text);

        //find the date/time text
        TextView text_date = holder.binding.cardTalkContent.firstUserTextDate;
        if(DateUtils.getRelativeTimeSpanString(time*1000).equals("0 minutes ago")){
            text_date.setText("Just now");
        } else {
            text_date.setText(DateUtils.getRelativeTimeSpanString(time*1000));
        }

        // The badge is hidden for a time of -1 and shown otherwise, so a recycled holder gets its
        // visibility reset here.
        holder.binding.cardDate.dateCardView.setVisibility(time == -1 ? View.GONE : View.VISIBLE);

        if (DateUtils.getRelativeTimeSpanString(time*1000).equals("0 minutes ago")){
            holder.binding.cardDate.textDate.setText("Just now");
            holder.binding.cardDate.textDate.setTextColor(Color.parseColor("#bcbdbf"));
        } else {
            String date = DateUtils.getRelativeTimeSpanString(time * 1000).toString();
            // Shortens the badge text. Example: "5 minutes ago" becomes "5 mins ago", and "1
            // minute ago" becomes "1 min ago".
            holder.binding.cardDate.textDate.setText(date.replace("minutes", "mins").replace("minute", "min"));
            holder.binding.cardDate.textDate.setTextColor(Color.parseColor("#bcbdbf"));
        }

        // Messages over 20 characters remove the spacer entirely with GONE. Shorter ones keep it
        // INVISIBLE, which hides it but still takes layout space.
        if (text.length() > 20) {
            ImageView image_margin = holder.binding.cardTalkContent.firstUserImageMargin;
            image_margin.setVisibility(View.GONE);
        } else {
            holder.binding.cardTalkContent.firstUserImageMargin.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Unlike the first-message setup, this leaves the card date badge untouched, so only index 0
     * of lastMessages sets the badge.
     */
    private void setupSecondUserMessage(PulsateInboxLastMessageResponse object) {
        holder.binding.cardTalkContent.secondUserMessageLayout.setVisibility(View.VISIBLE);
        String text = object.content;
        long time = object.createdAt;

        //get the bubble and set color
        RelativeLayout relativeLayout = holder.binding.cardTalkContent.secondUserBubbleLayout;
        relativeLayout.getBackground().setColorFilter(InboxRecyclerAdapter.userColor, mMode);
        //get the text and set text
        TextView text_message = holder.binding.cardTalkContent.secondUserTextMessage;
        text_message.setText(text);

        //find the date/time text
        TextView text_date = holder.binding.cardTalkContent.secondUserTextDate;
        if(DateUtils.getRelativeTimeSpanString(time*1000).equals("0 minutes ago")){
            text_date.setText("Just now");
        } else {
            text_date.setText(DateUtils.getRelativeTimeSpanString(time*1000));
        }

        if (text.length() > 20) {
            holder.binding.cardTalkContent.secondUserImageMargin.setVisibility(View.GONE);
        } else {
            holder.binding.cardTalkContent.secondUserImageMargin.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same steps as the first user message, but the bubble is tinted with adminColor.
     */
    private void setupFirstAdminMessage(PulsateInboxLastMessageResponse object) {
        holder.binding.cardTalkContent.firstAdminMessageLayout.setVisibility(View.VISIBLE);
        String text = object.content;
        long time = object.createdAt;

        //get the bubble and set color
        RelativeLayout relativeLayout = holder.binding.cardTalkContent.firstAdminBubbleLayout;
        relativeLayout.getBackground().setColorFilter(InboxRecyclerAdapter.adminColor, mMode);
        //get the text and set text
        TextView text_message = holder.binding.cardTalkContent.firstAdminTextMessage;
        text_message.setText(text);

        //find the date/time text
        TextView text_date = holder.binding.cardTalkContent.firstAdminTextDate;
        if(DateUtils.getRelativeTimeSpanString(time*1000).equals("0 minutes ago")){
            text_date.setText("Just now");
        } else {
            text_date.setText(DateUtils.getRelativeTimeSpanString(time*1000));
        }

        // Unlike the user path, this only sets GONE. Otherwise the badge keeps the visibility it
        // already had.
        if (time == -1) holder.binding.cardDate.dateCardView.setVisibility(View.GONE);

        if (DateUtils.getRelativeTimeSpanString(time*1000).equals("0 minutes ago")){
            holder.binding.cardDate.textDate.setText("Just now");
            holder.binding.cardDate.textDate.setTextColor(Color.parseColor("#bcbdbf"));
        } else {
            String date = DateUtils.getRelativeTimeSpanString(time * 1000).toString();
            holder.binding.cardDate.textDate.setText(date.replace("minutes", "mins").replace("minute", "min"));
            holder.binding.cardDate.textDate.setTextColor(Color.parseColor("#bcbdbf"));
        }

        if (text.length() > 20) {
            ImageView image_margin = holder.binding.cardTalkContent.firstAdminImageMargin;
            image_margin.setVisibility(View.GONE);
        } else {
            holder.binding.cardTalkContent.firstAdminImageMargin.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Binds a later admin message into the second admin bubble with adminColor and a relative
     * timestamp, without touching the card date badge.
     */
    private void setupSecondAdminMessage(PulsateInboxLastMessageResponse object) {
        holder.binding.cardTalkContent.secondAdminMessageLayout.setVisibility(View.VISIBLE);
        String text = object.content;
        long time = object.createdAt;

        //get the bubble and set color
        RelativeLayout relativeLayout = holder.binding.cardTalkContent.secondAdminBubbleLayout;
        relativeLayout.getBackground().setColorFilter(InboxRecyclerAdapter.adminColor, mMode);
        //get the text and set text
        TextView text_message = holder.binding.cardTalkContent.secondAdminTextMessage;
        text_message.setText(text);

        //find the date/time text
        TextView text_date = holder.binding.cardTalkContent.secondAdminTextDate;
        if(DateUtils.getRelativeTimeSpanString(time*1000).equals("0 minutes ago")){
            text_date.setText("Just now");
        } else {
            text_date.setText(DateUtils.getRelativeTimeSpanString(time*1000));
        }

        if (text.length() > 20) {
            holder.binding.cardTalkContent.secondUserImageMargin.setVisibility(View.GONE);
        } else {
            holder.binding.cardTalkContent.secondUserImageMargin.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Passes the fragment and this activity's support FragmentManager to the inbox manager, which
     * performs the transaction.
     */
    public void LoadFragment(Fragment fragment) {
        FragmentManager manager = activity.getSupportFragmentManager();
        inboxManager.addCardFragment(manager, fragment, true);
    }

}
