/*
 * Lets the user find exactly one nearby RFID tag and write onto it the EPC passed in by the
 * calling screen. The search button or a hardware key calls startInventory; onTag collects the
 * distinct EPCs read, and when the inventory reports success a single result becomes the reader's
 * access-match target. After the 0x85 reply sets lock, the write button or a hardware key calls
 * writeEpc, and a 0x82 success marks the stored ProductEPC and closes the screen. The reader
 * callback is registered in onResume and removed in onPause, and callback work is posted to the UI
 * thread, so fields are only touched there.
 */
package one.widebox.wbinventory.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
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
import one.widebox.wbinventory.components.AppManager;
import one.widebox.wbinventory.components.StringTool;
import one.widebox.wbinventory.db.DaoManager;
import one.widebox.wbinventory.entities.ProductEPC;
import one.widebox.wbinventory.internal.LogUtil;
import one.widebox.wbinventory.internal.StringHelper;

public class WriteEpcDetailsActivity extends ProtectedActivity implements View.OnClickListener {

    /**
     * EPC of the tag chosen as write target; the empty string means none, which blocks the write
     * button and skips the exit dialog.
     */
    private String selectedEpc;
    private Context mContext;
    private Button button_search_epc, button_write;
    private TextView new_epc;
    private TextView targetTag;
    /**
     * Set of EPCs seen in the current inventory, used only to drop repeated reads before they
     * reach mAccessList.
     */
    private Set<String> data;
    /**
     * Distinct EPCs in the order first read; a write target is taken from it only when it holds
     * exactly one entry.
     */
    private List<String> mAccessList;
    /**
     * Retries of the output-power setting after a 0x76 failure, reset once the limit is passed.
     */
    private int count;
    /**
     * True only after a 0x85 success reply. The hardware keys then write instead of starting an
     * inventory. writeOperating and a new inventory set it back to false.
     */
    private boolean lock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_epc_details);
        AppManager.getAppManager().addActivity(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setTitle(R.string.app_write);
        mContext = this;
        button_write = findViewById(R.id.button_write);
        button_search_epc = findViewById(R.id.button_search_epc);
        new_epc = findViewById(R.id.new_epc);
        // EPC to be written, supplied by WriteEpcListActivity under the "new_epc" extra; writeEpc
        // and writeOperating read it back from this view.
        String epc = getIntent().getStringExtra("new_epc");
        new_epc.setText(epc);
        targetTag = findViewById(R.id.target_tag);
        targetTag.setText("無標籤");
        selectedEpc = "";
        count = 0;
        lock = false;
        button_write.setOnClickListener(this);
        button_search_epc.setOnClickListener(this);
        data = new HashSet<>();
        mAccessList = new ArrayList<>();
    }

    /**
     * Makes the tag at pos the write target and tells the reader to match only that EPC. The
     * earlier match is cancelled first so a previous target cannot stay active. The length passed
     * is the byte count of the converted EPC, masked to one byte.
     */
    private void setAccessSelectText(int pos) {
        RFIDManager.getInstance().getHelper().cancelAccessEpcMatch();
        String epc = mAccessList.get(pos);
        selectedEpc = epc;
        targetTag.setText(selectedEpc);
        String strEPC = selectedEpc.toUpperCase();
        String[] strArray = StringTool.stringToStringArray(strEPC, 2);
        byte[] btAryEpc = StringTool.stringArrayToByteArray(strArray, strArray.length);
        RFIDManager.getInstance().getHelper().setAccessEpcMatch((byte) (btAryEpc.length & 0xFF), btAryEpc);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume and removed in onPause, so replies only reach this screen
        // while it is in front.
        RFIDManager.getInstance().getHelper().registerReaderCall(mReaderCall);
        byte btOutputPower = 12;
        RFIDManager.getInstance().getHelper().setOutputAllPower(btOutputPower);
    }

    @Override
    protected void onPause() {
        super.onPause();
        RFIDManager.getInstance().getHelper().unregisterReaderCall();
    }

    /**
     * Starts a fresh search: clears the earlier results, the target and lock, so a stale tag
     * cannot be written after a new inventory.
     */
    public void startInventory() {
        data.clear();
        mAccessList.clear();
        selectedEpc = "";
        lock = false;
        byte nRepeat = 2;
        RFIDManager.getInstance().getHelper().realTimeInventory(nRepeat);
    }

    private final ReaderCall mReaderCall = new ReaderCall() {
        @Override
        public void onSuccess(byte cmd, DataParameter data) throws RemoteException {
            // Each reply is handled on the UI thread and skipped once the activity is destroyed,
            // since it touches views and shared lists.
            if (!isDestroyed()) {
                runOnUiThread(() -> {
                    switch (cmd) {
                        case (byte) 0x82:
                            // Records success against the stored EPC and resets state, then closes
                            // the screen.
                            writeOperating(true);
                            finish();
                            break;
                        case (byte) 0x89:
                        case (byte) 0x8B:
                            if (!isDestroyed()) {
                                runOnUiThread(() -> {
                                    if (!isDestroyed()) {
                                        // With more than one distinct tag, or none, no target is
                                        // set and the user must search again; only a single tag is
                                        // taken as target.
                                        if (mAccessList.size() > 1) {
                                            Toast.makeText(mContext, "檢索標籤數量過多，請重新檢索。", Toast.LENGTH_SHORT).show();
                                        } else if (mAccessList.size() == 0) {
                                            Toast.makeText(mContext, "檢索標籤數量：" + mAccessList.size() + "，請重新檢索。", Toast.LENGTH_SHORT).show();
                                        } else {
                                            setAccessSelectText(0);
                                        }
                                    }
                                });
                            }
                            break;
                        case (byte) 0x85:
                            // Only this success lets the hardware keys write (see onKeyDown).
                            lock = true;
                            Toast.makeText(mContext, "設置完成，可以寫入epc。", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }
                });
            }
        }

        @Override
        public void onTag(byte cmd, byte state, DataParameter data) throws RemoteException {
            if (!isDestroyed()) {
                runOnUiThread(() -> {
                    switch (cmd) {
                        case (byte) 0x89:
                        case (byte) 0x8B:
                            if (!isDestroyed()) {
                                runOnUiThread(() -> {
                                    // Only reads reported with state 1 are kept. Spaces are
                                    // stripped from the EPC, and the set's add result is false for
                                    // a repeat, so each tag enters mAccessList once.
                                    if (state == 1) {
                                        String tag = data.getString("tag_epc");
                                        String epc = tag.replace(" ", "");
                                        boolean add = WriteEpcDetailsActivity.this.data.add(epc);
                                        if (add) {
                                            mAccessList.add(epc);
                                        }
                                    }
                                });
                            }
                            break;
                        default:
                            break;
                    }
                });
            }
        }

        @Override
        public void onFiled(byte cmd, byte error, String msg) throws RemoteException {
            if (!isDestroyed()) {
                runOnUiThread(() -> {
                    switch (cmd) {
                        case (byte) 0x82:
                            // A failed write clears the target, so the user has to search again
                            // before retrying.
                            writeOperating(false);
                            break;
                        case (byte) 0x76:
                            // retry setting the output power, giving up after a few attempts
                            if (count > 3) {
                                count = 0;
                            } else {
                                byte btOutputPower = 12;
                                RFIDManager.getInstance().getHelper().setOutputAllPower(btOutputPower);
                                ++count;
                            }
                            break;
                        default:
                            break;
                    }
                });
            }
        }
    };

    @Override
    protected void onSuccessFromRequest(String body) {

    }

    @Override
    protected void onAdditionalFromRequest() {

    }

    /**
     * Ends a write attempt. Only on success, the stored ProductEPC whose code matches the EPC in
     * new_epc gets local status "VAILD", which makes WriteEpcListActivity refuse it afterwards. In
     * both cases lock, the tag lists and the target are cleared.
     */
    private void writeOperating(boolean state) {
        String epc = new_epc.getText().toString();
        if (state) {
            ProductEPC productEPC = DaoManager.getProductEPCHelper().findProductEPCByCode(epc);
            productEPC.setLocalStatus("VAILD");
            DaoManager.getProductEPCHelper().saveOrUpdate(productEPC);
        }
        lock = false;
        data.clear();
        mAccessList.clear();
        targetTag.setText("無標籤");
        Toast.makeText(mContext, state ? "寫入成功。" : "寫入失敗，請重新檢索標籤。", Toast.LENGTH_SHORT).show();
        selectedEpc = "";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_write) {
            if (StringHelper.isBlank(selectedEpc)) {
                Toast.makeText(mContext, "未選中任何標籤", Toast.LENGTH_SHORT).show();
            } else {
                writeEpc();
            }
        }
        if (v.getId() == R.id.button_search_epc) {
            startInventory();
        }
    }

    /**
     * Sends the write request; the outcome arrives as a 0x82 reply in mReaderCall. Either parsing
     * failure shows a toast and returns before anything is sent.
     */
    private void writeEpc() {
        byte btMemBank = 0x01;
        byte btWordAdd = (byte) Integer.parseInt("02".toString());
        byte[] btAryPassWord = null;
        try {
            String strPassWord = "00000000".toUpperCase();
            String[] strArray = StringTool.stringToStringArray(strPassWord, 2);
            btAryPassWord = StringTool.stringArrayToByteArray(strArray, 4);
        } catch (Exception ex) {
            String toastStr = getResources().getString(R.string.param_password_error);
            Toast.makeText(this, toastStr, Toast.LENGTH_SHORT).show();
            return;
        }

        byte[] writeData = null;
        int nLen = 0;
        try {
            String strData = new_epc.getText().toString();
            String strEPC = strData.toUpperCase();
            String[] strArray = StringTool.stringToStringArray(strEPC, 2);
            writeData = StringTool.stringArrayToByteArray(strArray, strArray.length);
            // The word count rounds an odd number of pieces up: 12 pieces give 6 + 0 = 6, 5 pieces
            // give 2 + 1 = 3.
            nLen = strArray.length / 2 + strArray.length % 2;
        } catch (Exception ex) {
            LogUtil.getStackMsg(ex);
            String toastStr = getResources().getString(R.string.param_data_error);
            Toast.makeText(this, toastStr, Toast.LENGTH_SHORT).show();
            return;
        }
        byte btWordCnt = (byte) (nLen & 0xFF);
        RFIDManager.getInstance().getHelper().writeTag(btAryPassWord, btMemBank, btWordAdd, btWordCnt, writeData);
    }

    /**
     * Leaves at once, setting output power to 30, when no target is set; otherwise asks first, and
     * a yes clears the target and lists before doing the same.
     */
    private void backActivityOrShowDialog() {
        if (StringHelper.isBlank(selectedEpc)) {
            byte btOutputPower = 30;
            RFIDManager.getInstance().getHelper().setOutputAllPower(btOutputPower);
            AppManager.getAppManager().finishActivity();
        } else {
            AlertDialog confirmDialog = new AlertDialog.Builder(mContext)
                    .setTitle("已設置好Epc，是否放棄寫入並退出?")
                    .setPositiveButton(getResources().getString(R.string.general_yes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    data.clear();
                                    mAccessList.clear();
                                    targetTag.setText("無標籤");
                                    WriteEpcDetailsActivity.this.selectedEpc = "";
                                    byte btOutputPower = 30;
                                    RFIDManager.getInstance().getHelper().setOutputAllPower(btOutputPower);
                                    AppManager.getAppManager().finishActivity();
                                }
                            }).setNegativeButton(getResources().getString(R.string.general_no),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create();
            confirmDialog.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backActivityOrShowDialog();
            return true;
        }
        // Hardware keys 188 and 288 start an inventory while lock is false and write once it is
        // true. startInventory clears lock, so one press never does both.
        if (keyCode == 188 || keyCode == 288) {
            if (!lock) {
                startInventory();
            }
            if (lock) {
                writeEpc();
            }
        }
        // Only the back key is consumed; other keys, 188 and 288 included, also go to the default
        // handling.
        return super.onKeyDown(keyCode, event);
    }
}
