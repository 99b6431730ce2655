/*
 * Declares a singleton-scoped graph whose only binding is the in-app manager supplied by its
 * module.
 */
package com.obvora.internal.dagger.component;

import com.obvora.internal.dagger.module.PulsateInAppManagerModule;
import com.obvora.internal.messaging.inapp.PulsateInAppManager;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = PulsateInAppManagerModule.class)
public interface PulsateInAppManagerComponent {
    PulsateInAppManager inAppManager();
}
