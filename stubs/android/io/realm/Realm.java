/*
 * Keeps each configuration's objects as plain Java objects in process memory, guards writes with a
 * per-store lock and undoes a failed transaction from a snapshot; unlike the library, an instance
 * is not bound to the thread that opened it, so any thread may use it.
 */
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmMigrationNeededException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

/*
 * Stand-in for Realm's Android database (io.realm): its native library can't load on the JVM.
 * A small in-memory object store with the members this project calls. Objects are kept per
 * configuration path for the life of the process; nothing is written to disk.
 */
public class Realm {

    private static final Map<String, Store> STORES = new HashMap<>();

    private static File defaultDirectory;

    private final RealmConfiguration configuration;
    private final Store store;

    private Realm(RealmConfiguration configuration, Store store) {
        this.configuration = configuration;
        this.store = store;
    }

    public static void init(Context context) {
        defaultDirectory = context.getFilesDir();
    }

    static File getDefaultDirectory() {
        if (defaultDirectory == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
        }
        return defaultDirectory;
    }

    /**
     * Opens the store of the configuration, creating it empty at the configured schema version the
     * first time. A store kept at an older version needs a migration first.
     */
    public static Realm getInstance(RealmConfiguration configuration) {
        Store store;
        synchronized (STORES) {
            store = STORES.get(configuration.getPath());
            if (store == null) {
                store = new Store(configuration.getSchemaVersion());
                STORES.put(configuration.getPath(), store);
            }
        }
        store.lock.lock();
        try {
            // A configured migration is never run here, unlike the library's getInstance, which
            // runs it; a store at an older version must be brought up with migrateRealm first.
            if (store.version < configuration.getSchemaVersion()) {
                throw new RealmMigrationNeededException("Migration is required due to schema version change from "
                        + store.version + " to " + configuration.getSchemaVersion() + ": " + configuration.getPath());
            }
            if (store.version > configuration.getSchemaVersion()) {
                throw new IllegalArgumentException("Provided schema version " + configuration.getSchemaVersion()
                        + " is less than last set version " + store.version + ".");
            }
        } finally {
            store.lock.unlock();
        }
        return new Realm(configuration, store);
    }

    /**
     * Runs the migration over a dynamic view of the stored objects, from the stored schema version
     * to the configured one, and writes the migrated values back.
     */
    public static void migrateRealm(RealmConfiguration configuration, RealmMigration migration) throws FileNotFoundException {
        Store store;
        synchronized (STORES) {
            store = STORES.get(configuration.getPath());
        }
        if (store == null) {
            throw new FileNotFoundException("Cannot migrate a Realm file which doesn't exist: " + configuration.getPath());
        }
        store.lock.lock();
        try {
            if (store.version < configuration.getSchemaVersion()) {
                DynamicRealm dynamicRealm = new DynamicRealm(store.tables);
                migration.migrate(dynamicRealm, store.version, configuration.getSchemaVersion());
                dynamicRealm.writeBack(store.tables);
                store.version = configuration.getSchemaVersion();
            }
        } finally {
            store.lock.unlock();
        }
    }

    /**
     * An in-memory store has no free space to reclaim. Returns whether the store exists.
     */
    public static boolean compactRealm(RealmConfiguration configuration) {
        synchronized (STORES) {
            return STORES.containsKey(configuration.getPath());
        }
    }

    public void beginTransaction() {
        if (store.lock.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + configuration.getPath());
        }
        store.lock.lock();
        store.takeSnapshot();
    }

    public void commitTransaction() {
        checkInTransaction();
        store.snapshotTables = null;
        store.snapshotValues = null;
        store.lock.unlock();
    }

    private void cancelTransaction() {
        checkInTransaction();
        store.restoreSnapshot();
        store.lock.unlock();
    }

    /**
     * Runs the transaction and commits it; if it throws, every change it made is undone.
     */
    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (Throwable e) {
            if (store.lock.isHeldByCurrentThread()) {
                cancelTransaction();
            }
            throw e;
        }
    }

    /**
     * A transaction still open on this thread is cancelled.
     */
    public void close() {
        if (store.lock.isHeldByCurrentThread()) {
            cancelTransaction();
        }
    }

    /**
     * Writes a readable listing of every stored object, one per line, to a new file.
     */
    public void writeCopyTo(File destination) {
        if (destination.exists()) {
            throw new IllegalArgumentException("The destination file already exists: " + destination);
        }
        store.lock.lock();
        // The output is text, not a Realm file as the library writes, so it cannot be opened as a
        // Realm.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(destination), StandardCharsets.UTF_8)) {
            for (Map.Entry<Class<?>, List<RealmModel>> table : store.tables.entrySet()) {
                for (RealmModel row : table.getValue()) {
                    StringBuilder line = new StringBuilder(table.getKey().getSimpleName());
                    for (Field field : fieldsOf(table.getKey())) {
                        line.append(' ').append(field.getName()).append('=').append(read(field, row));
                    }
                    writer.write(line.append('\n').toString());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            store.lock.unlock();
        }
    }

    public <E extends RealmModel> E copyToRealm(E object) {
        return copy(object, false);
    }

    public <E extends RealmModel> List<E> copyToRealm(Iterable<E> objects) {
        List<E> managed = new ArrayList<>();
        for (E object : objects) {
            managed.add(copy(object, false));
        }
        return managed;
    }

    /**
     * An object whose @PrimaryKey value is already stored overwrites the stored one.
     */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        return copy(object, true);
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> managed = new ArrayList<>();
        for (E object : objects) {
            managed.add(copy(object, true));
        }
        return managed;
    }

    /**
     * The returned object is the stored one, so setting its fields changes the store.
     */
    public <E extends RealmModel> E createObject(Class<E> clazz) {
        // A class with a @PrimaryKey is accepted here with its key left at the default value,
        // whereas the library throws and asks for createObject with a primary key value.
        checkInTransaction();
        E object = newInstance(clazz);
        store.table(clazz).add(object);
        return object;
    }

    public void delete(Class<? extends RealmModel> clazz) {
        checkInTransaction();
        store.table(clazz).clear();
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /**
     * The stored objects of a class, copied into a new list.
     */
    @SuppressWarnings("unchecked")
    <E extends RealmModel> List<E> rows(Class<E> clazz) {
        store.lock.lock();
        try {
            return new ArrayList<>((List<E>) store.table(clazz));
        } finally {
            store.lock.unlock();
        }
    }

    void remove(List<? extends RealmModel> objects) {
        checkInTransaction();
        for (RealmModel object : objects) {
            List<RealmModel> table = store.table(object.getClass());
            for (int i = 0; i < table.size(); i++) {
                if (table.get(i) == object) {
                    table.remove(i);
                    break;
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <E extends RealmModel> E copy(E object, boolean update) {
        checkInTransaction();
        Class<E> clazz = (Class<E>) object.getClass();
        List<RealmModel> table = store.table(clazz);
        Field primaryKey = primaryKeyOf(clazz);
        if (primaryKey == null && update) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + clazz);
        }
        if (primaryKey != null) {
            Object key = read(primaryKey, object);
            for (RealmModel row : table) {
                if (Objects.equals(read(primaryKey, row), key)) {
                    if (!update) {
                        throw new IllegalArgumentException("Primary key value already exists: " + key);
                    }
                    copyFields(object, row);
                    return (E) row;
                }
            }
        }
        E managed = newInstance(clazz);
        // Field values are copied by reference, so linked model objects are not stored themselves,
        // unlike the library, which copies linked objects into the Realm too.
        copyFields(object, managed);
        table.add(managed);
        return managed;
    }

    private void checkInTransaction() {
        if (!store.lock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    /**
     * The persisted fields of a model class: its own and inherited ones, without static or transient
     * fields.
     */
    static List<Field> fieldsOf(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Fields marked @Ignore are kept here, unlike the library, which does not persist
                // them.
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    static Field fieldOf(Class<?> clazz, String fieldName) {
        for (Field field : fieldsOf(clazz)) {
            if (field.getName().equals(fieldName)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Illegal Argument: Field not found: " + fieldName + " in " + clazz.getSimpleName());
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void write(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field primaryKeyOf(Class<?> clazz) {
        for (Field field : fieldsOf(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    private static void copyFields(Object from, Object to) {
        for (Field field : fieldsOf(from.getClass())) {
            write(field, to, read(field, from));
        }
    }

    private static <E> E newInstance(Class<E> clazz) {
        try {
            Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not create an object of " + clazz, e);
        }
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    /**
     * The objects of one configuration, by class. The lock is held for the length of a write
     * transaction; the snapshot taken at its start lets a failed transaction be undone.
     */
    private static final class Store {
        final ReentrantLock lock = new ReentrantLock();
        final Map<Class<?>, List<RealmModel>> tables = new LinkedHashMap<>();
        long version;
        Map<Class<?>, List<RealmModel>> snapshotTables;
        Map<RealmModel, Object[]> snapshotValues;

        Store(long version) {
            this.version = version;
        }

        List<RealmModel> table(Class<?> clazz) {
            List<RealmModel> table = tables.get(clazz);
            if (table == null) {
                table = new ArrayList<>();
                tables.put(clazz, table);
            }
            return table;
        }

        void takeSnapshot() {
            snapshotTables = new LinkedHashMap<>();
            snapshotValues = new IdentityHashMap<>();
            for (Map.Entry<Class<?>, List<RealmModel>> table : tables.entrySet()) {
                snapshotTables.put(table.getKey(), new ArrayList<>(table.getValue()));
                List<Field> fields = fieldsOf(table.getKey());
                for (RealmModel row : table.getValue()) {
                    Object[] values = new Object[fields.size()];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = read(fields.get(i), row);
                    }
                    snapshotValues.put(row, values);
                }
            }
        }

        void restoreSnapshot() {
            tables.clear();
            tables.putAll(snapshotTables);
            for (Map.Entry<RealmModel, Object[]> entry : snapshotValues.entrySet()) {
                List<Field> fields = fieldsOf(entry.getKey().getClass());
                for (int i = 0; i < fields.size(); i++) {
                    write(fields.get(i), entry.getKey(), entry.getValue()[i]);
                }
            }
            snapshotTables = null;
            snapshotValues = null;
        }
    }
}
