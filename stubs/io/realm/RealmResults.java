package io.realm;

import java.util.AbstractList;
import java.util.List;

/**
 * Stand-in for Realm's results (the real library needs its native engine): a read-only snapshot
 * list of query results, not a live one.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Realm realm;
    private final List<E> items;

    RealmResults(Realm realm, List<E> items) {
        this.realm = realm;
        this.items = items;
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    /** Deletes the rows of all results (inside a transaction) and empties this list. */
    public boolean deleteAllFromRealm() {
        realm.checkWritable();
        if (items.isEmpty()) {
            return false;
        }
        synchronized (Realm.LOCK) {
            for (E item : items) {
                if (item.realm != null) {
                    Realm.rows(item.getClass()).remove(item.rowKey);
                    item.realm = null;
                }
            }
        }
        items.clear();
        return true;
    }
}
