/*
 * Compares two JSON trees by structure. Objects must have the same key count and equal values per
 * key, and arrays the same length and equal items in order. Leaves fall back to equals().
 */
package com.iab.omid.library.tellalin.d;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * JSON helpers.
 */
public class JsonUtils {
    /**
     * Deep equality of two JSON objects; null equals only null.
     */
    public static boolean equal(JSONObject first, JSONObject second) {
        return same(first, second);
    }

    private static boolean same(Object x, Object y) {
        // Java null and JSONObject.NULL count as the same value, so either matches either, while a
        // null against a non-null gives false.
        if (x == null || y == null || x == JSONObject.NULL || y == JSONObject.NULL) {
            return (x == null || x == JSONObject.NULL) && (y == null || y == JSONObject.NULL);
        }
        if (x instanceof JSONObject && y instanceof JSONObject) {
            JSONObject a = (JSONObject) x, c = (JSONObject) y;
            // Equal key counts, plus every key of a being found in c, means the key sets match, so
            // no reverse pass is needed.
            if (a.length() != c.length()) return false;
            for (Iterator<String> keys = a.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!c.has(key) || !same(a.opt(key), c.opt(key))) return false;
            }
            return true;
        }
        if (x instanceof JSONArray && y instanceof JSONArray) {
            JSONArray a = (JSONArray) x, c = (JSONArray) y;
            if (a.length() != c.length()) return false;
            for (int i = 0; i < a.length(); i++) {
                if (!same(a.opt(i), c.opt(i))) return false;
            }
            return true;
        }
        // Leaves are compared with equals(), so Integer 1 against Long 1, or 1 against 1.0, is
        // unequal.
        return x.equals(y);
    }
}
