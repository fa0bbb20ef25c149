/*
 * Shows the EPC codes to be written, one per row, each with a written or not-written label based
 * on the DTO's local status and remote status. The adapter keeps the caller's list object, and a
 * tap reports the row's position to the listener.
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
import one.widebox.wbinventory.dtos.WriteEpcDisplayDto;
import one.widebox.wbinventory.internal.LogUtil;

public class WriteEpcListAdapter extends RecyclerView.Adapter<WriteEpcListAdapter.MyViewHolder> {

    private List<WriteEpcDisplayDto> list = new ArrayList<>();

    private LayoutInflater layoutInflater;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int index);
    }

    public WriteEpcListAdapter(Context context, List<WriteEpcDisplayDto> list) {

        layoutInflater = LayoutInflater.from(context);

        this.list = list;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new MyViewHolder(layoutInflater.inflate(R.layout.write_epc_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        WriteEpcDisplayDto writeEpcDisplayDto=list.get(position);

        // Logs every DTO each time it is bound.
        LogUtil.d4k("WriteLog-"+writeEpcDisplayDto.toString());

        // Shows the new EPC value, not any earlier code.
        holder.epcText.setText(writeEpcDisplayDto.getNewEpc());

        String statusText="";

        String localStatus=writeEpcDisplayDto.getLocalStatus();

        String status= writeEpcDisplayDto.getStatus();

        // Example: local VAILD with NEW or VAILD, and local SOLD with SOLD, all show the written
        // label. Local NEW shows not written. Any other pair, such as local SOLD with status
        // VAILD, shows an empty label.
        if ("VAILD".equals(localStatus) && "NEW".equals(status)) {

            statusText = "已寫入";

        } else if ("VAILD".equals(localStatus) && "VAILD".equals(status)) {

            statusText = "已寫入";

        } else if ("SOLD".equals(localStatus) && "SOLD".equals(status)) {

            statusText = "已寫入";

        } else if ("NEW".equals(localStatus)) {

            statusText = "未寫入";

        }

        holder.statusText.setText(statusText);

        holder.itemRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reports the position captured at bind time. setOnItemClickListener must be
                // called before a tap, because the listener is called with no null check.
                onItemClickListener.onItemClick(position);

            }
        });

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {

        // A null list gives zero rows.
        return list == null ? 0 : list.size();
    }


    /**
     * Caches the row's EPC view, status view and clickable root view.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView epcText;
        TextView statusText;

        LinearLayout itemRoot;

        MyViewHolder(View view) {

            super(view);

            itemRoot = view.findViewById(R.id.item_root);

            epcText = view.findViewById(R.id.epc_text);

            statusText = view.findViewById(R.id.status_text);

        }
    }


}
