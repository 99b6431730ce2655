package io.realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/*
 * Stand-in for Realm's RealmObjectSchema (io.realm): Realm's native library can't load on the JVM.
 * One class of the store during a migration: its field names and types, and its objects.
 */
public class RealmObjectSchema {

    private final String className;
    final Map<String, Class<?>> fieldTypes = new LinkedHashMap<>();
    final List<DynamicRealmObject> objects = new ArrayList<>();

    RealmObjectSchema(String className) {
        this.className = className;
    }

    /**
     * Existing objects get null in the new field, or a zero value ("" or 0) when the field is
     * required or primitive.
     */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        if (fieldTypes.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + className + "': " + fieldName);
        }
        fieldTypes.put(fieldName, fieldType);
        // Only REQUIRED counts among the attributes; PRIMARY_KEY and INDEXED are ignored here,
        // unlike Realm, which makes the field a primary key or indexes it.
        boolean required = fieldType.isPrimitive() || Arrays.asList(attributes).contains(FieldAttribute.REQUIRED);
        Object initialValue = required ? zeroValue(fieldType) : null;
        for (DynamicRealmObject object : objects) {
            object.values.put(fieldName, initialValue);
        }
        return this;
    }

    public RealmObjectSchema removeField(String fieldName) {
        checkField(fieldName);
        fieldTypes.remove(fieldName);
        for (DynamicRealmObject object : objects) {
            object.values.remove(fieldName);
        }
        return this;
    }

    public RealmObjectSchema renameField(String currentFieldName, String newFieldName) {
        checkField(currentFieldName);
        if (fieldTypes.containsKey(newFieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + className + "': " + newFieldName);
        }
        fieldTypes.put(newFieldName, fieldTypes.remove(currentFieldName));
        for (DynamicRealmObject object : objects) {
            object.values.put(newFieldName, object.values.remove(currentFieldName));
        }
        return this;
    }

    public RealmObjectSchema transform(Function function) {
        for (DynamicRealmObject object : objects) {
            function.apply(object);
        }
        return this;
    }

    private void checkField(String fieldName) {
        if (!fieldTypes.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field name doesn't exist on object '" + className + "': " + fieldName);
        }
    }

    private static Object zeroValue(Class<?> fieldType) {
        if (fieldType == String.class) {
            return "";
        }
        if (fieldType == Integer.class || fieldType == int.class) {
            return 0;
        }
        if (fieldType == Long.class || fieldType == long.class) {
            return 0L;
        }
        // Any other type, boolean or double among them, gets null even when required, unlike
        // Realm, which fills false or 0.
        return null;
    }

    public interface Function {
        void apply(DynamicRealmObject obj);
    }
}
