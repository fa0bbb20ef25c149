/*
 * Turns a server reply into Product, ProductEPC and Location rows and offers Product queries. Each
 * private converter parses a JSON-array string into a DTO array with JsonHelper and maps every DTO
 * to a new entity. saveOrUpdateProduct runs all three converters and then upserts the lists. Query
 * methods open the default Realm, copy results out and close it. The exception is the overload
 * that takes a Realm, which returns live results bound to the caller's Realm.
 */
package one.widebox.wbinventory.db;

import android.os.Handler;

import com.google.gson.JsonParseException;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import one.widebox.wbinventory.dtos.LocationResponseDto;
import one.widebox.wbinventory.dtos.ProductEPCRequestDto;
import one.widebox.wbinventory.dtos.ProductResponseDto;
import one.widebox.wbinventory.entities.Location;
import one.widebox.wbinventory.entities.Product;
import one.widebox.wbinventory.entities.ProductEPC;
import one.widebox.wbinventory.internal.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductHelper extends BaseDBHelper {

    private void saveOrUpdate(Product product, Handler handler) {
        saveOrUpdate(product, handler);
    }

    private List<Product> convertProduct(String jsonArray) throws JSONException {
        // Each array element becomes one Product; an empty array yields an empty list.
        ProductResponseDto[] dtos = JsonHelper.fromJson(jsonArray, ProductResponseDto[].class);
        List<Product> list = new ArrayList<>();
        for (ProductResponseDto dto : dtos) {
            // Built fresh rather than loaded, so the upsert replaces every field of an existing
            // row with these values.
            Product product = new Product();
            product.setId(dto.getProductId());
            product.setName(dto.getName());
            product.setSkuCode(dto.getSkuCode());
            list.add(product);
        }
        return list;
    }

    private List<ProductEPC> convertProductEPC(String jsonArray) throws JSONException {
        ProductEPCRequestDto[] dtos = JsonHelper.fromJson(jsonArray, ProductEPCRequestDto[].class);
        List<ProductEPC> list = new ArrayList<>();
        for (ProductEPCRequestDto dto : dtos) {
            ProductEPC productEPC = new ProductEPC();
            productEPC.setId(dto.getProductEPCId());
            productEPC.setProductId(dto.getProductId());
            productEPC.setLocationId(dto.getLocationId());
            productEPC.setLocationText(dto.getLocationText());
            productEPC.setCode(dto.getCode());
            productEPC.setStatus(dto.getStatus());
            // localStatus is seeded from the server status, so re-syncing an existing id resets
            // its localStatus to whatever the server sent.
            productEPC.setLocalStatus(dto.getStatus());
            list.add(productEPC);
        }
        return list;
    }

    private List<Location> convertLocation(String jsonArray) throws JSONException {
        LocationResponseDto[] dtos = JsonHelper.fromJson(jsonArray, LocationResponseDto[].class);
        List<Location> list = new ArrayList<>();
        for (LocationResponseDto dto : dtos) {
            Location location = new Location();
            location.setId(dto.getId());
            location.setName(dto.getName());
            location.setCode(dto.getCode());
            list.add(location);
        }
        return list;
    }

    /**
     * Expects a "data" object holding three JSON-array strings. All three are parsed before any
     * write, so a parse failure stores nothing. Writes go in the order products, EPCs, locations,
     * each in its own transaction. Returns false when the reply can't be read, with nothing stored.
     */
    public Boolean saveOrUpdateProduct(JSONObject responseJson) {
        try {
            // A missing data object or a missing one of the three keys throws JSONException, which
            // ends in false below.
            JSONObject jsonResult = responseJson.getJSONObject("data");
            List<Product> products = convertProduct(jsonResult.getString("productResponseDtos"));
            List<ProductEPC> productEPCs = convertProductEPC(jsonResult.getString("productEPCResponseDtos"));
            List<Location> locations = convertLocation(jsonResult.getString("locationResponseDtos"));
            // Only JSON errors are caught, so a Realm failure here propagates instead of returning
            // false, and lists written before it stay stored.
            saveOrUpdate(products, null);
            saveOrUpdate(productEPCs, null);
            saveOrUpdate(locations, null);

        } catch (JSONException | JsonParseException e) {
            return false;
        }

        return true;
    }

    public Product findProduct(Long id) {
        return findById(Product.class, id);
    }

    public List<Product> listAllProduct() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<Product> products = realm.where(Product.class).findAll();
        List<Product> list = realm.copyFromRealm(products);
        realm.close();
        return list;
    }

    /**
     * Live results tied to the given Realm: the caller opens and closes it, and the results can't
     * be read once it is closed.
     */
    public RealmResults<Product> listAllProduct(Realm realm) {
        return realm.where(Product.class).findAll();
    }

    public List<Product> listProductBySkuCode(String skuCode) {

        Realm realm = Realm.getDefaultInstance();
        RealmResults<Product> products = realm.where(Product.class).equalTo("skuCode", skuCode).findAll();
        List<Product> list = realm.copyFromRealm(products);
        realm.close();
        return list;
    }

    public List<Product> listProductById(Long id) {

        Realm realm = Realm.getDefaultInstance();
        RealmResults<Product> products = realm.where(Product.class).equalTo("id", id).findAll();
        List<Product> list = realm.copyFromRealm(products);
        realm.close();
        return list;
    }

    public List<Product> listProductByName(String name) {

        Realm realm = Realm.getDefaultInstance();
        // Wildcards on both sides make this a case-insensitive contains match, e.g. "cup" finds
        // "Paper Cup".
        RealmResults<Product> products = realm.where(Product.class).like("name", "*" + name + "*", Case.INSENSITIVE)
                .findAll();
        List<Product> list = realm.copyFromRealm(products);

        realm.close();
        return list;
    }

    private void lastUpdateTime(String lastUpdate) {
    }

    public Integer countByName(String name) {
        Realm realm = Realm.getDefaultInstance();
        // Exact, case-sensitive match, unlike listProductByName.
        Long count = realm.where(Product.class).equalTo("name", name).count();
        realm.close();
        return count.intValue();
    }

    public Integer countBySkuCode(String skuCode) {
        Realm realm = Realm.getDefaultInstance();
        Long count = realm.where(Product.class).equalTo("skuCode", skuCode).count();
        realm.close();
        return count.intValue();
    }

    public void deleteProduct(Long id) {
        delete(Product.class, id);
    }

    public void deleteAllProduct() {
        // Clears only Product rows; ProductEPC and Location rows stay.
        deleteAll(Product.class);
    }


}
