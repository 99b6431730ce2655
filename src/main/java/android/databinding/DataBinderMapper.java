/*
 * Turns a layout resource id plus an already inflated view into the binding class for that layout.
 * getDataBinder(component, view, layoutId) switches on the id and forwards to that class's static
 * bind, which builds the binding by walking the view tree. The other three lookups ignore their
 * input and return fixed answers (null, 0, or "_all" for id 0), so only the single-view path ever
 * yields a binding. No state is kept, so any instance behaves like any other.
 */
package android.databinding;

import android.view.View;

import com.obvora.R;
import com.obvora.databinding.ActivityCampaignResponseContentBinding;
import com.obvora.databinding.ActivityCampaignResponseFragmentBinding;
import com.obvora.databinding.ActivityCardBackContentBinding;
import com.obvora.databinding.ActivityCardBackFragmentBinding;
import com.obvora.databinding.ActivityCardFrontContentBinding;
import com.obvora.databinding.ActivityCardFrontFragmentBinding;
import com.obvora.databinding.ActivityInboxBinding;
import com.obvora.databinding.ActivityInboxContentBinding;
import com.obvora.databinding.ActivityInboxEmptyBinding;
import com.obvora.databinding.ActivityInboxFragmentBinding;
import com.obvora.databinding.ActivityThreadBottomBarBinding;
import com.obvora.databinding.ActivityThreadContentBinding;
import com.obvora.databinding.ActivityThreadFragmentBinding;
import com.obvora.databinding.BigInAppMessageWhiteBinding;
import com.obvora.databinding.InboxCardCampaignBinding;
import com.obvora.databinding.InboxCardCampaignParentBinding;
import com.obvora.databinding.InboxCardDateBinding;
import com.obvora.databinding.InboxCardTalkBinding;
import com.obvora.databinding.InboxCardTalkParentBinding;
import com.obvora.databinding.SmallInAppCorporateMessageBinding;
import com.obvora.databinding.SmallInAppPersonalMessageBinding;

/**
 * The layout-to-binding table DataBindingUtil instantiates, as the data binding compiler writes
 * it. The layouts carry no binding tags, so bindings are made only through the layout id.
 */
class DataBinderMapper {

    final static int TARGET_MIN_SDK = 16;

    public DataBinderMapper() {
    }

    /**
     * Each case passes the view and component unchanged to bind, which constructs a new binding on
     * every call; nothing is cached or reused. An id not listed here, for example a layout that
     * exists in res but has no case, falls through to null.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // Switch labels must be compile-time constants, so this compiles only while the R.layout
        // fields are static final ints.
        switch (layoutId) {
            case R.layout.activity_inbox:
                return ActivityInboxBinding.bind(view, bindingComponent);
            case R.layout.activity_inbox_fragment:
                return ActivityInboxFragmentBinding.bind(view, bindingComponent);
            case R.layout.activity_inbox_content:
                return ActivityInboxContentBinding.bind(view, bindingComponent);
            case R.layout.activity_inbox_empty:
                return ActivityInboxEmptyBinding.bind(view, bindingComponent);
            case R.layout.activity_thread_fragment:
                return ActivityThreadFragmentBinding.bind(view, bindingComponent);
            case R.layout.activity_thread_content:
                return ActivityThreadContentBinding.bind(view, bindingComponent);
            case R.layout.activity_thread_bottom_bar:
                return ActivityThreadBottomBarBinding.bind(view, bindingComponent);
            case R.layout.activity_campaign_response_fragment:
                return ActivityCampaignResponseFragmentBinding.bind(view, bindingComponent);
            case R.layout.activity_campaign_response_content:
                return ActivityCampaignResponseContentBinding.bind(view, bindingComponent);
            case R.layout.activity_card_front_fragment:
                return ActivityCardFrontFragmentBinding.bind(view, bindingComponent);
            case R.layout.activity_card_front_content:
                return ActivityCardFrontContentBinding.bind(view, bindingComponent);
            case R.layout.activity_card_back_fragment:
                return ActivityCardBackFragmentBinding.bind(view, bindingComponent);
            case R.layout.activity_card_back_content:
                return ActivityCardBackContentBinding.bind(view, bindingComponent);
            case R.layout.inbox_card_campaign_parent:
                return InboxCardCampaignParentBinding.bind(view, bindingComponent);
            case R.layout.inbox_card_talk_parent:
                return InboxCardTalkParentBinding.bind(view, bindingComponent);
            case R.layout.inbox_card_date:
                return InboxCardDateBinding.bind(view, bindingComponent);
            case R.layout.inbox_card_campaign:
                return InboxCardCampaignBinding.bind(view, bindingComponent);
            case R.layout.inbox_card_talk:
                return InboxCardTalkBinding.bind(view, bindingComponent);
            case R.layout.big_in_app_message_white:
                return BigInAppMessageWhiteBinding.bind(view, bindingComponent);
            case R.layout.small_in_app_personal_message:
                return SmallInAppPersonalMessageBinding.bind(view, bindingComponent);
            case R.layout.small_in_app_corporate_message:
                return SmallInAppCorporateMessageBinding.bind(view, bindingComponent);
        }
        // Reached for every unlisted id, including 0.
        return null;
    }

    /**
     * Every mapped layout has a single root view, so a binding over several root views does not
     * exist here.
     */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // Both arguments are ignored: even a listed id such as R.layout.activity_inbox gives null
        // on this path.
        return null;
    }

    /**
     * Tags of the form "layout/name_0" are what the compiler writes on layout roots; no layout
     * here carries one, so no tag names a layout.
     */
    int getLayoutId(String tag) {
        // Any input gives 0, including null (it is never dereferenced) or a compiler-style tag
        // such as "layout/activity_inbox_0".
        return 0;
    }

    /**
     * The only binding resource id is 0, "_all", since no layout declares a variable.
     */
    public String convertBrIdToString(int id) {
        // Worked cases: convertBrIdToString(0) returns "_all"; any other id, such as 5 or -1,
        // returns null.
        return id == 0 ? "_all" : null;
    }
}
