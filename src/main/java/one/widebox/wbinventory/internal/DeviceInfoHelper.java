/*
 * Reads device and app details for the client and keeps the user's chosen language. The static
 * methods query the OS release, a device identifier, the app's version name and code, and the
 * Wi-Fi MAC address straight from system services. The instance side is a lazily built singleton
 * over the private "language" preferences file, through which getLanguage and setUserLanguage read
 * and write one string.
 */
package one.widebox.wbinventory.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.PermissionChecker;
import android.telephony.TelephonyManager;

public class DeviceInfoHelper {

    private final SharedPreferences mSharedPreferences;

    public DeviceInfoHelper(Context context) {
        mSharedPreferences = context.getSharedPreferences("language", Context.MODE_PRIVATE);
    }

    public final static String getRelease() {
        return Build.VERSION.RELEASE;
    }


    /**
     * From SDK 29 on, the id comes from ANDROID_ID. Below 29 it needs READ_PHONE_STATE: it tries
     * the telephony device id and falls back to ANDROID_ID when that is null. Without the
     * permission, the initial literal is returned unchanged.
     */
    public final static String getDeviceID(Context context) {
        String deviceId = "read_sync_stats";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (Build.VERSION.SDK_INT >= 29) {
            deviceId = Settings.System.getString(MyApplication.getContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } else {
            if (PermissionChecker.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                deviceId = tm.getDeviceId();
                if (deviceId == null)
                    deviceId = Settings.Secure.getString(MyApplication.getContext().getContentResolver(),
                            Settings.Secure.ANDROID_ID);
            }
        }
        return deviceId;
    }

    public final static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packInfo.versionName;
    }

    public final static int getVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packInfo.versionCode;
    }

    public static String getLocalMac(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifi.getConnectionInfo();
        return wifiInfo.getMacAddress();
    }

    /**
     * volatile makes the double-checked lock in getInstance hand other threads a fully constructed
     * object.
     */
    private static volatile DeviceInfoHelper instance = null;

    /**
     * Only the first call's context opens the preferences file; once the instance exists, later
     * contexts are ignored.
     */
    public static DeviceInfoHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceInfoHelper.class) {
                if (instance == null) {
                    instance = new DeviceInfoHelper(context);
                }
            }
        }
        return instance;
    }

    public String getLanguage() {
        // Returns an empty string when no language has been stored yet.
        return mSharedPreferences.getString("language", "");
    }

    public void setUserLanguage(String Language) {
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.putString("language", Language);
        // apply updates the in-memory value at once and writes to disk in the background, so a
        // following getLanguage already sees the new value.
        edit.apply();
    }

}
