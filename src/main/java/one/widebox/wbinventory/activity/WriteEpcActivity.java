/*
 * Shows products with their linked EPC codes for tag writing and uploads the EPC rows whose local
 * status is "VAILD". onCreate builds the views, loads all EPC rows once and then builds the list,
 * and the search field's watcher rebuilds rows from that loaded set on every edit. Tapping a row
 * opens WriteEpcListActivity with the product's id, name and SKU. Uploads start from the submit
 * menu or from the back key when such rows exist; a successful request shows a toast and leaves
 * the screen.
 */
package one.widebox.wbinventory.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import one.widebox.wbinventory.internal.KeyboardUtils;
import one.widebox.wbinventory.internal.StringHelper;
import one.widebox.wbinventory.webservice.WebServiceClient;

public class WriteEpcActivity extends ProtectedActivity {

    private RecyclerView recyclerView;
    private StockAdapter adapter;
    private EditText searchWine;

    private List<DisplayDto> list;
    /**
     * Loaded once in onCreate and not reloaded by initData, so EPC counts reflect the store as it
     * was when the screen opened.
     */
    private List<ProductEPC> productEPCs;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_epc);
        AppManager.getAppManager().addActivity(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.app_stock);
        }
        initView();
        // This must come before createRecyclerView, since initData iterates this list and would
        // fail on null.
        productEPCs = DaoManager.getProductEPCHelper().listProductEPC();
        createRecyclerView();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.write_menu, menu);
        menu.findItem(R.id.menu_submit);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_submit:
                WebServiceClient webServiceClient = new WebServiceClient();
                // Only rows with local status "VAILD" are sent; with none, a toast is shown and no
                // request is made.
                List<ProductEPC> productEPCs = DaoManager.getProductEPCHelper().listProductEPCByLocalStatus("VAILD");
                if (productEPCs.size() != 0) {
                    webServiceClient.updateProductEPCPost(productEPCs, handler);
                } else {
                    Toast.makeText(mContext, "無標籤上載", Toast.LENGTH_SHORT).show();
                }
                // Breaking out of the switch ends in the shared return true, marking the item as
                // handled.
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here; leaving happens only through AppManager or after an
        // upload.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            List<ProductEPC> productEPCs = DaoManager.getProductEPCHelper().listProductEPCByLocalStatus("VAILD");
            if (productEPCs.size() != 0) {
                // Confirming uploads the pending rows, while cancelling leaves without uploading
                // them.
                AlertDialog confirmDialog = new AlertDialog.Builder(mContext)
                        .setTitle("部分標籤已寫入但未提交是否提交?")
                        .setPositiveButton(getResources().getString(R.string.general_confirm),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        WebServiceClient webServiceClient = new WebServiceClient();
                                        // The query runs again at tap time, so the upload uses the
                                        // rows pending at that moment.
                                        List<ProductEPC> productEPCs = DaoManager.getProductEPCHelper().listProductEPCByLocalStatus("VAILD");
                                        webServiceClient.updateProductEPCPost(productEPCs, handler);
                                    }
                                }).setNegativeButton(getResources().getString(R.string.general_cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        AppManager.getAppManager().finishActivity();
                                    }
                                }).create();
                confirmDialog.show();
            } else {
                AppManager.getAppManager().finishActivity();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onSuccessFromRequest(String datas) {
        Toast.makeText(mContext, "上載成功", Toast.LENGTH_SHORT).show();
        // onBackPressed is called directly, so the back-key check in onKeyDown does not run here.
        onBackPressed();
    }

    @Override
    protected void onAdditionalFromRequest() {

    }

    private void initView() {
        searchWine = findViewById(R.id.search_wine);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // The field stays unfocusable until tapped, so each tap goes through the click listener
        // that opens the keyboard and puts the cursor at the end.
        searchWine.setFocusable(false);
        searchWine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.openKeyBoard(searchWine, WriteEpcActivity.this);
                KeyboardUtils.setFocusableAndShowKeyboard(searchWine, WriteEpcActivity.this);
                searchWine.setSelection(searchWine.getText().length());
            }
        });
        searchWine.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return false;
            }
        });
        searchWine.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Turning focusability off on blur routes the next tap through the click listener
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
                // Rows are built before the list is cleared, and the same list object is refilled
                // so the adapter sees the change.
                List<DisplayDto> displayDtos = initData(StringHelper.trim(text));
                list.clear();
                list.addAll(displayDtos);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Picks every product for blank text or name matches otherwise, and gives each DisplayDto the
     * codes of the EPC rows whose productId equals its id and their count. Example: product 3 with
     * EPC rows X (3) and Y (5) gets epcs [X] and num 1. It reads the productEPCs field as it is,
     * so that must be loaded before the first call.
     */
    private List<DisplayDto> initData(String str) {
        // mContext is set only here, so it stays null until the first initData call.
        mContext = this;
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
        // An empty filter loads all products for the initial display.
        list = initData("");
        adapter = new StockAdapter(mContext, list, "writeEpc");
        adapter.setOnItemClickListener(new StockAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int i) {
                DisplayDto displayDto = list.get(i);
                Intent intent = new Intent(WriteEpcActivity.this, WriteEpcListActivity.class);
                // The id, name and SKU are passed as extras under the keys "productId", "name" and
                // "sku".
                intent.putExtra("productId", displayDto.getId());
                intent.putExtra("name", displayDto.getName());
                intent.putExtra("sku", displayDto.getSku());
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
    }
}
