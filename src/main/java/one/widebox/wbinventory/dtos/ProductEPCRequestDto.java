/*
 * Plain holder of one tag code with its ids, location and status, with no logic beyond getters,
 * setters and a one-line toString.
 */
package one.widebox.wbinventory.dtos;

/**
 * One EPC as sent to the server, and as the server sends EPCs in its product download.
 */
public class ProductEPCRequestDto {

    /**
     * These fields match ProductEPC's id, productId, locationId, locationText, code and status;
     * ProductEPC's localStatus has no field here.
     */
    private Long productEPCId;
    private Long productId;
    private Long locationId;
    private String locationText;
    private String code;
    private String status;

    public Long getProductEPCId() {
        return productEPCId;
    }

    public void setProductEPCId(Long productEPCId) {
        this.productEPCId = productEPCId;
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

    @Override
    public String toString() {
        // Every string field is wrapped in single quotes, and a null field prints as the text
        // null, so a missing code shows as code='null'.
        return "ProductEPCRequestDto{productEPCId=" + productEPCId + ", productId=" + productId
                + ", locationId=" + locationId + ", locationText='" + locationText + "', code='" + code
                + "', status='" + status + "'}";
    }
}
