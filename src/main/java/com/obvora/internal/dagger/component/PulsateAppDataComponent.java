/*
 * Declares a singleton-scoped graph that gives the application GUID, access token and Realm
 * configuration, all supplied by one module.
 */
package com.obvora.internal.dagger.component;

import com.obvora.internal.dagger.module.PulsateAppDataModule;

import dagger.Component;

import io.realm.RealmConfiguration;

import java.util.UUID;

import javax.inject.Singleton;

@Singleton
@Component(modules = PulsateAppDataModule.class)
public interface PulsateAppDataComponent {
    UUID applicationGUID();
    String applicationAccessToken();
    RealmConfiguration realmConfiguration();
}
