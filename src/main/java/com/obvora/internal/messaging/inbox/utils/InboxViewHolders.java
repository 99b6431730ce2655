/*
 * Groups four RecyclerView view holders for the inbox list: a loading placeholder, an end-of-inbox
 * label, and campaign and talk cards. The first two look up their child views by id in an inflated
 * view, while the two card holders wrap a data-binding object whose root becomes the item view.
 * Each constructor stores its holder as the tag of its root view.
 */
package com.obvora.internal.messaging.inbox.utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvora.R;
import com.obvora.databinding.InboxCardCampaignParentBinding;
import com.obvora.databinding.InboxCardTalkParentBinding;

/**
 * This class represents the viewholders of the
 * different cards
 */

public class InboxViewHolders {

    public static class LoadingViewHolder extends RecyclerView.ViewHolder {

        public final RelativeLayout main_layout;
        public ImageView campaign_background;
        public final ImageView main_background;

        public LoadingViewHolder(View view) {

            super(view);

            main_layout = (RelativeLayout) view.findViewById(R.id.main_layout);
            main_background = (ImageView) view.findViewById(R.id.main_background);

            // Tagging the view with its holder lets code that only has the view get the holder
            // back with getTag().
            view.setTag(this);
        }
    }

    public static class InboxEndViewHolder extends RecyclerView.ViewHolder {

            public final TextView text_inbox_end;

            public InboxEndViewHolder(View itemView) {

                super(itemView);

                text_inbox_end = (TextView) itemView.findViewById(R.id.text_inbox_end);

                itemView.setTag(this);
            }

    }

    public static class CardViewHolder extends RecyclerView.ViewHolder {
        public InboxCardCampaignParentBinding binding;

        /**
         * Passes the binding's root to the superclass, so itemView and binding.getRoot() are the
         * same view.
         */
        public CardViewHolder(InboxCardCampaignParentBinding binding) {
            super(binding.getRoot());

            this.binding = binding;
            this.binding.getRoot().setTag(this);
        }
    }

    public static class TalkViewHolder extends RecyclerView.ViewHolder {

        public InboxCardTalkParentBinding binding;

        public TalkViewHolder(InboxCardTalkParentBinding binding) {

            super(binding.getRoot());

            this.binding = binding;
            this.binding.getRoot().setTag(this);
        }
    }
}
