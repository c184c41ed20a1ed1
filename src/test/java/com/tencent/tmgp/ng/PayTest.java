/*
 * Checks the pay path from Unity's pay bridge call to the SdkServer's order, the game's result
 * callback and Unity's PayCallBack. pay() logs in a fresh quick-registered account, sends a pay
 * line and returns the server order made for that account's uid. results() records every code and
 * data passed to WDSdk's result callback while still passing them on, so it has to be installed
 * before the step it should watch. Store purchases, wallet results and kept web-pay orders are fed
 * in directly through GoogleOpenApi.onPurchasesUpdated, onNewIntent and onPause/onResume, and
 * ShadowLog shows which analytics plug-ins saw a payment.
 */
package com.tencent.tmgp.ng;

import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.ts.game.ts.plugin.TsUser;
import com.ts.proxy.framework.bean.WDPayParam;
import com.ts.proxy.framework.callback.TSResultCallback;
import com.ts.proxy.framework.global.GoogleOpenApi;
import com.ts.proxy.framework.recharge.wap.TsOrderId;
import com.ts.proxy.openapi.WDSdk;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PayTest extends AppTestBase {
    /**
     * One String argument with its fields between "}{". Per the assertions, the first field 1
     * becomes the order's serverId, cp001 its gameOrderid and gems_60 its productId; 0.99 is the
     * amount, which the resume test blanks.
     */
    private static final String PAY = "pay 1}{S1}{Hero}{r1}{10}{}{}{}{cp001}{Gems}{60}{0.99}{gems_60}{x";

    /** Unity's pay after login; returns the order the server made for it. */
    private SdkServer.Order pay() throws Exception {
        return pay(PAY);
    }

    private SdkServer.Order pay(String line) throws Exception {
        quickRegister();
        run(line);
        // PayCallBack(false) because billing never connects here, even though the server order
        // already exists.
        expectUnity("SDKManager.PayCallBack(false)");
        String uid = app.activity.getUid();
        // get() throws if the server holds no order for this uid.
        return server.orders.values().stream().filter(o -> o.uid.equals(uid)).findFirst().get();
    }

    /** The SDK's result codes with their data, as the game's callback gets them (still passed on to it). */
    private List<String> results() {
        // A concurrent list, so the callback may add entries while the test reads or polls it.
        List<String> results = new CopyOnWriteArrayList<>();
        TSResultCallback game = WDSdk.getInstance().getResultCallback();
        WDSdk.getInstance().setResultCallback((code, data) -> {
            // Each entry is the code, a space, then the data. For "20 {...}", substring(3) gives
            // the JSON, while substring(2) suits a one-digit code.
            results.add(code + " " + data);
            game.onResult(code, data);
        });
        return results;
    }

    private boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void payAfterLoginOrdersOnTheServerThenFailsWithoutBilling() throws Exception {
        SdkServer.Order order = pay();
        assertEquals("gems_60", order.productId);
        assertEquals("cp001", order.gameOrderid);
        assertEquals("1", order.serverId);
        assertEquals("created", order.status);
    }

    @Test
    public void payBeforeLoginOpensTheLoginDialogs() throws Exception {
        initSdk();
        int orders = server.orders.size();
        run(PAY);
        assertEquals("TsFirstLoginActivity", dialogName());
        assertEquals(orders, server.orders.size());
        assertTrue(unity().stream().noneMatch(m -> m.contains("PayCallBack")));
    }

    /**
     * The pay's order reaches GoogleOpenApi.googlePay only once billing is connected (TSSDK.googlePay), which it
     * never is here: the test hands it on as TSSDK then would, and plays the store's part with the purchase.
     */
    @Test
    public void googlePurchaseIsCreditedOnlyOnceThePurchaseIsPaid() throws Exception {
        SdkServer.Order order = pay();
        // Copies the server order's uid, order id and server id into the pay parameters, so the
        // purchase that follows is tied to that order.
        WDPayParam param = new WDPayParam();
        param.setUid(order.uid);
        param.setOrderID(order.orderid);
        param.setServerId(order.serverId);
        GoogleOpenApi.getInstance().googlePay(order.productId, param);
        app.settle();
        List<String> results = results();
        String token = "token-" + order.orderid;
        // A purchase for gems_60 in state 0 with an empty signature, carrying the token built from
        // the order id.
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.0001\",\"packageName\":\"com.tencent.tmgp.ng\","
                + "\"productId\":\"gems_60\",\"purchaseState\":0,\"purchaseToken\":\"" + token + "\"}", "");
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();

        UnityPlayer.clearMessages();
        // This first update comes before the server knows the token is paid, so the order becomes
        // unverified and the game is told the pay failed.
        GoogleOpenApi.getInstance().onPurchasesUpdated(ok, Collections.singletonList(purchase));
        expectUnity("SDKManager.PayCallBack(false)");
        assertEquals("unverified", order.status);

        // markPaid makes the server report this token as paid, so the very same purchase sent
        // again is now credited.
        server.markPaid(token);
        GoogleOpenApi.getInstance().onPurchasesUpdated(ok, Collections.singletonList(purchase));
        expectUnity("SDKManager.PayCallBack(true)");
        assertEquals("paid", order.status);
        JSONObject paid = new JSONObject(results.get(results.size() - 1).substring(2));
        assertEquals(order.uid, paid.getString("uid"));
        assertEquals(order.orderid, paid.getString("orderid"));
        // The firebase plug-in logs setPayment with the order id once the payment is credited.
        assertTrue("payment reached the analytics plug-ins", logged("firebasestaPlugin:setPayment:" + order.orderid));
    }

    @Test
    public void walletResultArrivesThroughNewIntent() throws Exception {
        initSdk();
        // walletcode 9 is reported as a successful pay, 11 as a failed one.
        app.activity.onNewIntent(new Intent().putExtra("walletcode", 9).putExtra("walletmsg", "{msg:'ok'}"));
        expectUnity("SDKManager.PayCallBack(true)");
        app.activity.onNewIntent(new Intent().putExtra("walletcode", 11).putExtra("walletmsg", "{msg:'failed'}"));
        expectUnity("SDKManager.PayCallBack(false)");
    }

    @Test
    public void resumeReportsAKeptWebPayOrderOncePaid() throws Exception {
        SdkServer.Order order = pay(PAY.replace("{0.99}", "{}"));
        // Keeps the order id so that resuming checks it; the order is set to paid on the server
        // directly.
        TsOrderId.addOrderId(order.orderid);
        order.status = "paid";
        app.activity.onPause();
        app.activity.onResume();
        expectUnity("SDKManager.PayCallBack(true)");
        assertTrue("a pay with no amount still reaches the plug-ins", logged("FacebookstaPlugin:setPayment:" + order.orderid));
    }

    @Test
    public void skuQueryAnswers20WhenBillingCannotAnswer() throws Exception {
        initSdk();
        List<String> results = results();
        // With billing never connected the SKU query still answers, with code 20 and the asked
        // goodsId in its data.
        new TsUser(app.activity).goodsIdGetSkuDetail("gems_60");
        // waitUntil returns false after ten quiet seconds, or fifteen in all, if no result came.
        assertTrue(app.waitUntil(() -> !results.isEmpty()));
        assertTrue(results.get(0), results.get(0).startsWith("20 "));
        assertEquals("gems_60", new JSONObject(results.get(0).substring(3)).getString("goodsId"));
    }
}
