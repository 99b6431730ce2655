/*
 * Dagger Factory exposing the module's SharedPreferences: get() calls provideInstance, which calls
 * proxySharedPreferences, which reads the module and checks for null.
 */
package com.obvora.internal.dagger.module;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PulsateAppContextModule_SharedPreferencesFactory implements Factory<SharedPreferences> {
  private final PulsateAppContextModule module;

  public PulsateAppContextModule_SharedPreferencesFactory(PulsateAppContextModule module) {
    this.module = module;
  }

  @Override
  public SharedPreferences get() {
    // Returns the instance the module fetched in its constructor, so repeated calls yield the same
    // preferences object.
    return provideInstance(module);
  }

  public static SharedPreferences provideInstance(PulsateAppContextModule module) {
    return proxySharedPreferences(module);
  }

  public static PulsateAppContextModule_SharedPreferencesFactory create(
      PulsateAppContextModule module) {
    return new PulsateAppContextModule_SharedPreferencesFactory(module);
  }

  public static SharedPreferences proxySharedPreferences(PulsateAppContextModule instance) {
    // Throws NullPointerException with this message if the module's field is null.
    return Preconditions.checkNotNull(instance.sharedPreferences(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
