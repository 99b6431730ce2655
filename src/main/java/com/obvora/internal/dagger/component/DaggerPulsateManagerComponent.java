/*
 * Keeps one PulsateManager per component: the module's factory runs on the first pulsateManager
 * call, and DoubleCheck caches the result for all later calls. build needs a module set through
 * the Builder. Without one it throws IllegalStateException, and setting null throws
 * NullPointerException.
 */
package com.obvora.internal.dagger.component;

import com.obvora.internal.dagger.module.PulsateManagerModule;
import com.obvora.internal.dagger.module.PulsateManagerModule_PulsateManagerFactory;
import com.obvora.internal.pulsate.managers.PulsateManager;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerPulsateManagerComponent implements PulsateManagerComponent {
  private Provider<PulsateManager> pulsateManagerProvider;

  private DaggerPulsateManagerComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    // The Builder's module is captured here once, so reassigning it on the Builder later changes
    // nothing for this component.
    this.pulsateManagerProvider =
        DoubleCheck.provider(
            PulsateManagerModule_PulsateManagerFactory.create(builder.pulsateManagerModule));
  }

  @Override
  public PulsateManager pulsateManager() {
    return pulsateManagerProvider.get();
  }

  public static final class Builder {
    private PulsateManagerModule pulsateManagerModule;

    private Builder() {}

    public PulsateManagerComponent build() {
      if (pulsateManagerModule == null) {
        throw new IllegalStateException(PulsateManagerModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerPulsateManagerComponent(this);
    }

    public Builder pulsateManagerModule(PulsateManagerModule pulsateManagerModule) {
      this.pulsateManagerModule = Preconditions.checkNotNull(pulsateManagerModule);
      return this;
    }
  }
}
