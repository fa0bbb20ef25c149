/*
 * Pairs an EPC record id with its code as one stocktaking entry; neither value is checked here.
 */
package one.widebox.wbinventory.dtos;

public class StocktakingRequestDto {

    private Long productEPCId;
    private String epcCode;

    public Long getProductEPCId() {
        return productEPCId;
    }

    public void setProductEPCId(Long productEPCId) {
        this.productEPCId = productEPCId;
    }

    public String getEpcCode() {
        return epcCode;
    }

    public void setEpcCode(String epcCode) {
        this.epcCode = epcCode;
    }
}
