/*
 * Single-method callback through which a typed result is handed back.
 */
package com.ts.sdk.listener;

public interface TsCallBack<T> {
    void onCallback(T result);
}
