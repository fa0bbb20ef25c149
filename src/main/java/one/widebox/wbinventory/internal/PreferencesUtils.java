package one.widebox.wbinventory.internal;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's own preferences file, named after the app.
 */
public class PreferencesUtils {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(ApplicationConstants.APP_NAME, Context.MODE_PRIVATE);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return preferences(context).getString(key, defValue);
    }
}
