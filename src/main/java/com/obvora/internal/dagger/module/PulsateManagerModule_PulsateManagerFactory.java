/*
 * Dagger Factory for the PulsateManager binding, built through create() or the constructor with
 * the module it reads from.
 */
package com.obvora.internal.dagger.module;

import com.obvora.internal.pulsate.managers.PulsateManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PulsateManagerModule_PulsateManagerFactory implements Factory<PulsateManager> {
  private final PulsateManagerModule module;

  public PulsateManagerModule_PulsateManagerFactory(PulsateManagerModule module) {
    this.module = module;
  }

  @Override
  public PulsateManager get() {
    return provideInstance(module);
  }

  public static PulsateManager provideInstance(PulsateManagerModule module) {
    // proxyPulsateManager calls the module and returns its stored manager, so repeated get() calls
    // give one instance.
    return proxyPulsateManager(module);
  }

  public static PulsateManagerModule_PulsateManagerFactory create(PulsateManagerModule module) {
    return new PulsateManagerModule_PulsateManagerFactory(module);
  }

  public static PulsateManager proxyPulsateManager(PulsateManagerModule instance) {
    // Throws NullPointerException with this message if that manager is null.
    return Preconditions.checkNotNull(instance.pulsateManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
