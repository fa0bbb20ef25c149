/*
 * Saves, lists, counts and clears ProductEPCLocal rows, and each call opens and closes its own
 * Realm. findLast returns a detached copy of the highest-id row, or null, unlike the base lookups,
 * which return a blank object.
 */
package one.widebox.wbinventory.db;

import android.os.Handler;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.List;

import one.widebox.wbinventory.entities.ProductEPCLocal;

public class ProductEPCLocalHelper extends BaseDBHelper {

    public void saveOrUpdateProductEPCLocal(ProductEPCLocal productEPCLocal, Handler handler) {
        saveOrUpdate(productEPCLocal, handler);
    }

    public ProductEPCLocal findLast() {
        Realm realm = Realm.getDefaultInstance();
        // The row with the highest id is taken as the latest entry; null when there is none.
        ProductEPCLocal productEPCLocal = realm.where(ProductEPCLocal.class).sort("id", Sort.DESCENDING).findFirst();
        ProductEPCLocal lastCopy = productEPCLocal == null ? null : realm.copyFromRealm(productEPCLocal);
        realm.close();

        return lastCopy;
    }

    public List<ProductEPCLocal> listAllProductEPCLocal() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<ProductEPCLocal> productEPCLocals = realm.where(ProductEPCLocal.class).findAll();
        // Detached copies in query order, still readable after close.
        List<ProductEPCLocal> list = realm.copyFromRealm(productEPCLocals);
        realm.close();
        return list;
    }

    public boolean deleteAllProduct() {
        deleteAll(ProductEPCLocal.class);
        // Returns true every time; a failed delete shows up as an exception from the transaction
        // instead.
        return true;
    }

    public Integer count(){
        Realm realm = Realm.getDefaultInstance();
        Long count = realm.where(ProductEPCLocal.class).count();
        realm.close();
        return count.intValue();
    }
}
