/*
 * Dagger Factory for PulsateInboxManager that forwards each get() through provideInstance and
 * proxyInboxManager to the module's inboxManager().
 */
package com.obvora.internal.dagger.module;

import com.obvora.internal.messaging.inbox.PulsateInboxManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PulsateInboxManagerModule_InboxManagerFactory implements Factory<PulsateInboxManager> {
  private final PulsateInboxManagerModule module;

  public PulsateInboxManagerModule_InboxManagerFactory(PulsateInboxManagerModule module) {
    this.module = module;
  }

  @Override
  public PulsateInboxManager get() {
    // No instance is cached in the factory; the module itself returns the object passed to its
    // constructor.
    return provideInstance(module);
  }

  public static PulsateInboxManager provideInstance(PulsateInboxManagerModule module) {
    return proxyInboxManager(module);
  }

  public static PulsateInboxManagerModule_InboxManagerFactory create(
      PulsateInboxManagerModule module) {
    return new PulsateInboxManagerModule_InboxManagerFactory(module);
  }

  public static PulsateInboxManager proxyInboxManager(PulsateInboxManagerModule instance) {
    // Throws NullPointerException with this message when the module holds a null manager.
    return Preconditions.checkNotNull(instance.inboxManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
