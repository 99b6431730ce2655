/*
 * Gives typed access to the fragment screen's toolbar rows, back button, title, category spinner
 * and text field, plus the nested thread-content binding. The constructor resolves each view once
 * by id under root, registers the include, tags root and invalidates. Since the layout has no
 * variables, executing the binding only clears the dirty flag and runs the nested bindings.
 */
package com.obvora.databinding;

import android.databinding.DataBindingComponent;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.obvora.R;

/**
 * Binding of layout activity_thread_fragment, as the data binding compiler generates it: one field
 * per view with an id, a nested binding per included layout with an id.
 * The layout declares no variables.
 */
public class ActivityThreadFragmentBinding extends PulsateDataBinding {

    public final ActivityThreadContentBinding activityThreadContent;
    public final CoordinatorLayout atfCoordinatorLayout;
    public final LinearLayout atfSecondToolbarConstraint;
    public final LinearLayout atfThirdToolbarConstraint;
    public final ImageView atfToolbarBackButton;
    public final TextView atfToolbarTitle;
    public final Spinner categorySpinner;
    public final EditText otherTxt;

    public ActivityThreadFragmentBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        // Nests the content binding, which in turn nests the bottom bar, so calls on this binding
        // cascade two levels down. The content binding has already invalidated itself in its own
        // constructor, and the invalidateAll below does so again.
        this.activityThreadContent = include(ActivityThreadContentBinding.bind(
                root.findViewById(R.id.activity_thread_content), bindingComponent));
        this.atfCoordinatorLayout = (CoordinatorLayout) root.findViewById(R.id.atf_coordinator_layout);
        this.atfSecondToolbarConstraint = (LinearLayout) root.findViewById(R.id.atf_second_toolbar_constraint);
        this.atfThirdToolbarConstraint = (LinearLayout) root.findViewById(R.id.atf_third_toolbar_constraint);
        this.atfToolbarBackButton = (ImageView) root.findViewById(R.id.atf_toolbar_back_button);
        this.atfToolbarTitle = (TextView) root.findViewById(R.id.atf_toolbar_title);
        this.categorySpinner = (Spinner) root.findViewById(R.id.category_spinner);
        this.otherTxt = (EditText) root.findViewById(R.id.other_txt);
        // Stores this binding as the root's tag, which is how DataBindingUtil.getBinding later
        // finds it from the view.
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Nothing checks that view comes from this layout. An id missing from it leaves the matching
     * field null, and a view of another type under a known id throws ClassCastException in the
     * constructor.
     */
    public static ActivityThreadFragmentBinding bind(View view, DataBindingComponent bindingComponent) {
        return new ActivityThreadFragmentBinding(bindingComponent, view);
    }
}
