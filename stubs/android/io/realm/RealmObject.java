package io.realm;

/*
 * Stand-in for Realm's RealmObject (io.realm): Realm's native library can't load on the JVM.
 * The base class of the project's Realm models.
 */
public abstract class RealmObject implements RealmModel {
}
