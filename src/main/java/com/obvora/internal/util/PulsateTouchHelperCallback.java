/*
 * Turns horizontal swipes on inbox rows into a reveal of a delete button. Swipes are accepted both
 * ways but never complete, and onChildDraw slides only the card content left while scaling the
 * button up beside it. Released cards snap back on a rightward swipe, or rest at least a quarter
 * width open once the button is full size.
 */
package com.obvora.internal.util;

import android.graphics.Canvas;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.widget.ImageButton;

import com.obvora.internal.messaging.inbox.utils.InboxViewHolders;

public class PulsateTouchHelperCallback extends ItemTouchHelper.Callback {


    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public float getSwipeEscapeVelocity(float defaultValue) {
        return 1.6777215E07F;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder) {
        final int dragFlags = 0;
        final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder source,
                          RecyclerView.ViewHolder target) {

        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    /**
     * The threshold is a fraction of the row width, so this value keeps any swipe from finishing,
     * as the escape velocity above does for flings.
     */
    @Override
    public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
        return 1.6777215E07F;
    }


    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            float translationX;

            CardView content = null;
            ImageButton delete = null;
            if (viewHolder instanceof InboxViewHolders.TalkViewHolder) {
                InboxViewHolders.TalkViewHolder talkViewHolder = (InboxViewHolders.TalkViewHolder) viewHolder;
                delete = talkViewHolder.binding.imageButtonDelete;
                content = talkViewHolder.binding.cardTalkContent.cardView;
            } else if (viewHolder instanceof InboxViewHolders.CardViewHolder) {
                InboxViewHolders.CardViewHolder cardViewHolder = (InboxViewHolders.CardViewHolder) viewHolder;
                delete = cardViewHolder.binding.imageButtonDelete;
                content = cardViewHolder.binding.cardContent.cardView;
            }
            // Only talk and card rows have a delete button; other holders get no swipe drawing at
            // all.
            if (delete == null || content == null) return;

            if (isCurrentlyActive) {
                // prevent swiping too much left
                final float x;
                // For a 600 px row, integer division gives 100 and 150. A card at -150 moved with
                // dX = -20 gives -130 < -100, so x = -20 - 150 = -170.
                if (content.getTranslationX() < 0 && content.getTranslationX() - dX < -(viewHolder.itemView.getWidth() / 6)) {
                    x = dX - viewHolder.itemView.getWidth() / 4;
                } else {
                    x = dX;
                }
                translationX = Math.min(0, x);
                final float width;
                width = viewHolder.itemView.getWidth();
                // translationX is now a leftward distance as a positive number: dX = -200 on a 600
                // px row gives 200, and any rightward dX gives 0.
                translationX = Math.min(-translationX, width);

            } else {
                //not active

                if (dX > 0) {
                    //card is swiped right
                    translationX = 0;
                } else if(delete.getScaleX() ==1 && delete.getScaleY()==1){
                    //set to min width
                    translationX = Math.max(-dX, viewHolder.itemView.getWidth() / 4);
                } else {
                    translationX = -dX;
                }

            }
            // A 75 px offset on a 600 px row gives scale 0.5; 150 px or more gives 1.
            float scale = Math.min((translationX/(viewHolder.itemView.getWidth()/4)),1f);

            delete.setScaleX(scale);
            delete.setScaleY(scale);


            content.setCardElevation(7);

            // translate card view
            content.setTranslationX(-translationX);

            // Passing the card rather than itemView moves only the content, leaving the delete
            // button behind it in place.
            getDefaultUIUtil().onDraw(c, recyclerView, content, -translationX, dY, actionState, isCurrentlyActive);
        }
    }

}
