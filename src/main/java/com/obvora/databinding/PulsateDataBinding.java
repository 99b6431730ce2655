package com.obvora.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * What the data binding compiler writes into the binding of every layout here, none of which
 * declares a variable: the dirty flag, and the bindings of the included layouts, invalidated,
 * checked and executed with it.
 */
public abstract class PulsateDataBinding extends ViewDataBinding {

    private final List<ViewDataBinding> includedBindings = new ArrayList<>();
    private long mDirtyFlags = -1;

    protected PulsateDataBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }

    /** Registers the binding of a layout included with an id. */
    protected <T extends ViewDataBinding> T include(T binding) {
        setContainedBinding(binding);
        includedBindings.add(binding);
        return binding;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1;
        }
        for (ViewDataBinding binding : includedBindings) {
            binding.invalidateAll();
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) return true;
        }
        for (ViewDataBinding binding : includedBindings) {
            if (binding.hasPendingBindings()) return true;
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
        for (ViewDataBinding binding : includedBindings) {
            executeBindingsOn(binding);
        }
    }
}
