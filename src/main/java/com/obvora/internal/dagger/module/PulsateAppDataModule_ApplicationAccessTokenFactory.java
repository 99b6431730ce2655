/*
 * Dagger Factory for the String access-token binding, delegating to
 * PulsateAppDataModule.applicationAccessToken() on every get().
 */
package com.obvora.internal.dagger.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PulsateAppDataModule_ApplicationAccessTokenFactory implements Factory<String> {
  private final PulsateAppDataModule module;

  public PulsateAppDataModule_ApplicationAccessTokenFactory(PulsateAppDataModule module) {
    this.module = module;
  }

  @Override
  public String get() {
    // Since the module method recomputes the token on each call, two get() calls run
    // PulsateUtils.generateApiAccessToken twice.
    return provideInstance(module);
  }

  public static String provideInstance(PulsateAppDataModule module) {
    return proxyApplicationAccessToken(module);
  }

  public static PulsateAppDataModule_ApplicationAccessTokenFactory create(
      PulsateAppDataModule module) {
    return new PulsateAppDataModule_ApplicationAccessTokenFactory(module);
  }

  public static String proxyApplicationAccessToken(PulsateAppDataModule instance) {
    // A null token from the module stops injection with a NullPointerException carrying this
    // message.
    return Preconditions.checkNotNull(instance.applicationAccessToken(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
