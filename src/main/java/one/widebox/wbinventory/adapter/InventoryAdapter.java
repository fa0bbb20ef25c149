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
 * Groups scanned EPCs by SKU. displays1 keeps the groups in first-scan order, and map gives each
 * SKU's index in displays1. displays2 is the sorted copy that the RecyclerView shows.
 */
public class InventoryAdapter extends RecyclerView.Adapter<InventoryAdapter.MyViewHolder> {

    private LayoutInflater layoutInflater;
    private List<DisplayDto> displays2 = new ArrayList<>();
    private boolean menuStatus;
    private List<DisplayDto> displays1;
    private OnItemClickListener onItemClickListener;
    private String status;
    private Map<String, Integer> map;
    private List<String> epcCounts;
    private Context mContext;
    private DisplayDto notDataDto;

    public interface OnItemClickListener {
        void onItemClick(ArrayList<String> epcs, String name, String sku);
    }


    public InventoryAdapter(Context context, List<DisplayDto> list, boolean menuStatus) {

        layoutInflater = LayoutInflater.from(context);

        // This keeps the caller's own list, not a copy. refreshList clears and refills it, so the
        // caller sees those changes.
        this.displays2 = list;

        this.menuStatus = menuStatus;

        displays1 = new ArrayList<>();

        map = new HashMap<>();

        epcCounts = new ArrayList<>();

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

        final DisplayDto displayDto = displays2.get(position);

        final String sku = displayDto.getSku();

        final String name = displayDto.getName();

        final Integer num = displayDto.getNum();

        final List<String> epcs = displayDto.getEpcs();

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

                // The EPCs are handed over as a new list, so changes made by the listener do not
                // reach the group. A listener must be set before any row can be clicked.
                onItemClickListener.onItemClick(new ArrayList<>(epcs), name, sku);

            }
        });

    }

    @Override
    public int getItemCount() {

        // When menuStatus is true, the group of unknown tags (no SKU, sorted last) is left out.
        int size = displays2.size();
        return menuStatus && size > 0 && StringHelper.isBlank(displays2.get(size - 1).getSku()) ? size - 1 : size;

    }

    /**
     * Records one scanned EPC. Codes are not checked for duplicates, so the same code scanned
     * twice is counted twice and appears twice in epcCounts.
     */
    public void refreshList(Product product, String epc, boolean menuStatus) {

        this.menuStatus = menuStatus;

        String sku = product.getSkuCode();

        String name = product.getName();

        epcCounts.add(epc);

        // map points into displays1, not displays2. displays2 is re-sorted on every call, so
        // positions there move.
        if (map.containsKey(sku)) {

            int index = map.get(sku);

            DisplayDto displayDto2 = displays1.get(index);

            displayDto2.setNum(displayDto2.getNum() + 1);

            displayDto2.getEpcs().add(epc);

        } else {

            LogUtil.d4k("refreshLog-2-" + product.toString());

            List<String> epcs = new ArrayList<>();

            epcs.add(epc);

            DisplayDto displayDto = new DisplayDto();

            displayDto.setSku(sku);

            displayDto.setName(name);

            displayDto.setNum(1);

            displayDto.setEpcs(epcs);

            // The new group's index is the size before the add. With 3 groups already present, it
            // gets index 3.
            int size = displays1.size();

            map.put(sku, size);

            displays1.add(displayDto);

        }

        // displays2 is rebuilt from displays1 and sorted by DisplayDto's natural order. Both lists
        // hold the same DisplayDto objects, so count changes show in both.
        displays2.clear();

        displays2.addAll(displays1);

        Collections.sort(displays2);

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

            // The count is shown in the view with id status_text.
            countText = view.findViewById(R.id.status_text);

        }
    }

    /**
     * 獲取已經掃到的epc
     */
    public List<ProductEPCRequestDto> getData() {

        // Builds one request per scanned EPC, in scan order. Codes no longer found in the local
        // database are skipped.
        List<ProductEPCRequestDto> productEPCRequestDtos = new ArrayList<>();

        for (int i = 0; i < epcCounts.size(); i++) {

            ProductEPCRequestDto pDto = new ProductEPCRequestDto();

            ProductEPC productEPC = DaoManager.getProductEPCHelper().findProductEPCByCode(epcCounts.get(i));

            if (productEPC.getId() != null) {

                pDto.setProductEPCId(productEPC.getId());
                pDto.setProductId(productEPC.getProductId());
                pDto.setCode(productEPC.getCode());

                productEPCRequestDtos.add(pDto);

            }

        }

        return productEPCRequestDtos;

    }

    /**
     * Changes only which rows getItemCount reports, then redraws everything.
     */
    public void filter(boolean menuStatus) {

        this.menuStatus = menuStatus;

        notifyDataSetChanged();

    }


}
