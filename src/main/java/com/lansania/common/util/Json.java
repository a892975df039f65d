/*
 * Converts between the text of a flat JSON object and a map. Reading turns every value into a
 * string; writing stringifies the keys and drops the entries JSON will not take.
 */
package com.lansania.common.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Json {
    /**
     * Reads a flat JSON object into a map of strings; an empty or null string gives an empty map.
     */
    public static Map<String, String> jsonStringToMap(String jsonString) throws JSONException {
        Map<String, String> map = new HashMap<>();
        if (jsonString == null || jsonString.length() == 0) {
            return map;
        }
        // Text that is not a JSON object throws JSONException out of the method, and no partial
        // map is returned.
        JSONObject json = new JSONObject(jsonString);
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // A value that getString cannot give also throws here, so one bad entry fails the
            // whole read.
            map.put(key, json.getString(key));
        }
        return map;
    }

    public static String mapToJsonString(Map<?, ?> map) {
        if (map == null) {
            // A null map gives the text of an empty object.
            return "{}";
        }
        JSONObject json = new JSONObject();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            try {
                // String.valueOf turns a null key into "null", and putting a null value removes
                // the key, so null-valued entries are absent from the result.
                json.put(String.valueOf(entry.getKey()), entry.getValue());
            } catch (JSONException e) {
                // a key that JSON refuses is left out
            }
        }
        return json.toString();
    }
}
