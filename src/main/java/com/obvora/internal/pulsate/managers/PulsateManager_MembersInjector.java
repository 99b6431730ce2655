/*
 * Fills the mApplication field of a PulsateManager from a Provider of Application; injectMembers
 * asks the provider for a value on each call and hands it to the static setter, which can also be
 * called directly with any Application.
 */
package com.obvora.internal.pulsate.managers;

import android.app.Application;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PulsateManager_MembersInjector implements MembersInjector<PulsateManager> {
  private final Provider<Application> mApplicationProvider;

  public PulsateManager_MembersInjector(Provider<Application> mApplicationProvider) {
    this.mApplicationProvider = mApplicationProvider;
  }

  public static MembersInjector<PulsateManager> create(Provider<Application> mApplicationProvider) {
    return new PulsateManager_MembersInjector(mApplicationProvider);
  }

  @Override
  public void injectMembers(PulsateManager instance) {
    injectMApplication(instance, mApplicationProvider.get());
  }

  public static void injectMApplication(PulsateManager instance, Application mApplication) {
    instance.mApplication = mApplication;
  }
}
