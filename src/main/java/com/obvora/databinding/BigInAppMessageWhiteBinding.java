/*
 * Typed handles for the large white in-app message: three buttons, a close image and two content
 * containers. Views are resolved once by id in the constructor, after which root is tagged and the
 * binding invalidated. inflate creates the view tree and then goes through bind, which only wraps
 * the constructor.
 */
package com.obvora.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.obvora.R;

/**
 * Binding of layout big_in_app_message_white, as the data binding compiler generates it: one field
 * per view with an id.
 * The layout declares no variables.
 */
public class BigInAppMessageWhiteBinding extends PulsateDataBinding {

    public final Button buttonInappLeft;
    public final Button buttonInappMid;
    public final Button buttonInappRight;
    public final LinearLayout contentAdminHeader;
    public final LinearLayout contentLayout;
    public final ImageView imageClose;

    public BigInAppMessageWhiteBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        this.buttonInappLeft = (Button) root.findViewById(R.id.button_inapp_left);
        this.buttonInappMid = (Button) root.findViewById(R.id.button_inapp_mid);
        this.buttonInappRight = (Button) root.findViewById(R.id.button_inapp_right);
        this.contentAdminHeader = (LinearLayout) root.findViewById(R.id.content_admin_header);
        this.contentLayout = (LinearLayout) root.findViewById(R.id.content_layout);
        this.imageClose = (ImageView) root.findViewById(R.id.image_close);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Inflates with no parent, so the root element's layout_ attributes get no layout params until
     * the caller adds the view to a parent; the default binding component is used.
     */
    public static BigInAppMessageWhiteBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.big_in_app_message_white, null, false), DataBindingUtil.getDefaultComponent());
    }

    /**
     * Every call builds a new binding and repeats all lookups, so a caller should keep the
     * returned object rather than bind the same view twice.
     */
    public static BigInAppMessageWhiteBinding bind(View view, DataBindingComponent bindingComponent) {
        return new BigInAppMessageWhiteBinding(bindingComponent, view);
    }
}
