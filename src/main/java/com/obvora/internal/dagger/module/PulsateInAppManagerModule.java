/*
 * Wraps an already created PulsateInAppManager so the Dagger graph can inject that exact instance;
 * the module never constructs one itself.
 */
package com.obvora.internal.dagger.module;

import com.obvora.internal.messaging.inapp.PulsateInAppManager;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class PulsateInAppManagerModule {

    private final PulsateInAppManager pulsateInAppManager;

    public PulsateInAppManagerModule(PulsateInAppManager pulsateInAppManager) {
        this.pulsateInAppManager = pulsateInAppManager;
    }

    @Provides @Singleton
    public PulsateInAppManager inAppManager() {
        return pulsateInAppManager;
    }
}
