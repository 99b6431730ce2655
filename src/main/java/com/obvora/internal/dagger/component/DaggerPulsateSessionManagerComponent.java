/*
 * Returns one PulsateSessionManager per component, created by the module's factory on the first
 * sessionManager call and returned again afterwards because of the DoubleCheck wrapper. The
 * Builder must be given a non-null module before build. A null argument fails at the setter with
 * NullPointerException, and an unset module fails at build with IllegalStateException.
 */
package com.obvora.internal.dagger.component;

import com.obvora.internal.dagger.module.PulsateSessionManagerModule;
import com.obvora.internal.dagger.module.PulsateSessionManagerModule_SessionManagerFactory;
import com.obvora.internal.pulsate.managers.PulsateSessionManager;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerPulsateSessionManagerComponent implements PulsateSessionManagerComponent {
  private Provider<PulsateSessionManager> sessionManagerProvider;

  private DaggerPulsateSessionManagerComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    // The module reference moves from the Builder into the factory here, so a reused Builder
    // cannot change this component's module.
    this.sessionManagerProvider =
        DoubleCheck.provider(
            PulsateSessionManagerModule_SessionManagerFactory.create(
                builder.pulsateSessionManagerModule));
  }

  @Override
  public PulsateSessionManager sessionManager() {
    return sessionManagerProvider.get();
  }

  public static final class Builder {
    private PulsateSessionManagerModule pulsateSessionManagerModule;

    private Builder() {}

    public PulsateSessionManagerComponent build() {
      if (pulsateSessionManagerModule == null) {
        throw new IllegalStateException(PulsateSessionManagerModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerPulsateSessionManagerComponent(this);
    }

    public Builder pulsateSessionManagerModule(PulsateSessionManagerModule pulsateSessionManagerModule) {
      this.pulsateSessionManagerModule = Preconditions.checkNotNull(pulsateSessionManagerModule);
      return this;
    }
  }
}
