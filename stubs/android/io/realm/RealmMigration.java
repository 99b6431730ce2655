package io.realm;

/*
 * Stand-in for Realm's RealmMigration (io.realm): Realm's native library can't load on the JVM.
 * Called by Realm.migrateRealm to bring the stored objects from one schema version to another.
 */
public interface RealmMigration {

    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
