/*
 * Wraps the inbox screen: the constructor builds the nested content binding, which itself nests
 * the empty-state binding, then resolves the coordinator, the PulsateFloatingActionButton and two
 * toolbar buttons. setRootTag and invalidateAll run last, after every field is assigned.
 */
package com.obvora.databinding;

import android.databinding.DataBindingComponent;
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
public class ActivityInboxFragmentBinding extends PulsateDataBinding {

    public final ActivityInboxContentBinding activityInboxContent;
    public final CoordinatorLayout aifCoordinatorLayout;
    public final PulsateFloatingActionButton aifCreateThreadButton;
    public final ImageView aifToolbarBackButton;
    public final ImageView aifToolbarRightButton;

    public ActivityInboxFragmentBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        // One bind here creates three bindings: this one, the content binding and its empty-state
        // child, each built eagerly. The includes activity_inbox_content and activity_inbox_empty
        // must both be present, or a nested constructor gets a null root.
        this.activityInboxContent = include(ActivityInboxContentBinding.bind(
                root.findViewById(R.id.activity_inbox_content), bindingComponent));
        this.aifCoordinatorLayout = (CoordinatorLayout) root.findViewById(R.id.aif_coordinator_layout);
        // The cast names the project's own PulsateFloatingActionButton class, so the layout must
        // declare that class for this id.
        this.aifCreateThreadButton = (PulsateFloatingActionButton) root.findViewById(R.id.aif_create_thread_button);
        this.aifToolbarBackButton = (ImageView) root.findViewById(R.id.aif_toolbar_back_button);
        this.aifToolbarRightButton = (ImageView) root.findViewById(R.id.aif_toolbar_right_button);
        setRootTag(root);
        invalidateAll();
    }

    public static ActivityInboxFragmentBinding bind(View view, DataBindingComponent bindingComponent) {
        return new ActivityInboxFragmentBinding(bindingComponent, view);
    }
}
