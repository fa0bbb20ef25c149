/*
 * Lists the EPC codes of one product. The "activity" extra picks the source: with "inventory" the
 * codes come from the "epcs" list in the intent, otherwise all stored ProductEPC codes for the
 * "productId" extra are loaded. onCreate sets up the toolbar and the list layout, then builds the
 * adapter from those codes.
 */
package one.widebox.wbinventory.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import one.widebox.wbinventory.R;
import one.widebox.wbinventory.adapter.DetailsAdapter;
import one.widebox.wbinventory.components.AppManager;
import one.widebox.wbinventory.db.DaoManager;
import one.widebox.wbinventory.entities.ProductEPC;

/**
 * The request callbacks are empty because this screen sends no requests.
 */
public class DetailsActivity extends ProtectedActivity {
    private Context mContext;
    private RecyclerView recyclerView;
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        AppManager.getAppManager().addActivity(this);
        initToolbar();
        initView();
        createRecyclerView();
    }

    @Override
    protected void onSuccessFromRequest(String body) {

    }

    @Override
    protected void onAdditionalFromRequest() {

    }

    /**
     * Initialize the top
     *
     */
    private void initToolbar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getResources().getString(R.string.app_stock));
        }
    }

    /**
     * Initialize the control
     *
     */
    private void initView() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    /**
     * EPC 列表数据集合
     *
     * @return 返回数据
     */
    private List<String> initData() {
        // Also sets mContext, which createRecyclerView then passes to the adapter, so this must
        // run before the adapter is built.
        String activity = getIntent().getStringExtra("activity");
        List<String> list = new ArrayList<>();
        mContext = this;
        name = getIntent().getStringExtra("name");
        if ("inventory".equals(activity)) {
            List<String> epcs = (List<String>) getIntent().getSerializableExtra("epcs");
            list.addAll(epcs);
        } else {
            // A missing productId reads as 0.
            Long productId = getIntent().getLongExtra("productId", 0L);
            List<ProductEPC> productEPCList = DaoManager.getProductEPCHelper().listProductEPCByProductId(productId);
            for (ProductEPC productEPC : productEPCList) {
                list.add(productEPC.getCode());
            }
        }
        return list;
    }

    private void createRecyclerView() {
        List<String> list = initData();
        DetailsAdapter adapter = new DetailsAdapter(mContext, list);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Closes through AppManager like the other screens, not through finish().
                AppManager.getAppManager().finishActivity();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
