/*
 * Adds the user's JSON object to the base code and message; the constructor stores it as given and
 * getUserInfo returns that same reference.
 */
package com.ts.sdk.result;

import org.json.JSONObject;

/**
 * Login outcome; on success userInfo holds uid, account, token, review and fb_info.
 */
public class TsLoginResult extends TsBaseResult {
    private JSONObject userInfo;

    public TsLoginResult(int code, String msg, JSONObject userInfo) {
        super(code, msg);
        this.userInfo = userInfo;
    }

    public JSONObject getUserInfo() {
        return userInfo;
    }
}
