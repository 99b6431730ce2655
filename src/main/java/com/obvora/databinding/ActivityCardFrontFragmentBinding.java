package com.obvora.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;
import android.widget.ImageView;
import com.obvora.R;

/**
 * Binding of layout activity_card_front_fragment, as the data binding compiler generates it: one field
 * per view with an id, a nested binding per included layout with an id.
 * The layout declares no variables.
 */
public class ActivityCardFrontFragmentBinding extends PulsateDataBinding {

    public final ActivityCardFrontContentBinding activityCardFrontContent;
    public final ImageView menuBackArrow;

    public ActivityCardFrontFragmentBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        this.activityCardFrontContent = include(ActivityCardFrontContentBinding.bind(
                root.findViewById(R.id.activity_card_front_content), bindingComponent));
        this.menuBackArrow = (ImageView) root.findViewById(R.id.menu_back_arrow);
        setRootTag(root);
        invalidateAll();
    }

    public static ActivityCardFrontFragmentBinding bind(View view, DataBindingComponent bindingComponent) {
        return new ActivityCardFrontFragmentBinding(bindingComponent, view);
    }
}
