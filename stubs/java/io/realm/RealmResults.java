// Stand-in for Realm: the rows a query found, as they were when findAll ran.
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<E> rows;

    RealmResults(Realm realm, Class<E> clazz, List<E> rows) {
        this.realm = realm;
        this.clazz = clazz;
        this.rows = rows;
    }

    @Override
    public E get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }

    // Removes exactly these rows; only inside a transaction. Returns whether any row was removed.
    public boolean deleteAllFromRealm() {
        realm.delete(clazz, rows);
        boolean deleted = !rows.isEmpty();
        rows.clear();
        return deleted;
    }
}
