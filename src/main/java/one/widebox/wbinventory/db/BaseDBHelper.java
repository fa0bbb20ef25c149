/*
 * Shared Realm access for the helper classes: each method opens the default Realm, does its work
 * and closes it before returning. Reads copy results out with copyFromRealm, so callers get
 * detached objects that still work after close. Single-row lookups fall back to a new blank
 * instance instead of null. Writes run in executeTransaction and, when given a Handler, post a
 * message with REQUEST_SUCCESSFUL_CODE afterwards.
 */
package one.widebox.wbinventory.db;

import android.os.Handler;
import android.os.Message;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.util.List;

import one.widebox.wbinventory.internal.ApplicationConstants;

public class BaseDBHelper {

    protected <T extends RealmObject> void saveOrUpdate(T entity, Handler handler) {

        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(realm1 -> {
            // Inserts or replaces by primary key, so saving the same id twice leaves one row.
            realm1.copyToRealmOrUpdate(entity);
        });

        realm.close();

        // Sent only after the transaction has committed and the Realm is closed; a null handler
        // means no message.
        if (handler != null) {
            Message msg = new Message();
            msg.what = ApplicationConstants.REQUEST_SUCCESSFUL_CODE;
            handler.sendMessage(msg);
        }
    }

    protected <T extends RealmObject> void saveOrUpdate(List<T> entities, Handler handler) {

        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(realm1 -> {
            realm1.copyToRealmOrUpdate(entities);
        });

        realm.close();

        if (handler != null) {
            Message msg = new Message();
            msg.what = ApplicationConstants.REQUEST_SUCCESSFUL_CODE;
            handler.sendMessage(msg);
        }
    }

    /**
     * Any reflective failure, such as a class without an accessible no-argument constructor,
     * becomes an unchecked RuntimeException.
     */
    private <T> T newInstance(Class<T> target) {
        try {
            return target.newInstance();
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    protected <T extends RealmObject> T findById(Class<T> target, Long id) {
        // A null id yields a blank object without querying, so callers can test getId() for null
        // to learn that nothing was found.
        if (id == null) {
            return newInstance(target);
        }
        Realm realm = Realm.getDefaultInstance();
        T entity = realm.where(target).equalTo("id", id).findFirst();
        T obj = null;

        if (entity != null) {
            // Copied while the Realm is still open; the managed object can't be read after close.
            obj = realm.copyFromRealm(entity);
        }

        realm.close();
        return obj != null ? obj : newInstance(target);
    }

    protected <T extends RealmObject> T findByFieldName(Class<T> target, String fieldName, String value) {
        if (value == null) {
            return newInstance(target);
        }
        Realm realm = Realm.getDefaultInstance();
        // fieldName goes to Realm unchanged, so it must name a String field of target.
        T entity = realm.where(target).equalTo(fieldName, value).findFirst();
        T obj = null;

        if (entity != null) {
            obj = realm.copyFromRealm(entity);
        }
        realm.close();
        return obj != null ? obj : newInstance(target);
    }

    protected <T extends RealmObject> void delete(Class<T> target, Long id) {
        Realm realm = Realm.getDefaultInstance();
        // Lookup and delete run inside the same transaction.
        realm.executeTransaction((realm2 -> {
            T entity = realm2.where(target).equalTo("id", id).findFirst();
            entity.deleteFromRealm();
        }));

        realm.close();
    }

    protected <T extends RealmObject> void deleteAll(Class<T> target) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(realm2 -> {
            RealmResults<T> realmResults = realm2.where(target).findAll();
            // Removes every row of target in one transaction; an empty table leaves nothing to do.
            realmResults.deleteAllFromRealm();
        });
        realm.close();
    }

}
