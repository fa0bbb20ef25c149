package com.sunmi.rfid;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Sunmi UHF reader SDK (the SDK and its reader only exist on the handheld): a
 * simulated reader. Tests place tags with getHelper().putTag and raise the device's broadcasts
 * with loseConnection and lowBattery.
 */
public class RFIDManager {

    private static final RFIDManager INSTANCE = new RFIDManager();

    private final ReaderHelper helper = new ReaderHelper(this);
    private Context context;
    private boolean connected;
    private volatile boolean printLog;

    private RFIDManager() {
    }

    public static RFIDManager getInstance() {
        return INSTANCE;
    }

    /** When on, commands and answers are printed to System.out. */
    public void setPrintLog(boolean printLog) {
        this.printLog = printLog;
    }

    /** Keeps the context (used for the device's broadcasts) and marks the reader connected. */
    public synchronized void connect(Context context) {
        this.context = context;
        connected = true;
    }

    public synchronized void disconnect() {
        context = null;
        connected = false;
    }

    public ReaderHelper getHelper() {
        return helper;
    }

    // Test-facing members.

    public synchronized boolean isConnected() {
        return connected;
    }

    /** Marks the reader not connected and sends "com.sunmi.rfid.onLostConnect" through the context. */
    public void loseConnection() {
        Context target;
        synchronized (this) {
            connected = false;
            target = context;
        }
        if (target != null) {
            target.sendBroadcast(new Intent("com.sunmi.rfid.onLostConnect"));
        }
    }

    /** Sends "com.sunmi.rfid.batteryLowElec" with byte extra "battery_remaining_percent". */
    public void lowBattery(int percent) {
        Context target;
        synchronized (this) {
            target = context;
        }
        if (target != null) {
            Intent intent = new Intent("com.sunmi.rfid.batteryLowElec");
            intent.putExtra("battery_remaining_percent", (byte) percent);
            target.sendBroadcast(intent);
        }
    }

    void log(String message) {
        if (printLog) {
            System.out.println("RFIDManager: " + message);
        }
    }
}
