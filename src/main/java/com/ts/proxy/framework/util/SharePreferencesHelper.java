/*
 * A singleton with no state of its own. Each call opens the named preferences file with the given
 * mode, so callers share a file just by using the same name.
 */
package com.ts.proxy.framework.util;

import android.content.Context;

/**
 * Reads and writes single String values in a named SharedPreferences file.
 */
public class SharePreferencesHelper {
    private static final SharePreferencesHelper instance = new SharePreferencesHelper();

    private SharePreferencesHelper() {
    }

    public static SharePreferencesHelper getInstance() {
        return instance;
    }

    public String getCommonPreferences(Context context, int mode, String prefsName, String key, String def) {
        return context.getSharedPreferences(prefsName, mode).getString(key, def);
    }

    public void setCommonPreferences(Context context, int mode, String prefsName, String key, String value) {
        // apply writes to disk in the background and returns at once, while reads in the same
        // process see the new value straight away.
        context.getSharedPreferences(prefsName, mode).edit().putString(key, value).apply();
    }
}
