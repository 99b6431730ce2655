package com.obvora.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;
import android.widget.FrameLayout;
import com.obvora.R;

/**
 * Binding of layout activity_inbox, as the data binding compiler generates it: one field
 * per view with an id.
 * The layout declares no variables.
 */
public class ActivityInboxBinding extends PulsateDataBinding {

    public final FrameLayout cardFragmentContainer;
    public final FrameLayout inboxFragmentContainer;

    public ActivityInboxBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        this.cardFragmentContainer = (FrameLayout) root.findViewById(R.id.card_fragment_container);
        this.inboxFragmentContainer = (FrameLayout) root.findViewById(R.id.inbox_fragment_container);
        setRootTag(root);
        invalidateAll();
    }

    public static ActivityInboxBinding bind(View view, DataBindingComponent bindingComponent) {
        return new ActivityInboxBinding(bindingComponent, view);
    }
}
