/*
 * Shows a list of EPC codes, one row per code, each with a status label. At bind time each row
 * looks up the code's ProductEPC record through DaoManager and builds the label from that record's
 * local status and remote status. The adapter keeps the caller's list object itself, so later
 * changes to that list appear only after the adapter is notified.
 */
package one.widebox.wbinventory.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import one.widebox.wbinventory.R;
import one.widebox.wbinventory.db.DaoManager;
import one.widebox.wbinventory.entities.ProductEPC;
import one.widebox.wbinventory.internal.StringHelper;

public class DetailsAdapter extends RecyclerView.Adapter<DetailsAdapter.MyViewHolder> {


    private LayoutInflater layoutInflater;

    private List<String> list;


    public DetailsAdapter(Context context, List<String> list) {

        layoutInflater = LayoutInflater.from(context);

        this.list = list;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        return new MyViewHolder(layoutInflater.inflate(R.layout.details_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, final int i) {

        String epc = list.get(i);

        myViewHolder.skuText.setText(epc);

        // The lookup runs on every bind, so a row that is bound again shows the record's current
        // statuses.
        ProductEPC productEPC = DaoManager.getProductEPCHelper().findProductEPCByCode(epc);

        String status = productEPC.getStatus();

        String localStatus = productEPC.getLocalStatus();

        String statusText = "";

        // Checks run in order, and the first match wins. For example, local VAILD with status NEW
        // and local VAILD with status VAILD both show the valid label. Local NEW shows the
        // not-written label whatever the remote status is.
        if ("VAILD".equals(localStatus) && "NEW".equals(status)) {

            statusText = "有效";

        } else if ("VAILD".equals(localStatus) && "VAILD".equals(status)) {

            statusText = "有效";

        } else if ("SOLD".equals(localStatus) && "SOLD".equals(status)) {

            statusText = "已出售";

        } else if ("NEW".equals(localStatus)) {

            statusText = "未寫入";

        } else {

            // Only a blank local status gets the invalid label. Any other combination, such as
            // local SOLD with status VAILD, keeps the empty string.
            if (StringHelper.isBlank(localStatus)) {
                statusText = "無效";
            }

        }

        myViewHolder.statusText.setText(statusText);


    }


    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of failing.
        return list == null ? 0 : list.size();
    }


    /**
     * Caches the row's views so that binding does not search the layout each time.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView skuText;
        TextView statusText;

        LinearLayout itemRoot;

        MyViewHolder(View view) {

            super(view);

            itemRoot = view.findViewById(R.id.item_root);

            skuText = view.findViewById(R.id.sku_text);

            statusText = view.findViewById(R.id.status_text);

        }
    }


}
