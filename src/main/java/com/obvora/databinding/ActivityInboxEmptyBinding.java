package com.obvora.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.obvora.R;

/**
 * Binding of layout activity_inbox_empty, as the data binding compiler generates it: one field
 * per view with an id.
 * The layout declares no variables.
 */
public class ActivityInboxEmptyBinding extends ViewDataBinding {

    public final ImageView aieImageEmptyFeed;
    public final LinearLayout aieLayout;
    public final TextView aieTextEmptyFeed2;
    public final TextView aieTextEmptyFeed3;
    public final TextView aieTextEmptyFeed4;
    public final TextView aieTextEmptyFeed5;

    private long mDirtyFlags = -1;

    public ActivityInboxEmptyBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.aieImageEmptyFeed = (ImageView) root.findViewById(R.id.aie_image_empty_feed);
        this.aieLayout = (LinearLayout) root.findViewById(R.id.aie_layout);
        this.aieTextEmptyFeed2 = (TextView) root.findViewById(R.id.aie_text_empty_feed2);
        this.aieTextEmptyFeed3 = (TextView) root.findViewById(R.id.aie_text_empty_feed3);
        this.aieTextEmptyFeed4 = (TextView) root.findViewById(R.id.aie_text_empty_feed4);
        this.aieTextEmptyFeed5 = (TextView) root.findViewById(R.id.aie_text_empty_feed5);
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

    public static ActivityInboxEmptyBinding bind(View view, DataBindingComponent bindingComponent) {
        return new ActivityInboxEmptyBinding(bindingComponent, view);
    }
}
