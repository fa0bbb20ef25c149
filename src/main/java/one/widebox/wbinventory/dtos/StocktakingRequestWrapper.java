/*
 * Holds an array of StocktakingRequestDto entries as one object with no other fields.
 */
package one.widebox.wbinventory.dtos;

public class StocktakingRequestWrapper {

    private StocktakingRequestDto[] stocktakingRequestDtos;

    public StocktakingRequestDto[] getStocktakingRequestDtos() {
        return stocktakingRequestDtos;
    }

    public void setStocktakingRequestDtos(StocktakingRequestDto[] stocktakingRequestDtos) {
        this.stocktakingRequestDtos = stocktakingRequestDtos;
    }
}
