/*
 * Provides one PulsateLocationManager per component. The module's factory builds it when
 * pulsateLocationManager is first called, and the DoubleCheck wrapper returns that cached instance
 * on every later call, across threads. A module must be set on the Builder before build. A null
 * module is rejected by the setter with NullPointerException, and a missing one is rejected by
 * build with IllegalStateException.
 */
package com.obvora.internal.dagger.component;

import com.obvora.internal.dagger.module.PulsateLocationManagerModule;
import com.obvora.internal.dagger.module.PulsateLocationManagerModule_PulsateLocationManagerFactory;
import com.obvora.internal.location.PulsateLocationManager;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerPulsateLocationManagerComponent
    implements PulsateLocationManagerComponent {
  private Provider<PulsateLocationManager> pulsateLocationManagerProvider;

  private DaggerPulsateLocationManagerComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    // Only place the Builder's module is used, so each built component keeps the module it was
    // given even if the Builder is reused.
    this.pulsateLocationManagerProvider =
        DoubleCheck.provider(
            PulsateLocationManagerModule_PulsateLocationManagerFactory.create(
                builder.pulsateLocationManagerModule));
  }

  @Override
  public PulsateLocationManager pulsateLocationManager() {
    return pulsateLocationManagerProvider.get();
  }

  public static final class Builder {
    private PulsateLocationManagerModule pulsateLocationManagerModule;

    private Builder() {}

    public PulsateLocationManagerComponent build() {
      if (pulsateLocationManagerModule == null) {
        throw new IllegalStateException(PulsateLocationManagerModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerPulsateLocationManagerComponent(this);
    }

    public Builder pulsateLocationManagerModule(PulsateLocationManagerModule pulsateLocationManagerModule) {
      this.pulsateLocationManagerModule = Preconditions.checkNotNull(pulsateLocationManagerModule);
      return this;
    }
  }
}
