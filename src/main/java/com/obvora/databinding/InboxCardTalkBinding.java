/*
 * Exposes the views of the talk card body: an admin header with title and avatar, four chat
 * bubbles, and a button. Each bubble has a message text and a date text. As in the other layout
 * bindings, the constructor resolves every view once by id under root, then tags root and
 * invalidates. There are no variables or included layouts, so executing bindings only clears the
 * dirty flag. InboxCardTalkParentBinding wraps this binding via bind for its card_talk_content
 * include.
 */
package com.obvora.databinding;

import android.databinding.DataBindingComponent;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.obvora.R;

/**
 * Binding of layout inbox_card_talk, as the data binding compiler generates it: one field
 * per view with an id.
 * The layout declares no variables.
 */
public class InboxCardTalkBinding extends PulsateDataBinding {

    public final Button btnYesNo;
    public final CardView cardView;
    /**
     * Bubble fields come in four groups named by position (first, second) and side (admin, user).
     * Each group has a bubble layout, a message layout, a message text and a date text, and all
     * but one add an image-margin view.
     */
    public final RelativeLayout firstAdminBubbleLayout;
    public final ImageView firstAdminImageMargin;
    public final LinearLayout firstAdminMessageLayout;
    public final TextView firstAdminTextDate;
    public final TextView firstAdminTextMessage;
    public final RelativeLayout firstUserBubbleLayout;
    public final ImageView firstUserImageMargin;
    public final LinearLayout firstUserMessageLayout;
    public final TextView firstUserTextDate;
    public final TextView firstUserTextMessage;
    public final ImageView imageAvatar;
    public final LinearLayout layoutAdminHeader;
    public final LinearLayout layoutCardContent;
    public final FrameLayout layoutCardView;
    /**
     * The second admin bubble is the only group without an image-margin view bound here.
     */
    public final RelativeLayout secondAdminBubbleLayout;
    public final LinearLayout secondAdminMessageLayout;
    public final TextView secondAdminTextDate;
    public final TextView secondAdminTextMessage;
    public final RelativeLayout secondUserBubbleLayout;
    public final ImageView secondUserImageMargin;
    public final LinearLayout secondUserMessageLayout;
    public final TextView secondUserTextDate;
    public final TextView secondUserTextMessage;
    public final TextView textAdminTitle;
    public final TextView textAvatar;

    public InboxCardTalkBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        // Lookups are independent searches of root, so their order has no effect on the result.
        this.btnYesNo = (Button) root.findViewById(R.id.btn_yes_no);
        this.cardView = (CardView) root.findViewById(R.id.card_view);
        this.firstAdminBubbleLayout = (RelativeLayout) root.findViewById(R.id.first_admin_bubble_layout);
        this.firstAdminImageMargin = (ImageView) root.findViewById(R.id.first_admin_image_margin);
        this.firstAdminMessageLayout = (LinearLayout) root.findViewById(R.id.first_admin_message_layout);
        this.firstAdminTextDate = (TextView) root.findViewById(R.id.first_admin_text_date);
        this.firstAdminTextMessage = (TextView) root.findViewById(R.id.first_admin_text_message);
        this.firstUserBubbleLayout = (RelativeLayout) root.findViewById(R.id.first_user_bubble_layout);
        this.firstUserImageMargin = (ImageView) root.findViewById(R.id.first_user_image_margin);
        this.firstUserMessageLayout = (LinearLayout) root.findViewById(R.id.first_user_message_layout);
        this.firstUserTextDate = (TextView) root.findViewById(R.id.first_user_text_date);
        this.firstUserTextMessage = (TextView) root.findViewById(R.id.first_user_text_message);
        this.imageAvatar = (ImageView) root.findViewById(R.id.image_avatar);
        this.layoutAdminHeader = (LinearLayout) root.findViewById(R.id.layout_admin_header);
        this.layoutCardContent = (LinearLayout) root.findViewById(R.id.layout_card_content);
        this.layoutCardView = (FrameLayout) root.findViewById(R.id.layout_card_view);
        this.secondAdminBubbleLayout = (RelativeLayout) root.findViewById(R.id.second_admin_bubble_layout);
        this.secondAdminMessageLayout = (LinearLayout) root.findViewById(R.id.second_admin_message_layout);
        this.secondAdminTextDate = (TextView) root.findViewById(R.id.second_admin_text_date);
        this.secondAdminTextMessage = (TextView) root.findViewById(R.id.second_admin_text_message);
        this.secondUserBubbleLayout = (RelativeLayout) root.findViewById(R.id.second_user_bubble_layout);
        this.secondUserImageMargin = (ImageView) root.findViewById(R.id.second_user_image_margin);
        this.secondUserMessageLayout = (LinearLayout) root.findViewById(R.id.second_user_message_layout);
        this.secondUserTextDate = (TextView) root.findViewById(R.id.second_user_text_date);
        this.secondUserTextMessage = (TextView) root.findViewById(R.id.second_user_text_message);
        this.textAdminTitle = (TextView) root.findViewById(R.id.text_admin_title);
        this.textAvatar = (TextView) root.findViewById(R.id.text_avatar);
        // Tags root so the binding can be recovered from the view with DataBindingUtil.getBinding.
        setRootTag(root);
        // Sets the dirty flag and requests a rebind; with nothing nested, executing it only resets
        // the flag.
        invalidateAll();
    }

    /**
     * Builds a new binding on every call, so the lookups run again each time.
     */
    public static InboxCardTalkBinding bind(View view, DataBindingComponent bindingComponent) {
        return new InboxCardTalkBinding(bindingComponent, view);
    }
}
