/*
 * Supplies one PulsateInAppManager per component. The module's factory creates it on the first
 * inAppManager call, and the DoubleCheck wrapper returns that same object afterwards. A Builder
 * must be given a non-null module before build. Passing null to the setter throws
 * NullPointerException, and calling build without a module throws IllegalStateException naming the
 * module class.
 */
package com.obvora.internal.dagger.component;

import com.obvora.internal.dagger.module.PulsateInAppManagerModule;
import com.obvora.internal.dagger.module.PulsateInAppManagerModule_InAppManagerFactory;
import com.obvora.internal.messaging.inapp.PulsateInAppManager;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerPulsateInAppManagerComponent implements PulsateInAppManagerComponent {
  private Provider<PulsateInAppManager> inAppManagerProvider;

  private DaggerPulsateInAppManagerComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    // The module is read from the Builder only here, so changing the Builder after build has no
    // effect on this component.
    this.inAppManagerProvider =
        DoubleCheck.provider(
            PulsateInAppManagerModule_InAppManagerFactory.create(
                builder.pulsateInAppManagerModule));
  }

  @Override
  public PulsateInAppManager inAppManager() {
    return inAppManagerProvider.get();
  }

  public static final class Builder {
    private PulsateInAppManagerModule pulsateInAppManagerModule;

    private Builder() {}

    public PulsateInAppManagerComponent build() {
      if (pulsateInAppManagerModule == null) {
        throw new IllegalStateException(PulsateInAppManagerModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerPulsateInAppManagerComponent(this);
    }

    public Builder pulsateInAppManagerModule(PulsateInAppManagerModule pulsateInAppManagerModule) {
      this.pulsateInAppManagerModule = Preconditions.checkNotNull(pulsateInAppManagerModule);
      return this;
    }
  }
}
