package com.sunmi.rfid.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Sunmi reader SDK's class (the SDK only exists on the handheld): the string
 * values carried with a reader answer, such as "tag_epc".
 */
public class DataParameter {

    private final Map<String, String> values = new HashMap<>();

    public void putString(String key, String value) {
        values.put(key, value);
    }

    /** The value, or null when the answer has none under this key. */
    public String getString(String key) {
        return values.get(key);
    }
}
