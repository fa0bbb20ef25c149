/*
 * Home screen of the app. It connects the RFID reader when created and disconnects it when
 * destroyed, so the connection lasts as long as this activity. Its other methods open the feature
 * screens or run a product data update. The result of that update is shown as a toast.
 */
package one.widebox.wbinventory.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Toast;

import com.sunmi.rfid.RFIDManager;

import one.widebox.wbinventory.R;
import one.widebox.wbinventory.components.AppManager;
import one.widebox.wbinventory.db.DaoManager;
import one.widebox.wbinventory.entities.ConfigParam;
import one.widebox.wbinventory.webservice.WebServiceClient;

public class MainActivity extends ProtectedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AppManager.getAppManager().addActivity(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.app_name);
        }
        RFIDManager.getInstance().setPrintLog(true);
        RFIDManager.getInstance().connect(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the connect call in onCreate.
        RFIDManager.getInstance().disconnect();
    }

    @Override
    protected void onSuccessFromRequest(String param) {
        DaoManager.getAppHelper().saveOrUpdate(null);
        Toast.makeText(this, getText(R.string.info_oper_success), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onAdditionalFromRequest() {
        Toast.makeText(this, getText(R.string.info_oper_fail), Toast.LENGTH_SHORT).show();
    }


    /**
     * These handlers take a View so the layout can bind them by name through android:onClick.
     */
    public void onOpenInventoryActivity(View view) {
        startActivity(new Intent(this, InventoryActivity.class));
    }

    public void onOpenStockActivity(View view) {
        startActivity(new Intent(this, StockActivity.class));
    }

    public void onOpenWriteEpcActivity(View view) {
        startActivity(new Intent(this, WriteEpcActivity.class));
    }



    public void onOpenSalesActivity(View view) {
        startActivity(new Intent(this, SalesActivity.class));
    }

    public void onOpenChangeWarehouseActivity(View view) {
        startActivity(new Intent(this, ChangeWarehouseActivity.class));
    }


    /**
     * Requests products changed since the stored last-update time and shows a progress dialog
     * meanwhile. The result arrives through the inherited handler.
     */
    public void onUpdateData(View view) {
        showProgressDialog();
        WebServiceClient serviceClient = new WebServiceClient();
        ConfigParam configParam = DaoManager.getAppHelper().findConfigParam();

        serviceClient.listProductPost(configParam.getLastUpdateTime(), handler);
    }

}
