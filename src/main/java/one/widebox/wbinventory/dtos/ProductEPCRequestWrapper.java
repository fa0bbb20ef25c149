/*
 * Bundles an array of ProductEPCRequestDto entries with a single locationId, which sits next to
 * each entry's own locationId field.
 */
package one.widebox.wbinventory.dtos;

public class ProductEPCRequestWrapper {

    private ProductEPCRequestDto[] productEPCRequestDtos;
    private Long locationId;

    public ProductEPCRequestDto[] getProductEPCRequestDtos() {
        return productEPCRequestDtos;
    }

    public void setProductEPCRequestDtos(ProductEPCRequestDto[] productEPCRequestDtos) {
        this.productEPCRequestDtos = productEPCRequestDtos;
    }

    public Long getLocationId() {
        return locationId;
    }

    public void setLocationId(Long locationId) {
        this.locationId = locationId;
    }
}
