/*
 * Declares a singleton-scoped graph whose only binding is the session manager supplied by its
 * module.
 */
package com.obvora.internal.dagger.component;

import com.obvora.internal.dagger.module.PulsateSessionManagerModule;
import com.obvora.internal.pulsate.managers.PulsateSessionManager;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = PulsateSessionManagerModule.class)
public interface PulsateSessionManagerComponent {
    PulsateSessionManager sessionManager();
}
