/*
 * Not a stand-in but a host setting: Robolectric's own ShadowTabHost replaces TabHost with a list of tab
 * specs and puts the tab indicators into the TabHost itself (the TabWidget stays empty, so the framework's
 * getCurrentTabView() is null). These shadows implement nothing of TabHost's and TabSpec's own, so the framework's TabHost runs as it does
 * on a device. Named in robolectric.properties.
 */
package stubs.device;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** Robolectric shadows the tab spec too (its indicator kept aside): the framework's runs instead. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
