/*
 * Runs a sales screen that reads RFID tags with a handheld reader, matches each newly seen EPC
 * against the local product tables, lists the results and submits them to a web service as sold.
 * On creation it asks whether to refresh local product stock from the server, and scanning stays
 * blocked until that prompt is cancelled or a request succeeds. The reader callback is registered
 * in onResume and removed in onPause. While both isLoop and isScan are set, each finished or
 * failed inventory round starts the next, so scanning runs until the user stops it. Tag reports go
 * through refreshList, which drops duplicates, updates the known and unknown counters and the menu
 * total; onSuccessFromRequest resets all of it.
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
import one.widebox.wbinventory.db.DaoManager;
import one.widebox.wbinventory.dtos.DisplayDto;
import one.widebox.wbinventory.entities.Product;
import one.widebox.wbinventory.entities.ProductEPC;
import one.widebox.wbinventory.internal.LogUtil;
import one.widebox.wbinventory.internal.MyApplication;
import one.widebox.wbinventory.internal.NetUtils;
import one.widebox.wbinventory.internal.PreferencesUtils;
import one.widebox.wbinventory.internal.StringHelper;
import one.widebox.wbinventory.webservice.WebServiceClient;

public class SalesActivity extends ProtectedActivity implements View.OnClickListener {

    /**
     * EPCs already counted in this session; Set.add returning false is what keeps a repeated tag
     * report out of the list and counters. It is cleared only in onSuccessFromRequest.
     */
    private Set<String> data = new HashSet<>();
    private TextView mStartStop;
    /**
     * isLoop and isScan are set and cleared together everywhere in this class. Reader callbacks
     * start another round only when both are true, but tag reports are accepted when either is.
     */
    private boolean isLoop;
    private RecyclerView recyclerView;
    /**
     * Shared counter: onFiled uses it for power-setting retries, and initParameters also resets it
     * to 0.
     */
    private int count;
    private List<DisplayDto> list;
    /**
     * Repeat value handed to realTimeInventory; startInventory sets it to 15 before each round.
     */
    private byte nRepeat;
    private Context mContext;
    private InventoryAdapter adapter;
    /**
     * Number of new EPCs with no local product record, while commodityCount counts those with one.
     * The menu total is commodityCount when menuStatus is true, otherwise the sum: 3 known and 2
     * unknown tags show 5 with the filter off and 3 with it on.
     */
    private int unDocumented;
    private int commodityCount;
    private boolean isScan;
    /**
     * Filter flag toggled from the menu, passed to the adapter and saved to preferences;
     * initParameters sets it back to false.
     */
    private boolean menuStatus;
    private MenuItem menu_statistics;
    private TextView mSubmitStop;

    /**
     * Gates starting a scan from both the button and the hardware keys. It becomes true when the
     * user cancels the stock-update dialog or a request succeeds.
     */
    private boolean DBUpdateAccomplish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales);
        AppManager.getAppManager().addActivity(this);
        ActionBar actionBar = getSupportActionBar();
        mContext = this;
        if (actionBar != null)
            actionBar.setTitle("銷售");
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        initView();
    }

    private void initView() {
        list = new ArrayList<>();

        mStartStop = findViewById(R.id.startstop);
        mSubmitStop = findViewById(R.id.submitstop);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mStartStop.setOnClickListener(this);
        mSubmitStop.setOnClickListener(this);

        // Blocks the start button and scan keys until the stock prompt below is resolved.
        DBUpdateAccomplish = false;

        initParameters();
        refreshList("");

        // The size of the local EPC table selects the prompt. An empty table asks for a download
        // with no last-update time; otherwise the stored last-update time is sent. Both requests
        // report back through handler.
        List<ProductEPC> productEPCS = DaoManager.getProductEPCHelper().listProductEPC();

        // With an empty local EPC table there is no cancel button. Back finishes the screen
        // instead, so scanning is enabled on this path only by a successful update.
        if (productEPCS.size() == 0) {
            AlertDialog confirmDialog = new AlertDialog.Builder(mContext)
                    .setTitle("商品庫存為空請更新商品庫存?")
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
                            WebServiceClient webServiceClient = new WebServiceClient();
                            webServiceClient.listProductPost(null, handler);
                        }
                    }).create();
            confirmDialog.show();
            // With outside touches ignored, the prompt can only be left through its buttons or the
            // Back key.
            confirmDialog.setCanceledOnTouchOutside(false);
            confirmDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        AppManager.getAppManager().finishActivity();
                    }
                    // Returning false lets the dialog's own Back handling run after this listener.
                    return false;
                }
            });
        } else {
            AlertDialog confirmDialog = new AlertDialog.Builder(mContext)
                    .setTitle("是否確認更新商品庫存?")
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
                            WebServiceClient webServiceClient = new WebServiceClient();
                            webServiceClient.listProductPost(DaoManager.getAppHelper().findConfigParam().getLastUpdateTime(), handler);
                        }
                    }).setNegativeButton(getResources().getString(R.string.general_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining the update keeps the stored product data and allows
                            // scanning with it.
                            DBUpdateAccomplish = true;
                        }
                    }).create();
            confirmDialog.show();
            confirmDialog.setCanceledOnTouchOutside(false);
            confirmDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back closes the prompt and, like Cancel, keeps the stored data for scanning.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        LogUtil.d4k("InventoryLog-2-" + DBUpdateAccomplish);
                        DBUpdateAccomplish = true;
                    }
                    return false;
                }
            });
        }
        // The adapter is built while the prompt is still showing, so the list exists before any
        // scan can start.
        createRecyclerView();
    }

    /**
     * Clears the shared list in place and zeroes the counters. The filter also returns to off, so
     * callers rebuild the adapter afterwards with createRecyclerView.
     */
    private void initParameters() {
        menuStatus = false;
        list.clear();
        unDocumented = 0;
        commodityCount = 0;
        count = 0;
    }

    private void createRecyclerView() {
        // The adapter gets the activity's list and the current filter flag. Item taps open the
        // details screen only while no scan is running, passing the tapped group's EPCs, name and
        // SKU.
        adapter = new InventoryAdapter(mContext, list, menuStatus);
        adapter.setOnItemClickListener(new InventoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ArrayList<String> epcs, String name, String sku) {
                if (!isLoop && !isScan) {
                    Intent intent = new Intent(SalesActivity.this, DetailsActivity.class);
                    intent.putExtra("activity", "inventory");
                    intent.putExtra("epcs", epcs);
                    intent.putExtra("name", name);
                    intent.putExtra("sku", sku);
                    startActivity(intent);
                } else {
                    Toast.makeText(SalesActivity.this, "請先停止盤點，在繼續查看詳情", Toast.LENGTH_SHORT).show();
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sales_menu, menu);
        menu_statistics = menu.findItem(R.id.menu_statistics);
        // Same total formula as count(), applied once the menu item exists.
        menu_statistics.setTitle("總數：" + (menuStatus ? commodityCount : commodityCount + unDocumented));
        return super.onCreateOptionsMenu(menu);
    }



    @Override
    protected void onResume() {
        super.onResume();
        // 注册广播接收者 Register a broadcast receiver
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.sunmi.rfid.batteryLowElec");// 监听外设电量低广播 Monitor external battery low broadcast
        mFilter.addAction("com.sunmi.rfid.onLostConnect");// 外設连接状态监听 External device connection status monitoring
        // Registration happens on every resume and is undone in onPause, so the receiver and
        // reader callback are active only while the screen is in front.
        registerReceiver(br, mFilter);
        RFIDManager.getInstance().getHelper().registerReaderCall(mReaderCall);//EPC接收监听 EPC receiving and monitoring
        // Output power 15 is used while this screen is active; the exit paths set it to 30 before
        // leaving.
        byte nOutputPower = 15;
        RFIDManager.getInstance().getHelper().setOutputAllPower(nOutputPower); //功率设置
    }

    /**
     * Library callbacks are posted to the UI thread, and isDestroyed is checked before and after
     * posting. A nested runOnUiThread already on the UI thread runs at once, so the inner blocks
     * run in the same pass.
     */
    private final ReaderCall mReaderCall = new ReaderCall() {
        @Override
        public void onSuccess(final byte methodType, DataParameter data) throws RemoteException {// 操作成功返回值 Operation Successful Return Value
            if (isDestroyed()) return;
            runOnUiThread(() -> {
                // -119 and -117 are the real-time inventory commands
                if (methodType == -119 || methodType == -117) {

                    //连续盘点方法时触发 An inventory method fires continuously
                    if (isDestroyed()) return;
                    runOnUiThread(() -> {
                        if (!isDestroyed() && isLoop && isScan)
                            startInventory();
                    });
                }
            });
        }

        @Override
        public void onTag(final byte methodType, final byte state, DataParameter data) throws RemoteException {//查询结果上报 Query Results Report
            if (isDestroyed()) return;
            runOnUiThread(() -> {

                if (methodType == -119 || methodType == -117) {
                    // Only reports with state == 1 are processed; every other value is ignored.
                    switch (state) {
                        case 1:

                            if (isDestroyed()) return;
                            runOnUiThread(() -> {
                                //  为防止失败操作在未连接设备情况下调用 To prevent failed operations from calling without connected devices
                                if (isLoop || isScan) {

                                    // Removing spaces makes every report of one tag map to the
                                    // same key in the seen set.
                                    String epc = data.getString("tag_epc");
                                    epc = epc.replace(" ", "");
                                    boolean flag = SalesActivity.this.data.add(epc);
                                    if (flag) {
                                        // Only the first report of an EPC reaches refreshList, so
                                        // each tag is counted once per session.
                                        refreshList(epc);
                                    }
                                }

                            });
                            break;
                        case 0:
                        default:
                            break;
                    }
                }

            });
        }

        @Override
        public void onFiled(final byte methodType, byte errorCode, final String message) throws RemoteException {//失败返回值 Failure Return Value

            if (isDestroyed()) return;
            runOnUiThread(() -> {
                if (methodType == -119 || methodType == -117) {
                    if (isDestroyed()) return;
                    runOnUiThread(() -> {
                        if (isLoop && isScan)
                            //为防止失败操作在未连接设备情况下调用 To prevent failed operations from calling without connected devices
                            startInventory();
                    });
                } else if (methodType == 118) {
                    // 118 is the set-output-power command; retry a few times
                    if (count > 3) {
                        count = 0;
                    } else {
                        byte nOutputPower = 15;
                        RFIDManager.getInstance().getHelper().setOutputAllPower(nOutputPower); //功率设置
                        count++;
                    }
                }
            });
        }
    };



    private final BroadcastReceiver br = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.sunmi.rfid.onLostConnect")) {
                Toast.makeText(mContext, R.string.rfid_please_check_device_connect, Toast.LENGTH_SHORT).show();
            } else if (intent.getAction().equals("com.sunmi.rfid.batteryLowElec")) {
                // Falls back to 0 when the broadcast carries no battery extra.
                byte elec = intent.getByteExtra("battery_remaining_percent", (byte) 0);
                Toast.makeText(mContext, getString(R.string.rfid_low_power_hint) + "(" + elec + "%)", Toast.LENGTH_SHORT).show();
            }
        }
    };




    @Override
    protected void onPause() {
        super.onPause();
        // Matches the registration in onResume; the reader stops delivering to this screen while
        // it is paused.
        unregisterReceiver(br);
        RFIDManager.getInstance().getHelper().unregisterReaderCall();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void refresh() {
        refreshList("");
    }

    /**
     * Changes only the button's look and label; the scan state lives in isLoop and isScan.
     */
    private void refreshStartStop(boolean scanning) {
        if (scanning) {
            mStartStop.setBackgroundResource(R.drawable.button_disenabled_background);
            mStartStop.setText(getResources().getString(R.string.stop_search));
        } else {
            mStartStop.setBackgroundResource(R.drawable.button_background);
            mStartStop.setText(getResources().getString(R.string.start_search));
        }
    }

    @Override
    public void onClick(View v) {

        // Starting a scan requires the update dialog to have been cancelled or the update to have
        // succeeded; submitting does not.
        if (v.getId() == R.id.startstop && DBUpdateAccomplish) {
            // Toggles only from a consistent state: both flags false starts scanning, both true
            // stops it, and a mixed state does nothing.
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


        // Submitting is refused while scanning. The network check comes before the progress
        // dialog, so an offline tap leaves the state unchanged.
        if (v.getId() == R.id.submitstop) {

            if (isLoop && isScan) {
                Toast.makeText(SalesActivity.this, "請先停止檢索，再提交售出商品", Toast.LENGTH_SHORT).show();
            } else {

                if (!NetUtils.isAvailable(mContext)) {
                    Toast.makeText(mContext, getText(R.string.general_network_errors), Toast.LENGTH_SHORT).show();
                    return;
                }

                showProgressDialog();


                isLoop = false;
                isScan = false;
                refreshStartStop(false);

                WebServiceClient webServiceClient = new WebServiceClient();
                // Sends the adapter's current data; the result comes back through handler to
                // onSuccessFromRequest or onAdditionalFromRequest.
                webServiceClient.soldProductEPCPost(adapter.getData(), handler);
            }
        }
    }

    /**
     * Starts one reader round. The user actions call it to begin scanning, and the reader
     * callbacks call it again to chain rounds.
     */
    public void startInventory() {
        nRepeat = 15;
        refresh();
        RFIDManager.getInstance().getHelper().realTimeInventory(nRepeat);
    }

    /**
     * Tag reports call this with each new EPC. Blank input does nothing, so refreshList("") leaves
     * the list and counters unchanged.
     */
    private void refreshList(String epc) {
        if (StringHelper.isNotBlank(epc)) {

            LogUtil.d4k("InventoryLog-3-" + epc);

            ProductEPC productEPC = DaoManager.getProductEPCHelper().findProductEPCByCode(epc);
            // An unknown code comes back as an empty entity, never null.
            if (productEPC.getId() == null) {
                unDocumented++;
            } else {
                commodityCount++;

            }
            // Writes the new total to the menu title right after the counter changes.
            count();
            Product product = productEPC == null ? null : DaoManager.getProductHelper().findProduct(productEPC.getProductId());
            // The adapter receives the product found for the EPC's product id, together with the
            // raw EPC and the filter flag.
            adapter.refreshList(product, epc, menuStatus);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with an empty list finishes at once. Otherwise a confirmation warns that the
        // session's results will be discarded.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (adapter.getItemCount() == 0) {
                AppManager.getAppManager().finishActivity();
            } else {
                AlertDialog confirmDialog = new AlertDialog.Builder(mContext)
                        .setTitle("退出會清空本次檢索是否確認退出?")
                        .setPositiveButton(getResources().getString(R.string.general_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                isLoop = false;
                                isScan = false;
                                refreshStartStop(false);
                                // Restores output power to 30 before leaving the screen.
                                byte nOutputPower = 30;
                                RFIDManager.getInstance().getHelper().setOutputAllPower(nOutputPower); //功率设置

                                AppManager.getAppManager().finishActivity();

                            }
                        }).setNegativeButton(getResources().getString(R.string.general_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create();
                confirmDialog.show();

            }

            // Back is always consumed here, so the default Back handling never runs from this
            // path.
            return true;
        } else if ((keyCode == 188 || keyCode == 288) && DBUpdateAccomplish) {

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
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Flips the filter, saves it, lets the adapter re-filter its rows and recomputes the menu
     * total with the new flag.
     */
    private void checkSelect() {
        menuStatus = !menuStatus;
        PreferencesUtils.putBoolean(MyApplication.getContext(), "preferences_menuStatus", menuStatus);
        adapter.filter(menuStatus);
        count();
    }

    private void count() {
        menu_statistics.setTitle("總數：" + (menuStatus ? commodityCount : commodityCount + unDocumented));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.menu_select:
                checkSelect();
                return true;


            // Mirrors the Back key. The empty-list path here also resets power to 30, and the
            // confirmed path leaves through onBackPressed.
            case android.R.id.home:
                if (adapter.getItemCount() == 0) {
                    byte nOutputPower = 30;
                    RFIDManager.getInstance().getHelper().setOutputAllPower(nOutputPower); //功率设置
                    AppManager.getAppManager().finishActivity();
                } else {
                    AlertDialog confirmDialog = new AlertDialog.Builder(mContext)
                            .setTitle("退出會清空本次檢索是否確認退出?")
                            .setPositiveButton(getResources().getString(R.string.general_confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    isLoop = false;
                                    isScan = false;
                                    refreshStartStop(false);
                                    byte nOutputPower = 30;
                                    RFIDManager.getInstance().getHelper().setOutputAllPower(nOutputPower); //功率设置

                                    onBackPressed();
                                }
                            }).setNegativeButton(getResources().getString(R.string.general_cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create();
                    confirmDialog.show();

                }


                return true;


             default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onSuccessFromRequest(String message) {
        // Called both after the stock update and after a sold submit, so either success enables
        // scanning.
        showToast(R.string.info_oper_success);
        DBUpdateAccomplish = true;
        // After a successful submit, the counters, counted EPCs, list and adapter are reset and the
        // total shows 0.
        initParameters();
        data.clear();
        menu_statistics.setTitle("總數：" + (menuStatus ? commodityCount : commodityCount + unDocumented));
        // A new adapter is built over the cleared list so the screen shows no rows.
        createRecyclerView();
    }

    @Override
    protected void onAdditionalFromRequest() {
        // A failed request changes no state. After a failed download with an empty local table,
        // scanning therefore stays blocked.
        showToast(R.string.info_oper_fail);

    }
}
