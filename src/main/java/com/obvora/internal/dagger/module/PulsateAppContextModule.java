/*
 * Supplies the Application, the same object typed as Context, and its default SharedPreferences to
 * a Dagger graph, all fixed when the module is built.
 */
package com.obvora.internal.dagger.module;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class PulsateAppContextModule {

    private final Application application;
    private final SharedPreferences sharedPreferences;

    public PulsateAppContextModule(Application application) {
        this.application = application;
        // Looked up once here, so every call to sharedPreferences() hands out this one instance.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(application);
    }

    @Provides @Singleton
    public Application application() {
        return application;
    }

    @Provides @Singleton
    public Context applicationContext() {
        return application;
    }

    @Provides @Singleton
    public SharedPreferences sharedPreferences() {
        return sharedPreferences;
    }

}
