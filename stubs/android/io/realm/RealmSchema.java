package io.realm;

import java.util.HashMap;
import java.util.Map;

/*
 * Stand-in for Realm's RealmSchema (io.realm): Realm's native library can't load on the JVM.
 * The classes of the store during a migration, by simple class name.
 */
public class RealmSchema {

    private final Map<String, RealmObjectSchema> classes = new HashMap<>();

    RealmSchema() {
    }

    public RealmObjectSchema create(String className) {
        if (classes.containsKey(className)) {
            throw new IllegalArgumentException("Class already exists: " + className);
        }
        RealmObjectSchema objectSchema = new RealmObjectSchema(className);
        classes.put(className, objectSchema);
        return objectSchema;
    }

    /**
     * Returns null for a class the store doesn't have.
     */
    public RealmObjectSchema get(String className) {
        return classes.get(className);
    }
}
