/*
 * Builds one graph object that hands out the application, its context and shared preferences, and
 * fills the application field of a PulsateManager. A Builder must be given the module first. build
 * then passes the Builder to the constructor, which creates one memoizing provider per binding
 * from that module. Every accessor and the injection read from these providers. So each value is
 * created on first request, and the same instance comes back afterwards for the life of this
 * component.
 */
package com.obvora.internal.dagger.component;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.obvora.internal.dagger.module.PulsateAppContextModule;
import com.obvora.internal.dagger.module.PulsateAppContextModule_ApplicationContextFactory;
import com.obvora.internal.dagger.module.PulsateAppContextModule_ApplicationFactory;
import com.obvora.internal.dagger.module.PulsateAppContextModule_SharedPreferencesFactory;
import com.obvora.internal.pulsate.managers.PulsateManager;
import com.obvora.internal.pulsate.managers.PulsateManager_MembersInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerPulsateAppContextComponent implements PulsateAppContextComponent {
  /**
   * Each provider is wrapped in DoubleCheck, so the module's factory runs at most once per
   * component, even when several threads ask at the same time.
   */
  private Provider<Application> applicationProvider;
  private Provider<Context> applicationContextProvider;
  private Provider<SharedPreferences> sharedPreferencesProvider;

  private DaggerPulsateAppContextComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    // All three factories share the one module instance taken from the Builder, which build has
    // already checked is non-null.
    this.applicationProvider =
        DoubleCheck.provider(
            PulsateAppContextModule_ApplicationFactory.create(builder.pulsateAppContextModule));

    this.applicationContextProvider =
        DoubleCheck.provider(
            PulsateAppContextModule_ApplicationContextFactory.create(
                builder.pulsateAppContextModule));

    this.sharedPreferencesProvider =
        DoubleCheck.provider(
            PulsateAppContextModule_SharedPreferencesFactory.create(
                builder.pulsateAppContextModule));
  }

  @Override
  public Application application() {
    return applicationProvider.get();
  }

  @Override
  public Context applicationContext() {
    return applicationContextProvider.get();
  }

  @Override
  public SharedPreferences sharedPreferences() {
    return sharedPreferencesProvider.get();
  }

  @Override
  public void inject(PulsateManager pulsateManager) {
    injectPulsateManager(pulsateManager);
  }

  /**
   * Sets the manager's application member from the cached provider, so every injected manager sees
   * the same Application object that application() returns.
   */
  private PulsateManager injectPulsateManager(PulsateManager instance) {
    PulsateManager_MembersInjector.injectMApplication(instance, applicationProvider.get());
    return instance;
  }

  public static final class Builder {
    private PulsateAppContextModule pulsateAppContextModule;

    private Builder() {}

    public PulsateAppContextComponent build() {
      if (pulsateAppContextModule == null) {
        throw new IllegalStateException(PulsateAppContextModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerPulsateAppContextComponent(this);
    }

    public Builder pulsateAppContextModule(PulsateAppContextModule pulsateAppContextModule) {
      this.pulsateAppContextModule = Preconditions.checkNotNull(pulsateAppContextModule);
      return this;
    }
  }
}
