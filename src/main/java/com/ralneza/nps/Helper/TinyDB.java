/*
 * Serializes a string list with JSONArray on write and rebuilds it element by element on read, in
 * the preferences given by SharedPreferencesHelper.
 */
package com.ralneza.nps.Helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * String lists kept in the app's shared preferences as JSON arrays, so any string round-trips.
 */
public class TinyDB {
    private SharedPreferences preferences;

    public TinyDB(Context context) {
        preferences = SharedPreferencesHelper.getSharePreference(context);
    }

    public ArrayList<String> getListString(String key) {
        ArrayList<String> list = new ArrayList<>();
        try {
            // A missing key reads as "[]" and gives an empty list. Stored text that is not a JSON
            // array is logged and also gives an empty list.
            JSONArray array = new JSONArray(preferences.getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void putListString(String key, ArrayList<String> list) {
        // commit writes synchronously before returning; its boolean result is ignored.
        preferences.edit().putString(key, new JSONArray(list).toString()).commit();
    }
}
