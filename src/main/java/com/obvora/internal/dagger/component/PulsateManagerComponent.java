/*
 * Declares a singleton-scoped graph exposing only the PulsateManager supplied by its module.
 */
package com.obvora.internal.dagger.component;

import com.obvora.internal.dagger.module.PulsateManagerModule;
import com.obvora.internal.pulsate.managers.PulsateManager;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = PulsateManagerModule.class)
public interface PulsateManagerComponent {
    PulsateManager pulsateManager();
}
