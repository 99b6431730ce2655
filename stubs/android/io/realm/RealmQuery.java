package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/*
 * Stand-in for Realm's RealmQuery (io.realm): Realm's native library can't load on the JVM.
 * Equality conditions, all of which must hold, checked against the stored objects' fields by
 * reflection.
 */
public class RealmQuery<E extends RealmModel> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Field> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return condition(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return condition(fieldName, value);
    }

    public RealmResults<E> findAll() {
        List<E> matches = new ArrayList<>();
        for (E row : realm.rows(clazz)) {
            if (matches(row)) {
                matches.add(row);
            }
        }
        // The results are a list fixed when the query runs, unlike Realm's, which stay live and
        // follow later changes to the store.
        return new RealmResults<>(realm, matches);
    }

    private RealmQuery<E> condition(String fieldName, Object value) {
        fields.add(Realm.fieldOf(clazz, fieldName));
        values.add(value);
        return this;
    }

    private boolean matches(E row) {
        for (int i = 0; i < fields.size(); i++) {
            if (!Objects.equals(Realm.read(fields.get(i), row), values.get(i))) {
                return false;
            }
        }
        return true;
    }
}
