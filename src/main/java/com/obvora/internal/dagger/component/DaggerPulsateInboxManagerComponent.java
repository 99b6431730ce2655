/*
 * Hands out a single PulsateInboxManager per component, made by the module's factory on the first
 * inboxManager call and reused after that through DoubleCheck. The Builder must hold a non-null
 * module before build is called. Otherwise build throws IllegalStateException, and a null argument
 * to the setter throws NullPointerException at once.
 */
package com.obvora.internal.dagger.component;

import com.obvora.internal.dagger.module.PulsateInboxManagerModule;
import com.obvora.internal.dagger.module.PulsateInboxManagerModule_InboxManagerFactory;
import com.obvora.internal.messaging.inbox.PulsateInboxManager;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerPulsateInboxManagerComponent implements PulsateInboxManagerComponent {
  private Provider<PulsateInboxManager> inboxManagerProvider;

  private DaggerPulsateInboxManagerComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    // The factory keeps its own reference to the module, so later changes to the Builder do not
    // reach this component.
    this.inboxManagerProvider =
        DoubleCheck.provider(
            PulsateInboxManagerModule_InboxManagerFactory.create(
                builder.pulsateInboxManagerModule));
  }

  @Override
  public PulsateInboxManager inboxManager() {
    return inboxManagerProvider.get();
  }

  public static final class Builder {
    private PulsateInboxManagerModule pulsateInboxManagerModule;

    private Builder() {}

    public PulsateInboxManagerComponent build() {
      if (pulsateInboxManagerModule == null) {
        throw new IllegalStateException(PulsateInboxManagerModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerPulsateInboxManagerComponent(this);
    }

    public Builder pulsateInboxManagerModule(PulsateInboxManagerModule pulsateInboxManagerModule) {
      this.pulsateInboxManagerModule = Preconditions.checkNotNull(pulsateInboxManagerModule);
      return this;
    }
  }
}
