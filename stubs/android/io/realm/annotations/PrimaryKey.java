package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/*
 * Stand-in for Realm's @PrimaryKey (io.realm.annotations): Realm's native library can't load on the
 * JVM. The in-memory store keeps one object per value of this field (Realm.copyToRealmOrUpdate).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
