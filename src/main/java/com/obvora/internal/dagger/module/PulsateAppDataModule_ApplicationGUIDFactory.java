/*
 * Dagger Factory that supplies the UUID binding by asking PulsateAppDataModule.applicationGUID()
 * and refusing null.
 */
package com.obvora.internal.dagger.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.UUID;

public final class PulsateAppDataModule_ApplicationGUIDFactory implements Factory<UUID> {
  private final PulsateAppDataModule module;

  public PulsateAppDataModule_ApplicationGUIDFactory(PulsateAppDataModule module) {
    this.module = module;
  }

  @Override
  public UUID get() {
    // Every call returns the UUID the module computed at construction, so the value stays equal
    // across injections.
    return provideInstance(module);
  }

  public static UUID provideInstance(PulsateAppDataModule module) {
    return proxyApplicationGUID(module);
  }

  public static PulsateAppDataModule_ApplicationGUIDFactory create(PulsateAppDataModule module) {
    return new PulsateAppDataModule_ApplicationGUIDFactory(module);
  }

  public static UUID proxyApplicationGUID(PulsateAppDataModule instance) {
    // NullPointerException with this message if the module stored a null GUID.
    return Preconditions.checkNotNull(instance.applicationGUID(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
