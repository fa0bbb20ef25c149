/*
 * Tests the main screen's update-data button against the server field and the local store, using
 * helpers inherited from AppTest. A good update must fill the store, stamp the update time and
 * feed the stock screen; a failed or unreadable reply must give the failure toast and leave the
 * stamp unset. The last test sends codes straight to the main activity's handler to check which
 * toast or dialog each one yields.
 */
package one.widebox.wbinventory;

import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;

import java.util.Date;

import one.widebox.wbinventory.activity.MainActivity;
import one.widebox.wbinventory.activity.StockActivity;
import one.widebox.wbinventory.db.DaoManager;
import one.widebox.wbinventory.internal.DialogFragmentHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class UpdateDataTest extends AppTest {

    @Test
    public void updateFillsTheStoreAndStampsTheTime() throws Exception {
        MainActivity main = startApp();
        // A fresh app has no stamp yet, so the later non-null check proves that this update wrote
        // it.
        assertNull(DaoManager.getAppHelper().findConfigParam().getLastUpdateTime());
        // Taken before the click, so a stamp written during the update must be at or after it.
        long before = System.currentTimeMillis();
        click(main, R.id.button_update_data);
        waitForToast(text(R.string.info_oper_success));
        Date stamped = DaoManager.getAppHelper().findConfigParam().getLastUpdateTime();
        assertNotNull(stamped);
        assertTrue(stamped.getTime() >= before);
        // Eight EPCs and three locations must match the data the server field is started with.
        assertEquals(8, (int) DaoManager.getProductEPCHelper().count());
        assertEquals(3, DaoManager.getLocationHelper().listLocation().size());

        click(main, R.id.button_stock);
        StockActivity stock = next(main, StockActivity.class);
        RecyclerView list = stock.findViewById(R.id.recyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void failedUpdatesGiveTheFailureToastAndStampNoTime() throws Exception {
        MainActivity main = startApp();
        // With the server stopped the request cannot be answered, so the failure toast must appear
        // and no time is stamped.
        server.stop();
        click(main, R.id.button_update_data);
        waitForToast(text(R.string.info_oper_fail));
        assertNull(DaoManager.getAppHelper().findConfigParam().getLastUpdateTime());

        // a reply that says success but carries no data, or data that can't be read, stores nothing
        String unreadable = "{\"productResponseDtos\":\"[{\",\"productEPCResponseDtos\":\"[]\",\"locationResponseDtos\":\"[]\"}";
        // The first reply has code 0 but no data. In the second, productResponseDtos is the string
        // "[{" rather than a list, so it can't be read. Each must still fail and leave the stamp
        // null.
        for (String reply : new String[] {"{\"code\":0}", "{\"code\":0,\"data\":" + unreadable + "}"}) {
            replyAlways(reply);
            click(main, R.id.button_update_data);
            waitForToast(text(R.string.info_oper_fail));
            assertNull(DaoManager.getAppHelper().findConfigParam().getLastUpdateTime());
        }
    }

    @Test
    public void replyCodesShowTheirMessages() throws Exception {
        MainActivity main = startApp();
        // Each message carries only a what code: 4002 has its own text, 500 gets the network error
        // text plus the code, and an unlisted code such as 7 gets the failure text plus the code.
        main.handler.sendMessage(Message.obtain(null, 4002));
        assertEquals(text(R.string.app_4002), toast());
        main.handler.sendMessage(Message.obtain(null, 500));
        assertEquals(text(R.string.general_network_errors) + " (500)", toast());
        main.handler.sendMessage(Message.obtain(null, 7));
        assertEquals(text(R.string.info_oper_fail) + " (7)", toast());

        main.handler.sendMessage(Message.obtain(null, 5003));
        // 5003 opens a confirm dialog instead of a toast, so the pending fragment transaction must
        // run before the fragment is looked up by its tag.
        idle();
        DialogFragment confirm = (DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag(DialogFragmentHelper.CONFIRM_DIALOG_TAG);
        assertNotNull(confirm);
        TextView message = confirm.getDialog().findViewById(android.R.id.message);
        assertEquals(text(R.string.app_5003), message.getText().toString());
        assertTrue(confirm.getDialog() instanceof AlertDialog);
    }
}
