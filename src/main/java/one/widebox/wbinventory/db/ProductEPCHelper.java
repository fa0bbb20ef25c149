/*
 * Stores and queries ProductEPC rows. A request DTO is merged into the existing row with the same
 * id, or into a blank one, before the upsert. Lookups by id or field return a blank object when
 * nothing matches, and list queries return detached copies. Counts and deletes go through the
 * shared base helpers.
 */
package one.widebox.wbinventory.db;

import android.os.Handler;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

import one.widebox.wbinventory.dtos.ProductEPCRequestDto;
import one.widebox.wbinventory.entities.ProductEPC;

public class ProductEPCHelper extends BaseDBHelper {


    private ProductEPC convert(ProductEPCRequestDto dto) {
        // Starts from the stored row, so fields the DTO doesn't set, such as status and location,
        // keep their stored values.
        ProductEPC productEPC = findById(ProductEPC.class, dto.getProductEPCId());

        // A blank result from findById has no id; the DTO's id is set so the upsert creates a row
        // under it.
        if (productEPC.getId() == null) {
            productEPC.setId(dto.getProductEPCId());
        }
        productEPC.setProductId(dto.getProductId());
        productEPC.setCode(dto.getCode());

        return productEPC;
    }

    public void saveOrUpdate(ProductEPCRequestDto dto, Handler handler) {
        ProductEPC productEPC = convert(dto);
        saveOrUpdate(productEPC, handler);
    }

    public void saveOrUpdate(ProductEPC productEPC) {
        // Null handler: the row is saved without posting any message.
        saveOrUpdate(productEPC, null);
    }

    public ProductEPC findProductEPC(Long id) {
        return findById(ProductEPC.class, id);
    }

    public ProductEPC findProductEPCByCode(String value) {
        return findByFieldName(ProductEPC.class, "code", value);
    }

    public ProductEPC findProductEPCByLocalStatus(String value) {
        // Returns only the first matching row, even when several rows share a local status.
        return findByFieldName(ProductEPC.class, "localStatus", value);
    }

    public List<ProductEPC> listProductEPC() {

        Realm realm = Realm.getDefaultInstance();
        RealmResults<ProductEPC> productEPCs = realm.where(ProductEPC.class).findAll();
        List<ProductEPC> list = realm.copyFromRealm(productEPCs);
        realm.close();
        return list;
    }

    public List<ProductEPC> listProductEPCByProductId(Long productId) {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<ProductEPC> productEPCs = realm.where(ProductEPC.class).equalTo("productId", productId)
                .findAll();
        List<ProductEPC> list = realm.copyFromRealm(productEPCs);
        realm.close();
        return list;
    }

    public List<ProductEPC> listProductEPCByLocalStatus(String localStatus) {
        Realm realm = Realm.getDefaultInstance();
        // Both filters must hold, e.g. the given local status together with a status of NEW.
        RealmResults<ProductEPC> productEPCs = realm.where(ProductEPC.class)
                .equalTo("localStatus", localStatus)
                .equalTo("status", "NEW")
                .findAll();
        List<ProductEPC> list = realm.copyFromRealm(productEPCs);
        realm.close();
        return list;
    }

    public Integer count() {
        Realm realm = Realm.getDefaultInstance();
        Long count = realm.where(ProductEPC.class).count();
        realm.close();
        return count.intValue();
    }

    public void deleteProduct(Long id) {
        delete(ProductEPC.class, id);
    }


    public void deleteAllProduct() {
        deleteAll(ProductEPC.class);
    }
}
