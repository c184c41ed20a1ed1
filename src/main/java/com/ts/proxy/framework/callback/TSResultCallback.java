/*
 * Single-method callback through which the SDK reports a numeric result with optional JSON data.
 */
package com.ts.proxy.framework.callback;

import org.json.JSONObject;

/**
 * Receives the SDK's result codes (1 init ok, 3 login ok, 9 pay ok, ...). data may be null.
 */
public interface TSResultCallback {

    void onResult(int code, JSONObject data);
}
