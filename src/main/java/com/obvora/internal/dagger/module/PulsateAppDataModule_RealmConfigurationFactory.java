/*
 * Dagger Factory for the RealmConfiguration binding, in which each get() passes through
 * provideInstance and proxyRealmConfiguration to PulsateAppDataModule.realmConfiguration().
 */
package com.obvora.internal.dagger.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.realm.RealmConfiguration;

public final class PulsateAppDataModule_RealmConfigurationFactory implements Factory<RealmConfiguration> {
  private final PulsateAppDataModule module;

  public PulsateAppDataModule_RealmConfigurationFactory(PulsateAppDataModule module) {
    this.module = module;
  }

  @Override
  public RealmConfiguration get() {
    // Yields the configuration built once in the module's constructor, so all Realm users share
    // one schema version and module set.
    return provideInstance(module);
  }

  public static RealmConfiguration provideInstance(PulsateAppDataModule module) {
    return proxyRealmConfiguration(module);
  }

  public static PulsateAppDataModule_RealmConfigurationFactory create(PulsateAppDataModule module) {
    return new PulsateAppDataModule_RealmConfigurationFactory(module);
  }

  public static RealmConfiguration proxyRealmConfiguration(PulsateAppDataModule instance) {
    // Throws NullPointerException with this message on a null configuration.
    return Preconditions.checkNotNull(instance.realmConfiguration(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
