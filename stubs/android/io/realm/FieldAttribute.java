package io.realm;

/*
 * Stand-in for Realm's FieldAttribute (io.realm): Realm's native library can't load on the JVM.
 * REQUIRED makes a field added in a migration start at a zero value instead of null.
 */
public enum FieldAttribute {
    REQUIRED
}
