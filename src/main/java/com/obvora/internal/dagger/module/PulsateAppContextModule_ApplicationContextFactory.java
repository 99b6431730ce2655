/*
 * Dagger Factory that yields the Context binding by delegating to
 * PulsateAppContextModule.applicationContext() and rejecting a null result.
 */
package com.obvora.internal.dagger.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PulsateAppContextModule_ApplicationContextFactory implements Factory<Context> {
  private final PulsateAppContextModule module;

  public PulsateAppContextModule_ApplicationContextFactory(PulsateAppContextModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    // No caching here: every get() calls the module again, which returns its stored Application
    // each time.
    return provideInstance(module);
  }

  public static Context provideInstance(PulsateAppContextModule module) {
    return proxyApplicationContext(module);
  }

  public static PulsateAppContextModule_ApplicationContextFactory create(
      PulsateAppContextModule module) {
    return new PulsateAppContextModule_ApplicationContextFactory(module);
  }

  public static Context proxyApplicationContext(PulsateAppContextModule instance) {
    // checkNotNull throws NullPointerException with this message if the module returned null.
    return Preconditions.checkNotNull(instance.applicationContext(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
