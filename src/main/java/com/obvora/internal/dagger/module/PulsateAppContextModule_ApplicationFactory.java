/*
 * Dagger Factory for the Application binding, where get(), provideInstance and proxyApplication
 * form a chain that ends in PulsateAppContextModule.application().
 */
package com.obvora.internal.dagger.module;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PulsateAppContextModule_ApplicationFactory implements Factory<Application> {
  private final PulsateAppContextModule module;

  public PulsateAppContextModule_ApplicationFactory(PulsateAppContextModule module) {
    this.module = module;
  }

  @Override
  public Application get() {
    return provideInstance(module);
  }

  public static Application provideInstance(PulsateAppContextModule module) {
    return proxyApplication(module);
  }

  /**
   * Static entry point used in place of the constructor; the module passed in must not be null,
   * since proxyApplication calls a method on it.
   */
  public static PulsateAppContextModule_ApplicationFactory create(PulsateAppContextModule module) {
    return new PulsateAppContextModule_ApplicationFactory(module);
  }

  public static Application proxyApplication(PulsateAppContextModule instance) {
    // A null Application from the module fails here with a NullPointerException.
    return Preconditions.checkNotNull(instance.application(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
