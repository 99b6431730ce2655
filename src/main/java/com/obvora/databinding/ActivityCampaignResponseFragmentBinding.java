/*
 * Wraps the campaign-response screen's root. The constructor first builds the nested content
 * binding from the included view, which in turn builds its own bottom-bar binding, then fetches
 * the coordinator and the toolbar views by id. inflate creates the view tree from
 * R.layout.activity_campaign_response_fragment; bind wraps a tree that already exists.
 */
package com.obvora.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.support.design.widget.CoordinatorLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.obvora.R;

/**
 * Binding of layout activity_campaign_response_fragment, as the data binding compiler generates it: one field
 * per view with an id, a nested binding per included layout with an id.
 * The layout declares no variables.
 */
public class ActivityCampaignResponseFragmentBinding extends PulsateDataBinding {

    public final ActivityCampaignResponseContentBinding activityCampaignResponseContent;
    public final CoordinatorLayout acrfCoordinatorLayout;
    public final ImageView acrfToolbarBackButton;
    public final TextView acrfToolbarTitle;

    public ActivityCampaignResponseFragmentBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        // The chain fragment, content, bottom bar is built eagerly here, so the
        // activity_campaign_response_content include must exist or construction fails on a null
        // root.
        this.activityCampaignResponseContent = include(ActivityCampaignResponseContentBinding.bind(
                root.findViewById(R.id.activity_campaign_response_content), bindingComponent));
        this.acrfCoordinatorLayout = (CoordinatorLayout) root.findViewById(R.id.acrf_coordinator_layout);
        this.acrfToolbarBackButton = (ImageView) root.findViewById(R.id.acrf_toolbar_back_button);
        this.acrfToolbarTitle = (TextView) root.findViewById(R.id.acrf_toolbar_title);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Unlike bind, which takes a component from its caller, inflate always uses
     * DataBindingUtil.getDefaultComponent(). attachToRoot goes straight to the inflater, so with
     * false the caller adds the view to its parent itself. The generic result matches this class
     * only because the layout-id table maps this layout to it.
     */
    public static ActivityCampaignResponseFragmentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_campaign_response_fragment, root, attachToRoot,
                DataBindingUtil.getDefaultComponent());
    }

    public static ActivityCampaignResponseFragmentBinding bind(View view, DataBindingComponent bindingComponent) {
        return new ActivityCampaignResponseFragmentBinding(bindingComponent, view);
    }
}
