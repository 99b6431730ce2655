/*
 * Declares the singleton-scoped graph that supplies the application, its context and shared
 * preferences from one module, and can fill a PulsateManager's members.
 */
package com.obvora.internal.dagger.component;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.obvora.internal.dagger.module.PulsateAppContextModule;
import com.obvora.internal.pulsate.managers.PulsateManager;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = PulsateAppContextModule.class)
public interface PulsateAppContextComponent {
    Application application();
    Context applicationContext();
    SharedPreferences sharedPreferences();

    // Injections
    void inject(PulsateManager mPulsateManager);
}
