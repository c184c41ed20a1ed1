package com.ts.proxy.framework.util;

/**
 * The same helper under the other name some callers use: SharedPreferencesHelper.getInstance()
 * is SharePreferencesHelper.getInstance().
 */
public class SharedPreferencesHelper extends SharePreferencesHelper {

    private SharedPreferencesHelper() {
    }
}
