package com.obvora.databinding;

import android.databinding.DataBindingComponent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.obvora.R;

/**
 * Binding of layout activity_inbox_content, as the data binding compiler generates it: one field
 * per view with an id, a nested binding per included layout with an id.
 * The layout declares no variables.
 */
public class ActivityInboxContentBinding extends PulsateDataBinding {

    public final ActivityInboxEmptyBinding activityInboxEmpty;
    public final TextView aicNewCardView;
    public final ProgressBar aicProgressBar;
    public final RecyclerView aicRecyclerView;
    public final SwipeRefreshLayout aicSwipeRefreshLayout;

    public ActivityInboxContentBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        this.activityInboxEmpty = include(ActivityInboxEmptyBinding.bind(
                root.findViewById(R.id.activity_inbox_empty), bindingComponent));
        this.aicNewCardView = (TextView) root.findViewById(R.id.aic_new_card_view);
        this.aicProgressBar = (ProgressBar) root.findViewById(R.id.aic_progress_bar);
        this.aicRecyclerView = (RecyclerView) root.findViewById(R.id.aic_recycler_view);
        this.aicSwipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.aic_swipe_refresh_layout);
        setRootTag(root);
        invalidateAll();
    }

    public static ActivityInboxContentBinding bind(View view, DataBindingComponent bindingComponent) {
        return new ActivityInboxContentBinding(bindingComponent, view);
    }
}
