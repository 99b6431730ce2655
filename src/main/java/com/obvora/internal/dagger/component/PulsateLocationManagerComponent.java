/*
 * Declares a singleton-scoped graph whose single binding is the location manager provided by its
 * module.
 */
package com.obvora.internal.dagger.component;

import com.obvora.internal.dagger.module.PulsateLocationManagerModule;
import com.obvora.internal.location.PulsateLocationManager;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = PulsateLocationManagerModule.class)
public interface PulsateLocationManagerComponent {
    PulsateLocationManager pulsateLocationManager();
}
