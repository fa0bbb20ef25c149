package one.widebox.wbinventory.internal;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Shared Gson; dates use the server's "yyyy-MM-dd HH:mm:ss" format in both directions.
 */
public class JsonHelper {

    private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }
}
