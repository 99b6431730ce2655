package com.obvora.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import com.obvora.R;

/**
 * Binding of layout inbox_card_talk_parent, as the data binding compiler generates it: one field
 * per view with an id, a nested binding per included layout with an id.
 * The layout declares no variables.
 */
public class InboxCardTalkParentBinding extends PulsateDataBinding {

    public final InboxCardTalkBinding cardTalkContent;
    public final InboxCardDateBinding cardDate;
    public final ImageButton imageButtonDelete;

    public InboxCardTalkParentBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        this.cardTalkContent = include(InboxCardTalkBinding.bind(
                root.findViewById(R.id.card_talk_content), bindingComponent));
        this.cardDate = include(InboxCardDateBinding.bind(
                root.findViewById(R.id.card_date), bindingComponent));
        this.imageButtonDelete = (ImageButton) root.findViewById(R.id.image_button_delete);
        setRootTag(root);
        invalidateAll();
    }

    public static InboxCardTalkParentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.inbox_card_talk_parent, root, attachToRoot,
                DataBindingUtil.getDefaultComponent());
    }

    public static InboxCardTalkParentBinding bind(View view, DataBindingComponent bindingComponent) {
        return new InboxCardTalkParentBinding(bindingComponent, view);
    }
}
