package com.obvora.databinding;

import android.databinding.DataBindingComponent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import com.obvora.R;

/**
 * Binding of layout activity_card_front_content, as the data binding compiler generates it: one field
 * per view with an id.
 * The layout declares no variables.
 */
public class ActivityCardFrontContentBinding extends PulsateDataBinding {

    public final ProgressBar progressBar;
    public final RecyclerView recyclerView;

    public ActivityCardFrontContentBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        this.progressBar = (ProgressBar) root.findViewById(R.id.progress_bar);
        this.recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        setRootTag(root);
        invalidateAll();
    }

    public static ActivityCardFrontContentBinding bind(View view, DataBindingComponent bindingComponent) {
        return new ActivityCardFrontContentBinding(bindingComponent, view);
    }
}
