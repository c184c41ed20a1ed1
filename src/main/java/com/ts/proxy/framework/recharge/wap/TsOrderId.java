/*
 * addOrderId collects ids without duplicates. checkOrderIdStatus registers a listener on
 * TsProxyConfig, then sends the whole list through TSHttpUtil; the listener removes each id the
 * server calls paid and tells the game through WDSdk. The list is static and held only in memory,
 * so ids not yet confirmed are lost when the process ends.
 */
package com.ts.proxy.framework.recharge.wap;

import android.app.Activity;
import android.text.TextUtils;

import com.ts.proxy.framework.TsProxyConfig;
import com.ts.proxy.framework.listener.TSListener;
import com.ts.proxy.framework.util.TSHttpUtil;
import com.ts.proxy.openapi.WDSdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the ids of web-pay orders whose result has not reached the game yet, and asks the server
 * for their status each time the game comes back to the front.
 */
public class TsOrderId {
    private static final List<String> orderIds = new ArrayList<>();

    /**
     * Keeps a web-pay order id until the server reports it paid.
     */
    public static void addOrderId(String orderId) {
        if (!orderIds.contains(orderId)) {
            orderIds.add(orderId);
        }
    }

    /**
     * Sends the kept ids, comma-separated, to /webPay/orderStatus. The answer's data maps each id to
     * its status; an order reported "paid" is dropped and reported to the game as paid (code 9).
     */
    public static void checkOrderIdStatus() {
        Activity activity = WDSdk.getInstance().getActivity();
        // Without an activity there is nothing to send the request from, and without kept ids
        // there is nothing to ask about.
        if (activity == null || orderIds.isEmpty()) {
            return;
        }
        String idList = TextUtils.join(",", orderIds);
        // The listener is set before the request goes out, so it is already in place when the
        // reply arrives.
        TsProxyConfig.setCheckOrderListener(new TSListener.onCheckOrderListener() {
            @Override
            public void onFinished(int status, String target, JSONObject val) {
                if (status != 1) {
                    return;
                }
                JSONObject data = val.optJSONObject("data");
                for (String orderId : target.split(",")) {
                    // remove returns false for an id that was already dropped, so an order reaches
                    // the game at most once even if two replies call it paid. For example, target
                    // "A,B" with data {"A":"paid","B":"unpaid"} reports A and keeps B for the next
                    // check.
                    if (data != null && "paid".equals(data.optString(orderId)) && orderIds.remove(orderId)) {
                        JSONObject js = new JSONObject();
                        try {
                            js.put("orderid", orderId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        WDSdk.getInstance().reportPaySuc();
                        WDSdk.getInstance().getResultCallback().onResult(9, js);
                    }
                }
            }
        });
        TSHttpUtil.checkOrderIdStatus(activity, idList, idList);
    }
}
