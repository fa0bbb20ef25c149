/*
 * Lists products as rows of SKU and name for one of two screens, chosen by the status string given
 * at construction. With "stock" the third column shows each entry's count, and with "writeEpc" it
 * shows a fixed view label. The adapter keeps the caller's list object and reports a tapped row to
 * the listener by its index.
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
import java.util.List;

import one.widebox.wbinventory.R;
import one.widebox.wbinventory.dtos.DisplayDto;
import one.widebox.wbinventory.internal.LogUtil;

public class StockAdapter extends RecyclerView.Adapter<StockAdapter.MyViewHolder> {

    private List<DisplayDto> list = new ArrayList<>();

    private LayoutInflater layoutInflater;
    private OnItemClickListener onItemClickListener;
    private String status;

    public interface OnItemClickListener {
        void onItemClick(int index);
    }

    public StockAdapter(Context context, List<DisplayDto> list,String status) {

        layoutInflater = LayoutInflater.from(context);

        this.list = list;

        this.status = status;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        return new MyViewHolder(layoutInflater.inflate(R.layout.stock_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, final int i) {

        DisplayDto displayDto = list.get(i);

        final String sku = displayDto.getSku();

        final String name = displayDto.getName();

        myViewHolder.skuText.setText(sku);

        myViewHolder.nameText.setText(name);

        // A status other than these two sets no text here, so the view keeps its layout text or
        // whatever a recycled holder showed before.
        if ("stock".equals(status)) {

            myViewHolder.countText.setText(String.valueOf(displayDto.getNum()));

        }
        if ("writeEpc".equals(status)) {

            myViewHolder.countText.setText("查看");

        }

        // The index is the one the row had at bind time. The listener is expected to find the
        // entry in the same list.
        myViewHolder.itemRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LogUtil.d4k("StockLog-2-" + sku + ",name=" + name + ",index=" + i);

                // setOnItemClickListener must be called before any row is tapped, because the
                // listener is called with no null check.
                onItemClickListener.onItemClick(i);

            }
        });


    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {

        // Logs the size each time RecyclerView asks for the item count.
        LogUtil.d4k("list-4-" + (list == null ? 0 : list.size()));

        // A null list gives zero rows.
        return list == null ? 0 : list.size();
    }


    /**
     * Caches the row's views. The count or label is written to the view with id status_text.
     */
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


}
