/*
 * Holds one group of tags for a product list and orders groups for sorting. Groups with a SKU come
 * first, in SKU order, and the blank-SKU group comes after them, so a sorted list ends with the
 * tags that have no product.
 */
package one.widebox.wbinventory.dtos;

import java.util.List;

import one.widebox.wbinventory.internal.StringHelper;

/**
 * One SKU group in a product list: its EPC codes and their count.
 */
public class DisplayDto implements Comparable<DisplayDto> {

    private Long id;
    private String sku;
    private String name;
    private Integer num;
    private List<String> epcs;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getNum() {
        return num;
    }

    public void setNum(Integer num) {
        this.num = num;
    }

    public List<String> getEpcs() {
        return epcs;
    }

    public void setEpcs(List<String> epcs) {
        this.epcs = epcs;
    }

    /**
     * Orders by SKU, with the blank-SKU group (tags without a product) last.
     */
    @Override
    public int compareTo(DisplayDto other) {
        boolean blank = StringHelper.isBlank(sku);
        boolean otherBlank = StringHelper.isBlank(other.sku);
        // If either SKU is blank, Boolean.compare decides, because false sorts before true. For
        // example, "A" against a blank SKU gives -1, and two blank SKUs give 0.
        if (blank || otherBlank) {
            return Boolean.compare(blank, otherBlank);
        }
        // Both SKUs are non-blank here, and String.compareTo orders them by character,
        // case-sensitively, so "B10" sorts before "B2".
        return sku.compareTo(other.sku);
    }
}
