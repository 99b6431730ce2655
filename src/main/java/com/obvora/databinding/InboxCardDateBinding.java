package com.obvora.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.obvora.R;

/**
 * Binding of layout inbox_card_date, as the data binding compiler generates it: one field
 * per view with an id.
 * The layout declares no variables.
 */
public class InboxCardDateBinding extends PulsateDataBinding {

    public final FrameLayout dateCardView;
    public final TextView textDate;

    public InboxCardDateBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        this.dateCardView = (FrameLayout) root.findViewById(R.id.date_card_view);
        this.textDate = (TextView) root.findViewById(R.id.text_date);
        setRootTag(root);
        invalidateAll();
    }

    public static InboxCardDateBinding bind(View view, DataBindingComponent bindingComponent) {
        return new InboxCardDateBinding(bindingComponent, view);
    }
}
