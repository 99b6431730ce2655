package com.obvora.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.FrameLayout;
import com.obvora.R;

/**
 * Binding of layout activity_inbox, as the data binding compiler generates it: one field
 * per view with an id.
 * The layout declares no variables.
 */
public class ActivityInboxBinding extends ViewDataBinding {

    public final FrameLayout cardFragmentContainer;
    public final FrameLayout inboxFragmentContainer;

    private long mDirtyFlags = -1;

    public ActivityInboxBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.cardFragmentContainer = (FrameLayout) root.findViewById(R.id.card_fragment_container);
        this.inboxFragmentContainer = (FrameLayout) root.findViewById(R.id.inbox_fragment_container);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) return true;
        }
        return false;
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
    }

    public static ActivityInboxBinding bind(View view, DataBindingComponent bindingComponent) {
        return new ActivityInboxBinding(bindingComponent, view);
    }
}
