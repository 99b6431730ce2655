/*
 * Wraps the card-back content view: the constructor resolves three buttons and the background
 * layout by id into final fields, then calls setRootTag and invalidateAll on the root. There is no
 * inflate; instances come from bind, called by ActivityCardBackFragmentBinding and by the
 * layout-id table.
 */
package com.obvora.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import com.obvora.R;

/**
 * Binding of layout activity_card_back_content, as the data binding compiler generates it: one field
 * per view with an id.
 * The layout declares no variables.
 */
public class ActivityCardBackContentBinding extends PulsateDataBinding {

    public final Button buttonLeft;
    public final Button buttonMid;
    public final Button buttonRight;
    public final LinearLayout mainBackground;

    public ActivityCardBackContentBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        // Fields are resolved only once, so if button_left is later replaced in the view tree,
        // this field still refers to the old view.
        this.buttonLeft = (Button) root.findViewById(R.id.button_left);
        this.buttonMid = (Button) root.findViewById(R.id.button_mid);
        this.buttonRight = (Button) root.findViewById(R.id.button_right);
        this.mainBackground = (LinearLayout) root.findViewById(R.id.main_background);
        setRootTag(root);
        invalidateAll();
    }

    public static ActivityCardBackContentBinding bind(View view, DataBindingComponent bindingComponent) {
        return new ActivityCardBackContentBinding(bindingComponent, view);
    }
}
