/*
 * Flattens one level of a JSONObject into a string map; nested objects and arrays arrive as their
 * JSON text.
 */
package com.ralneza.nps.Helper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {
    /**
     * The object's keys and values as strings.
     */
    public static Map<String, String> jsonStringToMap(JSONObject jsonObject) throws JSONException {
        Map<String, String> map = new HashMap<>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // getString coerces numbers and booleans to text, and the HashMap keeps no key order.
            map.put(key, jsonObject.getString(key));
        }
        return map;
    }
}
