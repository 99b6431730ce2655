package com.obvora.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.obvora.R;

/**
 * Binding of layout inbox_card_date, as the data binding compiler generates it: one field
 * per view with an id.
 * The layout declares no variables.
 */
public class InboxCardDateBinding extends ViewDataBinding {

    public final FrameLayout dateCardView;
    public final TextView textDate;

    private long mDirtyFlags = -1;

    public InboxCardDateBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.dateCardView = (FrameLayout) root.findViewById(R.id.date_card_view);
        this.textDate = (TextView) root.findViewById(R.id.text_date);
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

    public static InboxCardDateBinding bind(View view, DataBindingComponent bindingComponent) {
        return new InboxCardDateBinding(bindingComponent, view);
    }
}
