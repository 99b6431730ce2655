package com.obvora.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;
import com.obvora.R;

/**
 * Binding of layout activity_card_front_fragment, as the data binding compiler generates it: one field
 * per view with an id, a nested binding per included layout with an id.
 * The layout declares no variables.
 */
public class ActivityCardFrontFragmentBinding extends ViewDataBinding {

    public final ActivityCardFrontContentBinding activityCardFrontContent;
    public final ImageView menuBackArrow;

    private long mDirtyFlags = -1;

    public ActivityCardFrontFragmentBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.activityCardFrontContent = ActivityCardFrontContentBinding.bind(
                root.findViewById(R.id.activity_card_front_content), bindingComponent);
        setContainedBinding(this.activityCardFrontContent);
        this.menuBackArrow = (ImageView) root.findViewById(R.id.menu_back_arrow);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1;
        }
        activityCardFrontContent.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) return true;
        }
        return activityCardFrontContent.hasPendingBindings();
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
        executeBindingsOn(activityCardFrontContent);
    }

    public static ActivityCardFrontFragmentBinding bind(View view, DataBindingComponent bindingComponent) {
        return new ActivityCardFrontFragmentBinding(bindingComponent, view);
    }
}
