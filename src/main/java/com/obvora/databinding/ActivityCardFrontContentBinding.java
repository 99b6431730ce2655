package com.obvora.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import com.obvora.R;

/**
 * Binding of layout activity_card_front_content, as the data binding compiler generates it: one field
 * per view with an id.
 * The layout declares no variables.
 */
public class ActivityCardFrontContentBinding extends ViewDataBinding {

    public final ProgressBar progressBar;
    public final RecyclerView recyclerView;

    private long mDirtyFlags = -1;

    public ActivityCardFrontContentBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.progressBar = (ProgressBar) root.findViewById(R.id.progress_bar);
        this.recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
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

    public static ActivityCardFrontContentBinding bind(View view, DataBindingComponent bindingComponent) {
        return new ActivityCardFrontContentBinding(bindingComponent, view);
    }
}
