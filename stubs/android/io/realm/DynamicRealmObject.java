package io.realm;

import java.util.Map;

/*
 * Stand-in for Realm's DynamicRealmObject (io.realm): Realm's native library can't load on the JVM.
 * One stored object during a migration, as field names and values.
 */
public class DynamicRealmObject {

    final Map<String, Object> values;

    DynamicRealmObject(Map<String, Object> values) {
        this.values = values;
    }

    public void set(String fieldName, Object value) {
        checkField(fieldName);
        values.put(fieldName, value);
    }

    public long getLong(String fieldName) {
        checkField(fieldName);
        return ((Number) values.get(fieldName)).longValue();
    }

    private void checkField(String fieldName) {
        if (!values.containsKey(fieldName)) {
            throw new IllegalArgumentException("Illegal Argument: Field not found: " + fieldName);
        }
    }
}
