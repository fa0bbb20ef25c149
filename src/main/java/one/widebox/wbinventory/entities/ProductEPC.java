/*
 * Realm record of one tag code. productId and locationId hold ids of Product and Location rows as
 * plain values, not Realm links, and locationText keeps a location as text next to its id.
 */
package one.widebox.wbinventory.entities;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One RFID tag code of a product. status is the server's state, localStatus what this device has
 * done with the tag since (for example "VAILD" once written here).
 */
public class ProductEPC extends RealmObject {

    /**
     * Primary key; ProductEPCRequestDto carries the same value as productEPCId.
     */
    @PrimaryKey
    private Long id;
    private Long productId;
    private Long locationId;
    private String locationText;
    private String code;
    private String status;
    /**
     * ProductEPCRequestDto has no field for this value.
     */
    private String localStatus;

    /**
     * Realm needs a public no-argument constructor to build instances.
     */
    public ProductEPC() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getProductId() {
        return productId;
    }

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public Long getLocationId() {
        return locationId;
    }

    public void setLocationId(Long locationId) {
        this.locationId = locationId;
    }

    public String getLocationText() {
        return locationText;
    }

    public void setLocationText(String locationText) {
        this.locationText = locationText;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLocalStatus() {
        return localStatus;
    }

    public void setLocalStatus(String localStatus) {
        this.localStatus = localStatus;
    }
}
