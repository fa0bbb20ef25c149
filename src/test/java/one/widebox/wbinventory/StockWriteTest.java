/*
 * Robolectric tests that drive the stock screens and the EPC-writing screens from the main screen,
 * checking the rows, toasts, the local store, the RFID reader's field of tags and the server's EPC
 * status. The stock tests list, filter, inspect and delete products. The write tests go through
 * openUnwrittenEpc, which also fills the products and epcList fields. The upload test later uses
 * those fields to resume the EPC list and to click submit on the product screen, so it depends on
 * that helper running first.
 */
package one.widebox.wbinventory;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.sunmi.rfid.RFIDManager;
import com.sunmi.rfid.ReaderHelper;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

import one.widebox.wbinventory.activity.DetailsActivity;
import one.widebox.wbinventory.activity.MainActivity;
import one.widebox.wbinventory.activity.StockActivity;
import one.widebox.wbinventory.activity.WriteEpcActivity;
import one.widebox.wbinventory.activity.WriteEpcDetailsActivity;
import one.widebox.wbinventory.activity.WriteEpcListActivity;
import one.widebox.wbinventory.db.DaoManager;
import one.widebox.wbinventory.entities.ProductEPC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StockWriteTest extends AppTest {

    /**
     * A1 to A3 and B1 to B4 each add four hex digits to this 20-digit prefix, giving 24-digit
     * codes of the same length as BLANK.
     */
    private static final String EPC = "E2801170000002100000";
    private static final String A1 = EPC + "A001", A2 = EPC + "A002", A3 = EPC + "A003";
    private static final String B1 = EPC + "B001", B2 = EPC + "B002", B3 = EPC + "B003", B4 = EPC + "B004";
    private static final String BLANK = "E20000170000000000000099";

    /**
     * These are set only by openUnwrittenEpc. epcList is kept as a controller so that a test can
     * pause and resume the list screen.
     */
    private WriteEpcActivity products;
    private ActivityController<WriteEpcListActivity> epcList;

    @Test
    public void stockListsCountsFiltersByNameAndShowsEpcStatuses() throws Exception {
        MainActivity main = startAndUpdate();
        click(main, R.id.button_stock);
        StockActivity stock = next(main, StockActivity.class);
        RecyclerView list = stock.findViewById(R.id.recyclerView);
        // Each expected string is a row's SKU, name and status text, and the last number is that
        // product's EPC count.
        assertEquals(Arrays.asList("TS-001 純棉T恤 3", "BG-002 Canvas Tote Bag 3", "BT-003 保溫水壺 2"),
                rows(list, R.id.sku_text, R.id.name_text, R.id.status_text));

        ((EditText) stock.findViewById(R.id.search_wine)).setText("tote");
        // Typing "tote" still matches "Canvas Tote Bag", so the filter ignores case.
        assertEquals(Collections.singletonList("BG-002 Canvas Tote Bag 3"),
                rows(list, R.id.sku_text, R.id.name_text, R.id.status_text));

        // One sold EPC and one with no local status, beside the valid and the unwritten ones.
        ProductEPC sold = DaoManager.getProductEPCHelper().findProductEPCByCode(B2);
        sold.setStatus("SOLD");
        sold.setLocalStatus("SOLD");
        DaoManager.getProductEPCHelper().saveOrUpdate(sold);
        ProductEPC unknown = new ProductEPC();
        unknown.setId(109L);
        unknown.setProductId(2L);
        unknown.setCode(B4);
        // This EPC gets a server status but no local status, and the assertion below expects it to
        // show as 無效, not 有效.
        unknown.setStatus("VAILD");
        DaoManager.getProductEPCHelper().saveOrUpdate(unknown);

        // Row 0 is BG-002 here because the "tote" filter is still applied.
        row(list, 0).performClick();
        DetailsActivity details = next(stock, DetailsActivity.class);
        assertEquals(Arrays.asList(B1 + " 有效", B2 + " 已出售", B3 + " 未寫入", B4 + " 無效"),
                rows(details.findViewById(R.id.recyclerView), R.id.sku_text, R.id.status_text));
    }

    @Test
    public void stockDeleteEmptiesTheListAndTheStore() throws Exception {
        MainActivity main = startAndUpdate();
        click(main, R.id.button_stock);
        StockActivity stock = next(main, StockActivity.class);
        shadowOf(stock).clickMenuItem(R.id.menu_delete);
        press(DialogInterface.BUTTON_POSITIVE);
        // Deleting must empty both the visible list and the store, meaning the products and every
        // EPC row.
        assertTrue(rows(stock.findViewById(R.id.recyclerView), R.id.sku_text).isEmpty());
        assertTrue(DaoManager.getProductHelper().listAllProduct().isEmpty());
        assertEquals(0, (int) DaoManager.getProductEPCHelper().count());
    }

    @Test
    public void searchRefusesNoTagAndTwoTags() throws Exception {
        WriteEpcDetailsActivity details = openUnwrittenEpc();
        // The reader's field is empty, so the search reports zero tags.
        click(details, R.id.button_search_epc);
        waitForToast("檢索標籤數量：0，請重新檢索。");

        ReaderHelper reader = RFIDManager.getInstance().getHelper();
        reader.putTag(BLANK);
        click(details, R.id.button_search_epc);
        waitForToast("設置完成，可以寫入epc。");
        // B1 is added beside BLANK, so the next search sees two tags and refuses.
        reader.putTag(B1);
        click(details, R.id.button_search_epc);
        waitForToast("檢索標籤數量過多，請重新檢索。");
        click(details, R.id.button_write);
        // A failed search leaves no selected target tag, so the write is refused.
        assertEquals("未選中任何標籤", toast());

        // the scan key now searches again instead of writing onto the tag set up before
        details.onKeyDown(188, new KeyEvent(KeyEvent.ACTION_DOWN, 188));
        // awaitIdle waits until the reader has answered every command already sent. Only then does
        // checking the field show that nothing was written.
        reader.awaitIdle();
        idle();
        // Both tags are still in the field unchanged, and A3 is still NEW locally.
        assertEquals(Arrays.asList(BLANK, B1), reader.tags());
        assertEquals("NEW", DaoManager.getProductEPCHelper().findProductEPCByCode(A3).getLocalStatus());
    }

    @Test
    public void writeOneBlankTagMarksItWrittenAndUploadsIt() throws Exception {
        WriteEpcDetailsActivity details = openUnwrittenEpc();
        ReaderHelper reader = RFIDManager.getInstance().getHelper();
        reader.putTag(BLANK);
        click(details, R.id.button_search_epc);
        waitForToast("設置完成，可以寫入epc。");
        // With exactly one tag in the field, that tag becomes the target shown on screen.
        assertEquals(BLANK, ((TextView) details.findViewById(R.id.target_tag)).getText().toString());

        click(details, R.id.button_write);
        waitFor(details::isFinishing);
        reader.awaitIdle();
        // The write replaced BLANK's EPC with A3, so the field now holds only A3.
        assertEquals(Collections.singletonList(A3), reader.tags());
        assertEquals("VAILD", DaoManager.getProductEPCHelper().findProductEPCByCode(A3).getLocalStatus());

        // Back on the list, as when the details screen closes.
        epcList.pause().resume();
        RecyclerView list = epcList.get().findViewById(R.id.recyclerView);
        // The third row, A3, now shows as written after the list resumes.
        assertEquals(A3 + " 已寫入", rows(list, R.id.epc_text, R.id.status_text).get(2));
        row(list, 2).performClick();
        assertEquals("已寫入，請選擇其他標籤。", toast());
        // Clicking a written EPC only shows a toast and opens no screen.
        assertNull(shadowOf(epcList.get()).getNextStartedActivity());

        // The local write has not reached the server yet; only submit uploads it.
        assertEquals("NEW", server.status(A3));
        shadowOf(products).clickMenuItem(R.id.menu_submit);
        waitForToast("上載成功");
        assertEquals("VAILD", server.status(A3));
        // A second submit finds nothing left to upload, so uploaded EPCs no longer count as
        // pending.
        shadowOf(products).clickMenuItem(R.id.menu_submit);
        assertEquals("無標籤上載", toast());
    }

    /** Main -> write -> first product -> its unwritten EPC (A003), checking the list on the way. */
    private WriteEpcDetailsActivity openUnwrittenEpc() throws Exception {
        MainActivity main = startAndUpdate();
        click(main, R.id.button_write_epc);
        products = next(main, WriteEpcActivity.class);
        RecyclerView productList = products.findViewById(R.id.recyclerView);
        assertEquals("純棉T恤", rows(productList, R.id.name_text).get(0));
        row(productList, 0).performClick();
        // This uses open rather than next so that the list's controller is kept in epcList.
        epcList = open(products, WriteEpcListActivity.class);
        RecyclerView list = epcList.get().findViewById(R.id.recyclerView);
        assertEquals(Arrays.asList(A1 + " 已寫入", A2 + " 已寫入", A3 + " 未寫入"),
                rows(list, R.id.epc_text, R.id.status_text));
        row(list, 2).performClick();
        WriteEpcDetailsActivity details = next(epcList.get(), WriteEpcDetailsActivity.class);
        // The details screen receives the EPC to write in the "new_epc" extra.
        assertEquals(A3, details.getIntent().getStringExtra("new_epc"));
        return details;
    }
}
