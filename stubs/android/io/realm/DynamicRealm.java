package io.realm;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/*
 * Stand-in for Realm's DynamicRealm (io.realm): Realm's native library can't load on the JVM.
 * During a migration, the stored objects seen as classes of named fields holding values. The
 * values a migration leaves are written back into the stored objects afterwards.
 */
public class DynamicRealm {

    private final RealmSchema schema = new RealmSchema();

    DynamicRealm(Map<Class<?>, List<RealmModel>> tables) {
        for (Map.Entry<Class<?>, List<RealmModel>> table : tables.entrySet()) {
            List<Field> fields = Realm.fieldsOf(table.getKey());
            RealmObjectSchema objectSchema = schema.create(table.getKey().getSimpleName());
            for (Field field : fields) {
                objectSchema.fieldTypes.put(field.getName(), field.getType());
            }
            for (RealmModel row : table.getValue()) {
                Map<String, Object> values = new LinkedHashMap<>();
                for (Field field : fields) {
                    values.put(field.getName(), Realm.read(field, row));
                }
                objectSchema.objects.add(new DynamicRealmObject(values));
            }
        }
    }

    public RealmSchema getSchema() {
        return schema;
    }

    /**
     * Sets each stored object's field to the migrated value of the same name, where the value fits
     * the field's type.
     */
    void writeBack(Map<Class<?>, List<RealmModel>> tables) {
        for (Map.Entry<Class<?>, List<RealmModel>> table : tables.entrySet()) {
            RealmObjectSchema objectSchema = schema.get(table.getKey().getSimpleName());
            if (objectSchema == null) {
                continue;
            }
            for (Field field : Realm.fieldsOf(table.getKey())) {
                for (int i = 0; i < table.getValue().size(); i++) {
                    Map<String, Object> values = objectSchema.objects.get(i).values;
                    Object value = values.get(field.getName());
                    if (values.containsKey(field.getName()) && fits(field.getType(), value)) {
                        Realm.write(field, table.getValue().get(i), value);
                    }
                }
            }
        }
    }

    private static boolean fits(Class<?> type, Object value) {
        if (value == null) {
            return !type.isPrimitive();
        }
        if (type == int.class) {
            return value instanceof Integer;
        }
        if (type == long.class) {
            return value instanceof Long;
        }
        return type.isInstance(value);
    }
}
