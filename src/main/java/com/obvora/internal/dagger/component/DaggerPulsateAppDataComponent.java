/*
 * Exposes an application GUID, an access token and a Realm configuration, all produced by one
 * module that the Builder must supply. The Realm configuration goes through a memoizing provider,
 * so it is built once per component. The GUID and token calls go straight to the module on each
 * request. build refuses to run without the module, throwing IllegalStateException with the
 * module's class name.
 */
package com.obvora.internal.dagger.component;

import com.obvora.internal.dagger.module.PulsateAppDataModule;
import com.obvora.internal.dagger.module.PulsateAppDataModule_ApplicationAccessTokenFactory;
import com.obvora.internal.dagger.module.PulsateAppDataModule_ApplicationGUIDFactory;
import com.obvora.internal.dagger.module.PulsateAppDataModule_RealmConfigurationFactory;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.realm.RealmConfiguration;

import java.util.UUID;

import javax.inject.Provider;

public final class DaggerPulsateAppDataComponent implements PulsateAppDataComponent {
  /**
   * Kept as a field so the GUID and token accessors can call the module directly each time, with
   * no provider in between.
   */
  private PulsateAppDataModule pulsateAppDataModule;

  private Provider<RealmConfiguration> realmConfigurationProvider;

  private DaggerPulsateAppDataComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    this.pulsateAppDataModule = builder.pulsateAppDataModule;
    this.realmConfigurationProvider =
        DoubleCheck.provider(
            PulsateAppDataModule_RealmConfigurationFactory.create(builder.pulsateAppDataModule));
  }

  @Override
  public UUID applicationGUID() {
    // Not cached here: each call asks the module again, so whether the same UUID comes back
    // depends on the module alone.
    return PulsateAppDataModule_ApplicationGUIDFactory.proxyApplicationGUID(pulsateAppDataModule);
  }

  @Override
  public String applicationAccessToken() {
    return PulsateAppDataModule_ApplicationAccessTokenFactory.proxyApplicationAccessToken(pulsateAppDataModule);
  }

  @Override
  public RealmConfiguration realmConfiguration() {
    return realmConfigurationProvider.get();
  }

  public static final class Builder {
    private PulsateAppDataModule pulsateAppDataModule;

    private Builder() {}

    public PulsateAppDataComponent build() {
      if (pulsateAppDataModule == null) {
        throw new IllegalStateException(PulsateAppDataModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerPulsateAppDataComponent(this);
    }

    public Builder pulsateAppDataModule(PulsateAppDataModule pulsateAppDataModule) {
      this.pulsateAppDataModule = Preconditions.checkNotNull(pulsateAppDataModule);
      return this;
    }
  }
}
