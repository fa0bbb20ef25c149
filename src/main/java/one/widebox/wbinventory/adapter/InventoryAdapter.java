/*
 * Keeps a running tally of scanned tags grouped by product SKU and shows it in a RecyclerView.
 * Each scan comes in through refreshList, which updates or creates the group for the product's
 * SKU, then refills and re-sorts the shown list and redraws it. getData later turns every recorded
 * EPC into a request DTO by looking it up in the local ProductEPC table. menuStatus is set by the
 * constructor, refreshList or filter, and it decides whether getItemCount hides the trailing
 * no-SKU group. A row click hands a copy of that group's EPCs, with its name and SKU, to the
 * listener.
 */
package one.widebox.wbinventory.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import one.widebox.wbinventory.R;
import one.widebox.wbinventory.db.DaoManager;
import one.widebox.wbinventory.dtos.DisplayDto;
import one.widebox.wbinventory.dtos.ProductEPCRequestDto;
import one.widebox.wbinventory.entities.Product;
import one.widebox.wbinventory.entities.ProductEPC;
import one.widebox.wbinventory.internal.LogUtil;
import one.widebox.wbinventory.internal.StringHelper;

/**
 * Groups scanned EPCs by SKU. groups holds the groups in first-scan order, and skuIndexes gives
 * each SKU's index in groups. displays is the sorted copy that the RecyclerView shows.
 */
public class InventoryAdapter extends RecyclerView.Adapter<InventoryAdapter.MyViewHolder> {

    private LayoutInflater layoutInflater;
    private List<DisplayDto> displays = new ArrayList<>();
    private boolean menuStatus;
    private List<DisplayDto> groups;
    private OnItemClickListener onItemClickListener;
    private String status;
    private Map<String, Integer> skuIndexes;
    private List<String> scannedEpcs;
    private Context mContext;
    private DisplayDto notDataDto;

    public interface OnItemClickListener {
        void onItemClick(ArrayList<String> epcs, String name, String sku);
    }


    public InventoryAdapter(Context context, List<DisplayDto> list, boolean menuStatus) {

        layoutInflater = LayoutInflater.from(context);

        // The caller's list object becomes displays. refreshList clears and refills it in place,
        // so anything else holding that list sees the sorted groups.
        this.displays = list;

        this.menuStatus = menuStatus;

        groups = new ArrayList<>();

        // Maps a SKU to its position in groups. A HashMap accepts a null key, so all products with
        // a null SKU share one group.
        skuIndexes = new HashMap<>();

        // Every scanned code in scan order, duplicates included. getData reads this list.
        scannedEpcs = new ArrayList<>();

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new MyViewHolder(layoutInflater.inflate(R.layout.inventory_item, parent, false));

    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        final DisplayDto displayDto = displays.get(position);

        final String sku = displayDto.getSku();

        final String name = displayDto.getName();

        final Integer num = displayDto.getNum();

        final List<String> epcs = displayDto.getEpcs();

        // A group without a SKU is labelled as having no record instead of showing an empty SKU.
        if (StringHelper.isBlank(sku)) {

            holder.skuText.setText("無記錄");

        } else {

            holder.skuText.setText(sku);

        }

        holder.nameText.setText(name);

        holder.countText.setText(String.valueOf(num));

        holder.itemRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passes a copy, so changes the listener makes do not reach the group's list,
                // which refreshList keeps appending to.
                onItemClickListener.onItemClick(new ArrayList<>(epcs), name, sku);

            }
        });

    }

    @Override
    public int getItemCount() {

        // When menuStatus is true, the group of unknown tags (no SKU, sorted last) is left out.
        int size = displays.size();
        // Example: sorted groups A, B and a no-SKU group give 3 entries, so 2 rows are shown when
        // menuStatus is true.
        return menuStatus && size > 0 && StringHelper.isBlank(displays.get(size - 1).getSku()) ? size - 1 : size;

    }

    /**
     * Records one scanned EPC. Codes are not checked for duplicates, so the same code scanned
     * twice is counted twice and appears twice in scannedEpcs.
     */
    public void refreshList(Product product, String epc, boolean menuStatus) {

        // Every scan overwrites menuStatus, so the most recent call decides the filtering.
        this.menuStatus = menuStatus;

        String sku = product.getSkuCode();

        String name = product.getName();

        scannedEpcs.add(epc);

        // skuIndexes points into groups, not displays. displays is re-sorted on every call, so
        // positions there move.
        if (skuIndexes.containsKey(sku)) {

            int index = skuIndexes.get(sku);

            DisplayDto group = groups.get(index);

            // Example: a second scan of a SKU stored at groups index 0 raises its num from 1 to 2
            // and appends the new EPC to that group.
            group.setNum(group.getNum() + 1);

            group.getEpcs().add(epc);

        } else {

            LogUtil.d4k("refreshLog-2-" + product.toString());

            List<String> epcs = new ArrayList<>();

            epcs.add(epc);

            DisplayDto displayDto = new DisplayDto();

            displayDto.setSku(sku);

            displayDto.setName(name);

            displayDto.setNum(1);

            displayDto.setEpcs(epcs);

            // The new group's index is the size of groups before the add. For example, the first
            // SKU gets index 0 and the next new one gets 1.
            int size = groups.size();

            skuIndexes.put(sku, size);

            groups.add(displayDto);

        }

        // displays is rebuilt from groups and sorted by DisplayDto's natural order. Both lists
        // hold the same DisplayDto objects, so count changes show in both.
        displays.clear();

        displays.addAll(groups);

        Collections.sort(displays);

        // A full refresh is used because sorting can move any row, not only the one that changed.
        notifyDataSetChanged();

    }

    static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView skuText;
        TextView nameText;
        TextView countText;
        LinearLayout itemRoot;

        MyViewHolder(View view) {

            super(view);

            itemRoot = view.findViewById(R.id.item_root);

            skuText = view.findViewById(R.id.sku_text);

            nameText = view.findViewById(R.id.name_text);

            countText = view.findViewById(R.id.status_text);

        }
    }

    /**
     * 獲取已經掃到的epc
     */
    public List<ProductEPCRequestDto> getData() {

        // Produces one DTO per entry in scannedEpcs, so a code scanned twice gives two DTOs.
        List<ProductEPCRequestDto> productEPCRequestDtos = new ArrayList<>();

        for (int i = 0; i < scannedEpcs.size(); i++) {

            ProductEPCRequestDto productEPCRequestDto = new ProductEPCRequestDto();

            ProductEPC productEPC = DaoManager.getProductEPCHelper().findProductEPCByCode(scannedEpcs.get(i));

            // Records with no id are skipped, so the result can be shorter than scannedEpcs.
            if (productEPC.getId() != null) {

                productEPCRequestDto.setProductEPCId(productEPC.getId());
                productEPCRequestDto.setProductId(productEPC.getProductId());
                productEPCRequestDto.setCode(productEPC.getCode());

                productEPCRequestDtos.add(productEPCRequestDto);

            }

        }

        return productEPCRequestDtos;

    }

    /**
     * Leaves the groups unchanged. It only switches whether getItemCount hides the no-SKU group,
     * then redraws.
     */
    public void filter(boolean menuStatus) {

        this.menuStatus = menuStatus;

        notifyDataSetChanged();

    }


}
