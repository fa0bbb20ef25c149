package one.widebox.wbinventory;

import android.Manifest;
import android.app.Activity;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import one.widebox.wbinventory.activity.ChangeWarehouseActivity;
import one.widebox.wbinventory.activity.InventoryActivity;
import one.widebox.wbinventory.activity.MainActivity;
import one.widebox.wbinventory.activity.SalesActivity;
import one.widebox.wbinventory.activity.StockActivity;
import one.widebox.wbinventory.activity.WriteEpcActivity;
import one.widebox.wbinventory.internal.DeviceInfoHelper;
import one.widebox.wbinventory.internal.MyApplication;
import one.widebox.wbinventory.internal.PermissionsLogUtils;
import one.widebox.wbinventory.internal.RssiUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    @Test
    public void startsOnTheMainScreenAndOpensEachScreen() throws Exception {
        MainActivity main = startApp();
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertEquals(text(R.string.app_name), main.getSupportActionBar().getTitle().toString());

        int[] buttons = {R.id.button_inventory, R.id.button_stock, R.id.button_write_epc,
                R.id.button_sales, R.id.button_change_warehouse};
        Class<?>[] screens = {InventoryActivity.class, StockActivity.class, WriteEpcActivity.class,
                SalesActivity.class, ChangeWarehouseActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            Button button = main.findViewById(buttons[i]);
            assertFalse(button.getText().toString().isEmpty());
            button.performClick();
            Activity screen = next(main, screens[i].asSubclass(Activity.class));
            assertFalse(screen.isFinishing());
        }
    }

    @Test
    public void publicHelpersAskOnlyForMissingPermissionsAndReadTheApp() throws Exception {
        MainActivity main = startApp();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        main.permissionVerification(new String[]{Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_WIFI_STATE});
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_WIFI_STATE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        assertTrue(PermissionsLogUtils.checkPermissions(main, Manifest.permission.READ_PHONE_STATE));
        assertFalse(PermissionsLogUtils.checkPermissions(main, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_WIFI_STATE));
        assertEquals("1.0", DeviceInfoHelper.getVersionName(main));
        assertEquals(10.0, RssiUtils.getDistance(-75), 1e-9);
    }
}
