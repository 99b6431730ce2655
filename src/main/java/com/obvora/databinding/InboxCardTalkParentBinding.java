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
 * Binding of layout inbox_card_talk_parent, as the data binding compiler generates it: one field
 * per view with an id, a nested binding per included layout with an id.
 * The layout declares no variables.
 */
public class InboxCardTalkParentBinding extends ViewDataBinding {

    public final InboxCardTalkBinding cardTalkContent;
    public final InboxCardDateBinding cardDate;
    public final ImageButton imageButtonDelete;

    private long mDirtyFlags = -1;

    public InboxCardTalkParentBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.cardTalkContent = InboxCardTalkBinding.bind(
                root.findViewById(R.id.card_talk_content), bindingComponent);
        setContainedBinding(this.cardTalkContent);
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
        cardTalkContent.invalidateAll();
        cardDate.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) return true;
        }
        return cardTalkContent.hasPendingBindings() || cardDate.hasPendingBindings();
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
        executeBindingsOn(cardTalkContent);
        executeBindingsOn(cardDate);
    }

    public static InboxCardTalkParentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.inbox_card_talk_parent, root, attachToRoot,
                DataBindingUtil.getDefaultComponent());
    }

    public static InboxCardTalkParentBinding bind(View view, DataBindingComponent bindingComponent) {
        return new InboxCardTalkParentBinding(bindingComponent, view);
    }
}
