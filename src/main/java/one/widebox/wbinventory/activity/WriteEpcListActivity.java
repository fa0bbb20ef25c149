/*
 * Shows the EPC records stored for one product and opens WriteEpcDetailsActivity for a chosen
 * record unless its local status is already "VAILD". The list is filled in onCreate and rebuilt
 * from the database on each later onResume, so a status saved by the details screen shows up on
 * return.
 */
package one.widebox.wbinventory.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import one.widebox.wbinventory.R;
import one.widebox.wbinventory.adapter.WriteEpcListAdapter;
import one.widebox.wbinventory.db.DaoManager;
import one.widebox.wbinventory.dtos.WriteEpcDisplayDto;
import one.widebox.wbinventory.entities.ProductEPC;
import one.widebox.wbinventory.internal.LogUtil;

public class WriteEpcListActivity extends AppCompatActivity {

    private Context mContext;

    private RecyclerView recyclerView;
    private WriteEpcListAdapter adapter;


    private List<WriteEpcDisplayDto> list;

    private Long productId;
    /**
     * True only between onCreate and the first onResume, so that first resume skips a reload of
     * data onCreate has just loaded.
     */
    private Boolean fire;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_epc_list);
        ActionBar actionBar = getSupportActionBar();
        Intent intent = getIntent();
        // 0 is used as the product id when the extra is absent.
        productId = intent.getLongExtra("productId", 0L);
        fire = true;
        if (actionBar != null) {
            actionBar.setTitle("標籤列表");
        }

        initView();
        createRecyclerView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On each later resume the same list object is cleared and refilled, so the adapter that
        // holds it only needs notifyDataSetChanged.
        if (!fire) {
            list.clear();
            List<ProductEPC> productEPCS = DaoManager.getProductEPCHelper().listProductEPCByProductId(productId);
            for (ProductEPC productEPC : productEPCS) {
                WriteEpcDisplayDto writeEpcDisplayDto = new WriteEpcDisplayDto();
                writeEpcDisplayDto.setOldEpc("");
                writeEpcDisplayDto.setNewEpc(productEPC.getCode());
                writeEpcDisplayDto.setStatus(productEPC.getStatus());
                writeEpcDisplayDto.setLocalStatus(productEPC.getLocalStatus());
                list.add(writeEpcDisplayDto);
            }
            adapter.notifyDataSetChanged();
        } else {
            fire = false;
        }
    }

    private void initView() {
        list = new ArrayList<>();
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    /**
     * Also sets mContext, which createRecyclerView passes to the adapter, so it must run before
     * the adapter is built.
     */
    private void initData() {
        mContext = this;

        List<ProductEPC> productEPCS = DaoManager.getProductEPCHelper().listProductEPCByProductId(productId);
        for (ProductEPC productEPC : productEPCS) {
            WriteEpcDisplayDto writeEpcDisplayDto = new WriteEpcDisplayDto();
            writeEpcDisplayDto.setOldEpc("");
            writeEpcDisplayDto.setNewEpc(productEPC.getCode());
            writeEpcDisplayDto.setStatus(productEPC.getStatus());
            writeEpcDisplayDto.setLocalStatus(productEPC.getLocalStatus());
            list.add(writeEpcDisplayDto);
        }
    }

    private void createRecyclerView() {
        initData();
        adapter = new WriteEpcListAdapter(mContext, list);
        adapter.setOnItemClickListener(new WriteEpcListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                WriteEpcDisplayDto data = list.get(pos);
                String tag = data.getLocalStatus();
                LogUtil.d4k("id2=" + data.getOldEpc() + ",productId=" + data.getNewEpc());
                // Records already marked "VAILD" by WriteEpcDetailsActivity cannot be chosen
                // again; any other record passes its code as the EPC to write.
                if ("VAILD".equals(tag)) {
                    Toast.makeText(WriteEpcListActivity.this, "已寫入，請選擇其他標籤。", Toast.LENGTH_SHORT).show();
                } else {
                    String epc = data.getNewEpc();
                    Intent in = new Intent(WriteEpcListActivity.this, WriteEpcDetailsActivity.class);
                    in.putExtra("new_epc", epc);
                    startActivity(in);
                }
            }
        });
        recyclerView.setAdapter(adapter);

    }

}
