package io.realm.exceptions;

/*
 * Stand-in for Realm's RealmMigrationNeededException (io.realm.exceptions): Realm's native library
 * can't load on the JVM. Thrown by Realm.getInstance when the store is at an older schema version
 * than the configuration.
 */
public class RealmMigrationNeededException extends RuntimeException {

    public RealmMigrationNeededException(String detailMessage) {
        super(detailMessage);
    }
}
