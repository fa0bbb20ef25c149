/*
 * Realm record that holds only a primary-key id and nothing else, so each id can be stored at most
 * once.
 */
package one.widebox.wbinventory.entities;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ProductEPCLocal extends RealmObject {

    @PrimaryKey
    private Long id;

    public ProductEPCLocal() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
