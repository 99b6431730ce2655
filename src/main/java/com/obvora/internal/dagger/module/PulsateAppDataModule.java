/*
 * Prepares app-level data for the Dagger graph from one Context: a Realm configuration limited to
 * PulsateRealmModule, a GUID read once, and an access token computed per request.
 */
package com.obvora.internal.dagger.module;

import android.content.Context;

import com.obvora.internal.data.realm.module.PulsateRealmModule;
import com.obvora.internal.util.PulsateUtils;

import dagger.Module;
import dagger.Provides;

import io.realm.RealmConfiguration;

import java.util.UUID;

import javax.inject.Singleton;

@Module
public class PulsateAppDataModule {

    private Context context;

    private final String appAccessToken;
    private final UUID appGUID;
    private final RealmConfiguration realmConfiguration;

    public PulsateAppDataModule(Context context) {
        this.context = context;

        // A change to the classes in PulsateRealmModule needs a higher schemaVersion here,
        // otherwise opening an existing Realm file fails with a migration-needed error.
        realmConfiguration = new RealmConfiguration.Builder()
                .modules(new PulsateRealmModule())
                .schemaVersion(2).build();

        appAccessToken = PulsateUtils.generateApiAccessToken(context);
        appGUID = PulsateUtils.getGUID(context);
    }

    @Provides
    public String applicationAccessToken() {
        // Not scoped and not cached: each injection recomputes the token from the context rather
        // than reusing a stored value.
        return PulsateUtils.generateApiAccessToken(context);
    }

    @Provides
    public UUID applicationGUID() {
        return appGUID;
    }

    @Provides @Singleton
    public RealmConfiguration realmConfiguration() {
        return realmConfiguration;
    }

}
