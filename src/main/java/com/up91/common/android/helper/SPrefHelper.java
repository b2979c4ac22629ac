package com.up91.common.android.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one named SharedPreferences file.
 */
public class SPrefHelper {

    private final SharedPreferences mPrefs;

    public SPrefHelper(Context context, String name) {
        mPrefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        mPrefs.edit().putString(key, value).commit();
    }

    public void put(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).commit();
    }

    /** @return the value, or null when absent */
    public String getString(String key) {
        return mPrefs.getString(key, null);
    }

    /** @return the value, or false when absent */
    public boolean getBoolean(String key) {
        return mPrefs.getBoolean(key, false);
    }
}
