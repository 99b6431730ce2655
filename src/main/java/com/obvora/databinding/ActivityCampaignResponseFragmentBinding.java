package com.obvora.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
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
public class ActivityCampaignResponseFragmentBinding extends ViewDataBinding {

    public final ActivityCampaignResponseContentBinding activityCampaignResponseContent;
    public final CoordinatorLayout acrfCoordinatorLayout;
    public final ImageView acrfToolbarBackButton;
    public final TextView acrfToolbarTitle;

    private long mDirtyFlags = -1;

    public ActivityCampaignResponseFragmentBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.activityCampaignResponseContent = ActivityCampaignResponseContentBinding.bind(
                root.findViewById(R.id.activity_campaign_response_content), bindingComponent);
        setContainedBinding(this.activityCampaignResponseContent);
        this.acrfCoordinatorLayout = (CoordinatorLayout) root.findViewById(R.id.acrf_coordinator_layout);
        this.acrfToolbarBackButton = (ImageView) root.findViewById(R.id.acrf_toolbar_back_button);
        this.acrfToolbarTitle = (TextView) root.findViewById(R.id.acrf_toolbar_title);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1;
        }
        activityCampaignResponseContent.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) return true;
        }
        return activityCampaignResponseContent.hasPendingBindings();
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
        executeBindingsOn(activityCampaignResponseContent);
    }

    public static ActivityCampaignResponseFragmentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_campaign_response_fragment, root, attachToRoot,
                DataBindingUtil.getDefaultComponent());
    }

    public static ActivityCampaignResponseFragmentBinding bind(View view, DataBindingComponent bindingComponent) {
        return new ActivityCampaignResponseFragmentBinding(bindingComponent, view);
    }
}
