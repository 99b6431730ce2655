package com.obvora.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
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
public class InboxCardCampaignParentBinding extends ViewDataBinding {

    public final InboxCardCampaignBinding cardContent;
    public final InboxCardDateBinding cardDate;
    public final ImageButton imageButtonDelete;

    private long mDirtyFlags = -1;

    public InboxCardCampaignParentBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.cardContent = InboxCardCampaignBinding.bind(
                root.findViewById(R.id.card_content), bindingComponent);
        setContainedBinding(this.cardContent);
        this.cardDate = InboxCardDateBinding.bind(
                root.findViewById(R.id.card_date), bindingComponent);
        setContainedBinding(this.cardDate);
        this.imageButtonDelete = (ImageButton) root.findViewById(R.id.image_button_delete);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1;
        }
        cardContent.invalidateAll();
        cardDate.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) return true;
        }
        return cardContent.hasPendingBindings() || cardDate.hasPendingBindings();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
        executeBindingsOn(cardContent);
        executeBindingsOn(cardDate);
    }

    public static InboxCardCampaignParentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.inbox_card_campaign_parent, root, attachToRoot,
                DataBindingUtil.getDefaultComponent());
    }

    public static InboxCardCampaignParentBinding bind(View view, DataBindingComponent bindingComponent) {
        return new InboxCardCampaignParentBinding(bindingComponent, view);
    }
}
