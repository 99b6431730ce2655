/*
 * Carries a caller-built PulsateLocationManager into the Dagger graph as a @Singleton binding,
 * returning the object given to the constructor on every call.
 */
package com.obvora.internal.dagger.module;

import com.obvora.internal.location.PulsateLocationManager;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class PulsateLocationManagerModule {

    private final PulsateLocationManager pulsateLocationManager;

    public PulsateLocationManagerModule(PulsateLocationManager pulsateLocationManager) {
        this.pulsateLocationManager = pulsateLocationManager;
    }

    @Provides @Singleton
    public PulsateLocationManager pulsateLocationManager() {
        return pulsateLocationManager;
    }
}
