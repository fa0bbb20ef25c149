/*
 * Lists stored products with the EPC codes linked to each, filters them by name as the user types,
 * and can wipe all local product data. onCreate builds the views and then the list, and the search
 * field's watcher rebuilds rows through initData on every edit. Tapping a row opens
 * DetailsActivity for that product. Clearing goes through a confirmation dialog and a network
 * check, deletes the product and EPC tables, and reports to the inherited handler.
 */
package one.widebox.wbinventory.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import one.widebox.wbinventory.R;
import one.widebox.wbinventory.adapter.StockAdapter;
import one.widebox.wbinventory.components.AppManager;
import one.widebox.wbinventory.db.DaoManager;
import one.widebox.wbinventory.dtos.DisplayDto;
import one.widebox.wbinventory.entities.Product;
import one.widebox.wbinventory.entities.ProductEPC;
import one.widebox.wbinventory.internal.ApplicationConstants;
import one.widebox.wbinventory.internal.KeyboardUtils;
import one.widebox.wbinventory.internal.LogUtil;
import one.widebox.wbinventory.internal.NetUtils;
import one.widebox.wbinventory.internal.StringHelper;

/**
 * Stock Activity
 */
public class StockActivity extends ProtectedActivity {
    private RecyclerView recyclerView;
    private StockAdapter adapter;
    private EditText searchWine;

    /**
     * Rows shown by the adapter; it is cleared and refilled in place, never reassigned after
     * createRecyclerView, so the adapter keeps the same object.
     */
    private List<DisplayDto> list;
    /**
     * Loaded anew by each initData call, which scans it for every product, so the counts follow
     * the store.
     */
    private List<ProductEPC> productEPCs;
    /**
     * Set only inside initData, so it stays null until createRecyclerView has loaded the first
     * rows; the adapter and dialogs depend on that order.
     */
    private Context mContext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock);
        AppManager.getAppManager().addActivity(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.app_stock);
        }
        // initView must run first because createRecyclerView attaches the adapter to the
        // RecyclerView that initView looks up.
        initView();
        createRecyclerView();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.stock_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                AppManager.getAppManager().finishActivity();
                return true;
            case R.id.menu_delete:
                // Confirming clears local data; cancelling does nothing.
                AlertDialog confirmDialog = new AlertDialog.Builder(mContext)
                        .setTitle("是否確認清空商品?")
                        .setPositiveButton(getResources().getString(R.string.general_confirm),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // When offline, only a toast is shown and nothing is
                                        // deleted.
                                        if (!NetUtils.isAvailable(mContext)) {
                                            Toast.makeText(mContext, getText(R.string.general_network_errors), Toast.LENGTH_SHORT).show();
                                            return;
                                        } else {
                                            showProgressDialog();
                                            // Products and their EPC rows are both removed, so no
                                            // EPC is left pointing at a deleted product.
                                            DaoManager.getProductHelper().deleteAllProduct();
                                            DaoManager.getProductEPCHelper().deleteAllProduct();
                                            // The success code is sent to the inherited handler
                                            // right after the local deletes, before the app
                                            // helper's init is started with the same handler.
                                            Message msg = new Message();
                                            msg.what = ApplicationConstants.REQUEST_SUCCESSFUL_CODE;
                                            handler.sendMessage(msg);
                                            DaoManager.getAppHelper().init(handler);

                                        }

                                    }
                                }).setNegativeButton(getResources().getString(R.string.general_cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).create();
                confirmDialog.show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onSuccessFromRequest(String datas) {
        // Empties the shown rows without reloading from the store, so the screen matches the
        // tables wiped by the delete action.
        list.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onAdditionalFromRequest() {

    }


    private void initView() {
        searchWine = findViewById(R.id.search_wine);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // The field starts unfocusable so a tap reaches the click listener, which opens the
        // keyboard, makes it focusable and moves the cursor to the end.
        searchWine.setFocusable(false);
        searchWine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.openKeyBoard(searchWine, StockActivity.this);
                KeyboardUtils.setFocusableAndShowKeyboard(searchWine, StockActivity.this);
                searchWine.setSelection(searchWine.getText().length());
            }
        });
        searchWine.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the editor action to the default handling.
                return false;
            }
        });
        searchWine.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Dropping focusability on blur makes the next tap go through the click listener
                // again.
                if (!hasFocus) {
                    searchWine.setFocusable(false);
                }
            }
        });
        searchWine.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // The list is cleared before initData runs, and the adapter is told once the new
                // rows are in.
                list.clear();
                // Trimmed text decides the query: blank text lists every product, otherwise the
                // search is by name.
                List<DisplayDto> displayDtos = initData(StringHelper.trim(text));
                list.addAll(displayDtos);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Builds one DisplayDto per matching product, each carrying the codes of the EPC rows whose
     * productId equals the product's id and their count. It reloads every EPC row on each call and
     * then scans all of them for each product, so the work grows with products times EPCs.
     * Example: product 7 with EPC rows A (7), B (7) and C (8) gets epcs [A, B] and num 2.
     */
    private List<DisplayDto> initData(String str) {
        mContext = this;
        productEPCs = DaoManager.getProductEPCHelper().listProductEPC();
        List<Product> products = null;
        if (StringHelper.isBlank(str)) {
            products = DaoManager.getProductHelper().listAllProduct();
        } else {
            products = DaoManager.getProductHelper().listProductByName(str);
        }
        List<DisplayDto> displayDtos = new ArrayList<>();
        for (int i = 0; i < products.size(); i++) {
            Product product = products.get(i);
            String productSku = product.getSkuCode();
            String productName = product.getName();
            Long id = product.getId();
            DisplayDto displayDto = new DisplayDto();
            displayDto.setId(id);
            displayDto.setSku(productSku);
            displayDto.setName(productName);
            List<String> epcS = new ArrayList<>();
            for (ProductEPC productEPC : productEPCs) {
                // Matching uses Long.equals, so it compares values, not references.
                if (id.equals(productEPC.getProductId())) {
                    epcS.add(productEPC.getCode());
                }
            }
            displayDto.setEpcs(epcS);
            displayDto.setNum(epcS.size());
            displayDtos.add(displayDto);
        }
        return displayDtos;
    }

    private void createRecyclerView() {
        // An empty filter loads every product for the first display.
        list = initData("");
        // mContext is valid here only because initData just set it.
        adapter = new StockAdapter(mContext, list, "stock");
        adapter.setOnItemClickListener(new StockAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int i) {
                // The position indexes the same list the adapter shows, so it matches the row that
                // was tapped.
                DisplayDto displayDto = list.get(i);
                LogUtil.d4k("StockLog-1-" + displayDto.getSku() + ",id=" + displayDto.getName());
                Intent intent = new Intent(StockActivity.this, DetailsActivity.class);
                intent.putExtra("productId", displayDto.getId());
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
    }
}
