/*
 * Adapter over one list of inbox items sorted newest-interaction-first, mapping each item to a row
 * kind: campaign card, talk thread, end marker or loading row. Binding a card or talk records an
 * impression with the inbox manager, resets the recycled row, and then lets the entity fill the
 * row itself. Callers change the list through setData, addNewData, addNewItem, removal and the
 * placeholder methods; each change sends the matching RecyclerView notification, and most of them
 * resort. The colors and the singleCard and clickingEnabled flags are static, so every new adapter
 * overwrites the values seen by all readers.
 */
package com.obvora.internal.messaging.inbox;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.obvora.R;
import com.obvora.databinding.InboxCardCampaignParentBinding;
import com.obvora.databinding.InboxCardTalkParentBinding;
import com.obvora.internal.dagger.PulsateInjector;
import com.obvora.internal.data.entities.PulsateCardImpression;
import com.obvora.internal.data.network.entities.response.inbox.cards.PulsateInboxCardResponse;
import com.obvora.internal.data.network.entities.response.inbox.cards.PulsateInboxItemResponse;
import com.obvora.internal.data.network.entities.response.inbox.cards.PulsateInboxTalkResponse;
import com.obvora.internal.messaging.inbox.utils.InboxViewHolders;
import com.obvora.internal.pulsate.managers.PulsateManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class InboxRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = InboxRecyclerAdapter.class.getSimpleName();
    /**
     * Returned as-is by getInboxObjects; changes made through that reference are not reported to
     * the RecyclerView unless the caller notifies.
     */
    public List<PulsateInboxItemResponse> inboxObjects = new ArrayList<>();
    private View margin;
    private final AppCompatActivity activity;
    private final LayoutInflater layoutInflater;
    public static boolean singleCard = false;
    public static int userColor;
    public static int adminColor;
    public static int deleteColor;
    public static int anonyColor;
    public static int anonyBGColor;
    public static boolean clickingEnabled = true;
    private PorterDuff.Mode mMode;
    private PulsateInboxManager pulsateInboxManager;
    PulsateManager manager;

    public InboxRecyclerAdapter(AppCompatActivity activity, List<PulsateInboxItemResponse> inboxObjects, boolean isSingleCard) {
        this.activity = activity;

        // A null or empty list is skipped and the adapter starts empty; setData only touches the
        // list and notifications, so it can run before the inflater and managers are set.
        if (null != inboxObjects && !inboxObjects.isEmpty()) setData(inboxObjects);

        layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        pulsateInboxManager = PulsateInjector.INSTANCE.getInboxManagerComponent().inboxManager();
        manager = PulsateInjector.INSTANCE.getPulsateManagerComponent().pulsateManager();

        singleCard = isSingleCard;
        margin = new View(activity);
        margin.setTag("margin");

        createBubbles();
    }

    private void createBubbles() {
        // SRC_ATOP tints only the drawable's opaque pixels, so the delete icon keeps its shape in
        // the new color.
        mMode = PorterDuff.Mode.SRC_ATOP;
        userColor = ContextCompat.getColor(activity, R.color.pulsate_thread_card_user_bubble_color);
        adminColor = ContextCompat.getColor(activity, R.color.pulsate_thread_card_admin_bubble_color);
        deleteColor = ContextCompat.getColor(activity, R.color.pulsate_card_delete_icon_color);
        anonyColor = ContextCompat.getColor(activity, R.color.pulsate_anonymous_inbox_icon_color);
        anonyBGColor = ContextCompat.getColor(activity, R.color.pulsate_anonymous_inbox_background_color);
    }

    @Override
    public long getItemId(int position) {
        // The id is the guid's hash code, so two items with equal guids report the same id.
        return inboxObjects.get(position).guid.hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        // Class checks come first, so cards and talks are typed by their class whatever their type
        // string. Other items with type "end" give 2, and anything else, including "load" rows,
        // gives 3.
        if (inboxObjects.get(position) instanceof PulsateInboxCardResponse)
            return 0;
        else if (inboxObjects.get(position) instanceof PulsateInboxTalkResponse)
            return 1;
        else if (inboxObjects.get(position).type.equals("end"))
            return 2;
        else return 3;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        switch (viewType) {
            case 0:
                InboxCardCampaignParentBinding campaignBinding = InboxCardCampaignParentBinding.inflate(layoutInflater, parent, false);
                viewHolder = new InboxViewHolders.CardViewHolder(campaignBinding);
                break;
            case 1:
                InboxCardTalkParentBinding talkBinding = InboxCardTalkParentBinding.inflate(layoutInflater, parent, false);
                viewHolder = new InboxViewHolders.TalkViewHolder(talkBinding);
                break;
            case 2:
                View inboxEndView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_inbox_end, parent, false);
                viewHolder = new InboxViewHolders.InboxEndViewHolder(inboxEndView);
                break;
            case 3:
                View loadingView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_load_more, parent, false);
                viewHolder = new InboxViewHolders.LoadingViewHolder(loadingView);
                break;
            // getItemViewType returns only 0 to 3, so this falls back to the card layout for any
            // other value.
            default:
                InboxCardCampaignParentBinding defaultBinding = InboxCardCampaignParentBinding.inflate(layoutInflater, parent, false);
                viewHolder = new InboxViewHolders.CardViewHolder(defaultBinding);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        switch (holder.getItemViewType()) {
            case 0:
                CreateCardView(holder, position);
                break;
            case 1:
                CreateTalkView(holder, position);
                break;
            // The end marker has nothing to bind.
            case 2:
                break;
            case 3:
                CreateLoadingView(holder, position);
                break;
            default:
                break;
        }
    }

    private void CreateCardView(RecyclerView.ViewHolder viewHolder, int position) {
        InboxViewHolders.CardViewHolder holder = (InboxViewHolders.CardViewHolder) viewHolder;
        PulsateInboxCardResponse entity = (PulsateInboxCardResponse) inboxObjects.get(position);
        // Timestamp in whole seconds as text, for example 12345678 ms gives "12345". An impression
        // is added on every bind, so scrolling back to a row records it again.
        PulsateCardImpression impressionEntity = new PulsateCardImpression(entity.campaignGuid, "campaign_impression", "" + System.currentTimeMillis() / 1000);
        pulsateInboxManager.addCardImpression(impressionEntity);

        // Every section is hidden and swipe offsets are cleared, so nothing left from a previous
        // item in this recycled holder shows before the entity's setup runs.
        holder.binding.cardContent.layoutAdminHeader.setVisibility(View.GONE);
        holder.binding.cardContent.layoutHeadline.setVisibility(View.GONE);
        holder.binding.cardContent.layoutText.setVisibility(View.GONE);
        holder.binding.cardContent.layoutImage.setVisibility(View.GONE);

        holder.binding.cardContent.layoutCardView.setTranslationX(0f);
        holder.binding.cardContent.cardView.setTranslationX(0f);

        holder.binding.imageButtonDelete.getDrawable().setColorFilter(deleteColor, mMode);

        // setupCard hands the entity its collaborators and holder before setupFront is called.
        entity.setupCard(this, manager, pulsateInboxManager, activity, holder,layoutInflater);
        entity.setupFront();
    }

    private void CreateTalkView(RecyclerView.ViewHolder viewHolder, int position) {
        InboxViewHolders.TalkViewHolder holder = (InboxViewHolders.TalkViewHolder) viewHolder;
        PulsateInboxTalkResponse entity = (PulsateInboxTalkResponse) inboxObjects.get(position);
        PulsateCardImpression impressionEntity = new PulsateCardImpression(entity.guid, "talk_impression", "" + System.currentTimeMillis() / 1000);
        pulsateInboxManager.addCardImpression(impressionEntity);

        holder.binding.cardTalkContent.firstAdminMessageLayout.setVisibility(View.GONE);
        holder.binding.cardTalkContent.secondAdminMessageLayout.setVisibility(View.GONE);
        holder.binding.cardTalkContent.firstUserMessageLayout.setVisibility(View.GONE);
        holder.binding.cardTalkContent.secondUserMessageLayout.setVisibility(View.GONE);

        holder.binding.cardTalkContent.layoutCardView.setTranslationX(0f);
        holder.binding.cardTalkContent.cardView.setTranslationX(0f);

        holder.binding.imageButtonDelete.getDrawable().setColorFilter(deleteColor, mMode);

        entity.setupTalk(this, pulsateInboxManager, activity, holder);

        // The content container is emptied after setupTalk and before setupFront.
        holder.binding.cardTalkContent.layoutCardContent.removeAllViews();
        entity.setupFront();
    }

    private void CreateLoadingView(RecyclerView.ViewHolder holder, int position) {
        // The loading row slides in each time it is bound; the listener does nothing.
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slid_in_from_bottom);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        ((InboxViewHolders.LoadingViewHolder) holder).main_layout.startAnimation(animation);
    }

    /**
     * Appended at the end: with 10 items the placeholder goes to position 10. It sets only a type,
     * so getItemViewType gives it 3.
     */
    public void addLoadingItem() {
        PulsateInboxItemResponse entity = new PulsateInboxItemResponse();
        entity.type = "load";
        int position = getItemCount();
        inboxObjects.add(position, entity);
        notifyItemInserted(position);
    }

    public void removeLoadingItem() {
        // Removes whatever is last, so it relies on the loading row still being at the end and the
        // list being non-empty.
        final int poistion = getItemCount() - 1;
        inboxObjects.remove(poistion);
        notifyItemRemoved(poistion);
    }

    public void addNewItem(PulsateInboxItemResponse myObject) {
        // Items match only within the same type string, and the casts rely on "talk" and "card"
        // items being talk and card responses. The first one with an equal guid is replaced; with
        // no match the item is inserted.
        for (PulsateInboxItemResponse object : inboxObjects) {
            if (object.type.equals("talk") && myObject.type.equals("talk")) {
                PulsateInboxTalkResponse talk = (PulsateInboxTalkResponse) object;
                PulsateInboxTalkResponse newtalk = (PulsateInboxTalkResponse) myObject;

                if (talk.guid.equals(newtalk.guid)) {
                    refreshItem(object, myObject);
                    return;
                }
            } else if (object.type.equals("card") && myObject.type.equals("card")) {
                PulsateInboxCardResponse card = (PulsateInboxCardResponse) object;
                PulsateInboxCardResponse newcard = (PulsateInboxCardResponse) myObject;

                if (card.guid.equals(newcard.guid)) {
                    refreshItem(object, myObject);
                    return;
                }
            }
        }

        // Inserted at the top without sorting, so it is placed as the newest item.
        refreshItem(null, myObject);
    }

    public void addInboxEndItem() {
        PulsateInboxItemResponse entity = new PulsateInboxItemResponse();
        entity.type = "end";
        int position = getItemCount();
        inboxObjects.add(position, entity);
        notifyItemInserted(position);
    }

    private void refreshItem(PulsateInboxItemResponse oldObject, PulsateInboxItemResponse newObject) {
        if (null != oldObject) {
            // Example: an old item at 4 is replaced by one with the latest interaction; after
            // sorting it sits at 0, so the move 4 to 0 is sent and then a change at 0 rebinds it.
            final int position = inboxObjects.indexOf(oldObject);
            inboxObjects.set(position, newObject);
            Collections.sort(inboxObjects, new InboxComparator());

            final int newPosition = inboxObjects.indexOf(newObject);

            if (position == newPosition) {
                notifyItemChanged(position);
            } else {
                notifyItemMoved(position, newPosition);
                notifyItemChanged(newPosition);
            }
        } else {
            inboxObjects.add(0, newObject);
            notifyItemInserted(0);
        }
    }

    @Override
    public int getItemCount() {
        if (inboxObjects != null) return inboxObjects.size();
        else return 0;
    }

    public void enableClicking() {
        clickingEnabled = true;
    }

    /**
     * Appended, then the whole list is resorted, so a new page mixes into place by time rather
     * than staying at the end.
     */
    public void addNewData(List<PulsateInboxItemResponse> inboxObjects) {
        this.inboxObjects.addAll(inboxObjects);
        Collections.sort(this.inboxObjects, new InboxComparator());
        notifyDataSetChanged();
    }

    public void setData(List<PulsateInboxItemResponse> inboxObjects) {
        this.inboxObjects.clear();
        this.inboxObjects.addAll(inboxObjects);
        Collections.sort(this.inboxObjects, new InboxComparator());
        notifyDataSetChanged();
    }

    public void removeItemFromList(final int position) {
        // The whole list is resorted and refreshed instead of sending a single removal.
        inboxObjects.remove(position);
        Collections.sort(inboxObjects, new InboxComparator());
        notifyDataSetChanged();
    }

    public List<PulsateInboxItemResponse> getInboxObjects() {
        return inboxObjects;
    }

    /**
     * Sorts by lastInteractionAt, largest first: with 100 and 300 the result is signum(200) = 1,
     * so the first item goes after the second. Collections.sort is stable, so equal times keep
     * their order.
     */
    private class InboxComparator implements Comparator<PulsateInboxItemResponse> {
        @Override
        public int compare(PulsateInboxItemResponse inboxObject1, PulsateInboxItemResponse inboxObject2) {
            Long inbox1Timestamp = 0L;
            Long inbox2Timestamp = 0L;
            Long time1 = inboxObject1.lastInteractionAt;
            Long time2 = inboxObject2.lastInteractionAt;
            return Long.signum(time2 - time1);
        }
    }
}
