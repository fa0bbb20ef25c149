/*
 * Runs an RFID scan session whose tag EPCs are listed through InventoryAdapter and then submitted
 * for a move to one chosen warehouse location. On create it asks whether to refresh the stored
 * product stock from the web service. Scanning stays locked through DBUpdateAccomplish until that
 * prompt ends in a successful request, Cancel, or Back on the update prompt. The start button and
 * the scan keys flip isLoop and isScan together and call startInventory. The reader callback,
 * registered in onResume and released in onPause, starts new rounds while both flags are set and
 * feeds first-seen EPCs into refreshList, which looks up the product and updates the counters and
 * the menu total. Submit sends the adapter data with locationId, and a success reply resets the
 * whole session.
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

/**
 * Listens for the warehouse picker's confirm and cancel callbacks, and for clicks on the three
 * views that initView wires to this class.
 */
public class ChangeWarehouseActivity extends ProtectedActivity implements WarehousePickerDialog.WarehousePickerDialogInterface,
        View.OnClickListener {
    private TextView selectedWarehouse;
    private TextView buttonWarehouse;
    private WarehousePickerDialog warehousePickerDialog;
    private TextView mStartStop;
    private TextView mSubmitStop;
    private InventoryAdapter adapter;
    private RecyclerView recyclerView;
    private Context mContext;
    /**
     * Scanned EPCs with no ProductEPC record; the menu total adds them to commodityCount only
     * while menuStatus is false.
     */
    private int unDocumented;
    /**
     * isLoop and isScan are always set and cleared together. Reader callbacks start another round
     * only while both are true, and detail clicks and submit are refused while they are.
     */
    private boolean isLoop;
    private boolean isScan;
    private MenuItem menuItem;
    /**
     * Scanned EPCs that matched a stored ProductEPC.
     */
    private int commodityCount;
    /**
     * When true, the adapter is filtered and the total counts only matched EPCs; checkSelect
     * stores it as a preference, but here it starts false.
     */
    private boolean menuStatus;
    private MenuItem menu_statistics;
    /**
     * Every EPC read in this session, used to drop repeat reads of the same tag; it is cleared
     * only on a successful reply.
     */
    private Set<String> data = new HashSet<>();
    /**
     * Backing list handed to each new InventoryAdapter; initParameters empties it before the
     * adapter is rebuilt.
     */
    private List<DisplayDto> list = new ArrayList<>();
    /**
     * Gate for scanning: false until the stock prompt ends in a successful update, Cancel, or
     * Back.
     */
    private boolean DBUpdateAccomplish;
    /**
     * Repetition count handed to realTimeInventory for each round.
     */
    private byte nRepeat;
    /**
     * Stays null until a warehouse is confirmed in the picker; submit is refused while it is null.
     */
    private Long locationId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_warehouse);
        AppManager.getAppManager().addActivity(this);
        ActionBar actionBar = getSupportActionBar();
        // mContext must be set before initView, because the stock prompts there are built with it.
        mContext = this;
        if (actionBar != null) {
            actionBar.setTitle(R.string.change_warehouse);
        }
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initView();
        // Must follow initView, which finds the RecyclerView and replaces list before the adapter
        // takes it.
        createRecyclerView();
    }

    /**
     * Shows a toast when the reader reports a lost connection or low battery; it only receives
     * while the activity sits between onResume and onPause.
     */
    private final BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.sunmi.rfid.onLostConnect")) {
                Toast.makeText(mContext, R.string.rfid_please_check_device_connect, Toast.LENGTH_SHORT).show();
            } else if (intent.getAction().equals("com.sunmi.rfid.batteryLowElec")) {
                // A missing percentage extra shows as 0%.
                byte elec = intent.getByteExtra("battery_remaining_percent", (byte) 0x00);
                Toast.makeText(mContext, getString(R.string.rfid_low_power_hint) + "(" + elec + "%)", Toast.LENGTH_SHORT).show();

            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.sunmi.rfid.batteryLowElec");
        intentFilter.addAction("com.sunmi.rfid.onLostConnect");
        registerReceiver(br, intentFilter);
        // The reader callback is tied to the visible period, so tag events stop reaching this
        // screen once it pauses.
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

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // An empty adapter means no scanned items would be lost, so the screen closes without
            // asking.
            if (adapter.getItemCount() == 0) {
                AppManager.getAppManager().finishActivity();
                return true;
            }
            AlertDialog confirmDialog = new AlertDialog.Builder(mContext)
                    .setTitle("退出會清空本次盤點是否確認退出?")
                    .setPositiveButton(getResources().getString(R.string.general_confirm),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    isLoop = false;
                                    // Both flags are cleared first so a pending reader callback
                                    // cannot start another round after the screen closes.
                                    refreshStartStop(isScan = false);
                                    AppManager.getAppManager().finishActivity();
                                }
                            }
                    ).setNegativeButton(getResources().getString(R.string.general_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }
                    ).create();
            confirmDialog.show();
            return true;
        } else if (keyCode == 188 || keyCode == 288) {
            //扫描键：开始/停止盘点
            LogUtil.d4k("InventoryLog-" + DBUpdateAccomplish);
            // Scan keys do nothing until the stock prompt is resolved.
            if (DBUpdateAccomplish) {
                if (isLoop == false && isScan == false) {
                    isLoop = true;
                    isScan = true;
                    refreshStartStop(true);
                    startInventory();
                    return true;
                } else if (isLoop == true && isScan == true) {
                    isLoop = false;
                    isScan = false;
                    refreshStartStop(false);
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Resets the filter flag and both counters; for example, after a reset the total reads 0 + 0 =
     * 0.
     */
    private void initParameters() {
        menuStatus = false;
        list.clear();
        unDocumented = 0;
        commodityCount = 0;
    }

    /**
     * Runs on success for both requests in this class that pass handler: the stock update and the
     * transfer submit. It resets the session counters, the counted EPCs and the chosen warehouse,
     * clears list and starts a new adapter on it, gives the warehouse picker the locations stored
     * now, and unlocks scanning.
     */
    @Override
    protected void onSuccessFromRequest(String body) {
        showToast(R.string.info_oper_success);
        initParameters();
        data.clear();
        locationId = null;
        selectedWarehouse.setText("未選擇");
        // Both counters were just reset, so the menu total shows 0.
        menu_statistics.setTitle("總數：" + (menuStatus ? commodityCount : commodityCount + unDocumented));
        //更新商品庫存
        DBUpdateAccomplish = true;
        createRecyclerView();
        warehousePickerDialog = new WarehousePickerDialog(this);
        WebServiceClient webServiceClient = new WebServiceClient();
        // Starts a full product fetch with no last-update time and no handler.
        webServiceClient.listProductPost(null, null);
    }

    @Override
    protected void onAdditionalFromRequest() {
        showToast(R.string.info_oper_fail);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.inventory_menu, menu);
        menuItem = menu.findItem(R.id.menu_select);
        // menu_statistics is assigned only here; count() and onSuccessFromRequest write to it. For
        // example, commodityCount 3 and unDocumented 2 show a total of 5 with menuStatus false,
        // and 3 with it true.
        menu_statistics = menu.findItem(R.id.menu_statistics);
        if (menuStatus) {
            menuItem.setIcon(R.mipmap.select);
        } else {
            menuItem.setIcon(R.mipmap.not_select);
        }
        menu_statistics.setTitle(" 總數：" + (menuStatus ? commodityCount : commodityCount + unDocumented));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar home button follows the same rules as the Back key: close at once
                // when empty, otherwise confirm and stop scanning.
                if (adapter.getItemCount() == 0) {
                    AppManager.getAppManager().finishActivity();
                    return true;
                }
                AlertDialog confirmDialog = new AlertDialog.Builder(mContext)
                        .setTitle("退出會清空本次盤點是否確認退出?")
                        .setPositiveButton(getResources().getString(R.string.general_confirm),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        isLoop = false;
                                        refreshStartStop(isScan = false);
                                        AppManager.getAppManager().finishActivity();
                                    }
                                }
                        ).setNegativeButton(getResources().getString(R.string.general_cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }
                        ).create();
                confirmDialog.show();
                return true;
            case R.id.menu_select:
                checkSelect();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs one inventory round of nRepeat repetitions. Further rounds are started only by the
     * reader callbacks. refresh() passes an empty EPC, which refreshList ignores.
     */
    public void startInventory() {
        nRepeat = 15; //循环({每次寻卡指令执行时间} x n)
        refresh();
        RFIDManager.getInstance().getHelper().realTimeInventory(nRepeat);
    }

    /**
     * An empty EPC leaves the counters and the list unchanged.
     */
    public void refresh() {
        refreshList("");
    }

    /**
     * Blank EPCs are ignored. An EPC with no ProductEPC record counts as undocumented and reaches
     * the adapter with a null product.
     */
    private void refreshList(String epc) {
        if (StringHelper.isNotBlank(epc)) {
            LogUtil.d4k("InventoryLog-3-" + epc);
            // Counters rise before the adapter call, so the menu total already includes this EPC
            // when the row appears.
            ProductEPC productEPC = DaoManager.getProductEPCHelper().findProductEPCByCode(epc);
            // An unknown code comes back as an empty entity, never null.
            if (productEPC.getId() == null) {
                unDocumented++;
            } else {
                commodityCount++;
            }
            count();
            Product product = productEPC == null ? null
                    : DaoManager.getProductHelper().findProduct(productEPC.getProductId());
            adapter.refreshList(product, epc, menuStatus);
        }
    }

    /**
     * Same total formula as in onCreateOptionsMenu, recomputed after each new EPC or filter
     * change.
     */
    private void count() {
        menu_statistics.setTitle("總數：" + (menuStatus ? commodityCount : commodityCount + unDocumented));
    }

    /**
     * Flips the filter, saves it under preferences_menuStatus, swaps the icon, refilters the
     * adapter, and recomputes the total for the new mode.
     */
    private void checkSelect() {
        menuStatus = !menuStatus;
        PreferencesUtils.putBoolean(MyApplication.getContext(), "preferences_menuStatus", menuStatus);
        if (menuStatus) {
            menuItem.setIcon(R.mipmap.select);
        } else {
            menuItem.setIcon(R.mipmap.not_select);
        }
        adapter.filter(menuStatus);
        count();
    }

    /**
     * true shows the stop text on the disabled-style background; false restores the start text and
     * the normal background.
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
     * Builds a fresh adapter on list each time it is called, which discards any rows the previous
     * adapter held.
     */
    private void createRecyclerView() {
        adapter = new InventoryAdapter(mContext, list, menuStatus);
        //点击查看详情
        adapter.setOnItemClickListener(new InventoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ArrayList<String> epcs, String name, String sku) {
                for (int i = 0; i < epcs.size(); i++) {
                    LogUtil.d4k("list-5-" + epcs.get(i) + ",name=" + name + ",sku=" + sku);
                }
                // Details stay closed while a scan loop is running.
                if (isLoop == true && isScan == true) {
                    Toast.makeText(ChangeWarehouseActivity.this, "請先停止盤點，在繼續查看詳情", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(ChangeWarehouseActivity.this, DetailsActivity.class);
                    // The "inventory" marker tells DetailsActivity to take the EPCs from this
                    // intent instead of loading them by product.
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

    /**
     * Initialize the control
     *
     */
    private void initView() {
        mSubmitStop = findViewById(R.id.submit_stop);
        mStartStop = findViewById(R.id.startstop);
        warehousePickerDialog = new WarehousePickerDialog(this);
        list = new ArrayList<>();
        // Locks scanning until one of the prompts below is answered.
        DBUpdateAccomplish = false;
        buttonWarehouse = findViewById(R.id.button_warehouse);
        selectedWarehouse = findViewById(R.id.selected_warehouse);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        selectedWarehouse.setText("未選擇");
        buttonWarehouse.setOnClickListener(this);
        mStartStop.setOnClickListener(this);
        mSubmitStop.setOnClickListener(this);
        // This local list of stored ProductEPC records shadows the field list; only its size
        // decides which prompt appears.
        List<ProductEPC> list = DaoManager.getProductEPCHelper().listProductEPC();
        for (ProductEPC productEPC : list) {
            LogUtil.d4k("HouseLog-1-" + productEPC.getCode());
        }
        // With no stored EPCs the prompt offers only Confirm, which fetches everything with no
        // last-update time; Back on this prompt finishes the activity.
        if (list.size() == 0) {
            AlertDialog confirmDialog = new AlertDialog.Builder(mContext)
                    .setTitle("商品庫存為空請更新商品庫存?")
                    .setPositiveButton(getResources().getString(R.string.general_confirm),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (!NetUtils.isAvailable(mContext)) {
                                        Toast.makeText(mContext, getText(R.string.general_network_errors), Toast.LENGTH_SHORT).show();
                                        // The button closes the prompt after this; it comes back for a retry.
                                        handler.post(((AlertDialog) dialog)::show);
                                        return;
                                    }
                                    showProgressDialog();
                                    WebServiceClient webServiceClient = new WebServiceClient();
                                    // The handler route leads to onSuccessFromRequest, which is
                                    // what unlocks scanning after a successful fetch.
                                    webServiceClient.listProductPost(null, handler);
                                }
                            }
                    ).create();
            confirmDialog.show();
            // Outside touches cannot dismiss the prompt, so it ends only through its buttons or
            // Back.
            confirmDialog.setCanceledOnTouchOutside(false);
            confirmDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        ChangeWarehouseActivity.this.finish();
                    }
                    // Returning false lets the dialog also handle Back by itself.
                    return false;
                }
            });
        } else {
            AlertDialog confirmDialog = new AlertDialog.Builder(mContext)
                    .setTitle("是否確認更新商品庫存?")
                    .setPositiveButton(getResources().getString(R.string.general_confirm),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (!NetUtils.isAvailable(mContext)) {
                                        Toast.makeText(mContext, getText(R.string.general_network_errors), Toast.LENGTH_SHORT).show();
                                        // The button closes the prompt after this; it comes back for a retry.
                                        handler.post(((AlertDialog) dialog)::show);
                                        return;
                                    }
                                    showProgressDialog();
                                    WebServiceClient webServiceClient = new WebServiceClient();
                                    ConfigParam configParam = DaoManager.getAppHelper().findConfigParam();
                                    // Requests only the changes since the last update time stored
                                    // in ConfigParam.
                                    webServiceClient.listProductPost(configParam.getLastUpdateTime(), handler);
                                }
                            }
                    ).setNegativeButton(getResources().getString(R.string.general_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancel keeps the stored data and unlocks scanning without a
                                    // network call.
                                    DBUpdateAccomplish = true;
                                }
                            }
                    ).create();
            confirmDialog.show();
            confirmDialog.setCanceledOnTouchOutside(false);
            confirmDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back closes the prompt and, like Cancel, keeps the stored data and unlocks
                    // scanning.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        LogUtil.d4k("InventoryLog-2-" + DBUpdateAccomplish);
                        DBUpdateAccomplish = true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * 仓库点击确定回调
     *
     */
    @Override
    public void dialogConfirmListener() {
        // The label and the id come from the same picker selection; submit reads locationId.
        selectedWarehouse.setText(warehousePickerDialog.getLocation());
        locationId = warehousePickerDialog.getLocationId();
    }

    /**
     * 仓库点击取消回调
     *
     */
    @Override
    public void dialogCancelListener() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //打开选择仓库对话框
            case R.id.button_warehouse:
                warehousePickerDialog.showWarehousePickerDialog();
                break;
            //开始盘点
            case R.id.startstop:
                // Same toggle as the scan keys; presses are ignored until the stock prompt is
                // resolved.
                if (DBUpdateAccomplish) {
                    if (isLoop == false && isScan == false) {
                        isLoop = true;
                        isScan = true;
                        refreshStartStop(true);
                        startInventory();
                    } else if (isLoop == true && isScan == true) {
                        isLoop = false;
                        isScan = false;
                        refreshStartStop(false);
                    }
                }
                break;
            //提交盤點
            case R.id.submit_stop:
                // Submit checks, in order: scanning stopped, at least one adapter item, and a
                // warehouse chosen.
                if (isLoop == true && isScan == true) {
                    Toast.makeText(this, "請先停止盤點，再提交盤點", Toast.LENGTH_SHORT).show();
                } else {
                    if(adapter.getData().size()==0){
                        Toast.makeText(mContext, "未檢索到商品", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if(locationId == null){
                        Toast.makeText(mContext, "未選擇倉庫", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    //調倉商品
                    showProgressDialog();
                    WebServiceClient webServiceClient = new WebServiceClient();
                    // A successful reply reaches onSuccessFromRequest, which clears the session
                    // and the chosen warehouse.
                    webServiceClient.doTransferStorageLocationPost(adapter.getData(), locationId, handler);
                }
                break;
        }
    }

    /**
     * Reader events are handled on the UI thread through runOnUiThread, and the isDestroyed checks
     * drop events that arrive after the activity is gone. A success or failure reply for the two
     * handled commands starts the next round while both scan flags are set, so scanning repeats
     * until it is stopped.
     */
    private final ReaderCall mReaderCall = new ReaderCall() {
        @Override
        public void onSuccess(byte cmd, DataParameter dataParameter) throws RemoteException {
            if (isDestroyed()) {
                return;
            }
            runOnUiThread(() -> {
                // Replies with any other command code are ignored.
                if (cmd == -119 || cmd == -117) {
                    if (isDestroyed()) {
                        return;
                    }
                    runOnUiThread(() -> {
                        if (isDestroyed()) {
                            return;
                        }
                        if (isLoop == true && isScan == true) {
                            startInventory();
                        }
                    });
                }
            });
        }

        @Override
        public void onTag(byte cmd, byte state, DataParameter dataParameter) throws RemoteException {
            if (isDestroyed()) {
                return;
            }
            runOnUiThread(() -> {
                if (cmd == -119 || cmd == -117) {
                    // Tag reports with any state other than 1 are skipped.
                    if (state != 1) {
                        return;
                    }
                    // Tags that arrive after the user stopped scanning are dropped.
                    if (isLoop == false && isScan == false) {
                        return;
                    }
                    // The EPC is stored without spaces, so the set and the database lookup use one
                    // form of each code.
                    String epc = dataParameter.getString("tag_epc").replace(" ", "");
                    // add() returns false for an EPC already seen, so each tag is counted and
                    // listed at most once until a successful reply clears the set.
                    boolean isAdd = ChangeWarehouseActivity.this.data.add(epc);
                    if (isAdd) {
                        refreshList(epc);
                    }
                }
            });
        }

        @Override
        public void onFiled(byte cmd, byte errorCode, String message) throws RemoteException {
            if (isDestroyed()) {
                return;
            }
            runOnUiThread(() -> {
                if (cmd == -119 || cmd == -117) {
                    if (isDestroyed()) {
                        return;
                    }
                    runOnUiThread(() -> {
                        if (isLoop == true && isScan == true) {
                            startInventory();
                        }
                    });
                }
            });
        }


    };
}
