/*
 * A code and a message, set only in the constructor and read through getters.
 */
package com.ts.sdk.result;

/**
 * Outcome of an SDK call: code 1 is success.
 */
public class TsBaseResult {
    private int code;
    private String msg;

    public TsBaseResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
