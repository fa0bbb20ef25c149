package one.widebox.wbinventory;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.sunmi.rfid.RFIDManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import inventoryserver.InventoryServer;
import one.widebox.wbinventory.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts the app as the launcher does, with the inventory server stand-in on loopback
 * (loaded with the sample data) and an empty reader field.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected InventoryServer server;
    private HttpServer fixedReply;

    @Before
    public void startServer() throws Exception {
        server = InventoryServer.start(0, InventoryServer.class.getResourceAsStream("sample-data.json"));
        useServer(server.baseUrl());
        RFIDManager.getInstance().getHelper().reset();
    }

    @After
    public void stopServer() {
        server.stop();
        if (fixedReply != null) {
            fixedReply.stop(0);
        }
    }

    private void useServer(String baseUrl) {
        RuntimeEnvironment.getApplication().getSharedPreferences("wbinventory", Context.MODE_PRIVATE).edit()
                .putString("server_url", baseUrl + "/wbinventorydemo/api").commit();
    }

    /** Points the app from now on at a server on loopback that answers every post with this body. */
    protected void replyAlways(String body) throws IOException {
        if (fixedReply != null) {
            fixedReply.stop(0);
        }
        fixedReply = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        fixedReply.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        fixedReply.start();
        useServer("http://127.0.0.1:" + fixedReply.getAddress().getPort());
    }

    protected MainActivity startApp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return (MainActivity) Robolectric.buildActivity(type, launch).setup().get();
    }

    /** Opens the screen that {@code from} has just started, checking its class. */
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        return open(from, type).get();
    }

    /** Like next, but hands back the controller so the screen can be paused and resumed. */
    protected <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the reader's and okhttp's threads answer until the condition holds. */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected String toast() {
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clicks a view; toasts shown before are forgotten, so toast() tells what the click did. */
    protected void click(Activity activity, int id) {
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        idle();
    }

    protected AlertDialog dialog() {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return (AlertDialog) dialog;
    }

    protected void press(int button) {
        ShadowToast.reset();
        dialog().getButton(button).performClick();
        idle();
    }

    protected String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Updates data from the main screen and waits for the success toast. */
    protected MainActivity startAndUpdate() throws Exception {
        MainActivity main = startApp();
        click(main, R.id.button_update_data);
        waitForToast(text(R.string.info_oper_success));
        return main;
    }

    /** Lays the list out and returns the row at that position. */
    protected View row(RecyclerView list, int position) {
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    /** Each row's texts in the given views, joined by spaces. */
    protected List<String> rows(RecyclerView list, int... ids) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View item = row(list, i);
            StringBuilder line = new StringBuilder();
            for (int id : ids) {
                line.append(line.length() == 0 ? "" : " ").append(((TextView) item.findViewById(id)).getText());
            }
            rows.add(line.toString());
        }
        return rows;
    }
}
