package com.obvora.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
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
public class BigInAppMessageWhiteBinding extends ViewDataBinding {

    public final Button buttonInappLeft;
    public final Button buttonInappMid;
    public final Button buttonInappRight;
    public final LinearLayout contentAdminHeader;
    public final LinearLayout contentLayout;
    public final ImageView imageClose;

    private long mDirtyFlags = -1;

    public BigInAppMessageWhiteBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.buttonInappLeft = (Button) root.findViewById(R.id.button_inapp_left);
        this.buttonInappMid = (Button) root.findViewById(R.id.button_inapp_mid);
        this.buttonInappRight = (Button) root.findViewById(R.id.button_inapp_right);
        this.contentAdminHeader = (LinearLayout) root.findViewById(R.id.content_admin_header);
        this.contentLayout = (LinearLayout) root.findViewById(R.id.content_layout);
        this.imageClose = (ImageView) root.findViewById(R.id.image_close);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) return true;
        }
        return false;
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
    }

    public static BigInAppMessageWhiteBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.big_in_app_message_white, null, false), DataBindingUtil.getDefaultComponent());
    }

    public static BigInAppMessageWhiteBinding bind(View view, DataBindingComponent bindingComponent) {
        return new BigInAppMessageWhiteBinding(bindingComponent, view);
    }
}
