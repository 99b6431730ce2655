package com.obvora.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import com.obvora.R;

/**
 * Binding of layout inbox_card_campaign_parent, as the data binding compiler generates it: one field
 * per view with an id, a nested binding per included layout with an id.
 * The layout declares no variables.
 */
public class InboxCardCampaignParentBinding extends PulsateDataBinding {

    public final InboxCardCampaignBinding cardContent;
    public final InboxCardDateBinding cardDate;
    public final ImageButton imageButtonDelete;

    public InboxCardCampaignParentBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        this.cardContent = include(InboxCardCampaignBinding.bind(
                root.findViewById(R.id.card_content), bindingComponent));
        this.cardDate = include(InboxCardDateBinding.bind(
                root.findViewById(R.id.card_date), bindingComponent));
        this.imageButtonDelete = (ImageButton) root.findViewById(R.id.image_button_delete);
        setRootTag(root);
        invalidateAll();
    }

    public static InboxCardCampaignParentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.inbox_card_campaign_parent, root, attachToRoot,
                DataBindingUtil.getDefaultComponent());
    }

    public static InboxCardCampaignParentBinding bind(View view, DataBindingComponent bindingComponent) {
        return new InboxCardCampaignParentBinding(bindingComponent, view);
    }
}
