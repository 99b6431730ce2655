/*
 * Wraps the thread bottom bar: the constructor resolves the bar container, the message input, the
 * send icon, two status texts, and the avatar text and image by id, then calls setRootTag and
 * invalidateAll. It is built on its own through the layout-id table and nested inside
 * ActivityCampaignResponseContentBinding, which passes the included view as root.
 */
package com.obvora.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.obvora.R;

/**
 * Binding of layout activity_thread_bottom_bar, as the data binding compiler generates it: one field
 * per view with an id.
 * The layout declares no variables.
 */
public class ActivityThreadBottomBarBinding extends PulsateDataBinding {

    public final LinearLayout bottomMessageBar;
    public final EditText messageText;
    public final ImageView sendBtn;
    public final TextView sendingStatus;
    public final TextView sendingTextview;
    public final TextView textAvatar;
    public final ImageView userAvatar;

    public ActivityThreadBottomBarBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        // root is whatever view the caller found. If the enclosing layout lacks the include id,
        // root is null and this first findViewById throws NullPointerException, unless the
        // superclass call already failed.
        this.bottomMessageBar = (LinearLayout) root.findViewById(R.id.bottom_message_bar);
        this.messageText = (EditText) root.findViewById(R.id.message_text);
        this.sendBtn = (ImageView) root.findViewById(R.id.send_btn);
        this.sendingStatus = (TextView) root.findViewById(R.id.sending_status);
        this.sendingTextview = (TextView) root.findViewById(R.id.sending_textview);
        this.textAvatar = (TextView) root.findViewById(R.id.text_avatar);
        this.userAvatar = (ImageView) root.findViewById(R.id.user_avatar);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * There is no inflate here, so the view must already be inflated, on its own or as an include,
     * before bind is called.
     */
    public static ActivityThreadBottomBarBinding bind(View view, DataBindingComponent bindingComponent) {
        return new ActivityThreadBottomBarBinding(bindingComponent, view);
    }
}
