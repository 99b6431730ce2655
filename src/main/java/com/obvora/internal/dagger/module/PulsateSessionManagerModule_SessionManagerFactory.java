/*
 * Dagger Factory for PulsateSessionManager: get() runs provideInstance, then proxySessionManager,
 * which calls the module's sessionManager() and rejects null.
 */
package com.obvora.internal.dagger.module;

import com.obvora.internal.pulsate.managers.PulsateSessionManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PulsateSessionManagerModule_SessionManagerFactory implements Factory<PulsateSessionManager> {
  private final PulsateSessionManagerModule module;

  public PulsateSessionManagerModule_SessionManagerFactory(PulsateSessionManagerModule module) {
    this.module = module;
  }

  @Override
  public PulsateSessionManager get() {
    return provideInstance(module);
  }

  public static PulsateSessionManager provideInstance(PulsateSessionManagerModule module) {
    return proxySessionManager(module);
  }

  public static PulsateSessionManagerModule_SessionManagerFactory create(
      PulsateSessionManagerModule module) {
    // Static creator matching the constructor; the module given here is the one every later get()
    // reads from.
    return new PulsateSessionManagerModule_SessionManagerFactory(module);
  }

  public static PulsateSessionManager proxySessionManager(PulsateSessionManagerModule instance) {
    // Throws NullPointerException with this message if the module returns null, as it would if
    // built with a null manager.
    return Preconditions.checkNotNull(instance.sessionManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
