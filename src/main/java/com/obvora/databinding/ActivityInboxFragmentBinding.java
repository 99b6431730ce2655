package com.obvora.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.widget.ImageView;
import com.obvora.R;
import com.obvora.internal.util.PulsateFloatingActionButton;

/**
 * Binding of layout activity_inbox_fragment, as the data binding compiler generates it: one field
 * per view with an id, a nested binding per included layout with an id.
 * The layout declares no variables.
 */
public class ActivityInboxFragmentBinding extends ViewDataBinding {

    public final ActivityInboxContentBinding activityInboxContent;
    public final CoordinatorLayout aifCoordinatorLayout;
    public final PulsateFloatingActionButton aifCreateThreadButton;
    public final ImageView aifToolbarBackButton;
    public final ImageView aifToolbarRightButton;

    private long mDirtyFlags = -1;

    public ActivityInboxFragmentBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.activityInboxContent = ActivityInboxContentBinding.bind(
                root.findViewById(R.id.activity_inbox_content), bindingComponent);
        setContainedBinding(this.activityInboxContent);
        this.aifCoordinatorLayout = (CoordinatorLayout) root.findViewById(R.id.aif_coordinator_layout);
        this.aifCreateThreadButton = (PulsateFloatingActionButton) root.findViewById(R.id.aif_create_thread_button);
        this.aifToolbarBackButton = (ImageView) root.findViewById(R.id.aif_toolbar_back_button);
        this.aifToolbarRightButton = (ImageView) root.findViewById(R.id.aif_toolbar_right_button);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1;
        }
        activityInboxContent.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) return true;
        }
        return activityInboxContent.hasPendingBindings();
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
        executeBindingsOn(activityInboxContent);
    }

    public static ActivityInboxFragmentBinding bind(View view, DataBindingComponent bindingComponent) {
        return new ActivityInboxFragmentBinding(bindingComponent, view);
    }
}
