/*
 * Static slot for one login callback: each setCallBack replaces the one before it, and getCallBack
 * returns null until the first set.
 */
package com.ts.sdk;

import com.ts.sdk.listener.TsCallBack;
import com.ts.sdk.result.TsLoginResult;

/**
 * Holds the login callback of the running login, set when login starts and read by the dialogs
 * when it ends.
 */
public class TSConfigManager {
    private static TsCallBack<TsLoginResult> mCallBack;

    public static void setCallBack(TsCallBack<TsLoginResult> callBack) {
        mCallBack = callBack;
    }

    public static TsCallBack<TsLoginResult> getCallBack() {
        return mCallBack;
    }
}
