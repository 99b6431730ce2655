/*
 * Declares a singleton-scoped graph whose only binding is the inbox manager supplied by its
 * module.
 */
package com.obvora.internal.dagger.component;

import com.obvora.internal.dagger.module.PulsateInboxManagerModule;
import com.obvora.internal.messaging.inbox.PulsateInboxManager;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = PulsateInboxManagerModule.class)
public interface PulsateInboxManagerComponent {
    PulsateInboxManager inboxManager();
}
