/*
 * Exposes a PulsateInboxManager supplied from outside to the Dagger graph; the provider returns
 * the same stored instance every time.
 */
package com.obvora.internal.dagger.module;

import com.obvora.internal.messaging.inbox.PulsateInboxManager;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class PulsateInboxManagerModule {

    private final PulsateInboxManager pulsateInboxManager;

    public PulsateInboxManagerModule(PulsateInboxManager pulsateInboxManager) {
        this.pulsateInboxManager = pulsateInboxManager;
    }

    @Provides @Singleton
    public PulsateInboxManager inboxManager() {
        return pulsateInboxManager;
    }
}
