package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/*
 * Stand-in for Realm's @RealmModule (io.realm.annotations): Realm's native library can't load on the
 * JVM. Marks a class that RealmConfiguration.Builder.modules accepts; the in-memory store keeps
 * objects of any model class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RealmModule {

    boolean library() default false;

    boolean allClasses() default false;
}
