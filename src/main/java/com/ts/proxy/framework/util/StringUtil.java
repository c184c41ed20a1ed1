/*
 * Two small JSON helpers: a parse that always returns an object, and a flattening of an object's
 * top level into a String map.
 */
package com.ts.proxy.framework.util;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StringUtil {

    /**
     * Parses str as a JSON object (the lenient org.json syntax, e.g. {msg:'text'}). Never throws:
     * null, "" or text that is not an object give an empty object.
     */
    public static JSONObject toJSON(String str) {
        try {
            return new JSONObject(str);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /**
     * The top-level keys of json with their values as text.
     */
    public static Map<String, String> jsonToMap(JSONObject json) {
        Map<String, String> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString renders nested values as JSON text; for example, {"a":1,"b":{"c":2}} gives
            // a="1" and b="{\"c\":2}".
            map.put(key, json.optString(key));
        }
        return map;
    }
}
