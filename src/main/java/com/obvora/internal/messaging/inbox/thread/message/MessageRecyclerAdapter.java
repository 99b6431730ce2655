/*
 * Adapter that shows a message thread in a RecyclerView as chat bubbles. getItemViewType puts each
 * message into one of four view types by sender ("admin" or anyone else) and by content length
 * (under 20 characters counts as short). onCreateViewHolder inflates the layout for that type, and
 * onBindViewHolder dispatches on the holder class to a binder that fills in the text, relative
 * date, bubble tint and avatar. The list is kept in ascending createdAt order by setData and
 * addData, which never notify the RecyclerView, so the caller must trigger the refresh. The user's
 * initials and the initials flag are read once, in the constructor.
 */
package com.obvora.internal.messaging.inbox.thread.message;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.obvora.R;
import com.obvora.internal.data.network.entities.response.inbox.messages.PulsateMessageResponse;
import com.obvora.internal.data.preferences.PulsateSharedPreferences;
import com.obvora.internal.util.PulsateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MessageRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for colour lookups and Glide loads in every binder, so it is held for the adapter's
     * lifetime.
     */
    private Context context;

    /**
     * View-type ids returned by getItemViewType and switched on in onCreateViewHolder; each id
     * maps to one layout and one holder class.
     */
    private static final int TYPE_ITEM_USER = 0;
    private static final int TYPE_ITEM_ADMIN = 1;
    private static final int TYPE_SHORT_ITEM_USER = 2;
    private static final int TYPE_SHORT_ITEM_ADMIN = 3;

    /**
     * One past the highest id, which is 4, the number of view types.
     */
    private static final int TYPE_MAX_COUNT = TYPE_SHORT_ITEM_ADMIN + 1;
    private static final String TAG = "MessageRecyclerAdapter";
    /**
     * Starts as the adapter's own empty list; setData replaces it with the caller's list object
     * itself.
     */
    private List<PulsateMessageResponse> messages = new ArrayList<>();

    /**
     * Bubble tints applied to the background drawable through mMode; createBubbles sets both.
     */
    private int userColor;
    private int adminColor;
    /**
     * User initials built from the stored first and last name. The user binders compare this
     * against "", " ", "UU" and "U U" to choose between the initials and the generic person icon.
     */
    private String initials = "";
    private PorterDuff.Mode mMode;
    private boolean mUseInitials;

    /**
     * messageEntities must be non-null because isEmpty is called on it. An empty list is not
     * adopted, so messages stays the adapter's own ArrayList.
     */
    public MessageRecyclerAdapter(Context context, List<PulsateMessageResponse> messageEntities) {
        this.context = context;
        if (!messageEntities.isEmpty()) {
            setData(messageEntities);
        }

        String firstName = PulsateSharedPreferences.getInstance().getString("PulsateFirstname", true);
        String lastName = PulsateSharedPreferences.getInstance().getString("PulsateLastname", true);
        // The two names are joined with one space before the initials are taken.
        String name = firstName + " " + lastName;
        initials = PulsateUtils.getInitials(name);
        mUseInitials = PulsateSharedPreferences.getInstance().getBoolean("PulsateUseInitialsForUserAvatar",true, false);

        // Must run after context is assigned, because both colours are resolved through it.
        createBubbles();
    }

    private void createBubbles() {
        mMode = PorterDuff.Mode.SRC_ATOP;
        userColor = ContextCompat.getColor(context, R.color.pulsate_thread_card_user_bubble_color);
        adminColor = ContextCompat.getColor(context, R.color.pulsate_thread_card_admin_bubble_color);
    }

    /**
     * The four holder classes have identical fields. They are separate types so onBindViewHolder
     * can tell the layouts apart with instanceof. Each one tags its root view with itself.
     */
    class UserMessageViewHolder extends RecyclerView.ViewHolder {
        public final RelativeLayout main_layout;
        public final RelativeLayout bubble_layout;
        public final TextView text_message, text_date, text_avatar;
        public final ImageView image_avatar;

        public UserMessageViewHolder(View v) {
            super(v);
            main_layout = v.findViewById(R.id.main_layout);
            bubble_layout = v.findViewById(R.id.bubble_layout);
            text_message = v.findViewById(R.id.text_message);
            text_date = v.findViewById(R.id.text_date);
            text_avatar = v.findViewById(R.id.text_avatar);
            image_avatar = v.findViewById(R.id.image_avatar);
            v.setTag(this);
        }
    }

    class AdminMessageViewHolder extends RecyclerView.ViewHolder {
        public final RelativeLayout main_layout;
        public final RelativeLayout bubble_layout;
        public final TextView text_message, text_date, text_avatar;
        public final ImageView image_avatar;

        public AdminMessageViewHolder(View v) {
            super(v);
            main_layout = v.findViewById(R.id.main_layout);
            bubble_layout = v.findViewById(R.id.bubble_layout);
            text_message = v.findViewById(R.id.text_message);
            text_date = v.findViewById(R.id.text_date);
            text_avatar = v.findViewById(R.id.text_avatar);
            image_avatar = v.findViewById(R.id.image_avatar);
            v.setTag(this);
        }
    }

    class ShortUserMessageViewHolder extends RecyclerView.ViewHolder {
        public final RelativeLayout main_layout;
        public final RelativeLayout bubble_layout;
        public final TextView text_message, text_date, text_avatar;
        public final ImageView image_avatar;

        public ShortUserMessageViewHolder(View v) {
            super(v);
            main_layout = v.findViewById(R.id.main_layout);
            bubble_layout = v.findViewById(R.id.bubble_layout);
            text_message = v.findViewById(R.id.text_message);
            text_date = v.findViewById(R.id.text_date);
            text_avatar = v.findViewById(R.id.text_avatar);
            image_avatar = v.findViewById(R.id.image_avatar);
            v.setTag(this);
        }
    }

    class ShortAdminMessageViewHolder extends RecyclerView.ViewHolder {
        public final RelativeLayout main_layout;
        public final RelativeLayout bubble_layout;
        public final TextView text_message, text_date, text_avatar;
        public final ImageView image_avatar;

        public ShortAdminMessageViewHolder(View v) {
            super(v);
            main_layout = v.findViewById(R.id.main_layout);
            bubble_layout = v.findViewById(R.id.bubble_layout);
            text_message = v.findViewById(R.id.text_message);
            text_date = v.findViewById(R.id.text_date);
            text_avatar = v.findViewById(R.id.text_avatar);
            image_avatar = v.findViewById(R.id.image_avatar);
            v.setTag(this);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // sender and content must be non-null because both are dereferenced. For example, an admin
        // message "Thanks!" (7 characters) gives TYPE_SHORT_ITEM_ADMIN. A 25-character message
        // from any other sender gives TYPE_ITEM_USER. Exactly 20 characters already counts as
        // long.
        if (messages.get(position).sender.equals("admin")) {
            if ((messages.get(position).content).length() < 20) {
                return TYPE_SHORT_ITEM_ADMIN;
            } else {
                return TYPE_ITEM_ADMIN;
            }
        } else {
            if ((messages.get(position).content).length() < 20) {
                return TYPE_SHORT_ITEM_USER;
            } else {
                return TYPE_ITEM_USER;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null list instead of throwing.
        if (messages == null) {
            return 0;
        }
        return messages.size();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns only the four ids, so the default branch, which falls back to
        // the full user layout, is reached only for some other value.
        switch (viewType) {
            case TYPE_SHORT_ITEM_ADMIN:
                View v3 = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_admin_short_item, parent, false);
                return new ShortAdminMessageViewHolder(v3);
            case TYPE_ITEM_ADMIN:
                View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_admin_item, parent, false);
                return new AdminMessageViewHolder(v1);
            case TYPE_SHORT_ITEM_USER:
                View v4 = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_user_short_item, parent, false);
                return new ShortUserMessageViewHolder(v4);
            case TYPE_ITEM_USER:
                View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_user_item, parent, false);
                return new UserMessageViewHolder(v2);
            default:
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_user_item, parent, false);
                return new UserMessageViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The four holder classes are unrelated siblings, so each holder matches exactly one
        // branch and the order of the checks does not change the result.
        if (holder instanceof ShortAdminMessageViewHolder) {
            CreateShortAdminMessageView(holder, position);
        } else if (holder instanceof AdminMessageViewHolder) {
            CreateAdminMessageView(holder, position);
        } else if (holder instanceof ShortUserMessageViewHolder) {
            CreateShortUserMessageView(holder, position);
        } else if (holder instanceof UserMessageViewHolder) {
            CreateUserMessageView(holder, position);
        }
    }

    private void CreateShortAdminMessageView(RecyclerView.ViewHolder holder, int position) {
        ShortAdminMessageViewHolder vh = (ShortAdminMessageViewHolder) holder;
        PulsateMessageResponse localEntity = messages.get(position);

        vh.text_message.setText(localEntity.content);
        vh.text_message.setTextColor(ContextCompat.getColor(context, R.color.pulsate_thread_card_admin_bubble_text_color));

        // createdAt is multiplied by 1000 because getRelativeTimeSpanString expects milliseconds.
        // For example, a createdAt of 90 becomes 90000 ms.
        vh.text_date.setText(DateUtils.getRelativeTimeSpanString(localEntity.createdAt * 1000));
        vh.text_date.setTextColor(ContextCompat.getColor(context, R.color.pulsate_thread_card_admin_bubble_date_color));

        // Admin messages need a non-null admin, whose name supplies the initials and whose avatar
        // supplies the image.
        vh.text_avatar.setText(PulsateUtils.getInitials(localEntity.admin.name));
        vh.bubble_layout.getBackground().setColorFilter(adminColor, mMode);

        vh.image_avatar.setVisibility(View.VISIBLE);
        // The circle-cropped avatar is loaded asynchronously into the recycled ImageView.
        Glide.with(context).load(localEntity.admin.avatar).apply(RequestOptions.circleCropTransform()).into(vh.image_avatar);
    }

    private void CreateAdminMessageView(RecyclerView.ViewHolder holder, int position) {
        AdminMessageViewHolder vh = (AdminMessageViewHolder) holder;
        PulsateMessageResponse localEntity = messages.get(position);

        vh.text_message.setText(localEntity.content);
        vh.text_message.setTextColor(ContextCompat.getColor(context, R.color.pulsate_thread_card_admin_bubble_text_color));

        vh.text_date.setText(DateUtils.getRelativeTimeSpanString(localEntity.createdAt * 1000));
        vh.text_date.setTextColor(ContextCompat.getColor(context, R.color.pulsate_thread_card_admin_bubble_date_color));

        vh.text_avatar.setText(PulsateUtils.getInitials(localEntity.admin.name));
        vh.bubble_layout.getBackground().setColorFilter(adminColor, mMode);

        vh.image_avatar.setVisibility(View.VISIBLE);

        Glide.with(context).load(localEntity.admin.avatar).apply(RequestOptions.circleCropTransform()).into(vh.image_avatar);
    }

    private void CreateShortUserMessageView(RecyclerView.ViewHolder holder, int position) {
        ShortUserMessageViewHolder vh = (ShortUserMessageViewHolder) holder;
        PulsateMessageResponse localEntity = messages.get(position);

        vh.text_message.setText(localEntity.content);
        vh.text_message.setTextColor(ContextCompat.getColor(context, R.color.pulsate_thread_card_user_bubble_text_color));

        vh.text_date.setText(DateUtils.getRelativeTimeSpanString(localEntity.createdAt * 1000));
        vh.text_date.setTextColor(ContextCompat.getColor(context, R.color.pulsate_thread_card_user_bubble_date_color));

        // This value is provisional. When mUseInitials is set, the block below overwrites it with
        // the stored initials and keeps the message's own fullname only if the stored initials are
        // "".
        if(mUseInitials)
            vh.text_avatar.setText(PulsateUtils.getInitials(localEntity.user.fullname));

        vh.bubble_layout.getBackground().setColorFilter(userColor, mMode);

        if (mUseInitials) {
            if (initials.equals(""))
                vh.text_avatar.setText(PulsateUtils.getInitials(localEntity.user.fullname));
            else
                vh.text_avatar.setText(initials);
        }

        // An avatar URL containing "anony" is treated as a placeholder, and any other URL is
        // loaded as a real picture. avatar must be non-null.
        if (!localEntity.user.avatar.contains("anony")) {

            vh.image_avatar.setVisibility(View.VISIBLE);

            Glide.with(context).load(localEntity.user.avatar).apply(RequestOptions.circleCropTransform()).into(vh.image_avatar);
        } else if (!mUseInitials || initials.equals("") || initials.equals(" ") || initials.equals("UU") || initials.equals("U U")) {
            // Clearing cancels any Glide load still pending from an earlier binding of this
            // recycled holder, so a late image cannot replace the icon.
            Glide.with(context).clear(vh.image_avatar);
            vh.image_avatar.setImageResource(R.drawable.ic_person_white_36dp);
            int ivColor = ContextCompat.getColor(context, R.color.pulsate_anonymous_talk_icon_color);
            // This local shadows the mMode field, with the same SRC_ATOP value.
            PorterDuff.Mode mMode = PorterDuff.Mode.SRC_ATOP;
            vh.image_avatar.getDrawable().setColorFilter(ivColor, mMode);
            vh.image_avatar.setVisibility(View.VISIBLE);
        } else {
            Glide.with(context).clear(vh.image_avatar);
            // INVISIBLE rather than GONE, so the avatar keeps its space in the layout.
            vh.image_avatar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Mirrors CreateShortUserMessageView for the full-length user layout, with the same initials
     * and avatar rules.
     */
    private void CreateUserMessageView(RecyclerView.ViewHolder holder, int position) {
        UserMessageViewHolder vh = (UserMessageViewHolder) holder;
        PulsateMessageResponse localEntity = messages.get(position);

        vh.text_message.setText(localEntity.content);
        vh.text_message.setTextColor(ContextCompat.getColor(context, R.color.pulsate_thread_card_user_bubble_text_color));

        vh.text_date.setText(DateUtils.getRelativeTimeSpanString(localEntity.createdAt * 1000));
        vh.text_date.setTextColor(ContextCompat.getColor(context, R.color.pulsate_thread_card_user_bubble_date_color));

        if(mUseInitials)
            vh.text_avatar.setText(PulsateUtils.getInitials(localEntity.user.fullname));

        vh.bubble_layout.getBackground().setColorFilter(userColor, mMode);

        if(mUseInitials) {
            if (initials.equals(""))
                vh.text_avatar.setText(PulsateUtils.getInitials(localEntity.user.fullname));
            else
                vh.text_avatar.setText(initials);
        }

        if (!localEntity.user.avatar.contains("anony")) {
            vh.image_avatar.setVisibility(View.VISIBLE);

            Glide.with(context).load(localEntity.user.avatar).apply(RequestOptions.circleCropTransform()).into(vh.image_avatar);
        } else if (!mUseInitials || initials.equals("") || initials.equals(" ") || initials.equals("UU") || initials.equals("U U")) {
            Glide.with(context).clear(vh.image_avatar);
            vh.image_avatar.setImageResource(R.drawable.ic_person_white_36dp);
            int ivColor = ContextCompat.getColor(context, R.color.pulsate_anonymous_talk_icon_color);
            PorterDuff.Mode mMode = PorterDuff.Mode.SRC_ATOP;
            vh.image_avatar.getDrawable().setColorFilter(ivColor, mMode);
            vh.image_avatar.setVisibility(View.VISIBLE);
        } else {
            Glide.with(context).clear(vh.image_avatar);
            vh.image_avatar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Orders messages by ascending createdAt. For example, 100 against 250 gives signum(-150) =
     * -1, so the first sorts earlier. Equal timestamps give 0, and because Collections.sort is
     * stable those messages keep their insertion order.
     */
    private class MessagesComparator implements Comparator<PulsateMessageResponse>{

        @Override
        public int compare(PulsateMessageResponse o1, PulsateMessageResponse o2) {
            Long first = (long) 0;
            Long second = (long) 0;
            first = o1.createdAt;
            second = o2.createdAt;

            return Long.signum(first - second);
        }
    }

    /**
     * Appends and then re-sorts the whole list, so a message with an old timestamp lands in its
     * time slot, not at the end. The RecyclerView is not notified.
     */
    public void addData(PulsateMessageResponse messageEntity) {
        messages.add(messageEntity);
        Collections.sort(messages, new MessagesComparator());
    }

    /**
     * Keeps a reference to the caller's list and sorts it in place, so later changes to either
     * list are seen by both. data must be non-null for the sort.
     */
    public void setData(List<PulsateMessageResponse> data) {
        messages = data;
        Collections.sort(messages, new MessagesComparator());
    }
}
