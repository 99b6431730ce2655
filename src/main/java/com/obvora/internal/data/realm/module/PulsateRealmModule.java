/*
 * Declares a Realm library module that takes in all of this library's Realm model classes.
 */
package com.obvora.internal.data.realm.module;

import io.realm.annotations.RealmModule;

@RealmModule(library = true,allClasses = true)
public class PulsateRealmModule
{
}
