/*
 * Exposes the views of the campaign card body: an admin header with title and avatar, headline and
 * text, an image with its progress bar and backdrop, a web view and three buttons. The constructor
 * looks each view up once by id under root and casts it to its declared type. It then tags root
 * with this binding and invalidates it; nothing else is bound, because the layout has no
 * variables. InboxCardCampaignParentBinding obtains this binding through bind for its card_content
 * include.
 */
package com.obvora.databinding;

import android.databinding.DataBindingComponent;
import android.support.v7.widget.CardView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.obvora.R;

/**
 * Binding of layout inbox_card_campaign, as the data binding compiler generates it: one field
 * per view with an id.
 * The layout declares no variables.
 */
public class InboxCardCampaignBinding extends PulsateDataBinding {

    public final Button btnNo;
    public final Button btnYes;
    public final Button btnYesNo;
    public final CardView cardView;
    public final ImageView imageAvatar;
    public final ImageView itemImage;
    /**
     * Kept as a plain View, so any widget type under that id is accepted without a cast.
     */
    public final View itemImageBackground;
    public final ProgressBar itemImageProgress;
    public final TextView itemText;
    public final TextView itemTextHeader;
    public final LinearLayout layoutAdminHeader;
    public final LinearLayout layoutCardContent;
    public final FrameLayout layoutCardView;
    public final LinearLayout layoutHeadline;
    public final FrameLayout layoutImage;
    public final LinearLayout layoutText;
    public final FrameLayout layoutWebview;
    public final TextView textAdminTitle;
    public final TextView textAvatar;
    public final TextView textMessage;
    /**
     * Cast to WebView, so the view under web_view1 must be a WebView or a subclass, or
     * construction throws ClassCastException.
     */
    public final WebView webView1;

    public InboxCardCampaignBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        // Each lookup searches root's subtree. If an id is absent, the lookup yields null and the
        // cast still passes, so the field becomes null instead of throwing.
        this.btnNo = (Button) root.findViewById(R.id.btn_no);
        this.btnYes = (Button) root.findViewById(R.id.btn_yes);
        this.btnYesNo = (Button) root.findViewById(R.id.btn_yes_no);
        this.cardView = (CardView) root.findViewById(R.id.card_view);
        this.imageAvatar = (ImageView) root.findViewById(R.id.image_avatar);
        this.itemImage = (ImageView) root.findViewById(R.id.item_image);
        this.itemImageBackground = root.findViewById(R.id.item_image_background);
        this.itemImageProgress = (ProgressBar) root.findViewById(R.id.item_image_progress);
        this.itemText = (TextView) root.findViewById(R.id.item_text);
        this.itemTextHeader = (TextView) root.findViewById(R.id.item_text_header);
        this.layoutAdminHeader = (LinearLayout) root.findViewById(R.id.layout_admin_header);
        this.layoutCardContent = (LinearLayout) root.findViewById(R.id.layout_card_content);
        this.layoutCardView = (FrameLayout) root.findViewById(R.id.layout_card_view);
        this.layoutHeadline = (LinearLayout) root.findViewById(R.id.layout_headline);
        this.layoutImage = (FrameLayout) root.findViewById(R.id.layout_image);
        this.layoutText = (LinearLayout) root.findViewById(R.id.layout_text);
        this.layoutWebview = (FrameLayout) root.findViewById(R.id.layout_webview);
        this.textAdminTitle = (TextView) root.findViewById(R.id.text_admin_title);
        this.textAvatar = (TextView) root.findViewById(R.id.text_avatar);
        this.textMessage = (TextView) root.findViewById(R.id.text_message);
        this.webView1 = (WebView) root.findViewById(R.id.web_view1);
        // Lets DataBindingUtil.getBinding(root) return this object later.
        setRootTag(root);
        // Sets the dirty flag and requests a rebind; with no included bindings here, executing it
        // only clears that flag.
        invalidateAll();
    }

    /**
     * Each call constructs a fresh binding and repeats every lookup.
     */
    public static InboxCardCampaignBinding bind(View view, DataBindingComponent bindingComponent) {
        return new InboxCardCampaignBinding(bindingComponent, view);
    }
}
