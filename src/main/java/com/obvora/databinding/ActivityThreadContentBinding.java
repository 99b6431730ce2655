/*
 * Holds typed references to the views of one layout, each found once by id under the given root so
 * callers need no further lookups. The constructor first wires the included bottom-bar layout's
 * binding, then the plain views, then tags the root and marks everything dirty. bind is a thin
 * factory over the constructor.
 */
package com.obvora.databinding;

import android.databinding.DataBindingComponent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.obvora.R;

/**
 * Binding of layout activity_thread_content, as the data binding compiler generates it: one field
 * per view with an id, a nested binding per included layout with an id.
 * The layout declares no variables.
 */
public class ActivityThreadContentBinding extends PulsateDataBinding {

    public final ActivityThreadBottomBarBinding activityThreadBottomBar;
    public final LinearLayout parentLayout;
    public final ProgressBar progressBar;
    public final RecyclerView recyclerView;
    public final SwipeRefreshLayout swipeRefreshLayout;
    public final TextView textViewMidMessage;

    public ActivityThreadContentBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        // include registers the nested binding with the base class, so invalidating, checking or
        // executing this binding also reaches the bottom bar.
        this.activityThreadBottomBar = include(ActivityThreadBottomBarBinding.bind(
                root.findViewById(R.id.activity_thread_bottom_bar), bindingComponent));
        this.parentLayout = (LinearLayout) root.findViewById(R.id.parent_layout);
        this.progressBar = (ProgressBar) root.findViewById(R.id.progress_bar);
        this.recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        this.swipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipe_refresh_layout);
        this.textViewMidMessage = (TextView) root.findViewById(R.id.text_view_mid_message);
        setRootTag(root);
        // Runs last so that the dirty flag and the rebind request also cover the nested binding
        // registered above.
        invalidateAll();
    }

    public static ActivityThreadContentBinding bind(View view, DataBindingComponent bindingComponent) {
        return new ActivityThreadContentBinding(bindingComponent, view);
    }
}
