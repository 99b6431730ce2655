/*
 * Hands a PulsateManager created elsewhere to the Dagger graph; pulsateManager() returns that
 * stored object unchanged on each call.
 */
package com.obvora.internal.dagger.module;

import com.obvora.internal.pulsate.managers.PulsateManager;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class PulsateManagerModule {

    private final PulsateManager pulsateManager;

    public PulsateManagerModule(PulsateManager pulsateManager) {
        this.pulsateManager = pulsateManager;
    }

    @Provides @Singleton
    public PulsateManager pulsateManager() {
        return pulsateManager;
    }
}
