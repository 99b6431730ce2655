/*
 * Wraps the empty-inbox view: the constructor resolves the image, the container layout and four
 * text views by id once, then calls setRootTag and invalidateAll. ActivityInboxContentBinding
 * builds it through bind from its included view, and the layout-id table builds it from a root
 * view.
 */
package com.obvora.databinding;

import android.databinding.DataBindingComponent;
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
public class ActivityInboxEmptyBinding extends PulsateDataBinding {

    public final ImageView aieImageEmptyFeed;
    public final LinearLayout aieLayout;
    public final TextView aieTextEmptyFeed2;
    public final TextView aieTextEmptyFeed3;
    public final TextView aieTextEmptyFeed4;
    public final TextView aieTextEmptyFeed5;

    public ActivityInboxEmptyBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        this.aieImageEmptyFeed = (ImageView) root.findViewById(R.id.aie_image_empty_feed);
        this.aieLayout = (LinearLayout) root.findViewById(R.id.aie_layout);
        // The text fields are numbered 2 to 5 to mirror the ids aie_text_empty_feed2 to
        // aie_text_empty_feed5; no id ending in 1 is looked up.
        this.aieTextEmptyFeed2 = (TextView) root.findViewById(R.id.aie_text_empty_feed2);
        this.aieTextEmptyFeed3 = (TextView) root.findViewById(R.id.aie_text_empty_feed3);
        this.aieTextEmptyFeed4 = (TextView) root.findViewById(R.id.aie_text_empty_feed4);
        this.aieTextEmptyFeed5 = (TextView) root.findViewById(R.id.aie_text_empty_feed5);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Every call makes a new instance, so binding the same view twice gives two bindings, and each
     * of them calls setRootTag on that view.
     */
    public static ActivityInboxEmptyBinding bind(View view, DataBindingComponent bindingComponent) {
        return new ActivityInboxEmptyBinding(bindingComponent, view);
    }
}
