/*
 * Dagger Factory for PulsateInAppManager: get() runs provideInstance, then proxyInAppManager,
 * which reads the module's stored manager and rejects null.
 */
package com.obvora.internal.dagger.module;

import com.obvora.internal.messaging.inapp.PulsateInAppManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PulsateInAppManagerModule_InAppManagerFactory implements Factory<PulsateInAppManager> {
  private final PulsateInAppManagerModule module;

  public PulsateInAppManagerModule_InAppManagerFactory(PulsateInAppManagerModule module) {
    this.module = module;
  }

  @Override
  public PulsateInAppManager get() {
    return provideInstance(module);
  }

  public static PulsateInAppManager provideInstance(PulsateInAppManagerModule module) {
    return proxyInAppManager(module);
  }

  /**
   * Static creator equivalent to the constructor; it keeps the module reference for later get()
   * calls.
   */
  public static PulsateInAppManagerModule_InAppManagerFactory create(
      PulsateInAppManagerModule module) {
    return new PulsateInAppManagerModule_InAppManagerFactory(module);
  }

  public static PulsateInAppManager proxyInAppManager(PulsateInAppManagerModule instance) {
    // Throws NullPointerException with this message if the module was built with a null manager.
    return Preconditions.checkNotNull(instance.inAppManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
