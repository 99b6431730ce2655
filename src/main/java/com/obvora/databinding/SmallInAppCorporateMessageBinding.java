/*
 * Typed handles for the small corporate in-app message: avatar image, close image and message
 * text. The views are found once by id in the constructor, then root is tagged and the binding
 * invalidated. Both factories end in the constructor.
 */
package com.obvora.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.obvora.R;

/**
 * Binding of layout small_in_app_corporate_message, as the data binding compiler generates it: one field
 * per view with an id.
 * The layout declares no variables.
 */
public class SmallInAppCorporateMessageBinding extends PulsateDataBinding {

    public final ImageView imageAvatar;
    public final ImageView imageClose;
    public final TextView textMessage;

    public SmallInAppCorporateMessageBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        this.imageAvatar = (ImageView) root.findViewById(R.id.image_avatar);
        this.imageClose = (ImageView) root.findViewById(R.id.image_close);
        this.textMessage = (TextView) root.findViewById(R.id.text_message);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Inflates with no parent, so the root's layout_ attributes stay unapplied until the view is
     * attached to one; the default binding component is used.
     */
    public static SmallInAppCorporateMessageBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.small_in_app_corporate_message, null, false), DataBindingUtil.getDefaultComponent());
    }

    /**
     * Builds a fresh binding and repeats the lookups on each call.
     */
    public static SmallInAppCorporateMessageBinding bind(View view, DataBindingComponent bindingComponent) {
        return new SmallInAppCorporateMessageBinding(bindingComponent, view);
    }
}
