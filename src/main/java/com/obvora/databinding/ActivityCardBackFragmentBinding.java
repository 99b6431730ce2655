/*
 * Wraps the card-back screen: it nests an ActivityCardBackContentBinding for the included content
 * and keeps the avatar, back arrow, reply icon and personal-message views. The constructor works
 * in this order: the include first, then its own views, then setRootTag and invalidateAll.
 */
package com.obvora.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.obvora.R;

/**
 * Binding of layout activity_card_back_fragment, as the data binding compiler generates it: one field
 * per view with an id, a nested binding per included layout with an id.
 * The layout declares no variables.
 */
public class ActivityCardBackFragmentBinding extends PulsateDataBinding {

    public final ActivityCardBackContentBinding activityCardBackContent;
    public final ImageView imageAdminAvatar;
    public final ImageView menuBackArrow;
    public final ImageView menuImageReply;
    public final LinearLayout textAdminAvatar;
    public final TextView textPersonalMessage;

    public ActivityCardBackFragmentBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        // The include is looked up from this root, and findViewById returns the first match it
        // reaches. The id activity_card_back_content should therefore appear only once in the
        // tree.
        this.activityCardBackContent = include(ActivityCardBackContentBinding.bind(
                root.findViewById(R.id.activity_card_back_content), bindingComponent));
        this.imageAdminAvatar = (ImageView) root.findViewById(R.id.image_admin_avatar);
        this.menuBackArrow = (ImageView) root.findViewById(R.id.menu_back_arrow);
        this.menuImageReply = (ImageView) root.findViewById(R.id.menu_image_reply);
        this.textAdminAvatar = (LinearLayout) root.findViewById(R.id.text_admin_avatar);
        this.textPersonalMessage = (TextView) root.findViewById(R.id.text_personal_message);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * This class has no inflate, so it is reached only through bind, from the layout-id table or
     * from a caller that already holds the inflated view.
     */
    public static ActivityCardBackFragmentBinding bind(View view, DataBindingComponent bindingComponent) {
        return new ActivityCardBackFragmentBinding(bindingComponent, view);
    }
}
