package io.realm;

import java.util.AbstractList;
import java.util.List;

/*
 * Stand-in for Realm's RealmResults (io.realm): Realm's native library can't load on the JVM.
 * The stored objects a query matched when it ran; they are the stored objects themselves, so
 * changing one changes the store.
 */
public class RealmResults<E extends RealmModel> extends AbstractList<E> {

    private final Realm realm;
    private final List<E> rows;

    RealmResults(Realm realm, List<E> rows) {
        this.realm = realm;
        this.rows = rows;
    }

    @Override
    public E get(int location) {
        return rows.get(location);
    }

    @Override
    public int size() {
        return rows.size();
    }

    /**
     * Throws IndexOutOfBoundsException when nothing matched.
     */
    public E first() {
        return get(0);
    }

    /**
     * Deletes the matched objects from the store, inside a write transaction, and empties these
     * results. Returns whether anything was deleted.
     */
    public boolean deleteAllFromRealm() {
        realm.remove(rows);
        boolean deleted = !rows.isEmpty();
        rows.clear();
        return deleted;
    }
}
