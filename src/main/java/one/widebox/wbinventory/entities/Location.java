/*
 * Realm record of one location, keyed by id. WarehousePickerDialog shows code in its picker and
 * returns id on confirm.
 */
package one.widebox.wbinventory.entities;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A warehouse or storage location.
 */
public class Location extends RealmObject {

    @PrimaryKey
    private Long id;
    private String name;
    private String code;

    /**
     * Realm needs a public no-argument constructor to build instances.
     */
    public Location() {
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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
