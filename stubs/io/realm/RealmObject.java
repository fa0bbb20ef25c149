package io.realm;

/**
 * Stand-in for Realm's base class (the real library needs its native engine). An instance read
 * from the in-memory store remembers its row so it can delete it; otherwise it is a plain object.
 */
public abstract class RealmObject {

    /** The Realm a query result came from, or null for an unmanaged object. */
    transient Realm realm;
    /** Primary key of the stored row this object was read from. */
    transient Object rowKey;

    /** Removes this object's row; only inside a transaction. */
    public void deleteFromRealm() {
        if (realm == null) {
            throw new IllegalStateException("Object is not managed by Realm, or was already deleted.");
        }
        realm.checkWritable();
        synchronized (Realm.LOCK) {
            if (!Realm.rows(getClass()).containsKey(rowKey)) {
                throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted?");
            }
            Realm.rows(getClass()).remove(rowKey);
        }
        realm = null;
    }
}
