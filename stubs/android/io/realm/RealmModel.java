package io.realm;

/*
 * Stand-in for Realm's RealmModel (io.realm): Realm's native library can't load on the JVM.
 * Marks the classes the in-memory store keeps.
 */
public interface RealmModel {
}
