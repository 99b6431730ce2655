/*
 * Dagger Factory for the PulsateLocationManager binding: get() delegates to provideInstance, which
 * delegates to proxyPulsateLocationManager, which calls the module method and checks the result.
 */
package com.obvora.internal.dagger.module;

import com.obvora.internal.location.PulsateLocationManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PulsateLocationManagerModule_PulsateLocationManagerFactory implements Factory<PulsateLocationManager> {
  private final PulsateLocationManagerModule module;

  public PulsateLocationManagerModule_PulsateLocationManagerFactory(
      PulsateLocationManagerModule module) {
    this.module = module;
  }

  @Override
  public PulsateLocationManager get() {
    // Each call reaches the module again, but the module keeps one stored manager, so the same
    // instance comes back.
    return provideInstance(module);
  }

  public static PulsateLocationManager provideInstance(PulsateLocationManagerModule module) {
    return proxyPulsateLocationManager(module);
  }

  public static PulsateLocationManagerModule_PulsateLocationManagerFactory create(
      PulsateLocationManagerModule module) {
    return new PulsateLocationManagerModule_PulsateLocationManagerFactory(module);
  }

  public static PulsateLocationManager proxyPulsateLocationManager(
      PulsateLocationManagerModule instance) {
    // Throws NullPointerException with this message for a null manager.
    return Preconditions.checkNotNull(instance.pulsateLocationManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
