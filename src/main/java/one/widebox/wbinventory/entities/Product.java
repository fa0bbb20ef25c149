/*
 * Realm record of one product, keyed by id, with a name and skuCode; toString lists all three.
 */
package one.widebox.wbinventory.entities;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Product extends RealmObject {

    @PrimaryKey
    private Long id;
    private String name;
    private String skuCode;

    /**
     * Realm needs a public no-argument constructor to build instances.
     */
    public Product() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSkuCode() {
        return skuCode;
    }

    public void setSkuCode(String skuCode) {
        this.skuCode = skuCode;
    }

    @Override
    public String toString() {
        // String fields are quoted, and a null one prints as 'null'.
        return "Product{id=" + id + ", name='" + name + "', skuCode='" + skuCode + "'}";
    }
}
