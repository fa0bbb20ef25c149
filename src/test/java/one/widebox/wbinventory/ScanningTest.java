package one.widebox.wbinventory;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.sunmi.rfid.RFIDManager;
import com.sunmi.rfid.ReaderHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import one.widebox.wbinventory.activity.ChangeWarehouseActivity;
import one.widebox.wbinventory.activity.DetailsActivity;
import one.widebox.wbinventory.activity.InventoryActivity;
import one.widebox.wbinventory.activity.MainActivity;
import one.widebox.wbinventory.activity.SalesActivity;
import one.widebox.wbinventory.db.DaoManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The scanning screens, each opened from the main screen after an update, with two known tags of
 * one product, one of another and one unknown tag in the reader's field.
 */
public class ScanningTest extends AppTest {

    private static final String A1 = "E2801170000002100000A001";
    private static final String A2 = "E2801170000002100000A002";
    private static final String A3 = "E2801170000002100000A003";
    private static final String B2 = "E2801170000002100000B002";
    private static final String UNKNOWN = "E2801170000002100000FFFF";
    private static final List<String> SCANNED_ROWS = Arrays.asList("BG-002 1", "TS-001 2", "無記錄 1");

    private final ReaderHelper reader = RFIDManager.getInstance().getHelper();

    private void placeTags() {
        reader.putTag("E2 80 11 70 00 00 02 10 00 00 A0 01");
        reader.putTag(A1);
        reader.putTag(A2);
        reader.putTag(B2);
        reader.putTag(UNKNOWN);
    }

    private String total(Activity screen) {
        MenuItem item = ReflectionHelpers.getField(screen, "menu_statistics");
        return item.getTitle().toString();
    }

    private RecyclerView list(Activity screen) {
        return screen.findViewById(R.id.recyclerView);
    }

    /** Opens a scanning screen from the main one and confirms its update prompt. */
    private <T extends Activity> T openAndUpdate(MainActivity main, int button, Class<T> type) {
        placeTags();
        click(main, button);
        T screen = next(main, type);
        press(DialogInterface.BUTTON_POSITIVE);
        waitForToast(text(R.string.info_oper_success));
        return screen;
    }

    /**
     * Scans until that many distinct tags are counted, checks that submitting is refused meanwhile,
     * then stops and lets the last round end.
     */
    private void scan(Activity screen, int tags, int submit, String refusal) {
        click(screen, R.id.startstop);
        waitFor(() -> total(screen).equals("總數：" + tags));
        click(screen, submit);
        assertEquals(refusal, toast());
        click(screen, R.id.startstop);
        reader.awaitIdle();
        idle();
    }

    private NetworkInfo connected;

    private void network(boolean on) {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connected == null) {
            connected = network.getActiveNetworkInfo();
        }
        shadowOf(network).setActiveNetworkInfo(on ? connected : null);
    }

    private void pickFirstWarehouse(Activity screen) {
        click(screen, R.id.button_warehouse);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("WH-A", ((TextView) screen.findViewById(R.id.selected_warehouse)).getText().toString());
    }

    @Test
    public void inventoryCountsGroupsFiltersAndSubmits() throws Exception {
        MainActivity main = startAndUpdate();
        placeTags();
        click(main, R.id.button_inventory);
        InventoryActivity inventory = next(main, InventoryActivity.class);
        press(DialogInterface.BUTTON_NEGATIVE);

        inventory.onKeyDown(188, new KeyEvent(KeyEvent.ACTION_DOWN, 188));
        waitFor(() -> total(inventory).equals("總數：4"));
        click(inventory, R.id.submit_stop);
        assertEquals("請先停止盤點，再提交盤點", toast());
        RFIDManager.getInstance().loseConnection();
        assertEquals(text(R.string.rfid_please_check_device_connect), toast());
        RFIDManager.getInstance().lowBattery(15);
        assertEquals(text(R.string.rfid_low_power_hint) + "(15%)", toast());
        click(inventory, R.id.startstop);
        reader.awaitIdle();
        idle();

        RecyclerView rows = list(inventory);
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals(SCANNED_ROWS, rows(rows, R.id.sku_text, R.id.status_text));
        shadowOf(inventory).clickMenuItem(R.id.menu_select);
        assertEquals("總數：3", total(inventory));
        assertEquals(2, rows.getAdapter().getItemCount());
        shadowOf(inventory).clickMenuItem(R.id.menu_select);
        assertEquals("總數：4", total(inventory));

        row(rows, 0).performClick();
        DetailsActivity details = next(inventory, DetailsActivity.class);
        assertEquals(1, list(details).getAdapter().getItemCount());

        click(inventory, R.id.submit_stop);
        assertEquals("未選擇倉庫", toast());
        pickFirstWarehouse(inventory);
        click(inventory, R.id.submit_stop);
        waitForToast(text(R.string.info_oper_success));
        assertEquals(1, server.stocktakings().size());
        assertEquals(new HashSet<>(Arrays.asList(A1, A2, B2)), new HashSet<>(server.stocktakings().get(0)));

        // the reader is back; the same shelf again is a new count, not added to the submitted one
        RFIDManager.getInstance().connect(inventory);
        scan(inventory, 4, R.id.submit_stop, "請先停止盤點，再提交盤點");
        assertEquals(SCANNED_ROWS, rows(rows, R.id.sku_text, R.id.status_text));
        pickFirstWarehouse(inventory);
        click(inventory, R.id.submit_stop);
        waitForToast(text(R.string.info_oper_success));
        assertEquals(2, server.stocktakings().size());
        assertEquals(3, server.stocktakings().get(1).size());
    }

    @Test
    public void inventoryForcesTheUpdateOnAFirstRunThenFiltersAndSubmits() throws Exception {
        MainActivity main = startApp();
        reader.putTag(A1);
        reader.putTag(A2);
        reader.putTag(B2);
        click(main, R.id.button_inventory);
        InventoryActivity inventory = next(main, InventoryActivity.class);
        AlertDialog prompt = dialog();
        assertEquals(View.GONE, prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // with no network the prompt comes back, so the update can be tried again
        network(false);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(text(R.string.general_network_errors), toast());
        assertTrue(prompt.isShowing());
        network(true);
        press(DialogInterface.BUTTON_POSITIVE);
        waitForToast(text(R.string.info_oper_success));
        assertEquals(8, (int) DaoManager.getProductEPCHelper().count());

        shadowOf(inventory).clickMenuItem(R.id.menu_select);
        assertEquals(0, list(inventory).getAdapter().getItemCount());
        scan(inventory, 3, R.id.submit_stop, "請先停止盤點，再提交盤點");
        assertEquals(Arrays.asList("BG-002 1", "TS-001 2"), rows(list(inventory), R.id.sku_text, R.id.status_text));

        pickFirstWarehouse(inventory);
        click(inventory, R.id.submit_stop);
        waitForToast(text(R.string.info_oper_success));
        assertEquals(new HashSet<>(Arrays.asList(A1, A2, B2)), new HashSet<>(server.stocktakings().get(0)));
    }

    @Test
    public void salesUpdatesThenMarksTheScannedTagsSold() throws Exception {
        SalesActivity sales = openAndUpdate(startAndUpdate(), R.id.button_sales, SalesActivity.class);
        scan(sales, 4, R.id.submitstop, "請先停止檢索，再提交售出商品");

        network(false);
        click(sales, R.id.submitstop);
        assertEquals(text(R.string.general_network_errors), toast());
        assertEquals("VAILD", server.status(A1));

        network(true);
        click(sales, R.id.submitstop);
        waitForToast(text(R.string.info_oper_success));
        assertEquals("SOLD", server.status(A1));
        assertEquals("SOLD", server.status(A2));
        assertEquals("SOLD", server.status(B2));
        assertEquals("NEW", server.status(A3));

        // the same shelf with one tag more is a new list
        reader.putTag(A3);
        scan(sales, 5, R.id.submitstop, "請先停止檢索，再提交售出商品");
        assertEquals(Arrays.asList("BG-002 1", "TS-001 3", "無記錄 1"), rows(list(sales), R.id.sku_text, R.id.status_text));
    }

    @Test
    public void changeWarehouseMovesTheScannedTagsAndDownloadsAgain() throws Exception {
        ChangeWarehouseActivity change = openAndUpdate(startApp(), R.id.button_change_warehouse,
                ChangeWarehouseActivity.class);
        scan(change, 4, R.id.submit_stop, "請先停止盤點，再提交盤點");
        click(change, R.id.submit_stop);
        assertEquals("未選擇倉庫", toast());

        pickFirstWarehouse(change);
        click(change, R.id.submit_stop);
        waitFor(() -> Long.valueOf(1).equals(DaoManager.getProductEPCHelper().findProductEPCByCode(B2).getLocationId()));
        assertEquals(Long.valueOf(1), server.locationId(B2));
        assertEquals("主倉庫", server.locationText(B2));
        assertEquals("主倉庫", DaoManager.getProductEPCHelper().findProductEPCByCode(B2).getLocationText());
        assertTrue(server.locationId(UNKNOWN) == null);

        reader.putTag(A3);
        scan(change, 5, R.id.submit_stop, "請先停止盤點，再提交盤點");
        assertEquals(Arrays.asList("BG-002 1", "TS-001 3", "無記錄 1"), rows(list(change), R.id.sku_text, R.id.status_text));
        // the warehouse of the last move is not taken again unasked
        click(change, R.id.submit_stop);
        assertEquals("未選擇倉庫", toast());
    }

    @Test
    public void backOnTheUpdatePromptKeepsTheStoredDataAndAllowsScanning() throws Exception {
        MainActivity main = startAndUpdate();
        placeTags();
        int[] buttons = {R.id.button_inventory, R.id.button_sales, R.id.button_change_warehouse};
        Class<?>[] screens = {InventoryActivity.class, SalesActivity.class, ChangeWarehouseActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            click(main, buttons[i]);
            Activity screen = next(main, screens[i].asSubclass(Activity.class));
            AlertDialog prompt = dialog();
            prompt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            prompt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            idle();
            assertFalse(prompt.isShowing());
            click(screen, R.id.startstop);
            waitFor(() -> total(screen).equals("總數：4"));
            click(screen, R.id.startstop);
            reader.awaitIdle();
            idle();
        }
    }

    @Test
    public void submitsThatFailOrAreRefusedEndTheWait() throws Exception {
        MainActivity main = startAndUpdate();
        placeTags();
        click(main, R.id.button_change_warehouse);
        ChangeWarehouseActivity change = next(main, ChangeWarehouseActivity.class);
        press(DialogInterface.BUTTON_NEGATIVE);
        scan(change, 4, R.id.submit_stop, "請先停止盤點，再提交盤點");
        pickFirstWarehouse(change);
        server.stop();
        click(change, R.id.submit_stop);
        waitForToast(text(R.string.info_oper_fail));

        click(main, R.id.button_inventory);
        InventoryActivity inventory = next(main, InventoryActivity.class);
        press(DialogInterface.BUTTON_NEGATIVE);
        scan(inventory, 4, R.id.submit_stop, "請先停止盤點，再提交盤點");
        pickFirstWarehouse(inventory);
        click(inventory, R.id.submit_stop);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        replyAlways("{\"code\":4002}");
        click(change, R.id.submit_stop);
        waitForToast(text(R.string.app_4002));
    }

    @Test
    public void warehouseButtonWithNoLocationsStoredOpensNothing() throws Exception {
        MainActivity main = startApp();
        server.stop();
        click(main, R.id.button_inventory);
        InventoryActivity inventory = next(main, InventoryActivity.class);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        click(inventory, R.id.button_warehouse);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("未選擇", ((TextView) inventory.findViewById(R.id.selected_warehouse)).getText().toString());
    }
}
