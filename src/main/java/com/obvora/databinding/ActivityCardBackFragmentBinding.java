package com.obvora.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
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
public class ActivityCardBackFragmentBinding extends ViewDataBinding {

    public final ActivityCardBackContentBinding activityCardBackContent;
    public final ImageView imageAdminAvatar;
    public final ImageView menuBackArrow;
    public final ImageView menuImageReply;
    public final LinearLayout textAdminAvatar;
    public final TextView textPersonalMessage;

    private long mDirtyFlags = -1;

    public ActivityCardBackFragmentBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.activityCardBackContent = ActivityCardBackContentBinding.bind(
                root.findViewById(R.id.activity_card_back_content), bindingComponent);
        setContainedBinding(this.activityCardBackContent);
        this.imageAdminAvatar = (ImageView) root.findViewById(R.id.image_admin_avatar);
        this.menuBackArrow = (ImageView) root.findViewById(R.id.menu_back_arrow);
        this.menuImageReply = (ImageView) root.findViewById(R.id.menu_image_reply);
        this.textAdminAvatar = (LinearLayout) root.findViewById(R.id.text_admin_avatar);
        this.textPersonalMessage = (TextView) root.findViewById(R.id.text_personal_message);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1;
        }
        activityCardBackContent.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) return true;
        }
        return activityCardBackContent.hasPendingBindings();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
        executeBindingsOn(activityCardBackContent);
    }

    public static ActivityCardBackFragmentBinding bind(View view, DataBindingComponent bindingComponent) {
        return new ActivityCardBackFragmentBinding(bindingComponent, view);
    }
}
