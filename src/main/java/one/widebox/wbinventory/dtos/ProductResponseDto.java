/*
 * Carries one product as the server sends it; productId, name and skuCode correspond to Product's
 * id, name and skuCode, with no conversion done here.
 */
package one.widebox.wbinventory.dtos;

public class ProductResponseDto {

    private Long productId;
    private String name;
    private String skuCode;

    public Long getProductId() {
        return productId;
    }

    public void setProductId(Long productId) {
        this.productId = productId;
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
}
