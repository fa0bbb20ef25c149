/*
 * Runs one RFID stocktaking session. On start it offers to download product data, and scanning
 * stays locked until that download succeeds or the offer is declined. Once unlocked, the start
 * button or a hardware scan key requests real-time inventory rounds. The reader callbacks request
 * the next round while both isLoop and isScan are set, so scanning continues until stopped. Each
 * newly seen EPC is looked up locally, counted as known or undocumented, and passed to the adapter
 * for grouping. Submitting needs a chosen warehouse and sends the adapter's data to the web
 * service. A successful response resets the whole session.
 */
package one.widebox.wbinventory.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.sunmi.rfid.RFIDManager;
import com.sunmi.rfid.ReaderCall;
import com.sunmi.rfid.entity.DataParameter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import one.widebox.wbinventory.R;
import one.widebox.wbinventory.adapter.InventoryAdapter;
import one.widebox.wbinventory.components.AppManager;
import one.widebox.wbinventory.components.WarehousePickerDialog;
import one.widebox.wbinventory.db.DaoManager;
import one.widebox.wbinventory.dtos.DisplayDto;
import one.widebox.wbinventory.entities.ConfigParam;
import one.widebox.wbinventory.entities.Product;
import one.widebox.wbinventory.entities.ProductEPC;
import one.widebox.wbinventory.internal.LogUtil;
import one.widebox.wbinventory.internal.MyApplication;
import one.widebox.wbinventory.internal.NetUtils;
import one.widebox.wbinventory.internal.PreferencesUtils;
import one.widebox.wbinventory.internal.StringHelper;
import one.widebox.wbinventory.webservice.WebServiceClient;

public class InventoryActivity extends ProtectedActivity implements WarehousePickerDialog.WarehousePickerDialogInterface, View.OnClickListener {
    private Context mContext;
    /**
     * EPCs read in this session. add() returns false for a repeat read, so each tag is counted
     * once until onSuccessFromRequest clears the set.
     */
    private Set<String> data = new HashSet<>();
    /**
     * Every start/stop path sets both flags to the same value. Reader callbacks start another
     * round only when both are true, and onTag drops reads when both are false.
     */
    private boolean isLoop, isScan;
    private TextView mSubmitStop, mStartStop;
    private MenuItem menu_statistics;
    private MenuItem menuItem;
    private TextView selectedWarehouse;
    private WarehousePickerDialog warehousePickerDialog;
    /**
     * unDocumented counts EPCs with no local ProductEPC record; commodityCount counts EPCs that
     * have one. Example: 3 known and 2 unknown show a total of 3 when menuStatus is true and 5
     * when it is false.
     */
    private int unDocumented;
    private int commodityCount;
    /**
     * Filter switch flipped by checkSelect. When true, only documented tags count toward the
     * total, and the adapter filters the same way.
     */
    private boolean menuStatus;
    private InventoryAdapter adapter;
    private List<DisplayDto> list = new ArrayList<>();
    private RecyclerView recyclerView;
    private TextView buttonWarehouse;
    /**
     * Set when the warehouse picker is confirmed; null before that and again after each successful
     * request. Submit refuses to send while it is null.
     */
    private Long locationId;
    /**
     * Gate for scanning. It stays false until a product update succeeds, or the update prompt is
     * dismissed with cancel or back while local product data exists.
     */
    private boolean DBUpdateAccomplish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventory);
        AppManager.getAppManager().addActivity(this);
        ActionBar actionBar = getSupportActionBar();
        // Must be assigned before initView, which builds its dialogs and toasts with mContext.
        mContext = this;
        if (actionBar != null) {
            actionBar.setTitle(R.string.rfid_6c_inventory);
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Runs before createRecyclerView because that method attaches the adapter to the
        // recyclerView found here.
        initView();
        createRecyclerView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sunmi.rfid.batteryLowElec");//set low power alarm
        filter.addAction("com.sunmi.rfid.onLostConnect");//disconnect
        // Registration here pairs with removal in onPause, so reader events and broadcasts reach
        // this screen only while it is in the foreground. Unregistering a receiver that was never
        // registered throws, so the two calls must stay balanced.
        registerReceiver(br, filter);
        RFIDManager.getInstance().getHelper().registerReaderCall(mReaderCall);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(br);
        RFIDManager.getInstance().getHelper().unregisterReaderCall();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With nothing scanned, back leaves at once. Otherwise the user must confirm, because
        // leaving discards the session.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (adapter.getItemCount() == 0) {
                AppManager.getAppManager().finishActivity();
            } else {
                final AlertDialog confirmDialog = new AlertDialog.Builder(mContext).setTitle("退出會清空本次盤點是否確認退出?")
                        .setPositiveButton(getResources().getString(R.string.general_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Clearing the flags stops startInventory from being called again
                                // by any reader callback still pending.
                                isLoop = false;
                                refreshStartStop(isScan = false);
                                AppManager.getAppManager().finishActivity();
                            }
                        }).setNegativeButton(getResources().getString(R.string.general_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create();
                confirmDialog.show();
            }
            // Consuming back here stops the default handling from closing the screen past the
            // confirmation.
            return true;
        }
        switch (keyCode) {
            // hardware scan keys
            case 188:
            case 288:
                LogUtil.d4k("InventoryLog-" + DBUpdateAccomplish);
                // Scan keys do nothing until the update gate is open. Only starting returns true;
                // after a stop, or with the gate closed, control falls into default and the key
                // also goes to the superclass.
                if (DBUpdateAccomplish) {
                    if (!isLoop && !isScan) {
                        isLoop = true;
                        isScan = true;
                        refreshStartStop(true);
                        startInventory();
                        return true;
                    } else if (isLoop && isScan) {
                        isLoop = false;
                        isScan = false;
                        refreshStartStop(false);
                    }
                }
            default:
                return super.onKeyDown(keyCode, event);

        }
    }

    @Override
    protected void onSuccessFromRequest(String s) {
        // Runs after both the product update and the stocktaking submit. Either one enables
        // scanning, empties the session, counters, list and chosen warehouse, starts a new adapter
        // and gives the warehouse picker the locations stored now.
        DBUpdateAccomplish = true;
        locationId = null;
        data.clear();
        list.clear();
        unDocumented = commodityCount = 0;
        // A fresh adapter is built over the emptied list instead of clearing the old adapter.
        createRecyclerView();
        warehousePickerDialog = new WarehousePickerDialog(this);
        selectedWarehouse.setText("未選擇");
        // Both counters are zero here, so the title shows a total of 0 whichever filter is active.
        menu_statistics.setTitle("總數：" + (menuStatus ? commodityCount : (commodityCount + unDocumented)));
        Toast.makeText(mContext, getText(R.string.info_oper_success), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onAdditionalFromRequest() {
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.inventory_menu, menu);
        // menuItem and menu_statistics are only assigned here. refreshList, count and checkSelect
        // dereference them, so the menu must exist before any tag is counted or the filter is
        // toggled.
        menuItem = menu.findItem(R.id.menu_select);
        menu_statistics = menu.findItem(R.id.menu_statistics);
        if (menuStatus) {
            menuItem.setIcon(R.mipmap.select);
        } else {
            menuItem.setIcon(R.mipmap.not_select);
        }
        menu_statistics.setTitle(" 總數：" + (menuStatus ? commodityCount : (commodityCount + unDocumented)));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up button follows the same leave-or-confirm rule as the back key.
            case android.R.id.home:
                if (adapter.getItemCount() == 0) {
                    AppManager.getAppManager().finishActivity();
                } else {
                    final AlertDialog confirmDialog = new AlertDialog.Builder(mContext).setTitle("退出會清空本次盤點是否確認退出?")
                            .setPositiveButton(getResources().getString(R.string.general_confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    isLoop = false;
                                    refreshStartStop(isScan = false);
                                    AppManager.getAppManager().finishActivity();
                                }
                            }).setNegativeButton(getResources().getString(R.string.general_cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create();
                    confirmDialog.show();
                }
                return true;
            case R.id.menu_select:
                checkSelect();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void startInventory() {
        // Each call asks the reader for one round with a repeat count of 15. Continuous scanning
        // comes from the reader callbacks calling this method again, not from a loop here.
        byte nRepeat = 15;
        refresh();
        RFIDManager.getInstance().getHelper().realTimeInventory(nRepeat);
    }

    //Refreshing data display
    public void refresh() {
        refreshList("");
    }

    /**
     * Counts and groups a single new EPC, and ignores blank codes. It is reached only after
     * data.add succeeds, so a tag read many times is counted once. Example: a known code moves
     * commodityCount from 0 to 1, and the title shows a total of 1.
     */
    private void refreshList(String code) {
        if (StringHelper.isNotBlank(code)) {
            LogUtil.d4k("InventoryLog-3-" + code);
            ProductEPC productEPC = DaoManager.getProductEPCHelper().findProductEPCByCode(code);
            // An unknown code comes back as an empty entity, never null.
            if (productEPC.getId() == null) {
                unDocumented += 1;
            } else {
                commodityCount += 1;
            }
            count();
            // an undocumented tag finds an empty product, so it is grouped with no SKU
            Product product = productEPC == null ? null : DaoManager.getProductHelper().findProduct(productEPC.getProductId());
            // The adapter receives the product (empty for undocumented tags), the stripped EPC and
            // the current filter flag, and does the grouping itself.
            adapter.refreshList(product, code, menuStatus);
        }
    }

    private void count() {
        // Example: commodityCount 4 and unDocumented 2 show 4 with the filter on and 6 with it
        // off.
        menu_statistics.setTitle("總數：" + (menuStatus ? commodityCount : (commodityCount + unDocumented)));
    }

    private void checkSelect() {
        // Toggles the filter and stores it under "preferences_menuStatus". The adapter then
        // refilters and the total is recomputed with the new flag.
        menuStatus = !menuStatus;
        //保存当前状态
        PreferencesUtils.putBoolean(MyApplication.getContext(), "preferences_menuStatus", menuStatus);
        //change icon
        if (menuStatus) {
            menuItem.setIcon(R.mipmap.select);
        } else {
            menuItem.setIcon(R.mipmap.not_select);
        }
        //Data filtering with the switch status
        adapter.filter(menuStatus);
        //統計數據
        count();
    }




    /**
     * Changes only the button's look and label; callers must set isLoop and isScan themselves.
     */
    private void refreshStartStop(boolean scanning) {
        if (scanning) {
            mStartStop.setBackgroundResource(R.drawable.button_disenabled_background);
            mStartStop.setText(getResources().getString(R.string.stop_inventory));
        } else {
            mStartStop.setBackgroundResource(R.drawable.button_background);
            mStartStop.setText(getResources().getString(R.string.start_inventory));
        }
    }


    /**
     * The callbacks move to the UI thread with runOnUiThread before touching fields or views. The
     * isDestroyed checks skip work once the activity has been destroyed.
     */
    private final ReaderCall mReaderCall = new ReaderCall() {
        @Override
        public void onSuccess(byte cmd, DataParameter parameter) throws RemoteException {
            if (!isDestroyed()) {
                runOnUiThread(() -> {
                    // For inventory commands, a finished round starts the next one while both
                    // flags are set. Clearing them is the only way this loop ends.
                    if (cmd == -119 || cmd == -117) {//Real-time inventory
                        if (!isDestroyed()) {
                            runOnUiThread(() -> {
                                if (!isDestroyed()) {
                                    //如果开始，then cycle
                                    if (isLoop && isScan) {
                                        startInventory();
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }

        @Override
        public void onTag(byte cmd, byte state, DataParameter parameter) throws RemoteException {
            if (!isDestroyed()) {
                runOnUiThread(() -> {
                    if (cmd == -119 || cmd == -117) {//real-time inventory
                        // Reads reported with any other state are ignored.
                        if (state == 1) {//inventory succeeded
                            // Reads from a round still in progress when scanning stops are dropped
                            // here.
                            if (!(isLoop || isScan)) {
                                return;
                            }
                            String tagInfo = parameter.getString("tag_epc");
                            // Spaces are removed so one tag always maps to one set key. Example:
                            // "E2 00 11" becomes "E20011".
                            tagInfo = tagInfo.replace(" ", "");//Remove spaces
                            //Remove duplicates
                            boolean isAdd = data.add(tagInfo);
                            if (isAdd) {//If the first time is inventoried:
                                refreshList(tagInfo);
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onFiled(byte cmd, byte error, String result) throws RemoteException {
            if (!isDestroyed()) {
                runOnUiThread(() -> {
                    if ((cmd == -119 || cmd == -117)) {//real-time inventory
                        if (!isDestroyed()) {
                            runOnUiThread(() -> {
                                //If started, then cycle
                                if (isLoop && isScan) {

                                    startInventory();
                                }
                            });
                        }
                    }

                });
            }
        }
    };

    private final BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.sunmi.rfid.onLostConnect")) {
                Toast.makeText(mContext, R.string.rfid_please_check_device_connect, Toast.LENGTH_SHORT).show();
            } else if (intent.getAction().equals("com.sunmi.rfid.batteryLowElec")) {
                // Falls back to 0 when the extra is missing. Example: a value of 15 appends
                // "(15%)" to the hint.
                byte elec = intent.getByteExtra("battery_remaining_percent", (byte) 0);
                Toast.makeText(mContext, getString(R.string.rfid_low_power_hint) + "(" + elec +
                        "%)", Toast.LENGTH_SHORT).show();
            }
        }
    };

    private void createRecyclerView() {

        // The adapter shares list with this activity, so clearing list in onSuccessFromRequest
        // empties the data behind it.
        adapter = new InventoryAdapter(mContext, list, menuStatus);
        adapter.setOnItemClickListener(new InventoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ArrayList<String> epcs, String name, String sku) {
                for (int i = 0; i < epcs.size(); i++) {
                    LogUtil.d4k("list-5-" + epcs.get(i) + ",name=" + name + ",sku=" + sku);
                }
                // Details can be opened only while scanning is stopped. The EPC list, name and SKU
                // of the tapped group are passed as extras.
                if (isLoop && isScan) {
                    Toast.makeText(InventoryActivity.this, "請先停止盤點，在繼續查看詳情", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(InventoryActivity.this, DetailsActivity.class);
                    intent.putExtra("activity", "inventory");
                    intent.putExtra("epcs", epcs);
                    intent.putExtra("name", name);
                    intent.putExtra("sku", sku);
                    startActivity(intent);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void initView() {
        mSubmitStop = findViewById(R.id.submit_stop);
        mStartStop = findViewById(R.id.startstop);
        warehousePickerDialog = new WarehousePickerDialog(this);
        // list is replaced before createRecyclerView runs, so the adapter is built over this
        // instance.
        list = new ArrayList<>();
        DBUpdateAccomplish = false;
        buttonWarehouse = findViewById(R.id.button_warehouse);
        selectedWarehouse = findViewById(R.id.selected_warehouse);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        selectedWarehouse.setText("未選擇");
        buttonWarehouse.setOnClickListener(this);
        mStartStop.setOnClickListener(this);
        mSubmitStop.setOnClickListener(this);
        // The update prompt depends on local EPC data. If none exists, the prompt has no cancel
        // button, and back closes the screen, because scanning would have nothing to match
        // against. Otherwise an incremental update or a cancel that keeps the current data is
        // offered.
        List<ProductEPC> productEPCS = DaoManager.getProductEPCHelper().listProductEPC();
        AlertDialog confirmDialog;
        if (productEPCS.size() == 0) {
            confirmDialog = new AlertDialog.Builder(mContext).setTitle("商品庫存為空請更新商品庫存?")
                    .setPositiveButton(getResources().getString(R.string.general_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!NetUtils.isAvailable(mContext)) {
                                Toast.makeText(mContext, getText(R.string.general_network_errors), Toast.LENGTH_SHORT).show();
                                // The button closes the prompt after this; it comes back for a retry.
                                handler.post(((AlertDialog) dialog)::show);
                                return;
                            }
                            showProgressDialog();
                            WebServiceClient serviceClient = new WebServiceClient();
                            // Passes null as the last-update time, unlike the other branch, which
                            // sends the stored one.
                            serviceClient.listProductPost(null, handler);
                        }
                    }).create();
            confirmDialog.show();
            // Touching outside cannot dismiss the prompt, so it must be answered with a button or
            // back.
            confirmDialog.setCanceledOnTouchOutside(false);
            confirmDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        //按照自己的需求,可以finish()调当前页面
                        finish();
                    }
                    return false;
                }
            });
        } else {
            confirmDialog = new AlertDialog.Builder(mContext).setTitle("是否確認更新商品庫存?")
                    .setPositiveButton(getResources().getString(R.string.general_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!NetUtils.isAvailable(mContext)) {
                                Toast.makeText(mContext, getText(R.string.general_network_errors), Toast.LENGTH_SHORT).show();
                                // The button closes the prompt after this; it comes back for a retry.
                                handler.post(((AlertDialog) dialog)::show);
                                return;
                            }
                            showProgressDialog();
                            WebServiceClient serviceClient = new WebServiceClient();
                            ConfigParam configParam = DaoManager.getAppHelper().findConfigParam();
                            // Sends the last-update time stored in ConfigParam with the request.
                            serviceClient.listProductPost(configParam.getLastUpdateTime(), handler);
                        }
                    }).setNegativeButton(getResources().getString(R.string.general_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel keeps the existing product data and opens the scanning gate
                            // without a download.
                            DBUpdateAccomplish = true;
                        }
                    }).create();
            confirmDialog.show();
            confirmDialog.setCanceledOnTouchOutside(false);
            confirmDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning false leaves back to the dialog's default handling, which closes it;
                    // like the negative button, back keeps the current data and enables scanning.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        LogUtil.d4k("InventoryLog-2-" + DBUpdateAccomplish);
                        DBUpdateAccomplish = true;
                    }
                    return false;
                }
            });
        }
    }

    //盤點彈出窗口事件回調確認
    @Override
    public void dialogConfirmListener() {
        // Copies the picked name and id. locationId is the field that submit later checks.
        selectedWarehouse.setText(warehousePickerDialog.getLocation());
        locationId = warehousePickerDialog.getLocationId();
    }

    //盤點彈出窗口事件回調取消
    @Override
    public void dialogCancelListener() {

    }

    //盤點訂單事件定義
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.startstop:
                // Same start/stop rules as the hardware scan keys: nothing happens until the
                // update gate is open.
                if (DBUpdateAccomplish) {
                    if (!isLoop && !isScan) {
                        isLoop = true;
                        isScan = true;
                        refreshStartStop(true);
                        startInventory();
                    } else if (isLoop && isScan) {
                        isLoop = false;
                        isScan = false;
                        refreshStartStop(false);
                    }
                }
                break;
            case R.id.submit_stop:
                // Checks run in a fixed order: scanning must be stopped, something must have been
                // scanned, and a warehouse must be chosen. Only then is the request sent.
                if (isLoop && isScan) {
                    Toast.makeText(this, "請先停止盤點，再提交盤點", Toast.LENGTH_SHORT).show();
                } else {
                    //未检索到商品
                    if (adapter.getData().size() == 0) {
                        Toast.makeText(mContext, "未檢索到商品", Toast.LENGTH_SHORT).show();
                    } else {
                        //未选择仓库时
                        if (locationId == null) {
                            Toast.makeText(mContext, "未選擇倉庫", Toast.LENGTH_SHORT).show();
                        } else {
                            showProgressDialog();
                            WebServiceClient serviceClient = new WebServiceClient();
                            // The response comes back through the inherited handler. On success,
                            // onSuccessFromRequest resets the session.
                            serviceClient.createStocktakingPost(adapter.getData(), handler);
                        }
                    }
                }
                break;
            case R.id.button_warehouse:
                // The result comes back through dialogConfirmListener or dialogCancelListener.
                warehousePickerDialog.showWarehousePickerDialog();
                break;
        }
    }



}
