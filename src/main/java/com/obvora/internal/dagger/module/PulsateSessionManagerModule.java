/*
 * Passes a PulsateSessionManager constructed by the caller into the Dagger graph; sessionManager()
 * returns the constructor argument each time, under the @Singleton scope.
 */
package com.obvora.internal.dagger.module;

import com.obvora.internal.pulsate.managers.PulsateSessionManager;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class PulsateSessionManagerModule {

    private final PulsateSessionManager pulsateSessionManager;

    public PulsateSessionManagerModule(PulsateSessionManager pulsateSessionManager) {
        this.pulsateSessionManager = pulsateSessionManager;
    }

    @Provides @Singleton
    public PulsateSessionManager sessionManager() {
        return pulsateSessionManager;
    }
}
