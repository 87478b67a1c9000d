/*
 * Wraps a JSONObject so that reads and writes never throw: every accessor catches any exception,
 * prints it, and returns a fallback of "", a caller default, 0 or null. Nested objects come back
 * wrapped in another APIHelper, so lookups can be chained, but the JSONArray and object getters
 * return null on a missing key, so callers must check for null.
 */
package com.obnotra.apps.wepeers.api;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Wrapper around a JSONObject that swallows parse and lookup errors
 *
 */
public class APIHelper {

    private JSONObject apiHelper;

    public APIHelper() {
        apiHelper = new JSONObject();
    }

    public APIHelper(JSONObject jsonObject) {
        apiHelper = jsonObject;
    }

    /**
     * If parsing fails, apiHelper stays null; every later call then fails inside its own try and
     * returns its fallback, and toString returns "null".
     */
    public APIHelper(String jsonString) {
        try {
            apiHelper = new JSONObject(jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing key yields "".
     */
    public String getString(String name) {
        String resul = "";
        try {
            resul = apiHelper.getString(name);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resul;
    }

    public String getString(String name, String defaultValue) {
        String resul = defaultValue;
        try {
            resul = apiHelper.getString(name);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resul;
    }

    /**
     * A missing or unreadable value yields 0, which cannot be told apart from a stored 0.
     */
    public int getInt(String name) {
        int resul = 0;
        try {
            resul = apiHelper.getInt(name);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resul;
    }

    /**
     * Returns a double; a missing value yields 0.
     */
    public double getFloat(String name) {
        double resul = 0;
        try {
            resul = apiHelper.getDouble(name);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resul;
    }

    public JSONArray getJSONArray(String name) {
        JSONArray jsonArray = null;
        try {
            jsonArray = apiHelper.getJSONArray(name);
        } catch (Exception e) {
            e.printStackTrace();
        }


        return jsonArray;
    }

    /**
     * Returns null rather than an empty wrapper when the key is missing.
     */
    public APIHelper getJSONObject(String name) {
        APIHelper helper = null;
        try {
            helper = new APIHelper(apiHelper.getJSONObject(name));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return helper;
    }

    public void put(String key, String value) {
        try {
            // A null value is stored as "", so the key is always present afterwards.
            if (value == null) {
                value = "";
            }

            apiHelper.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void put(String key, JSONArray jsonArray) {
        try {
            // putOpt does nothing when the key or the array is null.
            apiHelper.putOpt(key, jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return String.valueOf(apiHelper);
    }

}
